package com.cysatec.event;

import cn.sylato.bean.FileInfo;

/**
 * Hands a cloud file chosen in a camera's own cloud tab to the screen that plays it (the one
 * registered last).
 */
public class LiveCloudNotifier {
    private static LiveCloudNotifier instance;
    private Listener listener;

    public interface Listener {
        void OnLiveCloudVideoFileCallback(FileInfo fileInfo);
    }

    public static synchronized LiveCloudNotifier getInstance() {
        if (instance == null) {
            instance = new LiveCloudNotifier();
        }
        return instance;
    }

    public void register(Listener listener) {
        this.listener = listener;
    }

    public void unregister(Listener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void OnLiveCloudVideoFileCallback(FileInfo fileInfo) {
        if (listener != null) {
            listener.OnLiveCloudVideoFileCallback(fileInfo);
        }
    }
}
