package com.cysatec.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered screens how cloud video downloads and deletes go (state 8: a file was
 * deleted).
 */
public class CloudVideoNotifier {
    private static CloudVideoNotifier instance;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void OnCloudVideoDownloadState(int state, int progress);
    }

    public static synchronized CloudVideoNotifier getInstance() {
        if (instance == null) {
            instance = new CloudVideoNotifier();
        }
        return instance;
    }

    public void register(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void OnCloudVideoDownloadState(int state, int progress) {
        for (Listener l : listeners) {
            l.OnCloudVideoDownloadState(state, progress);
        }
    }
}
