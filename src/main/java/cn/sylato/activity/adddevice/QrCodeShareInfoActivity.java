/*
 * Shows a QR code holding the Wi-Fi credentials for a camera to scan, and then waits on two paths
 * that can each finish the add. On the first path it polls the server with the request id and
 * shows success when the server reports status 1. On the second path the Wi-Fi config library
 * reports the camera's UID; the activity then connects to the camera, sends it a setup, binds it
 * to the account on the server and stores it in the local device table. A worker thread starts the
 * Wi-Fi config, waits for its socket port and builds the QR payload, and the main thread draws the
 * code. Four handlers share the flow: addHandler carries polling, the bind step and the 15 s
 * failure runnables; setupHandler retries setup; uiHandler shows result dialogs; and handler, fed
 * by a 5-second countdown timer, raises the timeout failure.
 */
package cn.sylato.activity.adddevice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.bean.json.DeviceEditBean;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.DateUtil;
import cn.sylato.util.MD5Util;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.DialogUtil;

import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.db.DeviceDao;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.event.ConnectionCallback;
import com.cysatec.event.DeviceCallbackListener;
import com.cysatec.event.DeviceCallbackManager;
import com.cysatec.event.DeviceEventManager;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.WiFiDirectConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements the Wi-Fi config listener and the device connection and command callbacks, so the
 * library and device layers call back into this screen; they are registered in
 * initWiFiDirectConfig and initCallback and unregistered in onDestroy.
 */
public class QrCodeShareInfoActivity extends BaseActivity implements View.OnClickListener, ConnectionCallback, DeviceCallbackListener, IRegisterUBIAListener {

	RelativeLayout camera_saveqr_rl;


	/**
	 * UID of the camera being added; empty until CallbackNetConfigStatus stores the UID from the
	 * Wi-Fi config, then used as the key for connecting, setup, binding and the local database.
	 */
	private String selectUidStr = "";
	private String addDeviceTempToken;
	private String addDeviceRequestId;
	/**
	 * password is the random login password made in connectCamera and passed to the camera, the
	 * server and the database; ssidStr and key come from the intent extras, read in
	 * initWiFiDirectConfig.
	 */
	private String ssidStr, password, key, devName;
	/**
	 * Set when the UID already has a local row, so setupDevice fills fewer fields and
	 * addDeviceToDatabase updates that row instead of inserting one.
	 */
	private boolean isReplaceSetup;
	/**
	 * Guards against repeated online callbacks so the setup retry loop starts only once per
	 * screen.
	 */
	private boolean isConnected;

	private LocalInfo localInfo;
	private DeviceInfo2 device;

	// setup
	private int maxSetupCount = 3;
	/**
	 * Counts setupDevice attempts made by setupHandler; with maxSetupCount at 3, the fourth
	 * message gives up and shows the failure.
	 */
	private int setupCount = 0;
	private int faceDirection = -1;
	/**
	 * Set when polling reports success, so onResume can show the success dialog again if the app
	 * came back from the background.
	 */
	private boolean isAddSuccess;
	private DeviceInfo mDevice;
    private ImageView left_iv;
    private TextView title;

    ImageView gifView;
	 /**
	  * Last QR bitmap drawn by createQRImage; savePhoto writes this one to storage.
	  */
	 Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_setting_device_qr);
		super.onCreate(savedInstanceState);
		localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
		devName = getIntent().getStringExtra("devName");
		UbiaUtil.setMaxScreenBrightness(this);
		//tittle
        setTitle(getResources().getString(R.string.add_device_2));

		qr_code_iv = findViewById(R.id.fq_code_iv);
		findViewById(R.id.camera_saveqr_rl).setOnClickListener(this);
		findViewById(R.id.left_ll).setOnClickListener(this);
		gifView = findViewById(R.id.gifView);
		try {

			gifView.setVisibility(View.VISIBLE);
			gifView.setBackgroundResource(R.drawable.gif_anim);
		} catch (Exception e) {

			e.printStackTrace();
		}
		AnimationDrawable ad = (AnimationDrawable)gifView.getBackground();
		ad.start();

		 addDeviceTempToken = getIntent().getStringExtra("token");
		 addDeviceRequestId = getIntent().getStringExtra("requestId");

		// The countdown runs at once and then every 5 s, so from 180 it reaches 0 on the 36th run,
		// 175 s after start. It then stops polling and posts SETUP_FAIL through handler, so
		// setupFail runs on the main thread. It is cancelled in CallbackNetConfigStatus and by the
		// server results that end the add.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timeOut = timeOut - 5;
				if (timeOut == 0) {
					addHandler.removeCallbacksAndMessages(null);
					// 将加码界面转到配置失败界面！
					handler.sendEmptyMessage(SETUP_FAIL);
				}

			}
		}, 0, 5 * 1000);
		// Starts the status polling loop at once; see addHandler case 0.
		addHandler.sendEmptyMessage(0);

		findViewById(R.id.camera_saveqr_rl).setVisibility(View.GONE);
		findViewById(R.id.qr_tip_ll).setVisibility(View.VISIBLE);

		// initWiFiDirectConfig and the port poll inside getSendData run on this worker thread, after
		// the SSID and key are set; only drawing the QR code is posted to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initWiFiDirectConfig();
				// 二维码的内容
				final String data = getSendData(ssidStr, key);
				handler.post(new Runnable() {
					@Override
					public void run() {
						createQRImage(data);
					}
				});
			}
		}).start();
		// Plays sound 7 from SoundPoolUtil; onPause stops it.
		SoundPoolUtil.getInstance().play(this, 7);

	}

	@Override
	protected void onDestroy() {
		// Stops the timer, every pending handler message and the Wi-Fi config, and unregisters the
		// device callbacks so nothing reaches this activity after it is gone; a second
		// Timer.cancel after an earlier one has no effect.
		timer.cancel();
		addHandler.removeCallbacksAndMessages(null);
		setupHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		unInitWiFiDirectConfig();
		DeviceEventManager.getInstance().unregister(this);
		DeviceCallbackManager.getInstance().unregister(this);

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// Marks the app as backgrounded so onResume can tell that it came back; the camera
		// connection is dropped while the screen is not visible.
		UbiaApplication.isBackgroundRun = true;
		if (device != null) {
			device.disconnect();
		}
		
		SoundPoolUtil.getInstance().stop();
		super.onPause();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Replays the success dialog once when polling succeeded while the app was in the
		// background; clearing isAddSuccess keeps it from showing twice.
		if (UbiaApplication.isBackgroundRun && isAddSuccess) {
			isAddSuccess = false;
			addSuccess();
		}
		UbiaApplication.isBackgroundRun = false;
		super.onResume();

	}

	/**
	 * Stops the Wi-Fi config and detaches this listener; called from both onDestroy and setupFail,
	 * so it can run twice.
	 */
	private void unInitWiFiDirectConfig() {
		WiFiDirectConfig.StopConfig();
		WiFiDirectConfig.unregisterUBICListener(this);
	}

	/**
	 * Seconds left before the countdown timer declares failure; lowered by 5 on each timer run.
	 */
	private int timeOut = 180; // 添加设备超时时间
	private ImageView qr_code_iv;

	/**
	 * Reads ssidStr and key from the extras and starts the library's Wi-Fi config with this
	 * activity as listener, which later drives CallbackNetConfigStatus; the 120 * 1000 argument is
	 * passed through unchanged.
	 */
	private void initWiFiDirectConfig() {

		Bundle bundle = this.getIntent().getExtras();
		ssidStr = bundle.getString("ssidStr");
		key = bundle.getString("key");
		WiFiDirectConfig.registerUBICListener(this);
		WiFiDirectConfig.StartnetConfig("", ssidStr, key, 120 * 1000, 1);

	}

	/**
	 * 获取二维码内容
	 * 
	 * @param wifissid
	 * @param wifipassword
	 * @return
	 */
	private String getSendData(String wifissid, String wifipassword) {
		// Loops every 200 ms until the config socket reports a nonzero source port, so it blocks
		// its thread for that long. The payload is a length char (0x30 plus the length) and the
		// SSID, the same for the password, then the port as 4 hex digits and the IP as 8, then
		// optionally a zone char and the token. For example, SSID "home" and key "12345678" give
		// "4home812345678" before the hex fields.
		Log.e("getSendData ", wifissid + ".." + wifipassword);
		short socket_src_port = 0;
		int ip = 0;
		// wait until the config socket has a source port
		while (socket_src_port == 0) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			socket_src_port = WiFiDirectConfig.GetSocketSrcPort();
			ip = WiFiDirectConfig.GetSocketSrcIPAddr();
			Log.e("getSendData ", "socket_src_port.." + socket_src_port + ",,," + ip);
		}
		StringBuilder sendData = new StringBuilder();
		try {
			// The SSID length counts bytes of the default charset while the password length counts
			// chars; lengths above 9 go past the digits, so 10 becomes ':' (0x3A).
			int ssidlen = (new String(wifissid.getBytes(), "UTF-8")).getBytes().length;
			int pwdlen = wifipassword.length();

			sendData.append((char) (ssidlen + 0x30));
			sendData.append(new String(wifissid.getBytes(), "UTF-8"));
			sendData.append((char) (pwdlen + 0x30));
			sendData.append(wifipassword);

		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// %04x and %08x print the values from ByteUtil.htons and htonl as fixed-width lowercase
		// hex, so these fields have a known length in the payload.
		String data = String.format("%s%04x%08x", sendData.toString(),
				ByteUtil.htons(socket_src_port), ByteUtil.htonl(ip));
		// Zone and token are appended only when both the token extra and the local info exist;
		// only the low 4 bits of the zone id are kept, so zone 18 gives 18 & 0xF = 2 and the char
		// '2'.
		if(addDeviceTempToken != null&& localInfo!= null){
			int zoneId = localInfo.getZoneId();
			data+=(char) ((zoneId&0xF) + 0x30)+addDeviceTempToken;
			Log.e("token ", data);
		}
		return data;
	}

	public void createQRImage(String url) {
		try {
			// An empty payload hides the image instead of drawing an empty code.
			if (url == null || "".equals(url) || url.length() < 1) {
				qr_code_iv.setVisibility(View.GONE);
				return;
			}

			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer = new QRCodeWriter();
			// The loop below indexes rows by QR_WIDTH and columns by QR_HEIGHT, which matches only
			// because both are 640; each module becomes an opaque black or opaque white pixel in a
			// row-major array.
			BitMatrix martix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);

			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			for (int y = 0; y < QR_WIDTH; y++) {
				for (int x = 0; x < QR_HEIGHT; x++) {
					if (martix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}

			bitmap = (Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888));
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			qr_code_iv.setImageBitmap(bitmap);
			qr_code_iv.setVisibility(View.VISIBLE);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a square whose side is the smaller side plus 10 px, with the source drawn at offset
	 * 5, giving a 5-pixel margin: a 640 x 640 code becomes 650 x 650, and a non-square source is
	 * cut to its smaller side. The DST_ATOP white rectangle keeps the drawn pixels and fills only
	 * the transparent margin with white.
	 */
	public Bitmap bg2WhiteBitmap(Bitmap newBitmap) {
		int wh;
		if (newBitmap.getWidth() < newBitmap.getHeight()) // 取最小值为显示区域大小
		{
			wh = newBitmap.getWidth();
		} else {
			wh = newBitmap.getHeight();
		}
		wh = wh + 10;
		Bitmap bg = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888); // 背景Bitmap
		Canvas canvas = new Canvas(bg);
		Paint p = new Paint();
		p.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		p.setColor(Color.WHITE);
		canvas.drawBitmap(newBitmap, 5, 5, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

		canvas.drawRect(0, 0, wh, wh, p);
		return bg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_saveqr_rl:
			 savePhoto();
			break;

		default:
			break;
		}
	}

	// 保存图片
	private boolean saveImage(String fileName, Bitmap mBitmap) {
		// Returns false only for a recycled bitmap; otherwise it writes a JPEG at quality 99 to
		// fileName and returns true, with IO errors only logged.
		Log.i("IOTCamera", "fileName:" + fileName);
		if (mBitmap != null)
			Log.i("IOTCamera", "mBitmap!=null");
		if (mBitmap.isRecycled()) {
			return false;
		}
		File file = new File(fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (!mBitmap.isRecycled()) {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 99, stream);
			try {
				stream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 把二维码图片保存到DCIM/Camera中
	 */
	private void savePhoto() {
		// Does nothing while mDevice is null. Otherwise it writes the current QR bitmap under
		// DCIM/Camera, creating the folder if needed, and asks the media scanner to index it; the
		// scan callback posts STS_SNAPSHOT_SAVED so the toast appears on the main thread.
		if (mDevice == null) {
			return;
		}
		if (isSDCardValid()) {
			File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/");
			Log.i("IOTCamera", "Image path:" + path.getAbsolutePath());
			if (!path.exists()) {
				try {
					path.mkdir();
				} catch (SecurityException e) {
				}
			}
			// The resulting name is soliomplus_IMG_ followed by the date and time and .jpg, built
			// by getFileNameWithTime.
			String fileName = path.getAbsoluteFile() + "/soliomplus_" + getFileNameWithTime();
			Bitmap snapShot = bitmap;
			if (snapShot == null)
				Log.v("IOTCamera", "this.bitmap is  null------------------");
			if (snapShot != null && saveImage(fileName, snapShot)) {
				// 其次把文件插入到系统图库中去
				MediaScannerConnection.scanFile(QrCodeShareInfoActivity.this, new String[] { fileName.toString() }, new String[] { "image/*" }, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
						Message msg = handler.obtainMessage();
						msg.what = STS_SNAPSHOT_SAVED;
						handler.sendMessage(msg);
					}
				});

			}
		} else {
			Toast.makeText(QrCodeShareInfoActivity.this, getText(R.string.page8_page30_tips_no_sdcard).toString(), Toast.LENGTH_LONG).show();
		}
	}

	// 判断sdcard卡是否可用
	private static boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Builds IMG_ plus year, month and day, an underscore, then hour, minute and second, each
	 * value below 10 padded with a leading zero (month 3 gives "03"), and ends with .jpg.
	 */
	private static String getFileNameWithTime() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);// 获取年份
		int month = cal.get(Calendar.MONTH) + 1;// 获取月份
		int day = cal.get(Calendar.DATE);// 获取日
		int hour = cal.get(Calendar.HOUR_OF_DAY);// 小时
		int minute = cal.get(Calendar.MINUTE);// 分
		int second = cal.get(Calendar.SECOND);// 秒
		int ms = cal.get(Calendar.MILLISECOND);// 毫秒
		StringBuffer sb = new StringBuffer();
		sb.append("IMG_");
		sb.append(year);
		if (month < 10) {
			sb.append('0');
		}
		sb.append(month);
		if (day < 10) {
			sb.append('0');
		}
		sb.append(day);
		sb.append('_');

		if (hour < 10) {
			sb.append('0');
		}
		sb.append(hour);
		if (minute < 10) {
			sb.append('0');
		}
		sb.append(minute);
		if (second < 10) {
			sb.append('0');
		}
		sb.append(second);
		sb.append(".jpg");
		return sb.toString();
	}

	private Timer timer = new Timer();
	/**
	 * Runs on the main looper. Case 0 polls the server and re-arms itself after 180 / 10 * (10 *
	 * 100) = 18 * 1000 = 18000 ms; a status-0 or failed response replaces that with a 5 s retry.
	 * Case 1 is sent once the camera accepts the setup and starts the server bind.
	 */
	private Handler addHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 用二维码添加
				queryAddDevice();

				addHandler.sendEmptyMessageDelayed(0, 180 / 10 * (10 * 100));
				break;
			case 1:
				device.info.viewPassword = password;
				addDeviceToServer();
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Size in pixels of the QR bitmap; createQRImage assumes width and height are equal.
	 */
	private int QR_WIDTH = 640;
	private int QR_HEIGHT = 640;

	private static final int SETUP_FAIL = 191;
	private static final int STS_SNAPSHOT_SAVED = 198;





	/**
	 * Created on the main thread, so the timer thread and the media scanner callback use it to
	 * reach the UI.
	 */
	private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SETUP_FAIL:
                        setupFail();
                        break;
                    case STS_SNAPSHOT_SAVED:
                        Toast.makeText(QrCodeShareInfoActivity.this, getText(R.string.page30_share_device_qr_hadsaved), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };

	/**
	 * The first message comes 2 s after the camera goes online. It sends setup up to maxSetupCount
	 * times, 2 s apart, and the message after the third attempt shows the failure through
	 * uiHandler case 3. IOCtrlResultCallback clears this handler when the camera answers, which
	 * ends the loop.
	 */
	Handler setupHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (setupCount < maxSetupCount) {
				setupDevice();
				setupHandler.sendEmptyMessageDelayed(0, 2 * 1000);
				setupCount += 1;
			} else {
				uiHandler.sendEmptyMessage(3);
			}

			return false;
		}
	});

	/**
	 * Result dialogs: cases 2 and 4 show fixed messages, case 5 shows the bind failure with the
	 * code in arg1, and case 3 runs setupFail; the OK button of each dialog leads to gotoMain.
	 */
	Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				DialogHelper.getInstance().showDialog(QrCodeShareInfoActivity.this, getString(R.string.add_camera_other), getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogHelper.getInstance().dialog.dismiss();
						gotoMain();
					}
				});
				break;
			case 3:
				setupFail();
				break;
			case 4:
				DialogHelper.getInstance().showDialog(QrCodeShareInfoActivity.this, getString(R.string.add_camera_setup_family_err), getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogHelper.getInstance().dialog.dismiss();
						gotoMain();
					}
				});
				break;
			case 5:
				// arg1 is 0 when the message comes from addDeviceToServerV2, which sends an empty
				// message; updateDeviceToServer sets it to the server code.
				int error_code = msg.arg1;
				DialogHelper.getInstance().showDialog(QrCodeShareInfoActivity.this, getString(R.string.add_camera_bind_fail_retry) + ":" + error_code, getString(R.string.ok), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogHelper.getInstance().dialog.dismiss();
						gotoMain();
					}
				});
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Asks the server about the add request named by the requestId extra. With code 0, status 0
	 * keeps polling every 5 s and status 1 ends the flow with the success dialog. With any other
	 * code, polling stops; status 2 shows the uiHandler case 2 dialog and other statuses fail. A
	 * response without data leaves the earlier 18 s re-poll in place, and a network failure
	 * retries in 5 s.
	 */
	private void queryAddDevice() {
		String token = getHelper().getConfig("TOKEN");

		HttpApi httpApi = HttpApi.getInstance();

		DeviceAddBean bean = new DeviceAddBean();
		DeviceAddBean.AddToken tokenAPI = bean.new AddToken();
		tokenAPI.setRequest_id(addDeviceRequestId);
		tokenAPI.setToken(token);
		httpApi.request(this, tokenAPI, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String s = new String(arg2);
				Log.d("guo..queryAddDevice", "response=" + s);
				try {
					JSONObject jo = new JSONObject(s);
					int code = jo.getInt("code");
					 Gson gson = new Gson();
					 DeviceAddBean.AddTokenRequst addTokenRequst = gson.fromJson(s, DeviceAddBean.AddTokenRequst.class);
					if (addTokenRequst.getData() != null) {
						int status =addTokenRequst.getData().getStatus();
						if (code == 0) {
							if (status == 0) {
								// Removing first drops the 18 s re-poll, so only the 5 s one stays
								// queued.
								addHandler.removeMessages(0);
								addHandler.sendEmptyMessageDelayed(0, 5000);

							} else if (status == 1) {
								// 添加成功
								timer.cancel();
								addHandler.removeMessages(0);
								isAddSuccess = true;
								addSuccess();
							}
						} else {
							addHandler.removeMessages(0);
							if (status == 2) {
								timer.cancel();
								uiHandler.sendEmptyMessage(2);
							} else {
								setupFail();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Log.d("guo..", "onFailure=" + arg3.getMessage() + ":" + arg0);
				addHandler.removeMessages(0);
				addHandler.sendEmptyMessageDelayed(0, 5000);
				super.onFailure(arg0, arg1, arg2, arg3);
			}
		});
	}

	/**
	 * Wrapped in runOnUiThread so callers on any thread can use it; the OK button closes a
	 * DeviceDao and leaves the add flow.
	 */
	private void addSuccess() {
		runOnUiThread(new Runnable() {


			@Override
			public void run() {
				SoundPoolUtil.getInstance().play(QrCodeShareInfoActivity.this, 8);
				DialogHelper.getInstance().showDialog(QrCodeShareInfoActivity.this, getString(R.string.add_camera_success), getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new DeviceDao(QrCodeShareInfoActivity.this).close();
						gotoMain();
					}
				});
			}
		});
	}

	/**
	 * Closes the earlier add-device screens tracked by ActivityManager, then this one.
	 */
	private void gotoMain() {
		ActivityManager.getAppManager().finishActivity(AddCameraWifiActivity.class);
		ActivityManager.getAppManager().finishActivity(AddCarmeraReadyActivity.class);
		ActivityManager.getAppManager().finishActivity(AddCameraInfoActivity.class);
		ActivityManager.getAppManager().finishActivity(AddCameraMainActivity.class);
		finish();
	}

	/**
	 * Stops the Wi-Fi config before showing the dialog, so no later config callback starts a
	 * connection; only the dialog's cancel callback moves on, opening the search-fail screen and
	 * finishing this one.
	 */
	private void setupFail() {
		unInitWiFiDirectConfig();
		DialogUtil.getInstance().showAdvancedTextTipDialog(this, getString(R.string.add_camera_setup_fail), getString(R.string.ok), new DialogUtil.DialogCallback() {

			@Override
			public void commit() {

			}

			@Override
			public void commit(String input) {

			}

			@Override
			public void cancel() {
				Intent it = new Intent();
				it.setClass(QrCodeShareInfoActivity.this, AddCameraSearchFailActivity.class);
				startActivity(it);
				finish();
			}
		}, getResources().getColor(R.color.text_color_light), Gravity.CENTER);

	}

	/**
	 * Called from CallbackNetConfigStatus once the UID is known. It registers for device events
	 * before connecting so the online callback reaches this screen, then arms a 15 s failure on
	 * addHandler; IOCtrlResultCallback clears addHandler when setup succeeds, which cancels that
	 * runnable.
	 */
	private void connectAndAddCamera() {
		initCallback();
		Log.d("guo...addCamera", "connectAndAddCamera");
		if (hasExist()) {
			isReplaceSetup = true;
		}
		connectCamera();
		addHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setupFailed();
			}
		}, 15 * 1000);
	}

	private void connectCamera() {
		Log.d("guo...addCamera", "connectCamera");
		SecureRandom random = new SecureRandom();
		// The password is characters 8 to 23 of the MD5Util result for the user name and two
		// random 64-bit values in hex, so 16 characters, made fresh on each connect.
		password = MD5Util.string2MD5(getHelper().getConfig("USER_NAME") + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong())).substring(8, 24);
		// The device object is rebuilt on each connect; setupDevice, the bind and the database
		// write all read from it.
		device = new DeviceInfo2(this, selectUidStr, "admin");
		device.connect(false, false);
	}

	private void initCallback() {
		DeviceEventManager.getInstance().register(this);
		DeviceCallbackManager.getInstance().register(this);
	}



	private void setupDevice() {
		// The country code is parsed as hex, so "56" gives 86, and it is cast to short for
		// configure; a null or non-hex code throws here.
		int lbsCode =Integer.parseInt(localInfo.getCountry_code(), 16);
		// Replace mode only refreshes display fields on the existing info; a new device gets the
		// full online record.
		if(isReplaceSetup) {
			device.info.Status=getString(R.string.status_online);
			device.info.connect_count=3;
			device.info.type =1;
			device.info.viewPassword ="admin";
			device.info.nickName = devName;
		}else {
			device.info.Status=getString(R.string.status_online);
			device.info.online=true;
			device.info.UUID = selectUidStr;
			device.info.offline=false;
			device.info.lineing=false;
			device.info.device_connect_state=3;// online
			device.info.isPublic=false;
			device.info.installmode=faceDirection;
			device.info.hardware_pkg=19;
			device.info.nickName=devName;
			device.info.viewPassword ="admin";
			device.info.owner=1;
			device.info.type =1;
		}
		Log.d("guo...setup", "zoneid=" + localInfo.getZoneId() + ".lbsCode=" + lbsCode);
		// Sends the name, the new password, the install direction, the country code, the zone id
		// and the USER_KUID_3 config value to the camera; its answer arrives as IOTYPE_SETUP_RESP
		// in IOCtrlResultCallback.
		String kuid = getHelper().getConfig("USER_KUID_3");
		device.setup.configure(devName,
				password, faceDirection,
				(short) lbsCode, (short) (localInfo.getZoneId()),
				kuid);
	}

	private void addDeviceToServer() {
		// Arms a 15 s fallback that stores the device locally with status 0 and leaves. The V2
		// success path's addHandler.removeMessages(0) also drops this runnable, because
		// Handler.postDelayed queues a message whose what is 0.
		addHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				bindFailed();
			}
		}, 15 * 1000);

		// 使用新接口进行设备绑定
		addDeviceToServerV2(selectUidStr, devName, localInfo.getCountry_code(), password);
	}

	/**
	 * Edits the server record for the UID under the family from localInfo. On code 0 it saves the
	 * device with status 1 and the server's import flag and leaves; any other code shows uiHandler
	 * case 5 with that code. Clearing uiHandler first drops any pending result messages.
	 */
	private void updateDeviceToServer(String new_id, final String name, final String location, String login_pwd) {
		final HttpApi httpApi = HttpApi.getInstance();
		DeviceEditBean bean = new DeviceEditBean();
		bean.setName(name);
		bean.setLogin_pwd(login_pwd);
		bean.setLocation(location);
		bean.setFamily(String.valueOf(localInfo.getId()));
		bean.setToken(getHelper().getConfig("TOKEN"));
		bean.setDevice_uid(new_id);

		httpApi.request(this, bean, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				super.onSuccess(arg0, arg1, arg2);
				uiHandler.removeCallbacksAndMessages(null);
				String s = new String(arg2);
				Log.d("guo..", "updateDevice response:" + s);
				try {
					JSONObject jo = new JSONObject(s);
					int value = jo.getInt("code");
					if (value == 0) {
						JSONObject obj = jo.getJSONObject("data");
						boolean has_imported = obj.getBoolean("import");
						addDeviceToDatabase(1, has_imported);
						gotoMain();

					} else {

						Message msg = new Message();
						msg.arg1 = value;
						msg.what = 5;
						uiHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);

			}
		});
	}

	/**
	 * 添加设备到服务器
	 */
	private void addDeviceToServerV2(String new_id, final String name, final String location, final String login_pwd) {
		// Binds the camera to the account with the model number and function flags the camera
		// reported in device.info; the wait dialog covers the request.
		DeviceAddBean bean = new DeviceAddBean();
		bean.setToken(getHelper().getConfig("TOKEN"));
		bean.setDevice_uid(new_id);
		bean.setName(name);
		bean.setLocation(location);
		bean.setLogin_id("admin");
		bean.setLogin_pwd(login_pwd);
		bean.setTime_diff(DateUtil.getTimeDiff());
		bean.setFamily_id(localInfo.getId());
		bean.setDev_func(device.info.dev_func);
		bean.setModel_num(String.valueOf(device.info.modelNum));

		HttpApi.getInstance().request(this, bean, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showWaitDialog();
				super.onStart();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				super.onSuccess(arg0, arg1, arg2);
				dismissWaitDialog();
				String str = new String(arg2);

				// Any server answer ends the countdown and the polling.
				timer.cancel();
				addHandler.removeMessages(0);
				Log.d("guo..", "registerUser response:" + str);
				try {
					JSONObject jo = new JSONObject(str);
					if (jo.toString() != null) {
						int value = jo.getInt("code");
						// On code 0 the device is saved with status 1 and gotoMain finishes the
						// screen right after the dialog opens; 30011 and 30012 map to uiHandler
						// cases 2 and 4, and any other code to case 5.
						if (value == 0) {
							SoundPoolUtil.getInstance().play(QrCodeShareInfoActivity.this, 8);
							DialogHelper.getInstance().showDialog(QrCodeShareInfoActivity.this, getString(R.string.add_camera_success), getString(R.string.ok), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									gotoMain();
								}
							});
							addDeviceToDatabase(1, true);
							gotoMain();
						} else {
							if (value == 30011) {
								uiHandler.sendEmptyMessage(2);
							} else if (value == 30012) {
								uiHandler.sendEmptyMessage(4);
							} else {
								uiHandler.sendEmptyMessage(5);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				dismissWaitDialog();
			}
		});
	}

	/**
	 * Keeps the camera locally with status 0, instead of the 1 used after a confirmed bind, and
	 * then leaves.
	 */
	private void bindFailed() {
		addDeviceToDatabase(0, true);
		gotoMain();
	}

	private void setupFailed() {
		// Goes through uiHandler so setupFail runs from that handler's message.
		uiHandler.sendEmptyMessage(3);
	}

	private boolean hasExist() {
		DeviceDao deviceDao = new DeviceDao(this);
		// True when the local device table already has a row for selectUidStr.
		return deviceDao.getDevice(selectUidStr)!=null;
	}

	private void addDeviceToDatabase(int status, boolean has_imported) {
		// status is 1 after a confirmed bind and 0 from bindFailed; replace mode updates the name,
		// password and zone of the existing row instead of inserting.
		if (isReplaceSetup) {
			new DeviceDao(this).updateDevice(selectUidStr, devName, password, 1, localInfo.getZoneId(), device.info.iccid, device.info.isImport);
		} else {
			new DeviceDao(this).addDevice(devName, selectUidStr, "", "admin",
					password, 3, faceDirection, 19, 1, "1", "admin", 1, localInfo.getZoneId(), device.info.iccid,
					device.info.modelNum,localInfo.getId(),status,0,has_imported,0,0,0,1,1, DateUtil.getTimeDiff(), UbiaUtil.isDaylightTime() ? 1 : 0);
		}
	}

	@Override
	public void DeviceStateCallbackToUiInterface(String uid, int status) {
			// Events for other UIDs are ignored. Statuses 3, 4 and 5 start the setup retries 2 s
			// later, only once thanks to isConnected; the other statuses only log or do nothing.
			if (uid.equals(selectUidStr)) {
				switch (status) {
		
				case -2013:// 连接超时
				case 6:
					Log.d("guo..", "连接超时");
					break;
				case -2005:
					
					
					break;
				case 3:
				case 4:
				case 5:
					// 局域网连接成功
					Log.d("guo..", "局域网上线，开始配置设备");

					if (!isConnected) {
						isConnected = true;
						setupHandler.sendEmptyMessageDelayed(0, 2 * 1000);
					}
					break;
				}
			}
	}

	@Override
	public void DeviceLoginCallbackToUiInterface(String uid, byte[] data, String info) {
	}

	/**
	 * Device命令回调
	 */
	@Override
	public void IOCtrlResultCallback(int sessionId, int channel, int type, byte[] data, int size) {
		// On the camera's setup answer it clears all three handlers, which stops the setup
		// retries, the 15 s failure and the polling, then posts case 1 so the bind runs from
		// addHandler.
		switch (type) {

		case DeviceInfo2.IOTYPE_SETUP_RESP:
			Log.d("guo..", "配置设备完成:ICCID=" + device.info.iccid);
			addHandler.removeCallbacksAndMessages(null);
			uiHandler.removeCallbacksAndMessages(null);
			setupHandler.removeCallbacksAndMessages(null);
			device.info.viewPassword = password;
			addHandler.sendEmptyMessage(1);

			break;
		}

	}

	@Override
	public void CallbackNetConfigStatus(int arg0, String arg1, int arg2) {
		// Only the top byte of arg2 is checked: 0x00000005 passes because 0x00000005 & 0xff000000
		// is 0, while 0x01000000 is ignored. The UID in arg1 is stored either way; on a pass the
		// countdown and polling stop and the camera connection starts.
		int value = arg2 & 0xff000000;
		Log.d("guo..CallbackNet", arg0 + "," + arg1 + "," + arg2 + "," + value);
		selectUidStr = arg1;
		if (value == 0) {
			timer.cancel();
			addHandler.removeMessages(0);
			connectAndAddCamera();
		}
	}

	@Override
	public void CallWifiConfigToAddDevice(int arg0, Bundle arg1) {

	}
}
