/*
 * Restarts StepServers on each broadcast, then sends an in-process broadcast carrying a custom
 * action.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

//时间变化广播
public class DateChangeBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("datechange", "datechange");
        Intent i = new Intent(context, StepServers.class);
        context.startService(i);
        // Sent through LocalBroadcastManager, so only receivers registered with that manager
        // inside this app's process get it.
        Intent intent1 = new Intent();
        intent1.setAction("com.qkwb.kuibu.clarm");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

    }
}
