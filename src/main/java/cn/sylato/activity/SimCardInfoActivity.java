/*
 * Shows the details of a camera's SIM card, using the "iccid" and "uid" extras. The camera found
 * for the uid decides whether the query row is clickable and how the operator label is filled. On
 * start it asks HttpApi for the card's 4G info, which fills dataBean and the ICCID, operator and
 * batch texts. It also draws the ICCID as a QR bitmap. Tapping the query row turns dataBean into a
 * flow dialog. Tapping save writes the bitmap as a JPEG to DCIM/Camera and has the media scanner
 * index it, and the scan callback posts STS_SNAPSHOT_SAVED to the handler so the toast shows on
 * the handler's thread. dataBean and bitmap stay null until the response or the QR step sets them,
 * and both click paths then do nothing.
 */
package cn.sylato.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.Card4GInfo;
import cn.sylato.soliom.R;
import cn.sylato.util.StringUtils;

import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.activity.AddCameraSetupActivity;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.fragment.MainCameraFragment;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Hashtable;

public class SimCardInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * what code of the message posted after a scanned save. It is the only code the handler reacts
     * to.
     */
    private static final int STS_SNAPSHOT_SAVED = 198;

    private static final int SETUP_FAIL = 191;

    /**
     * Shows the QR code. It is made visible only after a bitmap was drawn.
     */
    private ImageView qr_code_iv;

    /**
     * The QR bitmap made from the ICCID. It stays null when the ICCID is empty or encoding fails,
     * and savePhoto then saves nothing.
     */
    Bitmap bitmap;

    private String ssidStr;

    /**
     * Pixel size of the QR bitmap, used both for the encoder matrix and for the pixel buffer, so
     * the two always match.
     */
    private int QR_WIDTH = 640, QR_HEIGHT = 640;

    private TextView iccidTv;

    private TextView batchIspTv;

    private TextView batchDateTv;

    String iccid;

    String uid;

    /**
     * Card data from the last successful 4G query. It stays null until that response arrives, so
     * an early tap on the query row is ignored.
     */
    private Card4GInfo.Resp.DataBean dataBean;

    /**
     * The camera with the given uid, or null if none matches. Null leaves the query row at its
     * layout default and treats the card as not our own.
     */
    DeviceInfo2 device;

    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_simcard);

        super.onCreate(savedInstanceState);

        // The extras may be absent. A null iccid skips the QR code, and a null uid usually finds
        // no device.
        iccid = getIntent().getStringExtra("iccid");
        uid = getIntent().getStringExtra("uid");
        device = MainCameraFragment.findDeviceByUid(uid);
        if(device!=null) {
            // Only zoneid 0 or 4 gets a click listener. Otherwise the row is hidden.
            if(device.info.zoneid ==0||device.info.zoneid ==4) {
                findViewById(R.id.query_siminfo_rl).setOnClickListener(this);
            }else {
                findViewById(R.id.query_siminfo_rl).setVisibility(View.GONE);
            }
            // ourSim 0 hides the row even when the zone check set a listener. For example, zoneid
            // 4 with ourSim 0 ends with the row gone.
            if(device.info.ourSim ==0) {
                findViewById(R.id.query_siminfo_rl).setVisibility(View.GONE);
            }
        }

        findViewById(R.id.camera_saveqr_rl).setOnClickListener(this);
        setTitle(getString(R.string.sim_packages_tip_3));
        qr_code_iv = findViewById(R.id.fq_code_iv);
        iccidTv = findViewById(R.id.qr_iccid_tip);
        batchIspTv = findViewById(R.id.batch_isp_tip);
        batchDateTv = findViewById(R.id.batch_date_tip);
        // Runs before the QR is drawn. The response comes back later through the handler
        // callbacks, which fill dataBean and the texts.
        query2SimInfoV2();

        // The worker thread only posts to handler, so createQRImage still runs on the thread that
        // owns handler, where it may touch qr_code_iv.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimCardInfoActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        createQRImage(iccid);
                    }
                });
            }
        }).start();

    }

    /**
     * Created during construction, so it is bound to the main thread's looper. handleMessage
     * catches and prints any exception, so a failing toast cannot crash the activity.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case STS_SNAPSHOT_SAVED:
                        Toast.makeText(SimCardInfoActivity.this, SimCardInfoActivity.this.getText(R.string.page30_share_device_qr_hadsaved), Toast.LENGTH_SHORT).show();
                        break;
                }
                // Other what codes fall through to the default handling and do nothing here.
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Encodes the ICCID as a QR_WIDTH by QR_HEIGHT matrix. It copies each module into an ARGB
     * pixel array, black when set and white otherwise, and shows the result.
     */
    public void createQRImage(String iccid) {
        // Without an ICCID there is nothing to encode: no image is shown and bitmap stays null.
        if (StringUtils.isEmpty(iccid)) {
            return;
        }
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The text is encoded as UTF-8.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(iccid, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // The array is row-major, one int per pixel. For example, x=5, y=2 lands at index
            // 2*640+5 = 1285.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            //下面这里按照二维码的算法，逐个生成二维码的图片，
            //两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_WIDTH; y++) {
                for (int x = 0; x < QR_HEIGHT; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // Stride QR_WIDTH matches the row length used to fill the array, so rows line up
            // without skew.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qr_code_iv.setImageBitmap(bitmap);
            qr_code_iv.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_saveqr_rl:
                savePhoto();
                break;
            case R.id.query_siminfo_rl:
                showSimInfo();
                break;
        }
    }

    private void showSimInfo(){
        // Does nothing while dataBean is null, for example before the query answers or after it
        // failed.
        if(dataBean!=null) {
            // When isImportX is false, the card is reported as an invalid ICCID. Confirming the
            // dialog closes this screen.
            if(!dataBean.isImportX()) {
                DialogHelper.getInstance().showDialog(SimCardInfoActivity.this, getString(R.string.live_invalid_iccid), getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogHelper.getInstance().dialog.dismiss();
                        SimCardInfoActivity.this.finish();
                    }
                });
                return;
            }
            // The remaining data is rounded half up to two decimals. For example, 12.345 becomes
            // 12.35.
            double flowLeft = new BigDecimal(dataBean.getData_left()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // -1 marks that no remaining value was given, so it is rebuilt as total minus used.
            // For example, total 500 and used 120.5 give 379.5.
            if(flowLeft==-1) {
                float total =  dataBean.getData_total();
                float used = dataBean.getData_used();
                flowLeft = new BigDecimal(total-used).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }

            // Keeps only the text before the first space, which drops the time from a "date time"
            // string.
            String beginTime = dataBean.getActivated_at().split(" ")[0];
            String endTime = dataBean.getExpired_at().split(" ")[0];
            final int supplier = dataBean.getSupplier();
            final String packageUrl = dataBean.getPackage_url();

            // The dialog shows remaining data in M plus the start and end dates. Confirming opens
            // a follow-up screen that depends on supplier.
            DialogHelper.getInstance().showFlowDialog(SimCardInfoActivity.this, getString(R.string.setting_4g_flow_left) + flowLeft + "M", getString(R.string.setting_4g_flow_start) + beginTime, getString(R.string.setting_4g_flow_end) + endTime, true, new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Supplier 1 opens the card's package URL in whatever app handles ACTION_VIEW.
                    // Any other supplier goes to SimCardServiceActivity with the uid.
                    if(supplier==1) {
                        Uri uri = Uri.parse(packageUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    } else {
                        Intent intent = new Intent(SimCardInfoActivity.this, SimCardServiceActivity.class);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Sends the ICCID and the stored TOKEN config value to query4GInfo while a wait dialog is
     * shown. Both the success and failure callbacks close that dialog.
     */
    private void query2SimInfoV2() {
        showWaitDialog();
        HttpApi api = HttpApi.getInstance();
        Card4GInfo info = new Card4GInfo();
        info.setIcc_id(iccid);
        info.setToken(this.getHelper().getConfig("TOKEN"));
        api.query4GInfo(this, info, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("zed..", "getDeviceService response:" + response.toString());
                SimCardInfoActivity.this.dismissWaitDialog();
                // optInt returns 0 when "code" is missing, so a response without a code goes down
                // the success path.
                if (response.optInt("code") == 0) {
                    Gson gson = new Gson();
                    // The whole response is mapped to Card4GInfo.Resp, and its data part becomes
                    // dataBean for showSimInfo.
                    Card4GInfo.Resp resp = gson.fromJson(response.toString(), Card4GInfo.Resp.class);
                    dataBean = resp.getData();
                    if (dataBean == null) {
                        showQueryFiled();
                        return;
                    } else{
                        String batch = resp.getData().getBatch();
                        if(!StringUtils.isEmpty(iccid)) {
                            iccidTv.setText("ICCID:" + iccid);
                        }
                        // An unknown device (no match for the uid) counts as not our own card.
                        if (device != null && device.info.ourSim == 1) {
                            // The batch must split on "-" into exactly two parts. Otherwise the
                            // operator text is left as it was, but the batch text is still set.
                            if (batch != null && batch.split("-").length==2) {
                                String spArr = batch.split("-")[0];
                                //批次号第二位表示运营商
                                if(spArr.length()==2) {
                                    String isp = spArr.substring(1);
                                    if(isp.equals("1")) {
                                        batchIspTv.setText(R.string.isp_cmcc);
                                    }
                                    if(isp.equals("2")) {
                                        batchIspTv.setText(R.string.isp_ctcc);
                                    }
                                    if(isp.equals("3")) {
                                        batchIspTv.setText(R.string.isp_cucc);
                                    }
                                }
                            }
                            batchDateTv.setText(batch);
                        } else {
                            // Cards not marked ourSim get the isp_user label, and their batch text
                            // is not filled.
                            batchIspTv.setText(R.string.isp_user);
                        }
                    }
                } else {
                    // A non-zero code hides the query row, so showSimInfo cannot be reached with
                    // missing data.
                    SimCardInfoActivity.this.findViewById(R.id.query_siminfo_rl).setVisibility(View.GONE);
                    SimCardInfoActivity.this.getHelper().showMessage(SimCardInfoActivity.this.getString(R.string.setting_4g_search_failed));
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                Log.d("zed..", "query2SimInfoV2 response:" + errorResponse + ".." + e.getMessage());
                SimCardInfoActivity.this.dismissWaitDialog();
                SimCardInfoActivity.this.getHelper().showMessage(R.string.login_neterror);
                e.printStackTrace();
                // A network failure also hides the query row, and dataBean stays null.
                SimCardInfoActivity.this.findViewById(R.id.query_siminfo_rl).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Flow query by ICCID. Code 10000 shows the flow dialog with a pay-page link, and any other
     * code or a failure falls back to querySimInfo, which keeps the wait dialog for that call.
     */
    private void query2SimInfo() {
        showWaitDialog();
        HttpApi api = HttpApi.getInstance();
        api.queryFlowByIccid(iccid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("zed..sim,", "query2SimInfo=" + response.toString());
                if (response.optInt("code") == 10000) {
                    JSONObject result = response.optJSONObject("data");
                    // Total and used are each rounded to two decimals before subtracting. The
                    // difference is rounded again.
                    double tFlow = new BigDecimal(result.optString("tFlow")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    double uFlow = new BigDecimal(result.optString("uFlow")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    double flowLeft = new BigDecimal(tFlow - uFlow).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    String beginTime = result.optString("sPeriod");
                    String endTime = result.optString("ePeriod");
                    // Usage above the total is shown as 0 rather than a negative value.
                    if (flowLeft < 0) {
                        flowLeft = 0;
                    }
                    DialogHelper.getInstance().showFlowDialog(SimCardInfoActivity.this, getString(R.string.setting_4g_flow_left) + flowLeft + "M", getString(R.string.setting_4g_flow_start) + beginTime, getString(R.string.setting_4g_flow_end) + endTime,true,new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The ICCID is appended to the pay-page address as the card_no query
                            // value.
                            String url = "http://iot.fxftcar.com/webpay?card_no=" + iccid;
                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(it);
                        }
                    });
                    SimCardInfoActivity.this.dismissWaitDialog();
                } else {
                    querySimInfo();
                }
                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable error, JSONArray errorResponse) {
                querySimInfo();
                super.onFailure(error, errorResponse);
            }
        });
    }

    /**
     * Second flow source, read from the "Result" object. A missing object, a non-numeric flow
     * value or a missing date makes the try block throw, and that path ends in showQueryFiled.
     */
    private void querySimInfo() {
        HttpApi api = HttpApi.getInstance();
        api.queryPeriodByIccid(iccid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                JSONObject result = response.optJSONObject("Result");
                Log.d("zed..sim,", "querySimInfo=" + response.toString());
                try {
                    // optString gives "" for a missing key, and new BigDecimal("") throws
                    // NumberFormatException, which the catch below handles.
                    double tFlow = new BigDecimal(result.optString("Flow")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    double uFlow = new BigDecimal(result.optString("UseFlow")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // Unlike query2SimInfo, the difference is not rounded again after subtracting.
                    double flowLeft = tFlow - uFlow;
                    // Keeps the text before "T", which is the date part of a date-time string such
                    // as one in ISO 8601 form.
                    String beginTime = result.optString("ServiceStartDate").split("T")[0];
                    String endTime = result.optString("ServiceEndDate").split("T")[0];
                    if (flowLeft < 0) {
                        flowLeft = 0;
                    }
                    DialogHelper.getInstance().showFlowDialog(SimCardInfoActivity.this, getString(R.string.setting_4g_flow_left) + flowLeft + "M", getString(R.string.setting_4g_flow_start) + beginTime, getString(R.string.setting_4g_flow_end) + endTime);
                    SimCardInfoActivity.this.dismissWaitDialog();
                } catch (Exception e) {
                    showQueryFiled();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, JSONArray errorResponse) {
                showQueryFiled();
                super.onFailure(error, errorResponse);
            }
        });
    }

    /**
     * Closes the wait dialog and shows the search-failed message with an OK button whose listener
     * is null.
     */
    private void showQueryFiled() {
        SimCardInfoActivity.this.dismissWaitDialog();
        DialogHelper.getInstance().showDialog(SimCardInfoActivity.this, getString(R.string.setting_4g_search_failed), getString(R.string.ok), null);
    }

    /**
     * Writes the bitmap as a JPEG at quality 99. It returns false if the bitmap is recycled or the
     * stream cannot be opened. A failing createNewFile is ignored because FileOutputStream creates
     * or truncates the file itself. Once compress has run, it returns true even if flush or close
     * print an error.
     */
    private boolean saveImage(String path, Bitmap bitmap) {
        Log.i("IOTCamera", "fileName:" + path);
        if (bitmap != null) {
            Log.i("IOTCamera", "mBitmap!=null");
        }
        FileOutputStream fileOutputstream = null;
        if (bitmap.isRecycled()) {
            return false;
        }
        File f = new File(path);
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        try {
            fileOutputstream = new FileOutputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (fileOutputstream == null) {
            return false;
        }
        if (!bitmap.isRecycled()) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 99, fileOutputstream);
            try {
                fileOutputstream.flush();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                fileOutputstream.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Saves the QR bitmap under DCIM/Camera on external storage, then asks the media scanner to
     * index it. The toast is shown only after the scan finishes.
     */
    private void savePhoto() {
        if (isSDCardValid()) {
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/");
            // getAbsoluteFile drops the trailing slash, so the path has one separator before "/_".
            // For example, <storage>/DCIM/Camera/_IMG_YYYYMMDD_HHMMSS.jpg.
            directory = directory.getAbsoluteFile();
            String path = directory + "/_" + getFileNameWithTime();
            // With no bitmap or a failed save, nothing is shown to the user.
            if (bitmap != null) {
                if (saveImage(path, bitmap)) {
                    MediaScannerConnection.scanFile(this, new String[]{
                            path.toString()}, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                            // The scan callback is not run through handler, so it posts a message
                            // and handler shows the toast on its own thread.
                            Message msg = SimCardInfoActivity.this.handler.obtainMessage();
                            msg.what = STS_SNAPSHOT_SAVED;
                            SimCardInfoActivity.this.handler.sendMessage(msg);
                        }
                    });
                }
            }
        } else {
            getHelper().showMessage(R.string.page8_page30_tips_no_sdcard);
        }

    }

    /**
     * Treats only MEDIA_MOUNTED as usable. Read-only or removed storage fails the check.
     */
    private static boolean isSDCardValid() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds IMG_ + year, month, day + "_" + hour, minute, second + ".jpg", with each field after
     * the year padded to two digits.
     */
    private static String getFileNameWithTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);

        // Calendar.MONTH counts from 0, so 1 is added. For example, index 2 becomes "03".
        int month = c.get(Calendar.MONTH) + 1;

        int date = c.get(Calendar.DATE);

        // HOUR_OF_DAY gives 0 to 23, so 9 PM is written "21" and 9 AM "09".
        int hour = c.get(Calendar.HOUR_OF_DAY);

        int minute = c.get(Calendar.MINUTE);

        int second = c.get(Calendar.SECOND);

        int millisecond = c.get(Calendar.MILLISECOND);

        StringBuffer timeBuffer = new StringBuffer();

        timeBuffer.append("IMG_");

        timeBuffer.append(year);

        if (month < 10) {
            timeBuffer.append('0');
        }

        timeBuffer.append(month);

        if (date < 10) {
            timeBuffer.append('0');
        }

        timeBuffer.append(date);

        timeBuffer.append('_');

        if (hour < 10) {
            timeBuffer.append('0');
        }

        timeBuffer.append(hour);

        if (minute < 10) {
            timeBuffer.append('0');
        }

        timeBuffer.append(minute);

        if (second < 10) {
            timeBuffer.append('0');
        }

        timeBuffer.append(second);
        timeBuffer.append(".jpg");
        return timeBuffer.toString();
    }

    /**
     * Closes this screen and opens AddCameraSetupActivity with the chosen uid as "selectUID" and
     * pkg as "pkg".
     */
    private void gotoAddDevice(String selectUID, int pkg) {
        this.finish();
        Intent intent = new Intent();
        intent.setClass(this, AddCameraSetupActivity.class);
        intent.putExtra("selectUID", selectUID);
        intent.putExtra("pkg",pkg);
        this.startActivity(intent);
    }
}
