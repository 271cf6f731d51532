package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the network.
 */
public class NetworkHelper {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 1 on Wi-Fi, 0 on mobile data, another type number for other links, -1 with none.
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
