// Stand-in for the MarsDaemon keep-alive library's client: it starts the persistent service; no native watchdog.
package com.marswin89.marsdaemon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

public class DaemonClient {
    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    /**
     * Called from Application.attachBaseContext in every process of the app: starts the persistent
     * configuration's service, and tells the listener when this is the persistent or the assistant
     * process.
     */
    public void onAttachBaseContext(Context base) {
        if (configurations == null || configurations.persistentConfig == null) return;
        Intent intent = new Intent();
        intent.setClassName(base.getPackageName(), configurations.persistentConfig.serviceName);
        base.startService(intent);
        DaemonConfigurations.DaemonListener listener = configurations.listener;
        if (listener == null) return;
        String process = processName(base);
        if (configurations.persistentConfig.processName.equals(process)) {
            listener.onPersistentStart(base);
        } else if (configurations.assistantConfig != null && configurations.assistantConfig.processName.equals(process)) {
            listener.onDaemonAssistantStart(base);
        }
    }

    private static String processName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) return null;
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) return info.processName;
        }
        return null;
    }
}
