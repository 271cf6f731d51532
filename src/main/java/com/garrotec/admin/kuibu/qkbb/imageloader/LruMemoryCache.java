/*
 * A singleton, two-tier bitmap cache held in memory. Bitmaps live first in a strong LruCache sized
 * by their bytes. A static map of soft references takes in every entry the LruCache drops, so the
 * garbage collector can still reclaim those bitmaps.
 */
package com.garrotec.admin.kuibu.qkbb.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public class LruMemoryCache{

	private static final String TAG="LruMemoryCache";
	private static final int SOFT_CACHE_CAPACITY=16;
	private static LruMemoryCache instance=null;
	private static LinkedHashMap<String,SoftReference<Bitmap>> softMemoryCache
			=new LinkedHashMap<String,SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY,0.75f,true);
	/**
	 * 8 MiB, or 8,388,608 bytes. sizeOf charges rowBytes times height, so a 100 by 100 ARGB_8888
	 * bitmap costs 400*100 = 40,000 bytes.
	 */
	private int mCacheSize=1024*1024*8;
	private LruCache<String,Bitmap> mMemoryCache
			=new LruCache<String,Bitmap>(mCacheSize){
		@Override
		protected int sizeOf(String key,Bitmap value){
			return value.getRowBytes()
					*value.getHeight();
		}

		@Override
		protected void entryRemoved(boolean evicted,String key,
		                            Bitmap oldValue,Bitmap newValue){
			softMemoryCache.put(key,new SoftReference<Bitmap>(
					oldValue));
		}
	};

	public static synchronized LruMemoryCache getInstance(){
		if(instance==null)
			instance=new LruMemoryCache();
		return instance;
	}

	public void addBitmapToMemoryCache(String imagename,Bitmap bitmap){
		// A hit in the soft tier also counts as present, so that bitmap is not promoted back into
		// the strong cache.
		if((getBitmapFromMemCache(imagename)==null)&&(bitmap!=null)){
			synchronized(mMemoryCache){
				mMemoryCache.put(imagename,bitmap);
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String imagename){
		Bitmap bitmap=null;
		synchronized(mMemoryCache){
			bitmap=mMemoryCache.get(imagename);
			if(bitmap==null){
				synchronized(softMemoryCache){
					SoftReference<Bitmap> bitmapReference=softMemoryCache
							.get(imagename);
					if(bitmapReference!=null){
						bitmap=bitmapReference.get();
					}else{
						softMemoryCache.remove(imagename);
					}
				}
			}
		}
		return bitmap;
	}
}
