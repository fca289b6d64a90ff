/*
 * Walks a camera through joining the user's account after its Wi-Fi settings were chosen. For most
 * devices it broadcasts the SSID and password through WiFiDirectConfig, and also through the
 * HiLink sender and an audio tone when the application flags allow, while polling the server every
 * 5 s. A device report through CallbackNetConfigStatus, or the end of a 180-second countdown, then
 * connects straight to the camera, writes its setup and registers it with the cloud. For package
 * types 25 and 26 it skips broadcasting, connects to the camera by UID and opens the setup screen
 * once a connection state arrives. Four handlers carry each step on the main looper, and a
 * background thread advances the percentage shown.
 */
package com.cysatec.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.adddevice.AddCameraInfoActivity;
import cn.sylato.activity.adddevice.AddCameraMainActivity;
import cn.sylato.activity.adddevice.AddCameraSearchFailActivity;
import cn.sylato.activity.adddevice.AddCameraWifiActivity;
import cn.sylato.activity.adddevice.AddCarmeraReadyActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.DateUtil;
import cn.sylato.util.MD5Util;
import cn.sylato.util.MyVoicePlayer;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.db.DeviceDao;
import com.cysatec.event.ConnectionCallback;
import com.cysatec.event.DeviceCallbackListener;
import com.cysatec.event.DeviceCallbackManager;
import com.cysatec.event.DeviceEventManager;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.fragment.MainCameraFragment;
import com.cysatec.registry.DeviceRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hisilicon.hisilinkapi.HisiLibApi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.WiFiDirectConfig;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.apache.http.Header;
import org.json.JSONObject;

import voice.StringEncoder;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

/**
 * Gets device states, login and I/O results from the two device managers once registerListeners
 * runs, and provisioning results from WiFiDirectConfig once startNetConfig runs.
 */
public class AddCarmeraSearchActivity extends BaseActivity implements
		ConnectionCallback, DeviceCallbackListener,
		IRegisterUBIAListener{
	TextView progressText;
	String ssid, wifiPassword;
	ImageView animImage;
	/**
	 * Null until onResume (4G path) or createCameraConnection assigns it, which is why
	 * stopCameraConnection and onPause check it first.
	 */
	private DeviceInfo2 cameraDevice;
	/**
	 * devPassword is made fresh by each createCameraConnection call, and the same value is written
	 * to the camera, sent to the cloud and saved in the database.
	 */
	private String requestId, token, devPassword, deviceUid, devName;
	private ObjectAnimator rotateAnimator;
	private LocalInfo localInfo;
	/**
	 * Set when the local database already holds deviceUid; it picks the shorter field set in
	 * setupCameraInfo and the update rather than the insert in bindDevice.
	 */
	private boolean existingDevice;
	/**
	 * Comes from the "pkg" extra in onCreate and stays 0 when that extra is absent, which sends
	 * onResume down the broadcasting path.
	 */
	private int pkgType;// 25,26 为4G设备
	/**
	 * clientStarted lets only the first connection state of 3, 4 or 5 schedule the setup write on
	 * the non-4G path.
	 */
	private boolean is4G = false, clientStarted;
	private WifiAdmin wifiAdmin;
	/**
	 * Seconds left in the broadcasting window; each timeoutHandler tick takes 5, so 180 reaches
	 * exactly 0 on the 36th tick and the direct connection starts. The check is an equality test,
	 * so the step must divide the start value.
	 */
	private int countdown = 180;
	static {
		// the voice library stand-in (stubs/sdk/voice) is plain Java: no native library to load
	}

	private VoicePlayer voicePlayer;

	/**
	 * The listener is registered before the start so CallbackNetConfigStatus can receive the
	 * result; the 180 * 1000 ms window matches the 180-second countdown.
	 */
	private void startNetConfig() {
		WiFiDirectConfig.registerUBICListener(AddCarmeraSearchActivity.this);
		WiFiDirectConfig.StartnetConfig("", ssid, wifiPassword, 180 * 1000, 1);

	}

	// HisiLib库配网
	private void startHiLinkConfig() {
		// An empty password sends security type 0; any other password takes the type reported by
		// WifiAdmin.
		int securityType;
		if ("".equals(wifiPassword)) {
			securityType = 0;
		} else {
			securityType = wifiAdmin.getSecurity();
		}
		// Network details, including the WiFiDirectConfig source port, are set before
		// initHiLinkApi creates and starts the sender.
		HisiLibApi.setNetworkInfo(securityType,
				WiFiDirectConfig.GetSocketSrcPort(), 1,
				wifiAdmin.getIPAddress(), ssid, wifiPassword, "hi1131s随身拍5388");
		initHiLinkApi();
	}

	private void startSonicConfig() {
		// Runs on its own thread because buildSendData sleeps in 200 ms steps until a source port
		// exists.
		new Thread(new Runnable() {
			@Override
			public void run() {
				voicePlayer = MyVoicePlayer.getInstance();
				// Nineteen tones spaced 150 Hz apart: i = 0 gives 4000 Hz and i = 18 gives 4000 +
				// 18 * 150 = 6700 Hz.
				int freqs[] = new int[19];
				for (int i = 0; i < freqs.length; i++) {
					freqs[i] = 4 * 1000 + i * 150;
				}
				voicePlayer.setFreqs(freqs);
				Log.e("wifi", "StartConfigPlay,,,," + ssid);
				// The encoder turns text to bytes and back as UTF-8, which every Java platform
				// supports, so the catch blocks that would return null are not reached in
				// practice.
				DataEncoder.setStringEncoder(new StringEncoder() {
					@Override
					public byte[] string2Bytes(String str) {
						byte[] result = null;
						try {
							result = str.getBytes("utf-8");
						} catch (UnsupportedEncodingException e) {
						}
						return result;
					}

					@Override
					public String bytes2String(byte[] bytes, int sDex,
							int dLen) {
						String result = null;
						try {
							result = new String(bytes, sDex, dLen, "utf-8");
						} catch (UnsupportedEncodingException e) {
						}
						return result;
					}
				});
				String data = DataEncoder.encodeString(buildSendData(ssid,
						wifiPassword));
				Log.e("wifi", "StartConfigPlay,,,,End");
				voicePlayer.play(data, 100, 3000);
			}
		}).start();
	}

	private void registerListeners() {
		DeviceEventManager.getInstance().register(AddCarmeraSearchActivity.this);
		DeviceCallbackManager.getInstance().register(AddCarmeraSearchActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The "pkg" extra must be a decimal number if present, because parseInt throws
		// NumberFormatException on anything else.
		setContentView(R.layout.p26);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.add_connect));
		animImage = findViewById(R.id.iv_configure_anim);
		progressText = findViewById(R.id.ivRotateCircleProcess);
		localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
		devName = getIntent().getStringExtra("devName");
		token = getIntent().getStringExtra("token");
		requestId = getIntent().getStringExtra("requestId");
		Bundle bundle = getIntent().getExtras();
		ssid = bundle.getString("ssidStr");
		wifiPassword = bundle.getString("key");
		wifiAdmin = new WifiAdmin(this);
		if (getIntent().getStringExtra("pkg") != null)
			pkgType = Integer.parseInt(getIntent().getStringExtra("pkg"));
		startRotateAnimation();
	}

	private void startRotateAnimation() {
		// With only an end value, the view turns from its current angle to 359 degrees every 2 s,
		// forever and at constant speed, until stopConfig cancels it.
		rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotation",
				359.0F);
		rotateAnimator.setDuration(2000);
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.start();
	}

	@Override
	public void back(View v) {
		stopCameraConnection();
		finish();
	}

	/**
	 * Built while the activity is constructed on the main thread, so any thread may send to it and
	 * the cases run on the UI thread; returning false also lets Handler's own handleMessage run.
	 */
	private Handler mainHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 4G path: opens the setup screen with the UID and package type, then closes this one.
			case 1:
				DeviceEventManager.getInstance().register(null);
				Intent intent1 = new Intent();
				intent1.setClass(AddCarmeraSearchActivity.this,
						AddCameraSetupActivity.class);
				intent1.putExtra("selectUID", deviceUid);
				intent1.putExtra("pkg", pkgType);
				startActivity(intent1);
				finish();
				break;
			// One tick per message from the progress thread; the value is capped at 100. At 1800
			// ms per tick, 100 ticks take about 180 s, matching the broadcasting window.
			case 2:
				progress++;
				if (progress > 100) {
					progress = 100;
				}
				progressText.setText(progress + "%");
				break;
			// Sent when the progress reaches 100 on a 4G device; confirming disconnects and opens
			// the failure screen with is4G set.
			case 3:
				DialogHelper.getInstance().showDialog(AddCarmeraSearchActivity.this,
						getString(R.string.add_camera_findnodevice),
						getString(R.string.ok), new OnClickListener() {
							@Override
							public void onClick(View v) {
								stopCameraConnection();
								Intent intent = new Intent();
								intent.setClass(AddCarmeraSearchActivity.this,
										AddCameraSearchFailActivity.class);
								intent.putExtra("is4G", true);
								startActivity(intent);
								finish();
							}
						});
				break;
			case 0:
				DialogHelper.getInstance().showDialog(AddCarmeraSearchActivity.this,
						getString(R.string.add_camera_setup_fail),
						getString(R.string.ok), new OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent();
								intent.setClass(AddCarmeraSearchActivity.this,
										AddCameraSearchFailActivity.class);
								startActivity(intent);
								finish();
							}
						});
				break;
			// Sent for connection state -2005; confirming disconnects and leaves.
			case 5:
				DialogHelper.getInstance().showDialog(AddCarmeraSearchActivity.this,
						getString(R.string.add_4g_noreset),
						getString(R.string.ok), new OnClickListener() {
							@Override
							public void onClick(View view) {
								stopCameraConnection();
								finish();
							}
						});
				break;
			case 6:
				cameraDevice.login("admin");
				break;

			default:
				break;
			}
			return false;
		}
	});
	int progress = 0;
	boolean progressRunning = false;

	/**
	 * Loops while progressRunning is true, so onResume sets it first. Progress is raised on the
	 * main thread; once this thread reads 100 it stops and, for 4G devices, asks for the no-device
	 * dialog. stopConfig also ends it by clearing the flag.
	 */
	private void startProgressThread(final int sleepTime) {
		new Thread() {
			@Override
			public void run() {
				while (progressRunning) {
					mainHandler.sendEmptyMessage(2);
					if (progress >= 100) {
						progressRunning = false;
						if (is4G) {// 4G设备25或26
							mainHandler.sendEmptyMessage(3);
						}
					}
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Blocks the calling thread, polling every 200 ms until WiFiDirectConfig reports a nonzero
	 * source port, so it must not run on the UI thread. Each length is written as one character
	 * offset from '0'. For SSID "Home" and password "12345678" the text starts "4Home812345678",
	 * followed by the port as 4 and the address as 8 lowercase hex digits.
	 */
	private String buildSendData(String ssidStr, String password) {
		Log.e("getSendData ", ssidStr);
		short socket_src_port = 0;
		int addr = 0;
		while (socket_src_port == 0) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			socket_src_port = WiFiDirectConfig.GetSocketSrcPort();
			addr = WiFiDirectConfig.GetSocketSrcIPAddr();
			Log.e("getSendData ", "socket_src_port.." + socket_src_port + ",,,"
					+ addr);
		}
		StringBuilder tmpBuilder = new StringBuilder();
		try {
			// The SSID length counts encoded bytes, so a multi-byte name is longer than its
			// character count; the password length counts characters.
			int ssidLen = new String(ssidStr.getBytes(), "UTF-8").getBytes().length;
			int pwdLen = password.length();
			tmpBuilder.append((char) (ssidLen + 48));
			tmpBuilder.append(new String(ssidStr.getBytes(), "UTF-8"));
			tmpBuilder.append((char) (pwdLen + 48));
			tmpBuilder.append(password);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String sendStr = String.format("%s%04x%08x",
				tmpBuilder.toString(),
				ByteUtil.htons(socket_src_port),
				ByteUtil.htonl(addr));

		// 有登录信息时附加区域id与token
		if (localInfo != null && token != null) {
			tmpBuilder = new StringBuilder();
			int zoneId = localInfo.getZoneId();
			int cc = token.charAt(0);// token首字符按十六进制取值

			// 0x61 is 'a', so 'a' to 'f' give 10 to 15 and digits give 0 to 9. The token must
			// start with a digit or a lowercase letter, because an uppercase one falls into the
			// digit branch.
			if (cc >= 0x61) {
				cc = cc - 0x61 + 10;
			} else {
				cc -= 0x30;
			}
			String token1 = token.substring(1);
			// Packs the zone into the high bits and the token digit into the low 4 bits of one
			// character: zone 2 with token "b3…" gives (2 << 4) | 11 = 0x2B, then "3…".
			sendStr += tmpBuilder.append((char) ((zoneId << 4) | (cc & 0x0f)))
					.append(token1).toString();
		}
		return sendStr;
	}

	/**
	 * Asks the server whether the add request named by requestId has finished; timeoutHandler
	 * calls it every 5 s while the countdown runs.
	 */
	private void checkAddDeviceStatus() {
		final String userToken = getHelper().getConfig("TOKEN");
		HttpApi api = HttpApi.getInstance();
		DeviceAddBean bean = new DeviceAddBean();
		DeviceAddBean.AddToken AddRequest = bean.new AddToken();
		AddRequest.setRequest_id(requestId);
		AddRequest.setToken(userToken);
		api.request(this, AddRequest, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode,
					JSONObject response) {
				String respStr = response.toString();
				Log.d("guo..queryAddDevice", "response=" + respStr);
				try {
					DeviceAddBean.AddTokenRequst addTokenRequst = new Gson().fromJson(
							respStr,
							DeviceAddBean.AddTokenRequst.class);
					// A reply without data (an error, e.g. an expired login) waits for the next tick.
					if (addTokenRequst.getData() == null)
						return;
					// Status 0 leaves everything running. Any other status stops broadcasting, but
					// only 1 and 2 also stop the polling ticks.
					int status = addTokenRequst.getData().getStatus();
					if (status == 0) {// 未添加

					} else {
						stopConfig();
						if (status == 1) {// 添加成功
							timeoutHandler.removeMessages(0);
							SoundPoolUtil.getInstance().play(
									AddCarmeraSearchActivity.this, 8);
							new DeviceDao(AddCarmeraSearchActivity.this)
									.close();// 关闭数据库
							DialogHelper.getInstance().showDialog(
									AddCarmeraSearchActivity.this,
									getString(R.string.add_camera_success),
									getString(R.string.ok),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											finishAddFlow();
										}
									});

						}
						if (status == 2) {// 已经添加过
							timeoutHandler.removeMessages(0);
							resultHandler.sendEmptyMessage(2);
						}

					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 返回到首页
	private void finishAddFlow() {
		ActivityManager.getAppManager().finishActivity(
				AddCameraWifiActivity.class);
		ActivityManager.getAppManager().finishActivity(
				AddCarmeraReadyActivity.class);
		ActivityManager.getAppManager().finishActivity(AddCameraInfoActivity.class);
		ActivityManager.getAppManager().finishActivity(
				AddCameraMainActivity.class);
		finish();
	}

	/**
	 * What 0 is the 5-second tick: each tick either polls the server and schedules the next tick,
	 * or, when the countdown hits 0, connects directly instead. What 1 comes 2 s after
	 * setupCameraInfo and registers the device with the cloud.
	 */
	private Handler timeoutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				countdown = countdown - 5;
				if (countdown == 0) {
					timeoutHandler.removeMessages(0);
					connectAndAddCamera();
				} else {
					checkAddDeviceStatus();
					timeoutHandler.sendEmptyMessageDelayed(0, 5000);
				}
				break;
			case 1:
				cameraDevice.info.viewPassword = devPassword;
				registerDevice();
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
		// Must be set before startProgressThread, or its loop would exit at once.
		progressRunning = true;
		Log.d("guo..", "ssidStr=" + ssid + "..pkg="
				+ pkgType);
		if (pkgType == 25 || pkgType == 26) {// 4G设备
			is4G = true;
			// Without a "selectUID" extra the 4G path starts nothing: no connection, progress or
			// listeners.
			deviceUid = getIntent().getStringExtra("selectUID");
			if (deviceUid != null) {
				// A camera already in the main list is logged in again; otherwise a new owned
				// connection is opened and added to DeviceRegistry.devices.
				DeviceInfo2 tempCamera = MainCameraFragment.findDeviceByUid(deviceUid);
				if (tempCamera != null) {
					cameraDevice = tempCamera;
					cameraDevice.relogin("admin");
				} else {
					cameraDevice = new DeviceInfo2(this, deviceUid, "admin");
					cameraDevice.info.owner = 1;
					cameraDevice.connect(false, false);
					DeviceRegistry.devices.add(cameraDevice);
				}
				startProgressThread(1800);
				registerListeners();
			}
		} else {
			startConfig();
			// The first tick is sent at once, so polling starts with 175 s left.
			timeoutHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * The progress thread and the WiFiDirectConfig broadcast always start; HiLink and the audio
	 * tone are added per application flag and can run at the same time.
	 */
	private void startConfig() {
		startProgressThread(1800);
		startNetConfig();
		if (UbiaApplication.isSupportHiLinkConfig)
			startHiLinkConfig();
		if (UbiaApplication.isSupportSonicConfig)
			startSonicConfig();
	}

	/**
	 * The null checks are needed because the HiLink sender and the voice player exist only when
	 * their methods ran; it also removes the provisioning listener and stops the spinner.
	 */
	private void stopConfig() {
		progressRunning = false;
		if (hiLinkApi != null) {
			hiLinkApi.stop();
		}
		if (voicePlayer != null) {
			voicePlayer.stop();
		}
		WiFiDirectConfig.StopConfig();
		WiFiDirectConfig.unregisterUBICListener(this);
		progressRunning = false;
		rotateAnimator.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopCameraConnection();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void stopCameraConnection() {
		if (cameraDevice != null) {
			cameraDevice.disconnect();
		}
	}

	/**
	 * Broadcasting and polling stop whenever the screen leaves the foreground; onResume starts
	 * them again.
	 */
	@Override
	protected void onPause() {
		stopConfig();
		timeoutHandler.removeMessages(0);
		if (cameraDevice != null) {
			if (!cameraDevice.info.is4GDevice) {// 4G设备保持连接状态
				cameraDevice.disconnect();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i("wifi", "WiFiDirectConfig.unregisterUBICListener(this).......");
		// Drops every queued message and delayed runnable on all four handlers, so no dialog or
		// screen change fires after the activity is gone.
		mainHandler.removeCallbacksAndMessages(null);
		timeoutHandler.removeCallbacksAndMessages(null);
		retryHandler.removeCallbacksAndMessages(null);
		resultHandler.removeCallbacksAndMessages(null);
		DeviceEventManager.getInstance().unregister(this);
		DeviceCallbackManager.getInstance().unregister(this);
		super.onDestroy();
	}

	/**
	 * Listeners are registered before the connection opens so the first state callbacks are not
	 * missed.
	 */
	private void connectAndAddCamera() {
		registerListeners();
		Log.d("guo...addCamera", "connectAndAddCamera");
		if (isDeviceExisting()) {
			existingDevice = true;
		}

		createCameraConnection();
		// If setup does not complete within 15 s, the failure dialog appears. Only the type-43
		// result, or leaving the screen, clears this runnable.
		timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onConnectTimeout();
			}
		}, 15000);
	}

	private void createCameraConnection() {
		Log.d("guo...addCamera", "connectCamera：" + deviceUid);
		String userName = getHelper().getConfig("USER_NAME");
		SecureRandom random = new SecureRandom();
		long rnd = random.nextLong();
		// The password is the 16 characters at positions 8 to 23 of an MD5 string built from the
		// user name and a random long, so each call gives a new value.
		devPassword = MD5Util.string2MD5(userName + rnd).substring(8, 24);
		// A new connection object replaces any earlier one without disconnecting it.
		cameraDevice = new DeviceInfo2(this, deviceUid, "admin");
		cameraDevice.connect(false, false);
	}

	private boolean isDeviceExisting() {
		return new DeviceDao(this).getDevice(deviceUid) != null;
	}

	private void setupCameraInfo() {
		// The country code is read as hex, so "56" gives 86; a code that is not valid hex throws
		// NumberFormatException.
		int lbsCode = Integer.parseInt(localInfo.getCountry_code(), 16);
		if (existingDevice) {
			cameraDevice.info.Status = getString(R.string.status_online);
			cameraDevice.info.connect_count = 3;
			cameraDevice.info.type = 1;
			cameraDevice.info.viewPassword = "admin";
			cameraDevice.info.nickName = devName;
		} else {
			// 虚拟一个设备connectInfo，供后续操作使用
			cameraDevice.info.Status = getString(R.string.status_online);
			cameraDevice.info.online = true;
			cameraDevice.info.UUID = deviceUid;
			cameraDevice.info.offline = false;
			cameraDevice.info.lineing = false;
			cameraDevice.info.device_connect_state = 3;
			cameraDevice.info.isPublic = false;
			cameraDevice.info.installmode = installMode;
			cameraDevice.info.hardware_pkg = 19;
			cameraDevice.info.nickName = devName;
			cameraDevice.info.viewPassword = "admin";
			cameraDevice.info.owner = 1;
			cameraDevice.info.type = 1;
		}
		Log.d("guo...setup", "zoneid=" + localInfo.getZoneId() + ".lbsCode="
				+ lbsCode);
		String userId = getHelper().getConfig("USER_KUID_3");
		// Sends name, password, install mode, region and zone to the camera. Registration follows
		// 2 s later through what 1, unless a setup response clears that message first and
		// registers after 5 s instead.
		cameraDevice.setup.configure(devName, devPassword, installMode,
				(short) lbsCode, (short) localInfo.getZoneId(), userId);
		timeoutHandler.sendEmptyMessageDelayed(1, 2000);
	}

	private void registerDevice() {
		addDeviceToCloud(deviceUid, devName,
				localInfo.getCountry_code(), devPassword);
	}

	/**
	 * A wait dialog shows while the request runs. Code 0 saves the device and shows success; any
	 * other code or HTTP failure ends in a resultHandler dialog. A reply that fails to parse only
	 * logs, and no dialog appears.
	 */
	private void addDeviceToCloud(String sn, String nickName, String regionNo,
			String password) {
		DeviceAddBean bean = new DeviceAddBean();
		bean.setToken(getHelper().getConfig("TOKEN"));
		bean.setDevice_uid(sn);
		bean.setName(nickName);
		bean.setLocation(regionNo);
		bean.setLogin_id("admin");
		bean.setLogin_pwd(password);
		bean.setTime_diff(UbiaUtil.getTimeZoneDiffSec());// 保存时区
		bean.setFamily_id(localInfo.getId());
		bean.setDev_func(cameraDevice.info.dev_func);
		bean.setModel_num(String.valueOf(cameraDevice.info.modelNum));

		HttpApi api = HttpApi.getInstance();
		api.request(this, bean, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showWaitDialog();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				dismissWaitDialog();
				String response = new String(responseBody);
				Log.d("guo..", "registerUser response:" + response);
				stopConfig();
				try {
					JSONObject itemObject = new JSONObject(response);
					if (itemObject.toString() != null) {
						// optInt returns 0 when "code" is missing, so a reply without it counts as
						// success.
						int errorCode = itemObject.optInt("code");
						if (errorCode == 0) {
							SoundPoolUtil.getInstance().play(
									AddCarmeraSearchActivity.this, 8);
							bindDevice(1);
							DialogHelper.getInstance().showDialog(AddCarmeraSearchActivity.this,
									getString(R.string.add_camera_success),
									getString(R.string.ok),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											finishAddFlow();
										}
									});
						} else if (errorCode == 30011) {// 设备已添加
							resultHandler.sendEmptyMessage(2);
						} else if (errorCode == 30012) {// 设备添加失败，设备不属于同一个家庭
							resultHandler.sendEmptyMessage(4);
						} else {
							// Any other code is carried in arg1 so the dialog can show it, for
							// example ": 30013".
							Message msg = new Message();
							msg.what = 5;
							msg.arg1 = errorCode;
							resultHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dismissWaitDialog();
				// On failure the HTTP status is the number shown, e.g. 500, or 0 when no response
				// arrived.
				resultHandler.sendMessage(resultHandler.obtainMessage(5, statusCode, 0));
			}
		});
	}

	// 设备搜索连接超时
	private void onConnectTimeout() {
		resultHandler.sendEmptyMessage(3);
	}

	private int retryCount = 0;
	private int maxRetries = 3;
	private int installMode = -1;
	/**
	 * The first three messages each run setupCameraInfo; after that, a message only posts itself
	 * again every 5 s without any setup. The count rises either way.
	 */
	Handler retryHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (retryCount < maxRetries) {
				setupCameraInfo();
			} else {
				retryHandler.sendEmptyMessageDelayed(0, 5000);
			}
			retryCount++;
			return false;
		}
	});

	/**
	 * status is stored with a new row; an existing device only has its name, password, zone and
	 * ICCID updated.
	 */
	private void bindDevice(int status) {// 绑定设备
		if (existingDevice) {
			new DeviceDao(this).updateDevice(deviceUid,
					devName, devPassword, 1,
					localInfo.getZoneId(), cameraDevice.info.iccid,
					cameraDevice.info.isImport);
		} else {
			new DeviceDao(this).addDevice(devName,
					deviceUid,
					"",
					"admin",
					devPassword,
					3,
					installMode,
					19,
					1, "1", "admin", 1, localInfo.getZoneId(),
					cameraDevice.info.iccid, cameraDevice.info.modelNum,
					localInfo.getId(), status, 0, true, 0, 0, 0, 1, 1,
					DateUtil.getTimeDiff(), UbiaUtil.isDaylightTime() ? 1 : 0);
		}
	}

	@Override
	public void DeviceStateCallbackToUiInterface(final String device_uid,
			int status) {
		// Callbacks only queue work on handlers, so the UI steps run on the main thread.
		switch (status) {
		/** 连接事件、错误事件 **/
		case -2005:
			mainHandler.sendEmptyMessage(5);
			break;
		case 3:
		case 4:
		case 5:
			if (is4G) {
				// Each state 3, 4 or 5 on a 4G device queues another screen change; the first one
				// to run finishes this activity.
				mainHandler.sendEmptyMessageDelayed(1, 2000);// 启动设备后，等待2秒进入设置页面
				Log.d("guo..4G", "CONNSTATUS_STARTDEVICECLIENT_4G");
			} else {
				if (!clientStarted) {
					clientStarted = true;
					retryHandler.sendEmptyMessageDelayed(0, 2000);// 2秒后写入设备配置
					Log.d("guo..", "CONNSTATUS_STARTDEVICECLIENT");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void DeviceLoginCallbackToUiInterface(final String device_uid,
			byte[] firm_ver, String iccid) {
		// Only 4G devices keep the ICCID on the device info, where bindDevice reads it.
		if (is4G) {
			cameraDevice.info.iccid = iccid;
		}
	}

	@Override
	public void IOCtrlResultCallback(int av_index, int av_channel, int type,
			byte[] data, int size) {
		switch (type) {
		case DeviceInfo2.IOTYPE_SETUP_RESP:
			Log.d("guo..", "配置设备完成:ICCID=" + cameraDevice.info.iccid);
			// Clears everything pending on both handlers, including the 15-second timeout, the
			// 2-second registration message and any polling, so the delayed registration below is
			// the only one left queued.
			timeoutHandler.removeCallbacksAndMessages(null);
			resultHandler.removeCallbacksAndMessages(null);
			cameraDevice.info.viewPassword = devPassword;
			timeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					registerDevice();
				}
			}, 5000);
			break;
		default:
			break;
		}
	}

	/**
	 * Each case shows one dialog: 2 already added, 3 setup failed (leads to the failure screen), 4
	 * the device is in another family, 5 bind failed with the code in arg1. Every case but 3
	 * returns through finishAddFlow.
	 */
	Handler resultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				DialogHelper.getInstance().showDialog(AddCarmeraSearchActivity.this,
						getString(R.string.add_camera_other),
						getString(R.string.ok), new OnClickListener() {
							@Override
							public void onClick(View v) {
								finishAddFlow();
							}
						});
				break;
			case 3:// 配网失败
				DialogHelper.getInstance().showDialog(AddCarmeraSearchActivity.this,
						getString(R.string.add_camera_setup_fail),
						getString(R.string.ok), new OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent();
								intent.setClass(AddCarmeraSearchActivity.this,
										AddCameraSearchFailActivity.class);
								startActivity(intent);
								finish();
							}
						});
				break;
			case 4:
				DialogHelper.getInstance().showDialog(AddCarmeraSearchActivity.this,
						getString(R.string.add_camera_setup_family_err),
						getString(R.string.ok), new OnClickListener() {
							@Override
							public void onClick(View v) {
								finishAddFlow();
							}
						});
				break;
			case 5:
				int errorCode = msg.arg1;
				DialogHelper.getInstance().showDialog(
						AddCarmeraSearchActivity.this,
						getString(R.string.add_camera_bind_fail_retry) + ":"
								+ errorCode, getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								finishAddFlow();
							}
						});
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void CallbackNetConfigStatus(int loginUserId, String devUid, int state) {
		Log.d("guo..CallbackNet", loginUserId + "," + devUid + "," + state);
		// The UID is stored even when the state is ignored.
		deviceUid = devUid;
		// Goes on only when the top byte of state is 0: 0x00000001 passes, 0x01000000 does not.
		// Each call that passes repeats the connection step with a new password.
		if (((0xff000000 & state) == 0x00) && deviceUid != null) {
			timeoutHandler.removeMessages(0);
			connectAndAddCamera();
		}
	}

	@Override
	public void CallWifiConfigToAddDevice(int flg, Bundle bundle) {
	}
	 /**
	  * Created only by initHiLinkApi; stays null when HiLink provisioning is off.
	  */
	 private com.hisilicon.hisilinkapi.HiLinkSender hiLinkApi = null;

	/**
	 * Creates and starts the sender and always returns 0.
	 */
	public int initHiLinkApi() {
		hiLinkApi = new com.hisilicon.hisilinkapi.HiLinkSender(this);
		hiLinkApi.start();
		return 0;
	}
}
