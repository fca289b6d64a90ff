package com.sylato.util;

import android.content.Context;

import com.api.HttpApi;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image downloader for the image loader: pictures come from the app's server and object
 * store, so it waits longer for them than the library's defaults. An address without a scheme
 * is an object store path ("<bucket>/<key>", as cloud pictures are named).
 */
public class AntsImageDownloader extends BaseImageDownloader {
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    public AntsImageDownloader(Context context) {
        super(context, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        if (!imageUri.contains("://")) {
            String path = imageUri.startsWith("/") ? imageUri.substring(1) : imageUri;
            return getStreamFromNetwork(HttpApi.getServerUrl(context) + "oss/" + path, extra);
        }
        return super.getStreamFromOtherSource(imageUri, extra);
    }
}
