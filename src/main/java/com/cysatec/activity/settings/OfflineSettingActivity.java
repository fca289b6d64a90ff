/*
 * Shows the settings page for a device whose offline layout is made visible. It loads the device
 * record for the uid passed in the intent and displays that uid and the SIM ICCID. The page offers
 * sharing, a cloud-service purchase page, a SIM-data page and deletion. For a device with a belong
 * value, the activity registers for device events and IO-control callbacks and connects the
 * related box device; onDestroy undoes this. Deletion asks the server first, and only after an
 * accepted reply does it clear the device from the box, the registry, the notification tags, the
 * preferences and the database, then finish with RESULT_OK.
 */
package com.cysatec.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.SimCardInfoActivity;
import cn.sylato.activity.adddevice.box.BoxListActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.activity.share.ShareListActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.manager.NotificationTagManager;
import cn.sylato.soliom.R;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.DialogUtil;

import com.api.ApiClient;
import com.cysatec.DeviceInfo2;
import com.cysatec.db.DeviceDao;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.event.ConnectionCallback;
import com.cysatec.event.DeviceCallbackListener;
import com.cysatec.event.DeviceCallbackManager;
import com.cysatec.event.DeviceEventManager;
import com.cysatec.registry.DeviceRegistry;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

public class OfflineSettingActivity extends BaseActivity implements View.OnClickListener, ConnectionCallback, DeviceCallbackListener {
	private String logTag = "guo..OfflineSettings";

	@BindView(R.id.share_tv)
	public TextView shareTv;
	@BindView(R.id.setting_share_rl)
	public RelativeLayout shareRl;
	@BindView(R.id.setting_flow_rl)
	public RelativeLayout flowRl;
	@BindView(R.id.setting_delete_rl)
	public Button deleteBtn;
	@BindView(R.id.uid_tv)
	public TextView uidTv;
	@BindView(R.id.iccid_tv)
	public TextView iccidTv;
	@BindView(R.id.setting_cloud_rl)
	public RelativeLayout cloudRl;
	@BindView(R.id.cloud_tv)
	public TextView cloudTv;

	/**
	 * Opened in initData to read the device and its box. cleanupDevice opens its own instance to
	 * delete the row.
	 */
	private DeviceDao deviceManager;

	/**
	 * Loaded from the messagetype array. On OPPO with push initialized it is cut down to its first
	 * two entries, so the array must hold at least two.
	 */
	String[] messageTypes;

	private String devUid;

	/**
	 * Null when the database has no row for devUid. In that case initViews stops at its first
	 * access, inside its try block.
	 */
	private DeviceInfo2 deviceInfo;

	/**
	 * Holds the service entry from the last pay-service reply whose uid matched devUid.
	 */
	private DeviceServiceJsonBean.Data.SList selectedService;

	//中转盒子
	private DeviceInfo2 boxDevice;

	/**
	 * Any message this handler receives shows the wait dialog. onSuccess and onPause remove
	 * pending messages whose what is 0, so such a delayed dialog cannot appear after the reply
	 * arrives or while the page is hidden.
	 */
	Handler waitHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			showWaitDialog();
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.p46);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.page25_base));
		// initData must run before initViews, because initViews reads deviceInfo, which initData
		// loads.
		initData();
		initViews();
	}

	private void initData() {
		deviceManager = new DeviceDao(this);
		messageTypes = getResources().getStringArray(R.array.messagetype);
		Log.d("guo..initData", UbiaApplication.isOppo() + ".." + UbiaApplication.isInitOPPOPush);
		// For example, on OPPO with push ready, a four-entry array keeps only its first two
		// entries, and the application-wide default receiver type becomes 1.
		if (UbiaApplication.isOppo() && UbiaApplication.isInitOPPOPush) {
			messageTypes = new String[]{messageTypes[0], messageTypes[1]};
			UbiaApplication.DefaultReceiverType = 1;
		}
		devUid = getIntent().getStringExtra("dev_uid");
		deviceInfo = deviceManager.getDevice(devUid);
		uidTv.setText(devUid);

		// Callbacks and the box connection are set up only when deviceInfo, its info and belong
		// are all non-null. onDestroy unregisters from both managers either way, and it
		// disconnects the box only if the box is still connected.
		if (deviceInfo != null && deviceInfo.info != null && deviceInfo.info.belong != null) {
			//注册监听
			DeviceEventManager.getInstance().register(this);
			//IOCTRL回调
			DeviceCallbackManager.getInstance().register(this);
			//查询中转盒子设备信息
			boxDevice = deviceManager.queryBoxDevice(deviceInfo.info.belong);
			Log.d("guo..delete", "boxDevice=" + boxDevice);
			if (boxDevice != null)
				boxDevice.connect();
		}
	}



	private void initViews() {
		findViewById(R.id.deviceonline_scrollview).setVisibility(View.GONE);
		findViewById(R.id.deviceoffline_scrollview).setVisibility(View.VISIBLE);

		// If deviceInfo or its info is null, the first access throws and the catch only prints the
		// trace. The share, cloud, delete and SIM rows are then all left without click listeners.
		try {
			// 查看我的分享，只有分享源用户可以编辑，被分享用户不可以
			if (deviceInfo.info.owner == 1) {
				shareRl.setOnClickListener(this);
			} else
				shareTv.setTextColor(getResources().getColor(R.color.img_gary));
			cloudRl.setOnClickListener(this);
			// The SIM row is hidden only when the ICCID is empty and zoneid is neither 1 nor 4.
			// For example, an empty ICCID with zoneid 2 hides the row, while an empty ICCID with
			// zoneid 4 keeps it visible with an empty ICCID.
			if (StringUtils.isEmpty(deviceInfo.info.iccid) && (deviceInfo.info.zoneid != 1 && deviceInfo.info.zoneid != 4)) {
				flowRl.setVisibility(View.GONE);
			} else {
				iccidTv.setText(deviceInfo.info.iccid);
			}
			deleteBtn.setOnClickListener(this);
			// This listener is attached even when the row is GONE; a gone view receives no taps.
			flowRl.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openShareList() {
		Intent intent = new Intent(this, ShareListActivity.class);
		intent.putExtra("uid", devUid);
		startActivity(intent);
	}


	private void openPayService(){
		DeviceListJsonBean bean = new DeviceListJsonBean();
		// The token here comes from the helper's stored config, whereas deleteDevice takes its
		// token from ApiClient.
		bean.setToken(getHelper().getConfig("TOKEN"));
		httpClient.getDeviceService(this, bean, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				showWaitDialog();
				super.onStart();
			}


			@Override
			public void onSuccess(int statusCode, org.json.JSONObject response) {
				Log.d("guo..", "getDeviceService response:" + response.toString());
				// A nonzero code, like a failure, only closes the wait dialog and shows no
				// message.
				int code = response.optInt("code");
				dismissWaitDialog();
				waitHandler.removeMessages(0);
				if (0 == code){
					Gson gson = new Gson();
					DeviceServiceJsonBean info = gson.fromJson(response.toString(), DeviceServiceJsonBean.class);
					String msg = info.getMsg();
					if (msg.equals("success")){
						// Every entry whose uid equals devUid starts PayServiceActivity, so two
						// matching entries would open it twice, and no match opens nothing. The
						// bundle carries the entry, the uid and the device nickname.
						List<DeviceServiceJsonBean.Data.SList> list = info.getData().getList();
						if(list!=null)
							for (DeviceServiceJsonBean.Data.SList slist : list){
								if (slist.getUid().equals(devUid)){
									selectedService = slist;
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									if(selectedService!=null)
										bundle.putSerializable("slist", selectedService);
									bundle.putSerializable("uid", devUid);
									bundle.putSerializable("name", deviceInfo.info.nickName);
									intent.putExtras(bundle );
									intent.setClass(OfflineSettingActivity.this, PayServiceActivity.class);
									startActivity(intent);
								}
							}
					}else{
						getHelper().showMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, org.json.JSONObject response) {
				dismissWaitDialog();
			}
		});
	}

	private void showDeleteDialog() {
		// The dialog is given the owner value and 0. Its commit(String) result is parsed with
		// Integer.valueOf and sent as the clear-cloud flag, so a non-numeric result throws
		// NumberFormatException.
		DialogUtil.getInstance().deleteDeviceDialog(OfflineSettingActivity.this, deviceInfo.info.owner, 0,
				new DialogUtil.DialogCallback() {
					@Override
					public void commit(String result) {
						deleteDevice(Integer.valueOf(result));
					}

					@Override
					public void commit() {

					}

					@Override
					public void cancel() {
					}
				});
	}

	/**
	 * 向远程服务器发起删除。
	 */
	private void deleteDevice(final int clear) {
		ApiClient client = ApiClient.getInstance();
		DeviceListJsonBean bean = new DeviceListJsonBean();
		// The request carries the token, the clear-cloud choice and the uid. Local data is changed
		// only after the server replies in onSuccess.
		bean.setToken(client.getToken());
		bean.setClear_cloud(clear);
		bean.setUid(devUid);
		client.deleteDevice(this, bean, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, org.json.JSONObject response) {
				dismissWaitDialog();
				getHelper().showMessage(getString(R.string.login_neterror));
			}

			@Override
			public void onStart() {
				super.onStart();
				showWaitDialog();
			}

			@Override
			public void onSuccess(int statusCode, org.json.JSONObject response) {
				dismissWaitDialog();

				String obj = response.toString();
				Log.d("guo..delete", obj);
				if (obj != null) {
					int code = response.optInt("code");
					// Codes 0 and 10010 are both treated as a completed removal: local data is
					// cleaned and the page finishes with RESULT_OK. Code 10004 shows the
					// invalid-token dialog, and any other code shows the removal-failed message.
					if (0 == code) {
						cleanupDevice();
						setResult(Activity.RESULT_OK);
						finish();
					} else if(10010==code){
						cleanupDevice();
						setResult(Activity.RESULT_OK);
						finish();
					}else if (10004 == code) {
						DialogHelper.getInstance().showTokenInvalidDialog(OfflineSettingActivity.this);
					} else {
						getHelper().showMessage(getString(R.string.remove_camera_failed));
					}
				} else {
					getHelper().showMessage(getString(R.string.remove_camera_failed));
				}
			}

		});
	}

	/**
	 * 删除本地保存的设备信息。
	 */
	private void cleanupDevice() {
		// The box copy is removed by deviceInfo.uid, while the other stores are keyed by devUid.
		// The preference key is COUNTRYCODE followed by the upper-cased uid, so uid ab12 gives
		// COUNTRYCODEAB12.
		if (boxDevice != null) {
			boxDevice.subDevices.removeDevice(deviceInfo.uid);
		}

		DeviceRegistry.devices.remove(deviceInfo);

		NotificationTagManager.getInstance().removeTag(devUid);

		PreferenceUtil.getInstance().remove("COUNTRYCODE" + devUid.toUpperCase());

		//删除数据库的设备信息
		DeviceDao deviceDao = new DeviceDao(this);
		deviceDao.deleteDevice(devUid);

	}

	@Override
	public void DeviceLoginCallbackToUiInterface(String uid, byte[] data, String iccid) {

	}

	@Override
	public void DeviceStateCallbackToUiInterface(String uid, int state) {

	}

	@Override
	public void IOCtrlResultCallback(int sessionId, int channel, int type, byte[] data, int size) {
		// Copies the 8 bytes at offsets 5 to 12 of data and only logs them. Data shorter than 13
		// bytes makes arraycopy throw.
		byte[] uuid = new byte[8];
		System.arraycopy(data, 5, uuid, 0, 8);
		Log.d("guo..", "IOCtrlResultCallback." + ByteUtil.getString(uuid));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_cloud_rl:
				openPayService();
				break;
			case R.id.setting_share_rl:
				openShareList();
				break;
			case R.id.setting_delete_rl:
				// A device with a non-empty belong and a nonzero owner is not deleted here. The
				// dialog's button closes the dialog, opens BoxListActivity and finishes this page.
				// Every other device gets the delete confirmation instead.
				if (!StringUtils.isEmpty(deviceInfo.info.belong) && deviceInfo.info.owner != 0) {
					DialogHelper.getInstance().showDialog(this, getString(R.string.relay_delete_device_tip),
							getString(R.string.ok), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogHelper.getInstance().dismiss();
									Intent intent = new Intent(OfflineSettingActivity.this, BoxListActivity.class);
									startActivity(intent);
									finish();
								}
							});
				} else {
					showDeleteDialog();
				}
				break;
			case R.id.setting_flow_rl:
				// The ICCID passed on may be empty when the row is visible because zoneid is 1 or
				// 4.
				Intent it = new Intent();
				it.putExtra("iccid", deviceInfo.info.iccid);
				it.putExtra("uid", deviceInfo.uid);
				Log.d("guo..", "iccid=" + deviceInfo.info.iccid);
				it.setClass(this, SimCardInfoActivity.class);
				startActivity(it);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the result extra, which defaults to 0; nothing else is updated.
		if (data != null) {
			int result = data.getIntExtra("result", 0);
			Log.d(logTag, "onActivityResult result=" + result);
		}
	}

	@Override
	protected void onDestroy() {
		if (boxDevice != null) {
			if (boxDevice.connected)
				boxDevice.disconnect();
		}
		// Unregistration runs even when initData never registered, for example for a device
		// without a belong value.
		DeviceEventManager.getInstance().unregister(this);
		DeviceCallbackManager.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Drops pending wait-dialog messages so that none fires while the page is not in front.
		waitHandler.removeMessages(0);
		super.onPause();
	}
}
