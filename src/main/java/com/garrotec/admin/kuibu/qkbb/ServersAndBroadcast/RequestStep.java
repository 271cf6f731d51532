/*
 * Re-sends a received broadcast as an in-process local broadcast with the action
 * "com.qkwb.kuibu.reuqeststep", copying the isstop and isstart flags. Each flag defaults to false
 * when absent, so a bare intent forwards both as false.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class RequestStep extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("onReceive", "onReceive: " );
        boolean isStop = intent.getBooleanExtra("isstop",false);
        boolean isStart = intent.getBooleanExtra("isstart",false);
        Intent intent1 = new Intent();
        intent1.setAction("com.qkwb.kuibu.reuqeststep");
        intent1.putExtra("isstop",isStop);
        intent1.putExtra("isstart",isStart);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

    }
}
