package com.api;

import android.content.Context;
import android.util.Log;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.RegisterJsonBean;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The one HTTP client of the app: it holds the token state (shared by every instance) and sends
 * the JSON requests to the server named by HttpApi.getServerUrl.
 */
public class ApiClient {
    private static final String TAG = "api..";
    // key that app and server both hold for the password transport encryption
    private static final String TRANSPORT_KEY = "soliomplus-account-transport-v3";

    private static final ApiClient instance = new ApiClient();
    private static final AsyncHttpClient client = newClient();
    private static final Gson gson = new Gson();
    // one token state for the whole app
    private static String token;
    private static String tokenSecret;
    // loopj 1.4.4 reaches a handler only through a weak reference once its request has run, so
    // the handlers of recent requests are held here until their replies can have arrived
    private static final Map<AsyncHttpResponseHandler, Long> pending = new LinkedHashMap<>();

    public ApiClient() {
    }

    // a client that sets the shared token state
    public ApiClient(String token, String tokenSecret) {
        setToken(token, tokenSecret);
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public void setToken(String token, String tokenSecret) {
        ApiClient.token = token;
        ApiClient.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    /**
     * Asks for a temporary token; the reply carries "Token" and "Token_secret" at its top level.
     */
    public void requestTemporaryToken(String appId, AsyncHttpResponseHandler handler) {
        Map<String, String> body = new HashMap<>();
        body.put("app", appId);
        post(UbiaApplication.context, "api/v3/token/temp", body, handler);
    }

    /**
     * Without a code in the bean the server sends a verification code to the account; with one
     * it checks that code.
     */
    public void requestValidCode(Context context, RegisterJsonBean bean, AsyncHttpResponseHandler handler) {
        post(context, "api/v3/account/code", bean, handler);
    }

    /**
     * AES/CBC with a random IV in front, Base64 text; the server undoes it with the same key.
     */
    public String encrypt(String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(TRANSPORT_KEY.getBytes("UTF-8"));
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return new String(Base64Util.encode(out), "UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "encrypt failed:" + e.getMessage());
            return null;
        }
    }

    // posts the bean as JSON, with the current token in the Authorization header
    public void post(Context context, String path, Object bean, AsyncHttpResponseHandler handler) {
        post(context, path, token == null ? new Header[0]
                : new Header[]{new BasicHeader("Authorization", "Bearer " + token)}, bean, handler);
    }

    // posts the bean as JSON with these headers
    void post(Context context, String path, Header[] headers, Object bean, AsyncHttpResponseHandler handler) {
        String url = HttpApi.getServerUrl(context) + path;
        Log.d(TAG, "post " + url);
        client.post(context, url, headers, new StringEntity(gson.toJson(bean), "UTF-8"), "application/json", keep(handler));
    }

    /**
     * A loopj client whose requests each get their own HTTP context. loopj hands one context to all
     * its threads, and the HTTP library reads the connection of the request it runs from there: two
     * requests at once could take each other's connection, already released ("Connection has been
     * shut down").
     */
    public static AsyncHttpClient newClient() {
        return new AsyncHttpClient() {
            @Override
            protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                                                String contentType, ResponseHandlerInterface handler, Context context) {
                return super.sendRequest(client, new BasicHttpContext(httpContext), request, contentType, handler, context);
            }
        };
    }

    // holds the handler for five minutes (longer than loopj's time-outs and retries)
    public static AsyncHttpResponseHandler keep(AsyncHttpResponseHandler handler) {
        long now = System.currentTimeMillis();
        synchronized (pending) {
            Iterator<Long> times = pending.values().iterator();
            while (times.hasNext() && now - times.next() > 300000) {
                times.remove();
            }
            pending.put(handler, now);
        }
        return handler;
    }

    // devices, families and share invitations
    public void setTimeout(int timeout) {
        client.setTimeout(timeout);
    }

    // bean: token, uid and clear_cloud (1 also deletes the camera's cloud files); 10010: not the
    // account's camera any more
    public void deleteDevice(Context context, DeviceListJsonBean bean, AsyncHttpResponseHandler handler) {
        post(context, "api/v3/device/delete", bean, handler);
    }

    /**
     * Binds a camera that is stored on the phone but unknown to the server (as adding does).
     */
    public void addDevice(String account, String uid, String name, String location, String password, String timeDiff,
                          String familyId, String modelNum, String belong, String iccid, AsyncHttpResponseHandler handler) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("account", account);
        body.put("device_uid", uid);
        body.put("name", name);
        body.put("location", location);
        body.put("login_id", "admin");
        body.put("login_pwd", password);
        body.put("time_diff", parseInt(timeDiff));
        body.put("family_id", parseInt(familyId));
        body.put("model_num", modelNum);
        body.put("belong", belong);
        body.put("icc_id", iccid);
        post(UbiaApplication.context, "api/v3/device/add", body, handler);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
