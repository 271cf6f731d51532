/*
 * Starts the StepServers service on every broadcast this receiver gets, without checking the
 * intent's action.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

//开机广播
public class BootUp extends BroadcastReceiver {
    private String TAG = "BroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, StepServers.class);
        Log.d(TAG, "onReceive: 广播响起");
        context.startService(i);
    }
}
