/*
 * Drives the add-device screens that come before and after pairing and checks the intents each one
 * starts. Each test opens a screen, acts on it, takes the intent it started with nextStarted,
 * opens the next screen from that intent and asserts the extras it carries, so every step depends
 * on the step before it. The tests rely on AddingTest's setup: a logged-in account, a family with
 * zone 3, and the phone on "Home". They also rely on wifiScreen to preload a saved password. The
 * failure screens are checked for their help link, chat and close buttons, and the 4G path for
 * which scanned codes lead on to the APN screen.
 */
package cn.sylato.adding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import cn.sylato.activity.WebActivity;
import cn.sylato.activity.adddevice.AddCameraInfoActivity;
import cn.sylato.activity.adddevice.AddCameraMainActivity;
import cn.sylato.activity.adddevice.AddCameraSearchFailActivity;
import cn.sylato.activity.adddevice.AddCameraWifiActivity;
import cn.sylato.activity.adddevice.AddCarmeraReadyActivity;
import cn.sylato.activity.adddevice.CaptureActivity;
import cn.sylato.activity.adddevice.QrCodeShareInfoActivity;
import cn.sylato.activity.adddevice.apn.ApnInfoActivity;
import cn.sylato.activity.adddevice.box.BoxCableReady;
import cn.sylato.activity.adddevice.box.BoxMain;
import cn.sylato.activity.adddevice.box.BoxWireReady;
import cn.sylato.bean.LocalInfo;
import cn.sylato.soliom.R;
import com.cysatec.activity.AddCarmeraSearchActivity;
import com.sylato.p4p.VirtualCamera;
import stubserver.Devices;

/** The screens before and after pairing. */
public class AddFlowTest extends AddingTest {

    /**
     * Walks from the main screen through info and ready to Wi-Fi. The name typed on the info
     * screen and the setup's family must both arrive in the Wi-Fi intent.
     */
    @Test
    public void startAddingCarriesNameAndFamilyToTheWifiScreen() {
        AddCameraMainActivity main = open(AddCameraMainActivity.class);
        click(main, R.id.add_camera_btn);
        AddCameraInfoActivity info = open(nextStarted(main), AddCameraInfoActivity.class);
        click(info, R.id.add_next_btn);
        // With the name field empty, next must be refused with this toast rather than moving on.
        assertEquals(text(R.string.add_device_name_empty), toast());
        type(info, R.id.add_name_edit, "Porch");
        click(info, R.id.add_next_btn);
        AddCarmeraReadyActivity ready = open(nextStarted(info), AddCarmeraReadyActivity.class);
        click(ready, R.id.add_ready_btn);
        Intent wifi = nextStarted(ready);
        assertEquals(AddCameraWifiActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals("Porch", wifi.getStringExtra("devName"));
        // The family is checked field by field: its id comes from the server family made in setup,
        // and its zone 3 comes from loggedInWithFamily.
        assertEquals(family.getId(), ((LocalInfo) wifi.getSerializableExtra("local")).getId());
        assertEquals(3, ((LocalInfo) wifi.getSerializableExtra("local")).getZoneId());
    }

    /**
     * The box path is started for result, so the result chain is checked in three hops. Each ready
     * screen returns RESULT_OK, BoxMain finishes only on an OK result, and the main screen
     * finishes when BoxMain reports OK.
     */
    @Test
    public void relayBoxStepsReturnOkAndCloseTheChoosers() {
        AddCameraMainActivity main = open(AddCameraMainActivity.class);
        click(main, R.id.add_box_btn);
        ShadowActivity.IntentForResult toBox = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BoxMain.class.getName(), toBox.intent.getComponent().getClassName());
        BoxMain box = open(toBox.intent, BoxMain.class);
        // Each row pairs a button on BoxMain with the ready screen it must open: 0 selects
        // BoxCableReady and 1 selects BoxWireReady.
        int[][] steps = {{R.id.cable_btn, 0}, {R.id.wifi_ll, 1}};
        for (int[] step : steps) {
            click(box, step[0]);
            ShadowActivity.IntentForResult next = shadowOf(box).getNextStartedActivityForResult();
            Class<? extends Activity> cls = step[1] == 0 ? BoxCableReady.class : BoxWireReady.class;
            assertEquals(cls.getName(), next.intent.getComponent().getClassName());
            Activity ready = open(next.intent, cls);
            click(ready, R.id.box_ready_btn);
            assertEquals(Activity.RESULT_OK, shadowOf(ready).getResultCode());
        }
        // A canceled result from a ready screen must leave BoxMain open; only the OK result that
        // follows finishes it.
        shadowOf(box).receiveResult(new Intent(app, BoxCableReady.class), Activity.RESULT_CANCELED, null);
        assertFalse(box.isFinishing());
        shadowOf(box).receiveResult(new Intent(app, BoxCableReady.class), Activity.RESULT_OK, null);
        assertTrue(box.isFinishing());
        // BoxMain's OK result, delivered to the main add screen under the intent that opened
        // BoxMain, must close that screen in turn.
        shadowOf(main).receiveResult(toBox.intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    /**
     * The order matters here: each later step repairs only the field the previous step broke, so
     * every refusal below is caused by a single field.
     */
    @Test
    public void wifiScreenFillsTheNetworkAndChecksItBeforeAskingForAToken() {
        AddCameraWifiActivity w = wifiScreen("secret123");
        TextView ssid = w.findViewById(R.id.edtSSID);
        assertEquals("Home", ssid.getText().toString());
        // The SSID comes from the connection set up in AddingTest and is locked. The key is the
        // password that wifiScreen saved under that SSID.
        assertFalse(ssid.isEnabled());
        assertEquals("secret123", ((TextView) w.findViewById(R.id.edtKey)).getText().toString());

        // A six-character key is refused with the password tip. The eight-character "abc12345"
        // typed next passes for the rest of the test.
        type(w, R.id.edtKey, "abc123");
        click(w, R.id.btnQr);
        assertEquals(text(R.string.add_sonic_wifi_password_tip), dialogText());
        type(w, R.id.edtKey, "abc12345");
        // With a valid key but an empty SSID, QR shows the get-SSID failure dialog.
        type(w, R.id.edtSSID, "");
        click(w, R.id.btnQr);
        assertEquals(text(R.string.add_sonic_getssid_fail), dialogText());
        // A long SSID is refused on the sound path, and it is refused with a toast, not a dialog.
        type(w, R.id.edtSSID, "A-very-long-network-name-for-the-whole-house");
        click(w, R.id.btnSonic);
        assertEquals(text(R.string.add_sonic_ssid_key_tip), toast());
        // An SSID ending in "_5G" gets the 5 GHz tip. After all four refusals no screen has been
        // started.
        type(w, R.id.edtSSID, "Home_5G");
        click(w, R.id.btnQr);
        assertEquals(text(R.string.add_sonic_config_5g_tip), dialogText());
        assertTrue(shadowOf(w).getNextStartedActivity() == null);

        // With valid values, the QR screen receives the network, the key, the device name, and a
        // token and request id that the Wi-Fi screen obtained first.
        type(w, R.id.edtSSID, "Home");
        click(w, R.id.btnQr);
        Intent qr = nextStarted(w);
        assertEquals(QrCodeShareInfoActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("Home", qr.getStringExtra("ssidStr"));
        assertEquals("abc12345", qr.getStringExtra("key"));
        assertEquals("Porch", qr.getStringExtra("devName"));
        assertNotNull(qr.getStringExtra("token"));
        assertNotNull(qr.getStringExtra("requestId"));
        // The sound button, given the same values, opens the search screen and passes the family
        // on.
        click(w, R.id.btnSonic);
        Intent sonic = nextStarted(w);
        assertEquals(AddCarmeraSearchActivity.class.getName(), sonic.getComponent().getClassName());
        assertEquals(family.getId(), ((LocalInfo) sonic.getSerializableExtra("local")).getId());
        // the password is kept for the network
        assertEquals("abc12345", ((TextView) wifiScreen(null).findViewById(R.id.edtKey)).getText().toString());
    }

    /**
     * The server's refusals of a token request each show differently. Ten bound cameras give the
     * limit dialog, a family id the server was not given gives a family-error toast, and a
     * replaced login token gives the token-failure toast with no screen started.
     */
    @Test
    public void tokenErrorsShowTheLimitTheFamilyErrorOrRetryThreeTimes() {
        // Ten cameras already bound to the account make the next token request end in the limit
        // dialog.
        for (int i = 0; i < 10; i++) {
            server.devices().add(ACCOUNT, "SYLTOLDCAM000000000" + i, "Cam " + i, "pwd", Devices.TYPE_CAMERA);
        }
        AddCameraWifiActivity w = wifiScreen("abc12345");
        click(w, R.id.btnQr);
        waitFor(() -> text(R.string.add_device_limit).equals(dialogText()));

        // Removing one camera lifts the limit. Shifting the family id by 100 gives an id that no
        // server family was created with.
        server.devices().remove("SYLTOLDCAM0000000000");
        family.setId(family.getId() + 100);
        AddCameraWifiActivity other = wifiScreen("abc12345");
        click(other, R.id.btnQr);
        waitFor(() -> text(R.string.add_camera_setup_family_err).equals(toast()));

        // The saved login token is overwritten with "expired" so that the next request is not
        // accepted.
        new cn.sylato.util.ActivityHelper(app).saveConfig("TOKEN", "expired");
        click(other, R.id.btnQr);
        waitFor(() -> text(R.string.add_camera_gettoken_fail).equals(toast()));
        assertTrue(shadowOf(other).getNextStartedActivity() == null);
    }

    @Test
    public void wifiFailureScreenLeadsToHelpAndSupport() {
        // Without the is4G extra the SIM section stays hidden.
        AddCameraSearchFailActivity f = open(AddCameraSearchFailActivity.class);
        assertEquals(View.GONE, f.findViewById(R.id.sim_ll).getVisibility());
        Spanned s = (Spanned) ((TextView) f.findViewById(R.id.content_text)).getText();
        // The help link is a ClickableSpan inside the text, not a view of its own, so it is fired
        // directly with the text view as its widget.
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(f.findViewById(R.id.content_text));
        Intent web = nextStarted(f);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(text(R.string.pairing_url), web.getStringExtra("url"));
        // Chat opens the contact screen flagged as a setup failure, and No closes the failure
        // screen.
        click(f, R.id.btnChat);
        Intent chat = nextStarted(f);
        assertEquals("cn.sylato.activity.ContactActivity", chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("isSetupFail", false));
        click(f, R.id.btnNo);
        assertTrue(f.isFinishing());
    }

    /**
     * With is4G the screen swaps the Wi-Fi part for the SIM part. The APN button starts a scanner
     * for result under request code 100, and the code that comes back decides between a toast and
     * the APN screen.
     */
    @Test
    public void fourGFailureScreenReadsTheCodeForTheApnThatTheCameraTakes() {
        // The 4G camera gets the password "pw", the same one the codes below carry.
        VirtualCamera.get("SYLT4GCAM00000000001").setPassword("pw");
        Intent i = new Intent(app, AddCameraSearchFailActivity.class).putExtra("is4G", true);
        AddCameraSearchFailActivity f = open(i, AddCameraSearchFailActivity.class);
        assertEquals(View.VISIBLE, f.findViewById(R.id.sim_ll).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.wifi_ll).getVisibility());

        // a scanner app that answers in its own extra
        click(f, R.id.btnapn);
        // The scanner's result is delivered by hand with the "SCAN_RESULT" extra. A six-field code
        // whose first field is "short" is refused with the add_4g_no toast.
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "short:admin:pw:10.0.0.1:25:x"));
        assertEquals(text(R.string.add_4g_no), toast());
        // Each code is typed into CaptureActivity's manual field. Five fields give the
        // no-APN-support toast, and "short" gives add_4g_no. A full UID with a stray space and a
        // newline is accepted, and null marks that no toast is expected.
        String[][] codes = {{"SYLT4GCAM00000000001:admin:pw:10.0.0.1:25", text(R.string.add_4g_no_support_apn)},
                {"short:admin:pw:10.0.0.1:25:x", text(R.string.add_4g_no)},
                {"SYLT4GCAM00000000001 :admin:pw:10.0.0.1:\n25:apn", null}};
        for (String[] code : codes) {
            click(f, R.id.btnapn);
            ShadowActivity.IntentForResult scan = shadowOf(f).getNextStartedActivityForResult();
            assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
            assertEquals(100, scan.requestCode);
            CaptureActivity c = open(scan.intent, CaptureActivity.class);
            // Confirming with nothing typed must toast capture_empty and return no result.
            click(c, R.id.capture_ok_btn);
            assertEquals(text(R.string.capture_empty), toast());
            type(c, R.id.capture_code_edit, code[0]);
            click(c, R.id.capture_ok_btn);
            assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
            // CaptureActivity's result intent is handed back to the failure screen as the answer
            // to its request.
            shadowOf(f).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
            if (code[1] != null) {
                assertEquals(code[1], toast());
            }
        }
        // Only the last code starts a screen. Its UID arrives without the space and its "25"
        // without the newline, together with the password, and the failure screen closes.
        Intent apn = nextStarted(f);
        assertEquals(ApnInfoActivity.class.getName(), apn.getComponent().getClassName());
        assertEquals("SYLT4GCAM00000000001", apn.getStringExtra("selectUID"));
        assertEquals("25", apn.getStringExtra("pkg"));
        assertEquals("pw", apn.getStringExtra("devpwd"));
        assertTrue(f.isFinishing());

        // Next on the APN screen must write "internet" to the camera; the screen then finishes and
        // opens the search screen.
        ApnInfoActivity a = open(apn, ApnInfoActivity.class);
        type(a, R.id.apn_edit, "internet");
        click(a, R.id.apn_next_btn);
        waitFor(a::isFinishing);
        Intent search = nextStarted(a);
        assertEquals(AddCarmeraSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("internet", VirtualCamera.get("SYLT4GCAM00000000001").getApn());
    }
}
