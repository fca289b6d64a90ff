package com.sylato.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader for the image loader: pictures come from the app's server and object
 * store, so it waits longer for them than the library's defaults.
 */
public class AntsImageDownloader extends BaseImageDownloader {
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    public AntsImageDownloader(Context context) {
        super(context, CONNECT_TIMEOUT, READ_TIMEOUT);
    }
}
