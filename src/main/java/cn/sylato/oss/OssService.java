package cn.sylato.oss;

import android.content.Context;
import android.util.Log;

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
    private static final AsyncHttpClient client = new AsyncHttpClient();

    private Context context;
    private String endpoint;
    private String bucket;

    public OssService(Context context, String endpoint, String bucket) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.endpoint = endpoint;
        this.bucket = bucket;
    }

    /**
     * Downloads the account's avatar (key icon/<uuid>.jpg) into files/icon/<uuid>.jpg.
     */
    public void asyncGetIconImg(final String uuid) {
        final String key = "icon/" + uuid + ".jpg";
        String url = HttpApi.getServerUrl(context) + "oss/" + bucket + "/" + key;
        Log.d(TAG, "asyncGetIconImg " + url + " (endpoint " + endpoint + ")");
        client.get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                File file = new File(context.getFilesDir(), key);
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
        });
    }
}
