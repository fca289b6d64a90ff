/*
 * Tests the password reset reached from the login screen's forgot-password link. The reset screen
 * gets a code from the test server, counts down on its send button, checks the typed code and
 * passes the account to the new-password screen. That screen's success dialog finishes both
 * screens, after which only the new password logs in. The other tests cover the checks made before
 * any request, the mail screen's OK, and how connection and server errors are shown and the wait
 * dialog dismissed.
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
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sylato.activity.LoginActivity;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.resetPassword.ResetPasswordInputActivity;
import cn.sylato.activity.resetPassword.ResetPasswordMainActivity;
import cn.sylato.activity.resetPassword.ResetPasswordSendMail;
import cn.sylato.soliom.R;

/** Resetting the password from the login screen, and the checks on its way. */
public class ResetPasswordTest extends EntryTest {
    /**
     * It differs from PASSWORD, so the login after the reset can tell the old password from the
     * new one.
     */
    static final String NEW_PASSWORD = "xyz98765";

    /** Start, Login, "forgot password": the reset screen. */
    ResetPasswordMainActivity resetScreen() {
        LoginActivity l = loginScreen();
        click(l, R.id.find_password_tv);
        return open(nextStarted(l), ResetPasswordMainActivity.class);
    }

    @Test
    public void resetWithACodeThenTheNewPasswordLogsIn() {
        registerPhone(PHONE, PASSWORD);
        // The registration's code is kept so the wait below ends only once the reset has issued a
        // different code.
        String registerCode = server.lastCode(PHONE);
        ResetPasswordMainActivity r = resetScreen();
        type(r, R.id.account_et, PHONE);
        click(r, R.id.phone_validate_btn);
        waitFor(() -> !registerCode.equals(server.lastCode(PHONE)));
        TextView send = r.findViewById(R.id.phone_validate_btn);
        assertFalse(send.isEnabled());
        assertEquals(text(R.string.register_validate_count, 60), send.getText().toString());

        String code = server.lastCode(PHONE);
        // This code is certainly unlike the issued one, and the reset screen answers with its own
        // message, not the registration one.
        type(r, R.id.phone_validate_et, code.equals("000000") ? "111111" : "000000");
        assertEquals(text(R.string.reset_validate_err), toastAfter(() -> click(r, R.id.reset_phone_next_btn)));
        type(r, R.id.phone_validate_et, code);
        click(r, R.id.reset_phone_next_btn);
        Intent i = nextStarted(r);
        assertEquals(PHONE, i.getStringExtra("account"));
        ResetPasswordInputActivity in = open(i, ResetPasswordInputActivity.class);
        type(in, R.id.password_et, NEW_PASSWORD);
        type(in, R.id.password_confirm_et, NEW_PASSWORD);
        click(in, R.id.reset_password_btn);
        // The wait dialog shows first, so the wait ends on the first dialog that is not a
        // ProgressDialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.password_reset_success), shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Its OK closes the new-password screen and the reset screen below it.
        assertTrue(in.isFinishing() && r.isFinishing());

        LoginActivity l = loginScreen();
        assertEquals(text(R.string.login_pwd_err), toastAfter(() -> fillLogin(l, PHONE, PASSWORD)));
        fillLogin(l, PHONE, NEW_PASSWORD);
        assertEquals(MainActivity.class.getName(), nextStarted(l).getComponent().getClassName());
    }

    @Test
    public void sendMailOkEndsTheFlow() {
        ResetPasswordMainActivity r = resetScreen();
        // The mail screen is opened straight on top of the reset screen, and its OK must finish
        // both.
        ResetPasswordSendMail mail = open(ResetPasswordSendMail.class);
        click(mail, R.id.ok_btn);
        assertTrue(mail.isFinishing() && r.isFinishing());
    }

    @Test
    public void resetScreenChecksAccountAndCode() {
        ResetPasswordMainActivity r = resetScreen();
        TextView send = r.findViewById(R.id.phone_validate_btn);
        click(r, R.id.phone_validate_btn);
        assertEquals(text(R.string.reset_account_null), toast());
        type(r, R.id.account_et, "not an account");
        click(r, R.id.phone_validate_btn);
        assertEquals(text(R.string.reset_mail_err), toast());
        // Neither refusal sent a request, so the send button stays enabled.
        assertTrue(send.isEnabled());
        click(r, R.id.reset_phone_next_btn);
        assertEquals(text(R.string.reset_ver_code_null), toast());

        // an account the server does not know: its message, and the button is free again
        type(r, R.id.account_et, PHONE);
        assertEquals(text(R.string.api_err_account_unknown), toastAfter(() -> click(r, R.id.phone_validate_btn)));
        assertTrue(send.isEnabled());
        assertEquals(text(R.string.register_validate_send), send.getText().toString());
        assertNull(server.lastCode(PHONE));
    }

    @Test
    public void newPasswordScreenChecksFormatAndRepeat() {
        // The new-password screen is opened directly, with the account and a type extra of 1.
        Intent i = new Intent(app, ResetPasswordInputActivity.class).putExtra("account", PHONE).putExtra("type", 1);
        ResetPasswordInputActivity in = open(i, ResetPasswordInputActivity.class);
        // A space in the password fails the format check even though both fields match.
        type(in, R.id.password_et, "abc 1234");
        type(in, R.id.password_confirm_et, "abc 1234");
        click(in, R.id.reset_password_btn);
        assertEquals(text(R.string.reset_password_tip), toast());
        type(in, R.id.password_et, NEW_PASSWORD);
        // The confirm field still holds the spaced value, so the mismatch is refused next.
        click(in, R.id.reset_password_btn);
        assertEquals(text(R.string.password_confirm_password_toast), toast());
        assertFalse(in.isFinishing());
    }

    @Test
    public void unreachableServerIsShownAndFreesTheScreens() throws Exception {
        ResetPasswordMainActivity r = resetScreen();
        type(r, R.id.account_et, PHONE);
        type(r, R.id.phone_validate_et, "123456");
        server.stop();
        // The code check on the next button shows the connection error's own text.
        assertTrue(toastAfter(() -> click(r, R.id.reset_phone_next_btn)).contains("Connection refused"));

        Intent i = new Intent(app, ResetPasswordInputActivity.class).putExtra("account", PHONE).putExtra("type", 1);
        ResetPasswordInputActivity in = open(i, ResetPasswordInputActivity.class);
        type(in, R.id.password_et, NEW_PASSWORD);
        type(in, R.id.password_confirm_et, NEW_PASSWORD);
        // The new-password screen instead maps the refused connection, and below it a non-JSON
        // error page, to the network error message, and dismisses the wait dialog each time.
        assertEquals(text(R.string.login_neterror), toastAfter(() -> click(in, R.id.reset_password_btn)));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // an error status with a page in place of JSON
        answerAll(500, "Internal error");
        assertEquals(text(R.string.login_neterror), toastAfter(() -> click(in, R.id.reset_password_btn)));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
