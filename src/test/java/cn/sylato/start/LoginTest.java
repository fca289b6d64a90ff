/*
 * Robolectric tests of the login screen against the test server in server. The first test walks
 * through the refusals and then a login whose answer must be stored in the "config" preferences
 * and handed to ApiClient before Main opens. Along the way it points the "server" preferences at a
 * closed port, and it must restore server.baseUrl() before the last login, or that login would
 * fail too. The other tests cover the password eye with Back, and the remember-password box across
 * later login screens.
 */
package cn.sylato.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.api.ApiClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import cn.sylato.activity.LoginActivity;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.Start;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.EditTextDrawable;

/** Logging in from Start, its refusals, the password eye and Back. */
public class LoginTest extends EntryTest {

    @Test
    public void loginRefusesThenSavesTheTokenAndOpensMain() throws IOException {
        registerPhone(PHONE, PASSWORD);
        LoginActivity l = loginScreen();
        type(l, R.id.login_name_edit, "");
        click(l, R.id.login_btn);
        assertEquals(text(R.string.login_name_empty), toast());
        assertEquals(text(R.string.login_pwd_err), toastAfter(() -> fillLogin(l, PHONE, "abc99999")));

        // Binding port 0 on loopback lets the system pick a free port. Closing the socket straight
        // away leaves a port where nothing listens, so the login below gets a refused connection.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        // commit writes the new address synchronously, so it is in place before the login button
        // is pressed.
        app.getSharedPreferences("server", Context.MODE_PRIVATE).edit()
                .putString("SERVER_URL", "http://127.0.0.1:" + closed + "/").commit();
        assertEquals(text(R.string.login_neterror), toastAfter(() -> fillLogin(l, PHONE, PASSWORD)));
        app.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("SERVER_URL", server.baseUrl()).commit();

        fillLogin(l, PHONE, PASSWORD);
        Intent main = nextStarted(l);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(l.isFinishing());
        SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        assertNotNull(config.getString("TOKEN", null));
        assertEquals(config.getString("TOKEN", null), ApiClient.getInstance().getToken());
        // Each key passes its own name as the assertion message, so a failure says which value the
        // login did not store. The keys stay spelled as the app stores them.
        for (String key : new String[]{"TOKEN_SECRET", "USER_UUID", "USER_KUID_3", "AI_KEY", "AI_SECERET", "CLOUD_KEY", "CLOUD_SECERET"}) {
            assertNotNull(key, config.getString(key, null));
        }
        // The user's id must also be saved as the push alias.
        assertEquals(config.getString("USER_UUID", null), app.getSharedPreferences("notification_tags", Context.MODE_PRIVATE)
                .getString("UUID_ALIAS", null));
        // the phone's push token from the app's start went with the login
        assertEquals(SharedPreferencesMaganger.getDeviceToken(app), server.pushTokens(PHONE).get("device_token"));
        MainActivity m = open(main, MainActivity.class);
        // The greeting is formatted with the phone number, which shows that Main read the
        // signed-in user.
        assertEquals(text(R.string.main_signed_in, PHONE), ((TextView) m.findViewById(R.id.main_user_tv)).getText().toString());
    }

    @Test
    public void eyeTogglesThePasswordAndBackReturnsToStart() {
        LoginActivity l = loginScreen();
        EditTextDrawable pwd = l.findViewById(R.id.login_password_edit);
        // The field starts masked, and each tap at its right end swaps between showing and hiding
        // the password.
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        tapRightEdge(pwd);
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tapRightEdge(pwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(l, R.id.back);
        assertEquals(Start.class.getName(), nextStarted(l).getComponent().getClassName());
        assertTrue(l.isFinishing());
    }

    /**
     * Sends a full tap, down then up at one point and time, halfway down and two pixels left of
     * the right padding. For a view 300 wide with 20 right padding, that is x = 278.
     */
    private static void tapRightEdge(EditTextDrawable v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() - v.getPaddingRight() - 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void unknownAccountAndAnUnrememberedPassword() {
        LoginActivity l = loginScreen();
        // No account exists yet in this test, so the server's unknown-account message must show.
        assertEquals(text(R.string.api_err_account_unknown), toastAfter(() -> fillLogin(l, PHONE, PASSWORD)));

        // an account made on another phone: on this one the box starts unticked
        server.addAccount(PHONE, PASSWORD);
        assertFalse(l.savePasswordCb.isChecked());
        fillLogin(l, PHONE, PASSWORD);
        // Only the login's effect on the next login screen matters here, so the started Main is
        // consumed, not opened.
        nextStarted(l);
        LoginActivity next = loginScreen();
        assertFalse(next.savePasswordCb.isChecked());
        assertEquals("", ((TextView) next.findViewById(R.id.login_name_edit)).getText().toString());
        assertEquals("", ((TextView) next.findViewById(R.id.login_password_edit)).getText().toString());
        // ticked, the next login screen has both
        click(next, R.id.save_password_cb);
        fillLogin(next, PHONE, PASSWORD);
        nextStarted(next);
        LoginActivity last = loginScreen();
        assertEquals(PHONE, ((TextView) last.findViewById(R.id.login_name_edit)).getText().toString());
        assertEquals(PASSWORD, ((TextView) last.findViewById(R.id.login_password_edit)).getText().toString());
    }
}
