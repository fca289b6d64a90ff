/*
 * Creates a family on the server and mirrors it locally. The save tap checks the name, builds the
 * request with the stored token and a country code derived from the default locale, and posts it.
 * The wait dialog spans the whole request. On a zero result code, the server's new ID, the name
 * and the same country code are inserted through LocalInfoDao and the screen closes; otherwise an
 * error shows and the screen stays open.
 */
package cn.sylato.activity.local;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.FamilyJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.util.StringUtils;

import com.api.HttpApi;
import com.cysatec.db.LocalInfoDao;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Adds a family: the name is sent with the phone's country, and the family the server creates
 * is stored in u_local.
 */
public class LocalAddActivity extends BaseActivity {
    private static final String TAG = "dev..LocalAdd";
    private EditText nameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_add);
        super.onCreate(savedInstanceState);
        nameEt = findViewById(R.id.local_name_et);
        findViewById(R.id.local_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFamily();
            }
        });
    }

    private void addFamily() {
        // Trimmed so that a name of only spaces counts as empty.
        final String name = nameEt.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            getHelper().showMessage(R.string.family_name_empty);
            return;
        }
        // the server keeps the country as the hex of its ISO 3166 number
        final String countryCode = Integer.toHexString(
                StringUtils.getCurrentLocaltionISOCountryCodeNumber(Locale.getDefault().getCountry())).toUpperCase();
        // The country code above is the number in upper-case hex: 250, for example, becomes "fa"
        // and then "FA". AddFamily is an inner class, hence the outer FamilyJsonBean instance.
        FamilyJsonBean.AddFamily req = (new FamilyJsonBean()).new AddFamily();
        req.setToken(getHelper().getConfig("TOKEN"));
        req.setName(name);
        req.setCountry_code(countryCode);
        httpClient.addFamily(this, req, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                dismissWaitDialog();
                Log.d(TAG, "addFamily response:" + response);
                // The JSON is turned back into a string and parsed with Gson into the typed
                // result.
                FamilyJsonBean.AddFamily.Result resp = new Gson().fromJson(response.toString(), FamilyJsonBean.AddFamily.Result.class);
                if (resp.getCode() != 0) {
                    HttpApi.showErrorCode(LocalAddActivity.this, resp.getCode());
                    return;
                }
                LocalInfo info = new LocalInfo();
                info.setId(resp.getData().getId());
                info.setLocalName(name);
                // The same country code that was sent is stored, so the local row matches what the
                // server created.
                info.setCountry_code(countryCode);
                new LocalInfoDao(LocalAddActivity.this).insert(info);
                getHelper().showMessage(R.string.family_added);
                finish();
            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                dismissWaitDialog();
                getHelper().showMessage(R.string.request_error);
            }
        });
    }
}
