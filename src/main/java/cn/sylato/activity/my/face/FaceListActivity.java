/*
 * Shows the faces registered for one device, whose uid arrives in the intent extra "uid", and lets
 * the user add, edit or delete them. Each onResume calls getFaceList, which asks FaceApiClient for
 * the list, rebuilds faceResultList from the JSON, and then either fills the ListView through
 * FaceListAdapter or shows the empty page. The adapter reports swipe actions back by position
 * through onDel and onModify, which index faceResultList, so the list and the adapter's data must
 * stay in step. A delete reloads the list when it succeeds, and add and edit open FaceAddActivity.
 */
package cn.sylato.activity.my.face;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.FaceResult;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.widget.FaceListAdapter;

import com.api.ApiClient;
import com.cysatec.db.DeviceDao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.service.face.FaceApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceListActivity extends BaseActivity implements FaceListAdapter.onSwipeListener {
    @BindView(R.id.face_add_btn)
    public Button addBtn;

    @BindView(R.id.face_lv)
    public ListView faceLv;

    @BindView(R.id.MyprogressBar)
    public ProgressBar progressBar;

    /**
     * Device uid read from the "uid" extra; it is sent with every face request and forwarded to
     * FaceAddActivity as "faceUid".
     */
    private String faceUid;
    private FaceListAdapter faceListAdapter;
    public static int MODIFY_CODE = 0x0001;
    /**
     * Zone of the device, read once in onCreate; it is sent with each request and chooses the
     * thumbnail server in getFaceList.
     */
    int zoneId;
    ApiClient httpClient = new ApiClient();
    FaceApiClient faceHttpService = FaceApiClient.getInstance(FaceListActivity.this);
    /**
     * Rows shown by the adapter; cleared and refilled on every successful list response, and
     * indexed by position in onDel and onModify.
     */
    List<FaceResult> faceResultList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(FaceListActivity.this);
        // The layout is set before super.onCreate, so it already exists when the base class's
        // onCreate runs.
        setContentView(R.layout.p89_2);
        super.onCreate(savedInstanceState);
        faceUid = getIntent().getStringExtra("uid");
        DeviceDao dao = new DeviceDao(FaceListActivity.this);
        // Looks up the stored device by uid to get its zone; this must happen before onResume,
        // because getFaceList sends zoneId.
        zoneId = dao.getDevice(faceUid).info.zoneid;
        Log.d("guo..face", "uid:" + faceUid);
        initView();


    }

    /**
     * isEmptyFace swaps the empty page in for the list. The add button is hidden only when both
     * flags are true, and in the empty case with devices present its visibility is left unchanged.
     * Every call in this file passes false for isEmptyDeviceList.
     */
    private void showEmptyLayout(boolean isEmptyDeviceList, boolean isEmptyFace) {
        Log.d("guo..face", "isEmptyDeviceList:" + isEmptyDeviceList + ",isEmptyFace:" + isEmptyFace);
        //显示缺省页 ，隐藏列表
        if (isEmptyFace) {
            findViewById(R.id.face_empty_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.face_list_rl).setVisibility(View.GONE);
            //当缺省页显示时，若无任何设备，则底部+按钮应该隐藏
            if (isEmptyDeviceList) {
                addBtn.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.face_empty_ll).setVisibility(View.GONE);
            findViewById(R.id.face_list_rl).setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        setTitle(getString(R.string.face));

        // Created once with this activity as its swipe listener; it is attached to faceLv only
        // after a non-empty list arrives.
        faceListAdapter = new FaceListAdapter(this);
        faceListAdapter.setOnDelListener(this);

    }

    @Override
    public void onResume() {
        // Reloads on every resume, so faces added, edited or deleted in FaceAddActivity show up
        // when the user returns.
        getFaceList();
        super.onResume();
    }

    /**
     * Both the bottom add button and the one on the empty page open FaceAddActivity with only the
     * uid and no "face" extra.
     */
    @OnClick({R.id.face_add_btn, R.id.face_add_btn2})
    public void gotoAddFace() {
        Intent intentFace = new Intent();
        intentFace.putExtra("faceUid", faceUid);

        intentFace.setClass(FaceListActivity.this, FaceAddActivity.class);
        startActivity(intentFace);
    }


    @Override
    public void onDel(int position) {

        // position comes from the adapter and is used directly in faceResultList, the list last
        // passed to the adapter's setData.
        delFace(faceResultList.get(position).getFaceToken());
    }

    @Override
    public void onModify(int position) {
        FaceResult faceResult = faceResultList.get(position);
        Intent update = new Intent(this, FaceAddActivity.class);
        Bundle bundle = new Bundle();
        update.putExtra("faceUid", faceUid);
        // Unlike gotoAddFace, this passes the chosen FaceResult as a serializable under "face"
        // along with the uid.
        bundle.putSerializable("face", faceResult);
        update.putExtras(bundle);
        startActivity(update);
    }

    private void delFace(String facetoken) {
        showWaitDialog();
        faceHttpService.deleteFace(faceUid, zoneId, facetoken, FaceListActivity.this, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissWaitDialog();
                String responseStr = response.toString();
                Log.d("guo..face getFaceList", "返回=" + responseStr + " 返回时间：" + System.currentTimeMillis());
                if (responseStr != null) {
                    String message = response.optString("message");
                    int flag = response.optInt("flag");
                    // flag 1 means the delete succeeded, so the list is fetched again; any other
                    // flag shows the server's message.
                    if (flag == 1) {//成功
                        getFaceList();
                    } else {
                        Toast.makeText(FaceListActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog();
                super.onFailure(e, errorResponse);
                Log.d("guo..face uploadface", "fail=" + errorResponse.toString());
            }
        });
    }

    private void getFaceList() {
        showWaitDialog();
        progressBar.setVisibility(View.VISIBLE);
        faceHttpService.getFaceList(faceUid, zoneId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissWaitDialog();
                // Cleared before the flag is checked, so rows from the previous load are dropped
                // on any successful response.
                faceResultList.clear();
                String responseStr = response.toString();
                Log.d("guo..face getFaceList", "返回=" + responseStr + " 返回时间：" + System.currentTimeMillis());
                progressBar.setVisibility(View.GONE);
                if (responseStr != null) {
                    response.optString("message");
                    int flag = response.optInt("flag");
                    if (flag == 1) {//成功
                        try {
                            JSONArray jsArray = response.getJSONArray("data");
                            for (int i = 0; i < jsArray.length(); i++) {
                                JSONObject item = jsArray.getJSONObject(i);
                                String facename = item.optString("facename");
                                Log.d("guo..face getFaceList", "facename=" + facename);
                                String thumburl = item.optString("thumburl");//缩略图
                                Log.d("guo..face getFaceList", "thumburl=" + thumburl);
                                String facetoken = item.optString("facetoken");
                                Log.d("guo..face getFaceList", "facetoken=" + facetoken);
                                FaceResult faceResult = new FaceResult();
                                faceResult.setFaceName(facename);
                                // Thumbnail URLs arrive relative. Zones 0 and 4 get the
                                // cnServerUrl prefix and every other zone gets usServerUrl, so
                                // with zoneId 4 and thumburl "x.jpg" the stored URL is cnServerUrl
                                // followed by "x.jpg".
                                if (zoneId == 0 || zoneId == 4) {
                                    faceResult.setFaceThumburl(FaceApiClient.cnServerUrl + thumburl);
                                } else {
                                    faceResult.setFaceThumburl(FaceApiClient.usServerUrl + thumburl);
                                }
                                faceResult.setFaceToken(facetoken);
                                faceResultList.add(faceResult);
                            }
                            if (faceResultList.size() == 0) {
                                showEmptyLayout(false, true);
                            } else {
                                showEmptyLayout(false, false);
                                faceListAdapter.setData(faceResultList);
                                faceLv.setAdapter(faceListAdapter);
                            }
                        } catch (JSONException e) {
                            // A malformed array only prints the trace; rows parsed before the
                            // error stay in faceResultList and the layout is not switched.
                            e.printStackTrace();
                        }
                    } else {
                        // Any flag other than 1 is treated as having no faces.
                        showEmptyLayout(false, true);

                    }
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog();
                super.onFailure(e, errorResponse);
                progressBar.setVisibility(View.GONE);
                // A failed request also shows the empty page instead of the old list.
                showEmptyLayout(false, true);
                Log.d("guo..face uploadface", "fail=" + errorResponse.toString());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
