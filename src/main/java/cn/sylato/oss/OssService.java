package cn.sylato.oss;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sylato.bean.FileInfo;

import com.api.ApiClient;
import com.api.HttpApi;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

/**
 * Object store access. Objects live at <server>/oss/<bucket>/<key> on the app's server; the
 * endpoint given by the caller only names the region and is not called.
 */
public class OssService {
    private static final String TAG = "oss..";
    private static final AsyncHttpClient client = ApiClient.newClient();

    private Context context;
    private String endpoint;
    private String bucket;
    // where thumbnails (message 5) and finished video downloads (message 256) are reported
    private Handler handler;

    public OssService(Context context, String endpoint, String bucket) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.endpoint = endpoint;
        this.bucket = bucket;
    }

    /**
     * Downloads the account's avatar (key icon/<uuid>.jpg) into soliomplus/icon/<uuid>.jpg on the
     * external storage, where the My tab and the account screen read it.
     */
    public void asyncGetIconImg(final String uuid) {
        final String key = "icon/" + uuid + ".jpg";
        String url = HttpApi.getServerUrl(context) + "oss/" + bucket + "/" + key;
        Log.d(TAG, "asyncGetIconImg " + url + " (endpoint " + endpoint + ")");
        client.get(context, url, ApiClient.keep(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                File file = new File(Environment.getExternalStorageDirectory(), "soliomplus/" + key);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(responseBytes);
                    Log.d(TAG, "icon saved:" + file.getAbsolutePath());
                } catch (IOException e) {
                    Log.d(TAG, "icon save failed:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                // 404: the account has no avatar yet
                Log.d(TAG, "asyncGetIconImg failed, status=" + statusCode);
            }
        }));
    }

    /**
     * Uploads dir/name as the account's avatar (key icon/<name>); handler gets what 0 when it is
     * stored, -1 when it failed.
     */
    public void asyncPutIconImg(String dir, String name, final Handler handler) {
        final String key = "icon/" + name;
        String url = HttpApi.getServerUrl(context) + "oss/" + bucket + "/" + key;
        Log.d(TAG, "asyncPutIconImg " + url + " (endpoint " + endpoint + ")");
        byte[] data;
        try {
            data = java.nio.file.Files.readAllBytes(new File(dir, name).toPath());
        } catch (IOException e) {
            Log.d(TAG, "asyncPutIconImg read failed:" + e.getMessage());
            handler.sendEmptyMessage(-1);
            return;
        }
        AsyncHttpResponseHandler iconPutHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                Log.d(TAG, "asyncPutIconImg failed, status=" + statusCode);
                handler.sendEmptyMessage(-1);
            }
        };
        client.put(context, url, new org.apache.http.entity.ByteArrayEntity(data), "image/jpeg", ApiClient.keep(iconPutHandler));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Folder of the downloaded cloud videos, created when missing.
     */
    public static File getCloudVideoDir() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmecam/cloudVideo/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Fetches the file's thumbnail into the cache folder, then reports the file with its
     * thumbnailImg set as message 5.
     */
    public void asyncGetImg(final FileInfo fileInfo) {
        String url = getObjectUrl(fileInfo.getFileImgCloudPath());
        Log.d(TAG, "asyncGetImg " + url);
        client.get(context, url, ApiClient.keep(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                File file = new File(context.getCacheDir(), "cloud/" + fileInfo.getFileName().replace(".mp4", ".jpg"));
                if (save(file, responseBytes)) {
                    fileInfo.setThumbnailImg(file.getAbsolutePath());
                    send(handler, 5, fileInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                Log.d(TAG, "asyncGetImg failed, status=" + statusCode);
            }
        }));
    }

    /**
     * Downloads the file's video into the cloud video folder; reported as message 256 (the
     * file, now with syncState 1) or 4 on failure.
     */
    public void asyncGetVideo(FileInfo fileInfo, Context context) {
        getVideo(fileInfo, handler, 256);
    }

    /**
     * Downloads the file's video into the cloud video folder and reports it to replyHandler
     * as message what, or as message 4 when the download fails.
     */
    public void getVideo(final FileInfo fileInfo, final Handler replyHandler, final int what) {
        String url = getObjectUrl(fileInfo.getFileCloudPath());
        Log.d(TAG, "getVideo " + url);
        client.get(context, url, ApiClient.keep(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                File file = new File(getCloudVideoDir(), fileInfo.getFileName());
                if (save(file, responseBytes)) {
                    fileInfo.setFileLocatPath(file.getAbsolutePath());
                    fileInfo.setSyncState(1);
                    send(replyHandler, what, fileInfo);
                } else {
                    send(replyHandler, 4, fileInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                Log.d(TAG, "getVideo failed, status=" + statusCode);
                send(replyHandler, 4, fileInfo);
            }
        }));
    }

    /**
     * Address of an object: a path is "<bucket>/<key>" or a key of this service's bucket.
     */
    public String getObjectUrl(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (!p.startsWith(bucket + "/")) {
            p = bucket + "/" + p;
        }
        return HttpApi.getServerUrl(context) + "oss/" + p;
    }

    private static boolean save(File file, byte[] data) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.d(TAG, "save failed:" + e.getMessage());
            return false;
        }
    }

    private static void send(Handler h, int what, Object obj) {
        if (h != null) {
            h.sendMessage(h.obtainMessage(what, obj));
        }
    }
}
