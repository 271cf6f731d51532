// Stand-in for the MarsDaemon keep-alive library's configuration: which service and receiver run in which process.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {
    public final DaemonConfiguration persistentConfig;
    public final DaemonConfiguration assistantConfig;
    public final DaemonListener listener;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration assistantConfig, DaemonListener listener) {
        this.persistentConfig = persistentConfig;
        this.assistantConfig = assistantConfig;
        this.listener = listener;
    }

    public static class DaemonConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    public interface DaemonListener {
        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);

        void onWatchDaemonDaed();
    }
}
