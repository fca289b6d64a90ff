/*
 * Builds signed requests for a face-image service and sends them asynchronously through one
 * AsyncHttpClient with a ten-second timeout. Every request method first calls buildUrl to choose
 * the host from the configured server address and serverType. It then appends the query string
 * from buildPublicParams, which carries the device id, a timestamp in seconds, the configured user
 * key and a signature made with the configured secret. Uploads go as a multipart POST, while
 * create, list, rename and delete go as GET requests with their own fields added as query
 * parameters. Results and failures reach the caller only through the handler passed in.
 */
package com.service.face;

import android.content.Context;
import android.util.Log;

import cn.sylato.util.ActivityHelper;

import com.api.ApiClient;
import com.api.Base64Util;
import com.api.HttpApi;
import com.common.CipherUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FaceApiClient {

    public static String testBaseUrl = "http://test.api.example/apih5/";
    public static String devBaseUrl = "https://dev.api.example/apih5/";

    public static String cnServerUrl = "https://cn-ai-server.example";
    public static String usServerUrl = "https://us-ai-server.example";

    private AsyncHttpClient client;
    public static FaceApiClient instance;
    /**
     * Used on every request, both to read the key and secret configuration and to look up the
     * current server address.
     */
    private Context context;

    /**
     * Returns the one instance and creates it on the first call. The Context from that first call
     * is kept for the life of the instance, and contexts passed on later calls are ignored.
     */
    public static FaceApiClient getInstance(Context context){
        if (instance == null){
            instance = new FaceApiClient(context);
        }
        return instance;
    }

    public FaceApiClient(Context context){
        client = ApiClient.newClient();
        // 设置连接超时时间
        this.client.setTimeout(10*1000);
        this.context = context;
    }

    /**
     * Returns the query string, starting with "?", that every request appends to its URL. The
     * timestamp is the current time in whole seconds, so 12345678 ms gives "12345". That value
     * goes into the signed text and is also appended to the end of the signature.
     */
    public String buildPublicParams(String deviceId){
        ActivityHelper helper = new ActivityHelper(context);

        long reqTime = System.currentTimeMillis();
        Log.d("dbg..face", "请求时间:"+reqTime);
        String timeStamp = Long.toString(reqTime / 1000);
        String userKey =helper.getConfig("AI_KEY");
        String secret = helper.getConfig("AI_SECERET");

        String pubParam = String.format("apiversion=%s&deviceID=%s&endUserID=%s&timeStamp=%s&userKey=%s","3.0",deviceId,"default",timeStamp,userKey);
        Log.d("dbg.getFacePublicParm.","summary="+pubParam);
        // Only logged. The signature below is computed from pubParam as written, and its fields
        // are already in case-insensitive order, so sortParams would return them unchanged.
        Log.d("dbg.getFacePublicParm base64.","summary="+CipherUtil.encrypt(sortParams(pubParam),secret));
        // 签名做URL安全的Base64处理，去掉填充，再拼上时间戳
        String sign = new String(Base64Util.encode(CipherUtil.sign(pubParam, secret).getBytes()));
        sign = sign.replace("+", "-");
        sign = sign.replace("/", "_");
        sign = sign.replace("=", "");
        sign += timeStamp;
        Log.d("dbg.getFacePublicParm.","sign="+sign);

        // Repeats the signed fields with the same values and in the same order as pubParam, with
        // sign added last.
        return String.format("?apiversion=%s&deviceID=%s&endUserID=%s&timeStamp=%s&userKey=%s&sign=%s","3.0",deviceId,"default",timeStamp,userKey,sign);
    }

    /**
     * Sends the file as a multipart POST whose form fields describe it as a jpg upload under the
     * field name "file". The response is delivered to handler.
     */
    public void uploadFaceImage(String deviceId, int serverType, File file, AsyncHttpResponseHandler handler) {
        String url = buildUrl("upload/faceimage", serverType)+buildPublicParams(deviceId);

        RequestParams params = new RequestParams();

        try{
            //开始拼接请求参数
            params.put("fieldname", "file");
            params.put("uploadflag", "1");
            params.put("imagetype", "jpg");
            // This put is the step that throws FileNotFoundException when the file cannot be
            // opened, so in that case no request is sent.
            params.put("file", file);

            Log.d("dbg..faceUrl", AsyncHttpClient.getUrlWithQueryString(true, url, params));
            Log.d("dbg..faceUrl", "file="+file);

            client.post(url, params, ApiClient.keep(handler));
        }catch (FileNotFoundException e){
            e.printStackTrace();
            // 文件打不开时也要让调用方收到失败
            handler.sendFailureMessage(0, null, null, e);
        }
    }


    /**
     * Attaches a name to the uploaded image identified by imageUuid, with both values sent as GET
     * query parameters.
     */
    public void createFaceName(String deviceId, int serverType, String imageUuid, String faceName, JsonHttpResponseHandler handler) {
        String url = buildUrl("faces/create", serverType)+buildPublicParams(deviceId);

        RequestParams params = new RequestParams();
        params.put("imagename", imageUuid);
        params.put("facename", faceName);

        Log.d("dbg..createFaceName", AsyncHttpClient.getUrlWithQueryString(true, url, params));

        client.get(url, params, ApiClient.keep(handler));
    }


    /**
     * Always asks for the first page with at most ten entries; the page cannot be chosen through
     * this method.
     */
    public void getFaceList(String deviceId, int serverType, JsonHttpResponseHandler handler) {
        String url = buildUrl("faces/lists", serverType)+buildPublicParams(deviceId);

        RequestParams params = new RequestParams();
        params.put("pageIndex", "1");
        params.put("pageMax", "10");

        Log.d("dbg..face getFaceList", AsyncHttpClient.getUrlWithQueryString(true, url, params));

        client.get(url, params, ApiClient.keep(handler));
    }

    /**
     * Renames the face identified by faceToken, with both values sent as GET query parameters.
     */
    public void modifyFaceName(String deviceId, int serverType, String faceToken, String faceName, Context context, JsonHttpResponseHandler handler) {
        String url = buildUrl("faces/save", serverType)+buildPublicParams(deviceId);

        RequestParams params = new RequestParams();
        params.put("facetoken", faceToken);
        params.put("facename", faceName);

        Log.d("dbg..modifyFaceName ", AsyncHttpClient.getUrlWithQueryString(true, url, params));

        client.get(url, params, ApiClient.keep(handler));
    }

    /**
     * Removes the face identified by faceToken through a GET request.
     */
    public void deleteFace(String deviceId, int serverType, String faceToken, Context context, JsonHttpResponseHandler handler) {
        String url = buildUrl("faces/delete", serverType)+buildPublicParams(deviceId);

        RequestParams params = new RequestParams();
        params.put("facetoken", faceToken);

        Log.d("dbg..face deleteFace ", AsyncHttpClient.getUrlWithQueryString(true, url, params));

        client.get(url, params, ApiClient.keep(handler));
    }

    /**
     * Splits on "&", sorts the pieces ignoring case and joins them again, so "b=2&A=1" becomes
     * "A=1&b=2". Arrays.asList is backed by the array, so sorting it in place works. An empty
     * string yields one empty piece, which comes back empty once the trailing "&" is removed.
     */
    private String sortParams(String oldParams){
        //将params字符串用&拆分成数组
        String[] ps = oldParams.split("&");
        //将原生数组转成java.util.List类型
        List<String> listPs = Arrays.asList(ps);
        //用java.util.Collections工具类对list进行排序
        Collections.sort(listPs, String.CASE_INSENSITIVE_ORDER);
        StringBuilder sb = new StringBuilder();
        for (String listP : listPs){
            sb.append(listP+"&");
        }
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }

    private String buildUrl(String uri,int serverType){
        // both zones are reached at the one server address setting
        cnServerUrl = usServerUrl = HttpApi.getServerUrl(context).replaceAll("/$", "");
        if (serverType == 0 || serverType ==4){
            return cnServerUrl+"/apih5/"+uri;
        }else {
            return usServerUrl+"/apih5/"+uri;
        }
    }
}
