/*
 * Reports whether the active network is connected.
 */
package com.garrotec.admin.kuibu.qkbb.imageloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtil{

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean hasInternet(Context context){
		// A missing service or no active network both count as offline.
		ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=manager==null?null:manager.getActiveNetworkInfo();
		return info!=null&&info.isConnected();
	}
}
