/*
 * Tests the email route of registration. The name screen must lower-case the address and open the
 * captcha screen, which fetches a captcha picture from the test server and a fresh one on each
 * tap. Registering there shows a wait dialog and then a success dialog, whose button opens Login
 * and remembers the address. The other tests check the screen's own refusals, a wrong captcha, and
 * how server failures clear the wait dialog without leaving the name screen.
 */
package cn.sylato.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sylato.activity.LoginActivity;
import cn.sylato.activity.register.RegisterEmailActivity;
import cn.sylato.activity.register.RegisterNameActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;

/** Registering with an email address through the captcha screen. */
public class RegisterEmailTest extends EntryTest {
    static final String EMAIL = "bob@example.com";

    /** Waits until the screen shows a captcha picture other than old, of the captcha's size. */
    Bitmap captchaShown(ImageView img, Bitmap old) {
        // The expected picture width grows with the captcha text the server last issued. A
        // four-character captcha gives 8 + 28 × 4 = 120 pixels, so a picture for a captcha of
        // another length does not pass.
        int width = 8 + 28 * server.lastCaptcha(EMAIL).length();
        // The picture must also be a new Bitmap object, so a refresh is seen even when the new
        // picture has the same size. Passing null accepts the first picture.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap() != old
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == width);
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    @Test
    public void registerWithEmailThroughCaptchaAndSuccessDialog() {
        Intent i = sendName("Bob@Example.com");
        assertEquals(RegisterEmailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(EMAIL, i.getStringExtra("name"));
        RegisterEmailActivity e = open(i, RegisterEmailActivity.class);
        ImageView img = e.findViewById(R.id.code_img);
        Bitmap first = captchaShown(img, null);

        // a tap brings a new picture
        click(e, R.id.code_img);
        captchaShown(img, first);

        type(e, R.id.reg_password_edit, PASSWORD);
        type(e, R.id.reg_repeat_password_edit, PASSWORD);
        // The captcha typed is the server's latest, the one issued by the tap above, not the
        // first.
        type(e, R.id.reg_validate_edit, server.lastCaptcha(EMAIL));
        click(e, R.id.register_btn);
        // the wait dialog goes first, then the success dialog
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the success text followed by the mail notice formatted with the address.
        assertEquals(text(R.string.register_success) + text(R.string.register_success_mail, EMAIL),
                shadowOf(done).getMessage().toString());
        assertTrue(server.hasAccount(EMAIL));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(e).getComponent().getClassName());
        assertTrue(e.isFinishing());
        assertEquals(EMAIL, new ActivityHelper(app).getConfig("LAST_USER_NAME"));
    }

    @Test
    public void emailScreenRefusesBadPasswordsAndAWrongCaptcha() {
        RegisterEmailActivity e = open(sendName(EMAIL), RegisterEmailActivity.class);
        // Only the password is filled in, and its format is refused before the empty repeat field
        // is looked at.
        type(e, R.id.reg_password_edit, "12345678");
        click(e, R.id.register_btn);
        assertEquals(text(R.string.reset_password_tip), toast());
        type(e, R.id.reg_password_edit, PASSWORD);
        type(e, R.id.reg_repeat_password_edit, PASSWORD + "x");
        click(e, R.id.register_btn);
        assertEquals(text(R.string.password_confirm_password_toast), toast());
        type(e, R.id.reg_repeat_password_edit, PASSWORD);
        String captcha = server.lastCaptcha(EMAIL);
        // Typing 0000, or 1111 when the captcha happens to be 0000, makes the captcha certainly
        // wrong.
        type(e, R.id.reg_validate_edit, captcha.equals("0000") ? "1111" : "0000");
        assertEquals(text(R.string.api_err_code_wrong), toastAfter(() -> click(e, R.id.register_btn)));
        assertFalse(server.hasAccount(EMAIL));
    }

    @Test
    public void failingServerIsShownAndFreesTheScreens() throws IOException {
        RegisterEmailActivity e = open(sendName(EMAIL), RegisterEmailActivity.class);
        server.stop();
        // a tap for a new captcha: the token request gets no reply
        assertTrue(toastAfter(() -> click(e, R.id.code_img)).contains("Connection refused"));

        // the captcha request answered with an error, JSON or not: the wait dialog goes and the failure shows
        RegisterNameActivity n = nameScreen();
        type(n, R.id.reg_name_edit, EMAIL);
        // A JSON error body and a plain text body must end the same way: a failure toast and a
        // dismissed wait dialog.
        for (String body : new String[]{"{\"code\":500}", "Internal error"}) {
            answerAll(500, body);
            assertTrue(toastAfter(() -> click(n, R.id.reg_name_btn)).startsWith(text(R.string.register_fail)));
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        assertNull(shadowOf(n).getNextStartedActivity());
    }
}
