/*
 * Lets the user add a friend by typing or scanning an account name, which is sent through
 * HttpApi.handleFriend. The next button checks that the name is not empty before addFriend runs.
 * gotoScan opens CaptureActivity, and onActivityResult copies the scanned text into the name
 * field. The wait dialog opens in onStart and is closed in each response callback, and the screen
 * finishes only when the server answers code 0 with msg "success".
 */
package cn.sylato.activity.my.friend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;

import cn.sylato.activity.adddevice.CaptureActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.api.HttpApi;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity {
    @BindView(R.id.friend_name_et)
    public EditText friendNameEt;

    @BindView(R.id.add_next_btn)
    public Button nextBtn;

    @BindView(R.id.scan_ll)
    public LinearLayout scanBtn;

    private View addDeviceView;

    private HttpApi httpClient = HttpApi.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.p94);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.my_friend_add));
        initView();

    }

    private void initView() {
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty name shows the hint message and sends nothing.
                if (StringUtils.isEmpty(friendNameEt.getText().toString())) {
                    getHelper().showMessage(R.string.my_friend_add_hint);
                } else {
                    addFriend();
                }

            }
        });

        friendNameEt.clearFocus();

    }

    public void gotoScan(View v) {
        Intent iCaptureActivity = new Intent(this,
                CaptureActivity.class);
        // Request code 0. onActivityResult does not check it, so any RESULT_OK result with a
        // "result" extra fills the name field.
        startActivityForResult(iCaptureActivity, 0);

    }

    private void addFriend() {

        FriendJsonBean addjsonBean = new FriendJsonBean();
        // The request carries the stored token from config key "TOKEN" and action "1", and the
        // account text is passed through UbiaUtil.lowCaseAccount.
        addjsonBean.setToken(this.getHelper().getConfig("TOKEN"));
        addjsonBean.setAction("1");
        addjsonBean.setAccount(UbiaUtil.lowCaseAccount(friendNameEt.getText().toString()));
        httpClient.handleFriend(AddFriendActivity.this, addjsonBean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            // The raw byte callbacks only log and close the dialog; the outcome is decided in the
            // JSONObject onSuccess below.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("guo..", "addFriend response:" + new String(responseBody));
                dismissWaitDialog();
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("guo..", "addFriend onFailure:" + error.getMessage() + ".." + statusCode);
                dismissWaitDialog();
                super.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("guo..", "addFriend response:" + response.toString());
                dismissWaitDialog();
                int code = response.optInt("code");
                // Codes 20001 and 20002 go to HttpApi.showErrorCode and 10009 shows add_repeat.
                // Any other non-zero code is ignored silently.
                if (code == 20002 || code == 20001) {
                    HttpApi.showErrorCode(AddFriendActivity.this, code);
                } else if (code != 0) {
                    if (code == 10009) {
                        getHelper().showMessage(getString(R.string.add_repeat));
                    }

                } else {
                    // For code 0 the body is parsed again with Gson into FriendJsonBean.Result.
                    // Only msg "success" closes the screen, and any other msg is shown to the
                    // user.
                    Gson gson = new Gson();
                    FriendJsonBean.Result result = gson.fromJson(response.toString(), FriendJsonBean.Result.class);
                    String msg = result.getMsg();
                    if (msg.equals("success")) {
                        finish();
                    } else {
                        getHelper().showMessage(msg);
                    }
                }

            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // A JSON-level failure just closes the dialog and shows no message.
                dismissWaitDialog();
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            String scanResult = data.getStringExtra("result");
            if (scanResult != null) {
                friendNameEt.setText(scanResult);
                // Places the cursor after the scanned text so typing continues at the end.
                friendNameEt.setSelection(scanResult.length());
            }
        }

    }

}
