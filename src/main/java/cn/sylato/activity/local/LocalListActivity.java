package cn.sylato.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.FamilyJsonBean;
import cn.sylato.soliom.R;

import com.cysatec.db.LocalInfoDao;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's families: those stored in u_local at once, then the server's list, which
 * replaces them. The button adds a family.
 */
public class LocalListActivity extends BaseActivity {
    private static final String TAG = "dev..LocalList";
    private ArrayAdapter<String> adapter;
    private List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_list);
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ((ListView) findViewById(R.id.local_list)).setAdapter(adapter);
        findViewById(R.id.local_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LocalListActivity.this, LocalAddActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showStored();
        fetchFamilyList();
    }

    private void showStored() {
        names.clear();
        for (LocalInfo info : new LocalInfoDao(this).queryAll()) {
            names.add(info.getLocalName());
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchFamilyList() {
        FamilyJsonBean.FamilyList req = (new FamilyJsonBean()).new FamilyList();
        req.setToken(getHelper().getConfig("TOKEN"));
        httpClient.getFamilyList(this, req, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d(TAG, "getFamilyList response:" + response);
                FamilyJsonBean.FamilyList.Result resp = new Gson().fromJson(response.toString(), FamilyJsonBean.FamilyList.Result.class);
                if (resp == null || resp.getCode() != 0) {
                    return;
                }
                LocalInfoDao dao = new LocalInfoDao(LocalListActivity.this);
                dao.deleteAll();
                if (resp.getData() != null) {
                    for (FamilyJsonBean.FamilyList.Result.Data data : resp.getData()) {
                        LocalInfo info = new LocalInfo();
                        info.setId(data.getId());
                        info.setLocalName(data.getName());
                        info.setProvince(data.getProvince());
                        info.setCity(data.getCity());
                        info.setAddr_1(data.getAddr_1());
                        info.setAddr_2(data.getAddr_2());
                        info.setZip_code(data.getZip_code());
                        info.setCountry_code(data.getCountry_code());
                        info.setZoneId(data.getZone_id());
                        dao.insert(info);
                    }
                }
                showStored();
            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                Log.d(TAG, "getFamilyList onFailure:" + error.getMessage());
            }
        });
    }
}
