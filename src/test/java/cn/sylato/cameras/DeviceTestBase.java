package cn.sylato.cameras;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.sylato.AppTest;
import cn.sylato.activity.MainActivity;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.PreferenceUtil;

import com.api.ApiClient;
import com.cysatec.DeviceInfo2;
import com.cysatec.registry.DeviceRegistry;
import com.sylato.p4p.VirtualCamera;

import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.Devices;

/**
 * The device tests' account: logged in on the server replacement, its token stored as the login
 * screen stores it; cameras start from factory state and the app's device lists are empty.
 */
public abstract class DeviceTestBase extends AppTest {
    protected static final String ACCOUNT = "owner@example.com";
    protected static final String GUEST = "guest@example.com";
    protected String token;

    @Before
    public void loginAccount() {
        server.addAccount(ACCOUNT, "Passw0rd1");
        server.addAccount(GUEST, "Passw0rd1");
        token = server.login(ACCOUNT);
        ActivityHelper helper = new ActivityHelper(app);
        helper.saveConfig("TOKEN", token);
        helper.saveConfig("TOKEN_SECRET", "");
        helper.saveConfig("USER_NAME", ACCOUNT);
        helper.saveConfig("LAST_USER_NAME", ACCOUNT);
        ApiClient.getInstance().setToken(token, "");
        // the one-time push and auto-run prompts were answered before
        PreferenceUtil.getInstance().putBoolean("NOTIFYMANAGER", true);
        PreferenceUtil.getInstance().putBoolean("AUTOMANAGER", true);
        VirtualCamera.reset();
        DeviceRegistry.devices.clear();
        DeviceRegistry.tempDevices.clear();
    }

    /** A 20-character camera UID, as the cameras carry. */
    protected static String uid(int n) {
        return String.format("SYLT%016d", n);
    }

    protected Devices.Device camera(String account, int n, String name) {
        return server.devices().add(account, uid(n), name, "pwd" + n, Devices.TYPE_CAMERA);
    }

    protected MainActivity openMain() {
        Intent intent = new Intent(app, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected DeviceInfo2 registered(String uid) {
        return DeviceRegistry.findDevice(uid);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
