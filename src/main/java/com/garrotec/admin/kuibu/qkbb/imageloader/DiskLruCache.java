/*
 * Caches bitmaps as files in one folder, named by URL-encoding each key, and keeps the total size
 * in bytes at or under a limit. An access-ordered LinkedHashMap tracks the files from least to
 * most recently used, and every get and put locks it. On open, the files already there are
 * registered oldest first by modification time. get touches the file's time so this order lasts
 * across runs. Whenever the total exceeds the limit, flushCache deletes files from the least
 * recently used end.
 */
package com.garrotec.admin.kuibu.qkbb.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片的SD卡缓存：每张图一个文件，总大小超过上限时删掉最久没用的。
 */
public class DiskLruCache{

	private static final String TAG="DiskLruCache";
	private final File mCacheDir;
	private final long mMaxCacheByteSize;
	/**
	 * Running total of the registered files' sizes; put and flushCache keep it up to date.
	 */
	private long cacheByteSize=0;
	//文件名 -> 文件，按访问顺序排列
	private final LinkedHashMap<String,File> mLinkedHashMap=new LinkedHashMap<String,File>(32,0.75f,true);

	/**
	 * Private, so instances come only from openCache, which first checks the folder and loads what
	 * is already in it.
	 */
	private DiskLruCache(File cacheDir,long maxByteSize){
		mCacheDir=cacheDir;
		mMaxCacheByteSize=maxByteSize;
	}

	/**
	 * 打开缓存目录，目录不可用时返回null
	 */
	public static DiskLruCache openCache(File cacheDir,long maxByteSize){
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		// Null when the folder could not be made or cannot be written; callers must handle a
		// cache-less case.
		if(!cacheDir.isDirectory()||!cacheDir.canWrite()){
			return null;
		}
		DiskLruCache cache=new DiskLruCache(cacheDir,maxByteSize);
		//已有的文件按修改时间从旧到新登记
		File[] files=cacheDir.listFiles();
		if(files!=null){
			// Oldest first, so the map's iteration order, and thus the eviction order, starts with
			// the files used longest ago.
			Arrays.sort(files,new Comparator<File>(){
				@Override
				public int compare(File f1,File f2){
					return Long.compare(f1.lastModified(),f2.lastModified());
				}
			});
			for(File file:files){
				if(file.isFile()){
					cache.mLinkedHashMap.put(file.getName(),file);
					cache.cacheByteSize+=file.length();
				}
			}
		}
		// Trims a folder already over the limit, e.g. after the limit was lowered.
		cache.flushCache();
		return cache;
	}

	public Bitmap get(String key){
		synchronized(mLinkedHashMap){
			String name=fileName(key);
			// In an access-ordered map this get also moves the entry to the most recently used
			// end.
			File file=mLinkedHashMap.get(name);
			if(file==null){
				return null;
			}
			if(!file.exists()){
				mLinkedHashMap.remove(name);
				return null;
			}
			// Keeps the order openCache rebuilds on the next start the same as the order of use.
			file.setLastModified(System.currentTimeMillis());
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
	}

	public void put(String key,Bitmap bitmap){
		synchronized(mLinkedHashMap){
			String name=fileName(key);
			File file=new File(mCacheDir,name);
			// The old size is read before the file is overwritten, since afterwards length() gives
			// the new size.
			long oldSize=mLinkedHashMap.containsKey(name)?file.length():0;
			OutputStream out=null;
			try{
				out=new FileOutputStream(file);
				// PNG keeps transparency; JPEG at quality 90 is used for opaque bitmaps. PNG
				// ignores the quality.
				bitmap.compress(bitmap.hasAlpha()?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG,90,out);
			}catch(IOException e){
				Log.e(TAG,"cannot write "+file,e);
				// Removes the partly written file.
				file.delete();
				return;
			}finally{
				if(out!=null){
					try{
						out.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
			File old=mLinkedHashMap.put(name,file);
			if(old!=null){
				cacheByteSize-=oldSize;
			}
			cacheByteSize+=file.length();
			// Runs after the new file is counted; a single file larger than the limit gets evicted
			// itself once all older files are gone.
			flushCache();
		}
	}

	//超出上限时从最久没用的开始删除
	private void flushCache(){
		Iterator<Map.Entry<String,File>> iterator=mLinkedHashMap.entrySet().iterator();
		// Stops once the total fits or no entries remain.
		while(cacheByteSize>mMaxCacheByteSize&&iterator.hasNext()){
			File eldest=iterator.next().getValue();
			cacheByteSize-=eldest.length();
			eldest.delete();
			iterator.remove();
		}
	}

	private static String fileName(String key){
		try{
			return URLEncoder.encode(key,"UTF-8");
		}catch(UnsupportedEncodingException e){
			// UTF-8 is always supported, so this fallback is not expected to run.
			return String.valueOf(key.hashCode());
		}
	}
}
