/*
 * Lists the user's cloud service entries and opens the payment screen for a tapped entry. Each
 * onResume sends the saved TOKEN to the device service call. On a successful reply the parsed list
 * replaces serviceInfos and is given to the adapter, so the list's positions match the click
 * handler's lookup. A tap passes that SList entry to PayServiceActivity as a serializable extra
 * under "slist".
 */
package cn.sylato.activity.my.cloudservice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.bean.json.DeviceServiceJsonBean.Data.SList;
import cn.sylato.soliom.R;
import cn.sylato.widget.ServiceDeviceListAdapter;

import com.api.HttpApi;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceServiceListActivity extends BaseActivity {

    @BindView(R.id.device_lv)
    public ListView deviceLv;
    ServiceDeviceListAdapter adapter;
    /**
     * Starts empty and is only replaced as a whole by a fetched list, the same object that is
     * given to the adapter.
     */
    List<SList> serviceInfos = new ArrayList<>();

    HttpApi httpClient = HttpApi.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initView later needs deviceLv already bound
        // to the ListView.
        setContentView(R.layout.p88);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_cloud));
        initView();
    }

    private void initView() {
        adapter = new ServiceDeviceListAdapter(DeviceServiceListActivity.this);
        deviceLv.setAdapter(adapter);
        deviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes serviceInfos directly, which holds because the adapter got the
                // same list.
                SList info = serviceInfos.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("slist", info);
                intent.putExtras(bundle);
                intent.setClass(DeviceServiceListActivity.this, PayServiceActivity.class);
                startActivity(intent);
            }

        });
    }

    private void getDeviceService() {
        DeviceListJsonBean json = new DeviceListJsonBean();
        json.setToken(getHelper().getConfig("TOKEN"));
        httpClient.getDeviceService(DeviceServiceListActivity.this, json, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                Log.d("guo..", "getDeviceService response:" + response.toString());
                dismissWaitDialog();
                // optInt gives 0 when code is missing, so a reply without it is parsed as if it
                // had succeeded.
                int code = response.optInt("code");
                if (code == 0) {
                    Gson gson = new Gson();
                    DeviceServiceJsonBean deviceServiceJsonBean = gson.fromJson(response.toString(), DeviceServiceJsonBean.class);
                    String msg = deviceServiceJsonBean.getMsg();
                    // Only a msg of "success" updates the list; any other msg is shown to the
                    // user, and the old list stays.
                    if(msg.equals("success")) {
                        List<SList> list = deviceServiceJsonBean.getData().getList();
                        // A null list leaves serviceInfos and the adapter unchanged.
                        if (list != null) {
                            serviceInfos = list;
                            adapter.setData(list);
                        }
                    } else {
                        getHelper().showMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject error) {
                // On failure the wait dialog closes and the current list stays; nothing is
                // retried.
                dismissWaitDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list every time the screen comes back,
        // for example on return from PayServiceActivity.
        getDeviceService();
    }
}
