/*
 * Lists the user's devices that have a service entry, reloading them from the server on every
 * resume, and opens either the payment screen or the face list for a tapped row. getDeviceService
 * fetches the list with the stored token. It keeps only entries whose uid matches a registered
 * device with noAI equal to 0 and refills serviceInfos, the list the adapter shows. Row taps index
 * into that same list.
 */
package cn.sylato.activity.my.face;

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
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.widget.FaceDeviceListAdapter;

import com.cysatec.DeviceInfo2;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.registry.DeviceRegistry;
import com.google.gson.Gson;
import com.api.HttpApi;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FaceDeviceListActivity extends BaseActivity {
	
	@BindView(R.id.face_device_lv)public ListView deviceLv;
	private FaceDeviceListAdapter adapter;
	HttpApi httpClient = HttpApi.getInstance();

	/**
	 * Passed to the adapter through setData and refilled in place by getDeviceService, so row
	 * positions match its entries.
	 */
	List<DeviceServiceJsonBean.Data.SList> serviceInfos = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.p89_1);
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	private void initView() {
		setTitle(getString(R.string.face));
		adapter = new FaceDeviceListAdapter(this);
		adapter.setData(serviceInfos);
		deviceLv.setAdapter(adapter);
		deviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceServiceJsonBean.Data.SList item = serviceInfos.get(position);
				DeviceInfo2 deviceInfo = DeviceRegistry.findDevice(item.getUid());
				// With no FaceID start value, the device nickname and uid go to
				// PayServiceActivity. Otherwise FaceListActivity gets the uid.
				if(item.getService().getFaceID().getService_start()==null){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("name", deviceInfo.info.nickName);
					bundle.putSerializable("uid", item.getUid());
					intent.putExtras(bundle);
					intent.setClass(FaceDeviceListActivity.this, PayServiceActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent();
					intent.putExtra("uid",serviceInfos.get(position).getUid());
					intent.setClass(FaceDeviceListActivity.this, FaceListActivity.class);
					startActivity(intent);
				}


			}
		});
	}

	@Override
	public void onResume() {
		// Reloading on every resume picks up changes made on the screens this one opens.
		getDeviceService();
		super.onResume();
	}

	private void getDeviceService() {
		DeviceListJsonBean _bean = new DeviceListJsonBean();
		_bean.setToken(getHelper().getConfig("TOKEN"));
        httpClient.getDeviceService(this, _bean, new JsonHttpResponseHandler() {

    		@Override
    		public void onStart() {
    			super.onStart();
    			showWaitDialog();
    		}

    		@Override
    		public void onSuccess(int statusCode, JSONObject result) {
    			Log.d("guo..", "getDeviceService response:" + result.toString() );
				dismissWaitDialog();
    			try {

					int code = result.getInt("code");
					// Code 10004 shows the token-invalid dialog instead of parsing the list.
					if (code == 10004) {
						DialogHelper.getInstance().showTokenInvalidDialog(FaceDeviceListActivity.this);
					} else {
						Gson gson = new Gson();
						DeviceServiceJsonBean deviceServiceJsonBean = gson.fromJson(result.toString(), DeviceServiceJsonBean.class);
						String message = deviceServiceJsonBean.getMsg();
						// Only msg "success" with a non-null list replaces serviceInfos. Any other
						// msg is shown to the user and the old list stays.
						if (message.equals("success")) {
							List<DeviceServiceJsonBean.Data.SList> arry = deviceServiceJsonBean.getData().getList();
							if (arry != null) {
								serviceInfos.clear();
								// Output order follows DeviceRegistry.devices, not the server
								// list. Example: registry [A, B] and server entries [B, A] yield
								// [A, B], and B is left out if its noAI is not 0.
								for (DeviceInfo2 deviceInfo2 : DeviceRegistry.devices) {
									for (DeviceServiceJsonBean.Data.SList sList : arry) {
										if (deviceInfo2.uid.equals(sList.getUid())) {
											if (deviceInfo2.info.noAI == 0) {
												serviceInfos.add(sList);
											}
										}
									}
								}
								adapter.setData(serviceInfos);
							}
						} else {
							getHelper().showMessage(message);
						}
					}
				} catch (Exception e) {
					// Any parsing or lookup exception is only printed; no message is shown.
					e.printStackTrace();
				}
    		}

    		@Override
    		public void onFailure(Throwable arg0, JSONObject arg1) {
				// Failure only closes the wait dialog; the previous list stays on screen.
				dismissWaitDialog();
    		}
    	});
	}

	private void initData() {
	}
}
