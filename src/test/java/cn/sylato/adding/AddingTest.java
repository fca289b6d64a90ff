/*
 * Shared fixture for the adding tests. Before each test it creates an account and logs it in,
 * creates a family with zone 3 on the server and stores it on the phone, and reports the phone as
 * connected to the Wi-Fi "Home". It also resets VirtualCamera and the device registry and points
 * SetupCamera at UID. Subclasses open the Wi-Fi screen through wifiScreen and wait in one of two
 * ways: waitFor idles the looper while real time passes, and advanceUntil moves looper time 100 ms
 * per step. Both give up after 30 s of wall time and report the last toast.
 */
package cn.sylato.adding;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cysatec.db.LocalInfoDao;
import com.cysatec.registry.DeviceRegistry;
import com.sylato.IOTC.SetupCamera;
import com.sylato.p4p.VirtualCamera;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.sylato.AppTest;
import cn.sylato.activity.adddevice.AddCameraWifiActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.PreferenceUtil;
import stubserver.Devices;

/**
 * A logged-in account with a family (on the server and stored on the phone), the phone on the
 * Wi-Fi "Home", and a new camera in pairing mode that registers with this server.
 */
abstract class AddingTest extends AppTest {
    static final String ACCOUNT = "adder@example.com";
    /**
     * The UID that SetupCamera is set to, and that the tests look up in DeviceDao, on the server
     * and in VirtualCamera.
     */
    static final String UID = "SYLTNEWCAM0000000001";
    /**
     * The family as stored on the phone; tests compare extras against it, and one test changes its
     * id.
     */
    LocalInfo family;

    @Before
    public void loggedInWithFamily() {
        server.addAccount(ACCOUNT, "abc12345");
        ActivityHelper helper = new ActivityHelper(app);
        // The login token is kept under "TOKEN", and tests overwrite it to make requests be
        // refused.
        helper.saveConfig("TOKEN", server.login(ACCOUNT));
        helper.saveConfig("USER_NAME", ACCOUNT);
        helper.saveConfig("USER_KUID_3", "kuid3");
        Devices.Family f = server.devices().addFamily(ACCOUNT, "Home");
        f.zoneId = 3;
        family = new LocalInfo();
        family.setId(f.id);
        family.setLocalName(f.name);
        family.setCountry_code(f.countryCode);
        family.setZoneId(f.zoneId);
        new LocalInfoDao(app).insert(family);

        // Location permission is granted for reading the SSID, and the loopback address gives the
        // connection a local IP.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);

        // Clearing VirtualCamera and the registry keeps devices from one test out of the next.
        VirtualCamera.reset();
        DeviceRegistry.devices.clear();
        SetupCamera.uid = UID;
    }

    /** The Wi-Fi screen as the ready screen opens it. */
    AddCameraWifiActivity wifiScreen(String savedPassword) {
        // The password is stored under the SSID "Home", where the Wi-Fi screen reads its prefilled
        // key. null leaves any earlier value in place.
        PreferenceUtil.getInstance().init(app);
        if (savedPassword != null) {
            PreferenceUtil.getInstance().putString("Home", savedPassword);
        }
        Intent i = new Intent(app, AddCameraWifiActivity.class);
        i.putExtra("local", family);
        i.putExtra("devName", "Porch");
        return open(i, AddCameraWifiActivity.class);
    }

    /** As AppTest's, with room for a loaded machine (pairing runs several threads in real time). */
    @Override
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        // The looper is idled without advancing its clock, so only tasks already due run, while
        // background threads progress in real time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out; last toast: " + toast());
    }

    /**
     * Lets virtual time run (100 ms a step, while the camera stand-in answers in real time) until
     * the condition holds.
     */
    void advanceUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper clock forward, which runs delayed posts such as timeouts
            // and polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out; last toast: " + toast() + "; dialog: " + dialogText());
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogText() {
        AlertDialog d = dialog();
        // null when no alert dialog has been shown yet; otherwise the message of the latest dialog
        // as a string.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static void sleep(long ms) {
        try {
            // An interrupt only ends the pause early.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
