/*
 * A started service that does no work. onStartCommand returns START_NOT_STICKY, so the system does
 * not recreate it after killing it. Binding throws.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Service1 extends Service {
    public Service1() {
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
