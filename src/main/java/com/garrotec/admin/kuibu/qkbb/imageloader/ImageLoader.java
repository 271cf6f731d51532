/*
 * Loads bitmaps for ImageViews through three tiers: the shared LruMemoryCache, a disk cache on
 * external storage, and an HTTP download run on a two-thread pool. loadImage checks memory on the
 * caller's thread. A miss queues a BitmapLoader, which tries disk and then the network, writes the
 * result back to disk and memory, and posts it to the UI thread of the ImageView's Activity.
 * Results and failure codes both go to one shared listener through InformUiThreadUpdate, which
 * reads that listener only when it runs.
 */
package com.garrotec.admin.kuibu.qkbb.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader{

	private static final String TAG="Dig.ImageLoader";
	private static ImageLoader instance=null;
	/**
	 * 50 MiB, that is 1024*1024*50 = 52,428,800 bytes, passed to DiskLruCache.openCache as its
	 * size argument.
	 */
	private static final int DISK_CACHE_SIZE=1024*1024*50;
	/**
	 * Stays null when FileUtil gives no cache directory, so every disk read and write checks it
	 * first.
	 */
	public static DiskLruCache sDiskLruCache;
	private ExecutorService mExecutorService;
	private LruMemoryCache mMemoryCache;
	private Context mContext;
	/**
	 * One listener serves every request, so replacing it also changes where tasks already posted
	 * deliver their results.
	 */
	private OnImageDownloadedListener mListener;

	private ImageLoader(Context context){
		this.mMemoryCache=LruMemoryCache.getInstance();
		mContext=context;
		String imageCachePath=FileUtil.getImageCacheDirPath();
		if(imageCachePath!=null){
			Log.e("执行sDiskLruCache","sDiskLruCache");
			sDiskLruCache=DiskLruCache.openCache(new File(imageCachePath),DISK_CACHE_SIZE);
		}
		// Two workers, so at most two disk reads or downloads run at once and later BitmapLoader
		// tasks wait in the pool's queue.
		mExecutorService=Executors.newFixedThreadPool(2);
	}

	/**
	 * The Context from the first call is kept for the singleton's lifetime, and contexts passed on
	 * later calls are ignored.
	 */
	public synchronized static ImageLoader getInstance(Context context){
		if(instance==null){
			instance=new ImageLoader(context);
		}
		return instance;
	}

	public void loadImage(String imagename,String url,ImageView imageView,boolean closeUseCache){
		Bitmap bitmap=mMemoryCache.getBitmapFromMemCache(imagename);
		Log.e("执行loadImage","loadImage");
		boolean flage;
		if (bitmap==null){
			flage=true;
		} else {
			flage=false;
		}
		Log.e("flage",flage+"");
		// A memory hit is delivered at once on the calling thread, but only when a listener is
		// set. Otherwise, whether the cache missed or hit without a listener, a background load is
		// queued only when closeUseCache is false.
		if(bitmap!=null&(mListener!=null)){
			Log.e("执行onImageloaded","onImageloaded");
			mListener.onImageloaded(bitmap,imageView);
		}else if(!closeUseCache){
			Log.e("执行mExecutorService","mExecutorService.submit");
			mExecutorService.submit(new BitmapLoader(imagename,url,imageView));
		}
	}

	/**
	 * Runs on a pool thread. It reads from disk first and goes to the network only on a disk miss.
	 * A downloaded bitmap is written to disk only when the SD card is present with free space and
	 * the disk cache is open.
	 */
	private Bitmap loadBitmap(String imagename,String url,ImageView imageView){
		Bitmap bitmap=null;
		if(FileUtil.hasSDCard()&&(sDiskLruCache!=null)){
			bitmap=sDiskLruCache.get(imagename);
		}
		if(bitmap==null){
			bitmap=downloadBitmp(url,imageView);
			Log.e("从网络上下载图片","从网络上下载图片");
			if(FileUtil.hasSDCard()&&FileUtil.isSDHasFree()&(bitmap!=null)&(sDiskLruCache!=null)){
				Log.e("写入SD卡缓存","写入SD卡缓存");
				sDiskLruCache.put(imagename,bitmap);
			}
		}
		return bitmap;
	}

	private Bitmap downloadBitmp(String url,ImageView imageView){
		// The ImageView must belong to an Activity, because every notice is posted through its
		// runOnUiThread; any other Context makes this cast throw.
		Activity activity=(Activity)imageView.getContext();
		Bitmap bitmap=null;
		//判断网络，如果当前手机没有网络，则通知监听器
		if(!HttpUtil.hasInternet(mContext)){
			// NO_NET is posted even when no listener is set; the posted task then skips delivery
			// on its own.
			activity.runOnUiThread(new InformUiThreadUpdate(OnImageDownloadedListener.NO_NET));
			return bitmap;
		}
		Log.e("realUrl",url);
		URL realUrl;
		try{
			realUrl=new URL(url);
		}catch(MalformedURLException e){
			if(mListener!=null){
				activity.runOnUiThread(new InformUiThreadUpdate(OnImageDownloadedListener.URL_FORMAT_ERROR));
				return bitmap;
			}
			return bitmap;
		}
		HttpURLConnection conn;
		try{
			conn=(HttpURLConnection)realUrl.openConnection();
		}catch(IOException e){
			if(mListener!=null){
				activity.runOnUiThread(new InformUiThreadUpdate(OnImageDownloadedListener.CONN_TIME_OUT));
				return bitmap;
			}
			return bitmap;
		}
		// openConnection does not connect, so a connect or read timeout shows up as an IOException
		// from getInputStream and is reported as READ_TIME_OUT rather than CONN_TIME_OUT.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		InputStream is;
		try{
			is=conn.getInputStream();
		}catch(IOException e){
			if(mListener!=null){
				activity.runOnUiThread(new InformUiThreadUpdate(OnImageDownloadedListener.READ_TIME_OUT));
				return bitmap;
			}
			return bitmap;
		}
		// Yields null for data BitmapFactory cannot decode, and no failure code is posted in that
		// case.
		bitmap=BitmapFactory.decodeStream(is);
		try{
			is.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		return bitmap;
	}

	class BitmapLoader implements Runnable{

		private String mUrl;
		private ImageView mImageView;
		private String mImagename;

		public BitmapLoader(String imagename,String url,ImageView imageView){
			mImageView=imageView;
			mUrl=url;
			mImagename=imagename;
		}

		/**
		 * A null result leaves both the memory cache and the ImageView untouched; any failure
		 * notice was already posted by downloadBitmp.
		 */
		@Override
		public void run(){
			Bitmap bitmap=loadBitmap(mImagename,mUrl,mImageView);
			if(bitmap!=null){
				mMemoryCache.addBitmapToMemoryCache(mImagename,bitmap);
				Activity activity=(Activity)mImageView.getContext();
				activity.runOnUiThread(new InformUiThreadUpdate(bitmap,mImageView));
			}
		}
	}

	class InformUiThreadUpdate implements Runnable{

		private ImageView mImageView;
		private Bitmap mBitmap;
		/**
		 * -1 marks a success carrying a bitmap; any other value is one of the
		 * OnImageDownloadedListener failure codes.
		 */
		private int mOperation=-1;

		public InformUiThreadUpdate(int operation){
			mOperation=operation;
		}

		public InformUiThreadUpdate(Bitmap bitmap,ImageView imageView){
			mImageView=imageView;
			mBitmap=bitmap;
		}

		@Override
		public void run(){
			if(mListener!=null){
				if(mOperation==-1){
					mListener.onImageloaded(mBitmap,mImageView);
				}else{
					mListener.onDowndloadFailure(mOperation);
				}
			}
		}
	}

	public void setOnImageDownloadListener(OnImageDownloadedListener listener){
		mListener=listener;
	}

	public interface OnImageDownloadedListener{

		/**
		 * Failure codes for onDowndloadFailure; they must stay different from -1, which
		 * InformUiThreadUpdate treats as success.
		 */
		public static final int NO_NET=0;
		public static final int URL_FORMAT_ERROR=1;
		public static final int CONN_TIME_OUT=2;
		public static final int READ_TIME_OUT=3;

		void onImageloaded(Bitmap bitmap,ImageView imageView);

		void onDowndloadFailure(int operation);
	}
}
