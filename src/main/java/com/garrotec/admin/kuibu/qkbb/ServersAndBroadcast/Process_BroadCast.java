/*
 * Relays the "steps" extra of an incoming broadcast, 0 when absent, as an in-process local
 * broadcast with action "com.qkwb.kuibu.broadcast", so components registered with
 * LocalBroadcastManager receive step counts.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class Process_BroadCast  extends BroadcastReceiver {
    private String TAG="Process_BroadCast";
    public Process_BroadCast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forward the step count as a local broadcast
         int SDsteps=intent.getIntExtra("steps",0);

         Intent intent1=new Intent();
         intent1.setAction("com.qkwb.kuibu.broadcast");
         intent1.putExtra("steps",SDsteps);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
        // The logged value is read from the incoming intent again rather than taken from SDsteps.
        Log.e(TAG, "onReceive: "+intent.getIntExtra("steps",0) );


    }
}
