/*
 * Runs whole pairings against VirtualCamera and the test server. A Wi-Fi screen's QR or sound
 * button starts the flow, SetupCamera.scan plays the camera reading the code, and the test then
 * advances the main looper until the app shows its result. A success is checked by assertAdded in
 * three places at once: the phone's DeviceDao, the server's bound device, and the camera's
 * password, name and zone. The failure cases take the camera offline, bind it to another account,
 * stop the config before the camera reports, replace the login token, or stop the server. Each
 * ActivityController built here is paused, stopped and destroyed at the end of its case.
 */
package cn.sylato.adding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysatec.DeviceInfo2;
import com.cysatec.activity.AddCameraSetupActivity;
import com.cysatec.activity.AddCarmeraSearchActivity;
import com.cysatec.db.DeviceDao;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sylato.IOTC.SetupCamera;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.p4p.VirtualCamera;

import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.sylato.activity.adddevice.AddCameraSearchFailActivity;
import cn.sylato.activity.adddevice.AddCameraWifiActivity;
import cn.sylato.activity.adddevice.QrCodeShareInfoActivity;
import cn.sylato.activity.adddevice.apn.ApnInfoActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;
import stubserver.Devices;

/** QR and sound pairing with the camera stand-in, and the 4G path. */
public class AddPairingTest extends AddingTest {

    /**
     * Clicks QR on the Wi-Fi screen and builds the QR screen from the intent that click started.
     * It then waits until the code image is visible, so readQr finds a bitmap.
     */
    private ActivityController<QrCodeShareInfoActivity> qrScreen(AddCameraWifiActivity w) {
        click(w, R.id.btnQr);
        ActivityController<QrCodeShareInfoActivity> c = Robolectric.buildActivity(QrCodeShareInfoActivity.class, nextStarted(w)).setup();
        waitFor(() -> c.get().findViewById(R.id.fq_code_iv).getVisibility() == View.VISIBLE);
        return c;
    }

    // what the camera's lens reads from the screen
    private static String readQr(QrCodeShareInfoActivity q) throws Exception {
        // The pixels are copied out as ARGB ints with stride w, so that ZXing decodes the code on
        // its own, without the Android bitmap.
        Bitmap bm = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.fq_code_iv)).getDrawable()).getBitmap();
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // PURE_BARCODE tells the reader the image holds nothing but the code, and the UTF-8 hint
        // keeps non-ASCII text intact.
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), hints).getText();
    }

    /** The camera stored on the phone and bound on the server with the password the app set. */
    private void assertAdded(String name) {
        // The phone's view password must equal the server's camPwd, which in turn must equal the
        // camera's password, so all three hold the same password.
        DeviceInfo2 d = new DeviceDao(app).getDevice(UID);
        assertNotNull(d);
        assertEquals(name, d.info.nickName);
        Devices.Device bound = server.devices().get(UID);
        assertEquals(ACCOUNT, bound.owner);
        assertEquals(family.getId(), bound.familyId);
        assertEquals(d.info.viewPassword, bound.camPwd);
        assertEquals(bound.camPwd, VirtualCamera.get(UID).getPassword());
        assertEquals(name, VirtualCamera.get(UID).getName());
        // Zone 3 comes from the family built in AddingTest.
        assertEquals(3, VirtualCamera.get(UID).getZoneId());
    }

    @Test
    public void qrCodePairingConfiguresBindsAndStoresTheCamera() throws Exception {
        AddCameraWifiActivity w = wifiScreen("abc12345");
        ActivityController<QrCodeShareInfoActivity> c = qrScreen(w);
        String qr = readQr(c.get());
        // The code text starts with the network name and the key, each preceded here by its
        // length: 4 for "Home" and 8 for "abc12345".
        assertTrue(qr.startsWith("4Home8abc12345"));
        assertTrue(SetupCamera.scan(qr));
        // the camera joined with the token: the add status changed on the server
        assertEquals(ACCOUNT, server.devices().get(UID).owner);
        // A short real-time pause lets the camera's threads report before the looper's time is
        // advanced.
        sleep(300);
        advanceUntil(() -> c.get().isFinishing());
        assertEquals(text(R.string.add_camera_success), dialogText());
        // Success closes both the QR screen and the Wi-Fi screen beneath it.
        assertTrue(w.isFinishing());
        assertAdded("Porch");
        c.pause().stop().destroy();
    }

    /**
     * An offline camera leads to the setup-fail dialog, whose OK opens the search failure screen.
     * A camera owned by another account leads to add_camera_other, and its owner on the server
     * stays the same.
     */
    @Test
    public void qrPairingFailsWhenTheCameraDoesNotAnswerOrIsAnotherAccounts() throws Exception {
        VirtualCamera.get(UID).setOnline(false);
        ActivityController<QrCodeShareInfoActivity> c = qrScreen(wifiScreen("abc12345"));
        SetupCamera.scan(readQr(c.get()));
        sleep(300);
        advanceUntil(() -> text(R.string.add_camera_setup_fail).equals(dialogText()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent fail = nextStarted(c.get());
        assertEquals(AddCameraSearchFailActivity.class.getName(), fail.getComponent().getClassName());
        c.pause().stop().destroy();

        // For the second half, UID is bound to another account before pairing starts and the
        // camera comes back online.
        server.devices().add("someone@example.com", UID, "Theirs", "pwd", Devices.TYPE_CAMERA);
        VirtualCamera.get(UID).setOnline(true);
        ActivityController<QrCodeShareInfoActivity> c2 = qrScreen(wifiScreen("abc12345"));
        SetupCamera.scan(readQr(c2.get()));
        sleep(300);
        advanceUntil(() -> text(R.string.add_camera_other).equals(dialogText()));
        assertEquals("someone@example.com", server.devices().get(UID).owner);
        c2.pause().stop().destroy();
    }

    /**
     * Here the app learns the result only from its status poll. The loop runs twice: first while
     * another account owns the camera, then, after that binding is removed, as a successful add.
     */
    @Test
    public void qrPairingThatOnlyThePollSeesShowsItsResultOnce() throws Exception {
        server.devices().add("someone@example.com", UID, "Theirs", "pwd", Devices.TYPE_CAMERA);
        for (String result : new String[]{text(R.string.add_camera_other), text(R.string.add_camera_success)}) {
            ActivityController<QrCodeShareInfoActivity> c = qrScreen(wifiScreen("abc12345"));
            String qr = readQr(c.get());
            // the config has run out (after 120 s): the camera's report finds no socket
            WiFiDirectConfig.StopConfig();
            SetupCamera.scan(qr);
            advanceUntil(() -> result.equals(dialogText()));
            AlertDialog shown = dialog();
            // This runs 40 s of looper time in 200 ms steps. assertSame compares identity, so a
            // second dialog with the same text would fail the check.
            runFor(40000);
            assertSame(shown, dialog());
            c.pause().stop().destroy();
            // Removing the binding at the end of the first round lets the second round succeed.
            server.devices().remove(UID);
        }
    }

    @Test
    public void soundPairingPlaysTheDataShowsProgressAndAddsTheCamera() {
        AddCameraWifiActivity w = wifiScreen("abc12345");
        click(w, R.id.btnSonic);
        ActivityController<AddCarmeraSearchActivity> c = Robolectric.buildActivity(AddCarmeraSearchActivity.class, nextStarted(w)).setup();
        // the camera hears the sound and joins with the token in it
        waitFor(() -> server.devices().get(UID) != null);
        sleep(300);
        advanceUntil(() -> text(R.string.add_camera_success).equals(dialogText()));
        // The progress text must be a positive percent such as "37%". The pattern does not match
        // "0%" or an empty text.
        assertTrue(((TextView) c.get().findViewById(R.id.ivRotateCircleProcess)).getText().toString().matches("[1-9]\\d*%"));
        assertAdded("Porch");
        // OK on the success dialog closes both the search screen and the Wi-Fi screen.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(c.get().isFinishing());
        assertTrue(w.isFinishing());
        c.pause().stop().destroy();
    }

    /** The sound screen, opened with this login token. */
    private ActivityController<AddCarmeraSearchActivity> soundScreen(String token) {
        // The camera is reset so that each call starts unpaired. The token is saved after the
        // search intent already exists, so the search screen runs with this token.
        VirtualCamera.reset();
        AddCameraWifiActivity w = wifiScreen("abc12345");
        click(w, R.id.btnSonic);
        Intent i = nextStarted(w);
        new ActivityHelper(app).saveConfig("TOKEN", token);
        return Robolectric.buildActivity(AddCarmeraSearchActivity.class, i).setup();
    }

    @Test
    public void soundPairingLeftBeforeBindingOrWithTheLoginOrNetworkGoneEndsCleanly() {
        ActivityHelper helper = new ActivityHelper(app);
        String login = helper.getConfig("TOKEN");
        ActivityController<AddCarmeraSearchActivity> c = soundScreen(login);
        waitFor(() -> server.devices().get(UID) != null);
        sleep(300);
        // the camera is connected, the setup written; then the user leaves
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After the user leaves, 20 s more must pass without the camera being stored on the phone.
        c.pause().stop().destroy();
        runFor(20000);
        assertNull(new DeviceDao(app).getDevice(UID));

        // the login expired: the status poll and the binding are refused
        c = soundScreen("expired");
        // The dialog shows the retry text with ":10002" appended after a colon.
        advanceUntil(() -> (text(R.string.add_camera_bind_fail_retry) + ":10002").equals(dialogText()));
        c.pause().stop().destroy();

        helper.saveConfig("TOKEN", login);
        c = soundScreen(login);
        // Waiting until the camera holds a password places the server stop after setup. The
        // failure then ends with ":0" appended.
        advanceUntil(() -> VirtualCamera.get(UID).getPassword() != null);
        server.stop();
        advanceUntil(() -> (text(R.string.add_camera_bind_fail_retry) + ":0").equals(dialogText()));
        c.pause().stop().destroy();
    }

    /** Lets virtual time run while the server and the camera answer in real time. */
    private static void runFor(long ms) {
        // Each 200 ms step of looper time is followed by 10 ms of real sleep. So 40000 ms runs 200
        // steps and takes at least 2 s of wall time.
        for (long t = 0; t < ms; t += 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            sleep(10);
        }
    }

    /**
     * Starts at the APN screen with the extras the 4G failure screen would pass. The "pkg" extra
     * enters as the string "25" and must leave the search screen as the int 25.
     */
    @Test
    public void fourGCameraFromTheApnScreenIsReconnectedAndSetUp() {
        Intent i = new Intent(app, ApnInfoActivity.class).putExtra("selectUID", UID).putExtra("pkg", "25")
                .putExtra("devpwd", "pw").putExtra("user", "admin");
        ApnInfoActivity apn = open(i, ApnInfoActivity.class);
        click(apn, R.id.apn_next_btn);
        // Next with an empty APN is refused with a toast.
        assertEquals(text(R.string.apn_empty), toast());
        type(apn, R.id.apn_edit, "internet");
        click(apn, R.id.apn_next_btn);
        ActivityController<AddCarmeraSearchActivity> c = Robolectric.buildActivity(AddCarmeraSearchActivity.class, nextStarted(apn)).setup();
        Intent[] next = new Intent[1];
        advanceUntil(() -> (next[0] = shadowOf(c.get()).getNextStartedActivity()) != null);
        assertEquals(AddCameraSetupActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(UID, next[0].getStringExtra("selectUID"));
        assertEquals(25, next[0].getIntExtra("pkg", 0));

        // Naming the camera on the setup screen completes the add, and it reports success with a
        // toast, not a dialog.
        AddCameraSetupActivity setup = open(next[0], AddCameraSetupActivity.class);
        type(setup, R.id.setup_name_edit, "Gate");
        click(setup, R.id.setup_ok_btn);
        advanceUntil(() -> setup.isFinishing());
        assertEquals(text(R.string.add_camera_success), toast());
        assertAdded("Gate");
        c.pause().stop().destroy();
    }
}
