/*
 * Tests the phone route of registration. The name screen checks the number, gets a code from the
 * test server and opens the code screen, whose resend button counts down from 60 seconds on the
 * main looper. A right code opens the password screen, and a valid matching password opens Login
 * already filled in and finishes both screens. The other tests cover refusals made by the screen
 * itself, server error codes mapped to messages, a wrong code and a resent one, and failing
 * requests.
 */
package cn.sylato.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sylato.activity.LoginActivity;
import cn.sylato.activity.register.RegisterNameActivity;
import cn.sylato.activity.register.RegisterPasswordActivity;
import cn.sylato.activity.register.RegisterValidateActivity;
import cn.sylato.soliom.R;

/** Registering with a phone number, and the checks on its way. */
public class RegisterPhoneTest extends EntryTest {

    @Test
    public void registerWithPhoneOpensLoginFilledIn() {
        Intent i = sendName(PHONE);
        assertEquals(RegisterValidateActivity.class.getName(), i.getComponent().getClassName());
        RegisterValidateActivity v = open(i, RegisterValidateActivity.class);
        assertEquals(text(R.string.register_validate_send_tip, PHONE),
                ((TextView) v.findViewById(R.id.reg_validate_tip_tv)).getText().toString());
        Button resend = v.findViewById(R.id.reg_validate_count_btn);
        assertFalse(resend.isEnabled());
        // Right after the code is sent, the resend button is disabled and shows the countdown's
        // starting value.
        assertEquals(text(R.string.register_validate_count, 60), resend.getText().toString());
        click(v, R.id.reg_validate_btn);
        assertEquals(text(R.string.reset_ver_code_null), toast());
        // The code comes straight from the test server's record for the number.
        type(v, R.id.reg_validate_edit, server.lastCode(PHONE));
        click(v, R.id.reg_validate_btn);

        RegisterPasswordActivity p = open(nextStarted(v), RegisterPasswordActivity.class);
        // Letters only: the format check refuses it even though both fields match.
        type(p, R.id.reg_password_edit, "abcdefgh");
        type(p, R.id.reg_repeat_password_edit, "abcdefgh");
        click(p, R.id.register_btn);
        assertEquals(text(R.string.reset_password_tip), toast());
        type(p, R.id.reg_password_edit, PASSWORD);
        // The repeat field still holds abcdefgh, so this time the mismatch is what is refused.
        click(p, R.id.register_btn);
        assertEquals(text(R.string.password_confirm_password_toast), toast());
        type(p, R.id.reg_repeat_password_edit, PASSWORD);
        click(p, R.id.register_btn);
        LoginActivity l = open(nextStarted(p), LoginActivity.class);
        assertEquals(text(R.string.register_success), toast());
        assertTrue(server.hasAccount(PHONE));
        assertEquals(PHONE, ((TextView) l.findViewById(R.id.login_name_edit)).getText().toString());
        assertEquals(PASSWORD, ((TextView) l.findViewById(R.id.login_password_edit)).getText().toString());
        assertTrue(v.isFinishing() && p.isFinishing());
    }

    @Test
    public void nameScreenChecksTheNameBeforeAsking() {
        RegisterNameActivity n = nameScreen();
        click(n, R.id.reg_name_btn);
        assertEquals(text(R.string.reset_account_null), toast());
        type(n, R.id.reg_name_edit, "not a name");
        click(n, R.id.reg_name_btn);
        assertEquals(text(R.string.register_password_format_err), toast());
        // Both refusals come from the screen's own checks, so no next screen is started.
        assertNull(shadowOf(n).getNextStartedActivity());
    }

    @Test
    public void serverCodesForTheNameShowTheirMessages() throws IOException {
        registerPhone(PHONE, PASSWORD);
        RegisterNameActivity n = nameScreen();
        type(n, R.id.reg_name_edit, PHONE);
        // The number was registered above, so the server's already-exists message is expected.
        assertEquals(text(R.string.register_exist_tip), toastAfter(() -> click(n, R.id.reg_name_btn)));
        type(n, R.id.reg_name_edit, "12345");
        assertEquals(text(R.string.register_password_mobile_err), toastAfter(() -> click(n, R.id.reg_name_btn)));

        // 20000 (no account) is never sent for a name the screen lets through: a server that answers it
        answerAll(200, "{\"code\":20000}");
        assertEquals(text(R.string.reset_account_null), toastAfter(() -> click(n, R.id.reg_name_btn)));
        assertNull(shadowOf(n).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefusedAndResendSendsANewOne() {
        RegisterValidateActivity v = open(sendName(PHONE), RegisterValidateActivity.class);
        String first = server.lastCode(PHONE);
        // Typing 000000, or 111111 when the code is 000000, makes the code certainly wrong.
        type(v, R.id.reg_validate_edit, first.equals("000000") ? "111111" : "000000");
        assertEquals(text(R.string.api_err_code_wrong), toastAfter(() -> click(v, R.id.reg_validate_btn)));

        Button resend = v.findViewById(R.id.reg_validate_count_btn);
        // Advancing the main looper's clock by 62 seconds runs the whole 60-second countdown with
        // two to spare, which re-enables resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertTrue(resend.isEnabled());
        assertEquals(text(R.string.register_validate_send), resend.getText().toString());
        // Only the wait for the resend's toast matters here; its text is not checked.
        toastAfter(() -> click(v, R.id.reg_validate_count_btn));
        assertFalse(resend.isEnabled());
        // The resend issued a new code, and that code is then accepted.
        assertNotEquals(first, server.lastCode(PHONE));
        type(v, R.id.reg_validate_edit, server.lastCode(PHONE));
        click(v, R.id.reg_validate_btn);
        assertEquals(RegisterPasswordActivity.class.getName(), nextStarted(v).getComponent().getClassName());
    }

    @Test
    public void failingServerIsShownAndFreesTheScreens() throws IOException {
        RegisterValidateActivity v = open(sendName(PHONE), RegisterValidateActivity.class);
        // The countdown is run out first so the resend button is enabled before the server stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        server.stop();
        // resend: the token request gets no reply
        assertTrue(toastAfter(() -> click(v, R.id.reg_validate_count_btn)).contains("Connection refused"));

        // the code request answered with an error: the wait dialog goes and the failure shows
        RegisterNameActivity n = nameScreen();
        type(n, R.id.reg_name_edit, PHONE);
        answerAll(500, "{\"code\":500}");
        assertTrue(toastAfter(() -> click(n, R.id.reg_name_btn)).startsWith(text(R.string.register_fail)));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
