package cn.sylato.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cysatec.registry.DeviceRegistry;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.sylato.AppTest;
import cn.sylato.activity.LoginActivity;
import cn.sylato.soliom.R;

/**
 * An account of the server, logged in on the login screen of a new phone ("remember" unticked),
 * whose My tab, account and support screens the tests open.
 */
abstract class MyTestBase extends AppTest {
    static final String ACCOUNT = "me@test.com";
    static final String PASSWORD = "abc12345";
    String token;
    // the home screen the login opens
    Intent home;

    @Before
    public void signIn() {
        server.addAccount(ACCOUNT, PASSWORD);
        login();
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putBoolean("NOTIFYMANAGER", true).putBoolean("AUTOMANAGER", true).commit();
        DeviceRegistry.devices.clear();
        // FileProvider keeps the roots of the first test's storage folders; each test has its own
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void login() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_name_edit, ACCOUNT);
        type(login, R.id.login_password_edit, PASSWORD);
        click(login, R.id.login_btn);
        home = nextStarted(login);
        token = config("TOKEN");
    }

    String config(String key) {
        return app.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, null);
    }

    /** Clicks the positive button of the alert dialog shown last. */
    void confirm() {
        confirm(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Clicks the dialog's positive button. */
    void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** What the phone's camera app leaves at path: a picture of w x h. */
    static void takePicture(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
