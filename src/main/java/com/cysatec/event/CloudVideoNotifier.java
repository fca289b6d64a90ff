package com.cysatec.event;

/**
 * Where the cloud video downloads and deletes report how they go (state 1: progress, 2: done,
 * 8: a file was deleted). No screen of this app follows them, so the reports end here.
 */
public class CloudVideoNotifier {
    private static CloudVideoNotifier instance;

    public static synchronized CloudVideoNotifier getInstance() {
        if (instance == null) {
            instance = new CloudVideoNotifier();
        }
        return instance;
    }

    public void OnCloudVideoDownloadState(int state, int progress) {
    }
}
