/*
 * Covers the account screens: the account page with its QR code and avatar upload, changing the
 * password, and deleting the account with a mailed code. Each test opens a screen, types and
 * clicks, and checks the toasts, the activity results, the server's stored objects and accounts,
 * and the phone's stored config. Results passed between screens are fed back by hand with
 * receiveResult, so each screen's handling of an OK result is checked on its own.
 */
package cn.sylato.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.sylato.PhoneCamera;
import cn.sylato.activity.my.account.AccountPasswordActivity;
import cn.sylato.activity.my.account.MyAccountActivity;
import cn.sylato.activity.my.account.MyAccountActivityRemove;
import cn.sylato.activity.my.account.MyAccountActivitySafe;
import cn.sylato.soliom.R;

/** The account screen, the password change and deleting the account. */
public class AccountTest extends MyTestBase {

    @Test
    public void accountShowsNameQrCodeAndUploadsATakenAvatar() throws Exception {
        MyAccountActivity a = open(MyAccountActivity.class);
        assertEquals(ACCOUNT, ((TextView) a.findViewById(R.id.username_tv)).getText().toString());
        // The bound line is the my_account_bind string formatted with the account name.
        assertEquals(text(R.string.my_account_bind, ACCOUNT), ((TextView) a.findViewById(R.id.my_account_tv)).getText().toString());

        click(a, R.id.account_qrcode_img);
        Dialog qr = latestDialog();
        assertTrue(qr.isShowing());
        // The QR dialog must hold a drawable, so the code image was generated.
        assertNotNull(((ImageView) qr.findViewById(R.id.qrcode_img)).getDrawable());
        qr.dismiss();

        // the avatar sheet: take a picture with the camera
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(a, R.id.account_logo_img);
        latestDialog().findViewById(R.id.camera_rl).performClick();
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        PhoneCamera.take(capture);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> text(R.string.my_account_upload_success).equals(toast()));
        // The avatar is stored under the account's USER_UUID plus ".jpg", both on the server and
        // in the phone's external storage.
        String name = config("USER_UUID") + ".jpg";
        byte[] stored = server.getObject("soliomplusphoto-us", "icon/" + name);
        assertNotNull(stored);
        File avatar = new File(Environment.getExternalStorageDirectory(), "soliomplus/icon/" + name);
        // Equal lengths show that the local copy is the uploaded file.
        assertEquals(stored.length, avatar.length());

        // on another phone the login fetches it where the My tab reads it
        assertTrue(avatar.delete());
        // With the local file deleted, logging in again has to download it to the same path.
        login();
        waitFor(() -> avatar.length() == stored.length);
    }

    @Test
    public void avatarFromTheAlbumIsTurnedUprightAndUploaded() throws Exception {
        File picture = new File(app.getFilesDir(), "DCIM/p1.jpg");
        takePicture(picture, 640, 480);
        PhoneCamera.Album.file = picture;
        // An orientation of 90 makes the 640 by 480 picture one that must be turned.
        PhoneCamera.Album.orientation = 90;
        org.robolectric.Robolectric.setupContentProvider(PhoneCamera.Album.class, "media");
        MyAccountActivity a = open(MyAccountActivity.class);
        // first a picture the album no longer has: the wait ends with the failure message
        PhoneCamera.Album.file = null;
        click(a, R.id.account_logo_img);
        latestDialog().findViewById(R.id.album_rl).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        waitFor(() -> text(R.string.my_account_upload_failed).equals(toast()));
        // The wait dialog is closed along with the failure toast.
        assertFalse(latestDialog().isShowing());

        PhoneCamera.Album.file = picture;
        click(a, R.id.account_logo_img);
        latestDialog().findViewById(R.id.album_rl).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        waitFor(() -> text(R.string.my_account_upload_success).equals(toast()));
        byte[] stored = server.getObject("soliomplusphoto-us", "icon/" + config("USER_UUID") + ".jpg");
        android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // Turned 90 degrees, a 640 by 480 picture becomes 480 wide and 640 tall.
        assertEquals(480, b.getWidth());
        assertEquals(640, b.getHeight());
    }

    /**
     * It returns without waiting; the toasts in the tests come from the checks or from the
     * server's answers.
     */
    AccountPasswordActivity password(String old, String pwd, String repeat) {
        AccountPasswordActivity a = open(AccountPasswordActivity.class);
        type(a, R.id.old_pwd_et, old);
        type(a, R.id.new_pwd_et, pwd);
        type(a, R.id.confirm_pwd_et, repeat);
        click(a, R.id.modify_btn);
        return a;
    }

    @Test
    public void changePasswordLogsOutAndTheNewPasswordWorks() {
        AccountPasswordActivity a = password(PASSWORD, "newpass99", "newpass99");
        waitFor(() -> text(R.string.password_modify_success).equals(toast()));
        assertTrue(a.isFinishing());
        // A successful change finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // the account screen passes the result up (the My tab then logs out)
        MyAccountActivity account = open(MyAccountActivity.class);
        // The account screen starts the password screen from edit_btn and, given RESULT_OK back,
        // finishes with RESULT_OK itself.
        click(account, R.id.edit_btn);
        Intent started = shadowOf(account).getNextStartedActivity();
        shadowOf(account).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());

        // the next login takes the new password only
        cn.sylato.activity.LoginActivity login = open(cn.sylato.activity.LoginActivity.class);
        type(login, R.id.login_name_edit, ACCOUNT);
        type(login, R.id.login_password_edit, PASSWORD);
        // The toast is reset so the wait below only sees this login's answer.
        ShadowToast.reset();
        click(login, R.id.login_btn);
        waitFor(() -> toast() != null);
        // The old password is now refused with the password-error toast.
        assertEquals(text(R.string.login_pwd_err), toast());
        type(login, R.id.login_password_edit, "newpass99");
        click(login, R.id.login_btn);
        // The new password leads to the main screen.
        Intent main = nextStarted(login);
        assertEquals(cn.sylato.activity.MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void passwordChecksInOrderAndServerRefusal() throws Exception {
        // Each call tests one rule in order: an empty current password, an empty new one, a
        // confirmation that differs, a wrong current password, then a one-character new password.
        password("", "", "");
        assertEquals(text(R.string.password_now_hint), toast());
        password(PASSWORD, "", "");
        assertEquals(text(R.string.password_new_hint), toast());
        password(PASSWORD, "newpass99", "newpass98");
        assertEquals(text(R.string.password_confirm_password_toast), toast());
        password("wrong111", "newpass99", "newpass99");
        assertEquals(text(R.string.password_now_error), toast());
        password(PASSWORD, "a", "a");
        assertEquals(text(R.string.reset_password_tip), toast());
        // the stored password is stale: the server's check answers 20007
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("USER_PASSWORD", "stale123").commit();
        AccountPasswordActivity a = password("stale123", "newpass99", "newpass99");
        waitFor(() -> text(R.string.password_diff).equals(toast()));
        // The server's refusal shows password_diff and keeps the screen open.
        assertFalse(a.isFinishing());

        // the server can't be reached, then it answers with an error page: the wait ends with a message
        server.stop();
        // The first try can't connect; answerAll then makes later requests get a 500 error page,
        // and both must end the wait with the network-error toast.
        for (int tries = 0; tries < 2; tries++) {
            ShadowToast.reset();
            AccountPasswordActivity b = password("stale123", "newpass99", "newpass99");
            waitFor(() -> text(R.string.login_neterror).equals(toast()));
            assertFalse(latestDialog().isShowing());
            assertFalse(b.isFinishing());
            answerAll(500, "Internal error");
        }
    }

    @Test
    public void deleteAccountWithTheMailedCode() {
        MyAccountActivitySafe safe = open(MyAccountActivitySafe.class);
        // The remove row starts the removal screen; its intent is kept to feed the result back at
        // the end.
        click(safe, R.id.remove_rl);
        Intent next = shadowOf(safe).getNextStartedActivity();
        assertEquals(MyAccountActivityRemove.class.getName(), next.getComponent().getClassName());

        MyAccountActivityRemove r = open(MyAccountActivityRemove.class);
        click(r, R.id.remove_btn);
        // Pressing remove has the server mail a code and opens the code dialog; the wait needs
        // both.
        waitFor(() -> server.lastCode(ACCOUNT) != null && latestDialog() != null && latestDialog().findViewById(R.id.code_et) != null);
        Dialog codeDialog = latestDialog();
        // an empty code is refused here; a wrong one by the server
        confirm(codeDialog);
        assertEquals(text(R.string.reset_ver_code_null), toast());
        ((EditText) codeDialog.findViewById(R.id.code_et)).setText("000000".equals(server.lastCode(ACCOUNT)) ? "111111" : "000000");
        confirm(codeDialog);
        waitFor(() -> text(R.string.reset_validate_err).equals(toast()));
        ((EditText) codeDialog.findViewById(R.id.code_et)).setText(server.lastCode(ACCOUNT));
        confirm(codeDialog);
        // With the mailed code the screen finishes with RESULT_OK, the account and its session are
        // gone, and TOKEN is cleared from the config.
        waitFor(r::isFinishing);
        assertEquals(text(R.string.success), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        assertFalse(server.hasAccount(ACCOUNT));
        assertFalse(server.sessionValid(token));
        assertEquals(null, config("TOKEN"));

        // The safety screen finishes once the removal reports RESULT_OK.
        shadowOf(safe).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(safe.isFinishing());
    }
}
