/*
 * Starts StepServers on every broadcast received, without reading the intent's action, logging
 * each call under one fixed tag.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

//息屏/亮屏广播
public class CloseBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("屏幕熄灭", "屏幕熄灭");
        Intent i = new Intent(context, StepServers.class);
        context.startService(i);
    }
}
