/*
 * Tells whether external storage is mounted, gives the image cache folder on it, and checks that
 * more than 10 MB is free before the cache writes.
 */
package com.garrotec.admin.kuibu.qkbb.imageloader;

import android.os.Environment;
import android.os.StatFs;

public class FileUtil{

	//SD卡至少留出这么多空间才写缓存
	private static final long MIN_FREE_BYTES=10*1024*1024;

	public static boolean hasSDCard(){
		// MEDIA_MOUNTED means the storage can be read and written.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 图片缓存目录，没有SD卡时返回null
	 */
	public static String getImageCacheDirPath(){
		if(!hasSDCard()){
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath()+"/keeboo/imagecache";
	}

	public static boolean isSDHasFree(){
		if(!hasSDCard()){
			return false;
		}
		StatFs statFs=new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to long comes before the multiplication so large cards do not overflow an int,
		// e.g. 2,000,000 blocks × 4096 bytes is about 8.2 billion.
		long free=(long)statFs.getAvailableBlocks()*statFs.getBlockSize();
		return free>MIN_FREE_BYTES;
	}
}
