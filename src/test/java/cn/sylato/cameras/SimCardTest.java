/*
 * Tests the SIM card page of a camera that carries the app's own card. open stores camera 7 with
 * the given ICCID and ourSim 1, then builds the page from the iccid and uid extras, while card
 * adds the card to the stub server so the page's query finds it. Text, the QR image and toasts
 * appear only after the server replies, hence the waits. The QR bitmap is read back with the ZXing
 * reader, and the plan dialog's text and neutral button are checked against the card's fields.
 */
package cn.sylato.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.activity.SimCardInfoActivity;
import cn.sylato.activity.SimCardServiceActivity;
import cn.sylato.soliom.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import stubserver.Devices;

/**
 * The SIM card page of a 4G camera: its ICCID as a QR code (saved to the gallery), the operator
 * and batch from the server's card data, and the data plan with its package page.
 */
public class SimCardTest extends SettingsTestBase {
    /**
     * This is a fixed card number, used only to check that it comes back unchanged in the label
     * and in the QR code.
     */
    private static final String ICCID = "89860312345678901234";

    @Test
    public void showsTheCardAsQrCodeAndItsPlan() throws Exception {
        // Fields set on the returned card before the page opens are what the server's reply
        // carries.
        Devices.Card card = card(ICCID);
        card.batch = "A3-07";
        card.dataUsed = 100.5f;
        SimCardInfoActivity sim = open(ICCID);

        // The ICCID label is filled in once the reply has been handled, so it marks the point
        // where the card data is on screen.
        waitFor(() -> ("ICCID:" + ICCID).equals(text(sim, R.id.qr_iccid_tip)));
        // The expected text is taken from the app's own string resources, so the check holds in
        // any locale.
        assertEquals(text(R.string.isp_cucc), text(sim, R.id.batch_isp_tip));
        assertEquals("A3-07", text(sim, R.id.batch_date_tip));
        ImageView qr = sim.findViewById(R.id.fq_code_iv);
        waitFor(() -> qr.getVisibility() == View.VISIBLE);
        // The image is decoded back to the ICCID itself, which checks the code's content and not
        // just that an image is there.
        assertEquals(ICCID, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // saved into the phone's gallery folder and handed to the media scanner
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder is made here so that listFiles below returns an array rather than null.
        // mkdirs returns false when the folder already exists, hence the isDirectory fallback.
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(gallery.mkdirs() || gallery.isDirectory());
        click(sim, R.id.camera_saveqr_rl);
        File[] saved = gallery.listFiles();
        // Exactly one non-empty file must appear, and its path must have been passed to the media
        // scanner.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

        // the plan: data left (total less used), its period, and the package page
        click(sim, R.id.query_siminfo_rl);
        AlertDialog plan = ShadowAlertDialog.getLatestAlertDialog();
        // The data left is the total less the used amount. With 100.5 used, the expected 923.5
        // means a total of 1024 in the card data.
        assertEquals(text(R.string.setting_4g_flow_left) + "923.5M\n" + text(R.string.setting_4g_flow_start)
                + "2024-01-01\n" + text(R.string.setting_4g_flow_end) + "2025-01-01", shadowOf(plan).getMessage().toString());
        plan.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent service = nextStarted(sim);
        assertEquals(SimCardServiceActivity.class.getName(), service.getComponent().getClassName());
        // uid(7) is the camera that open stored, so the package page receives the camera's uid and
        // not the card's.
        assertEquals(uid(7), service.getStringExtra("uid"));
    }

    @Test
    public void ownPackagePageOfTheSupplier() {
        Devices.Card card = card(ICCID);
        // supplier 1 with a packageUrl makes the neutral button open that address through a view
        // intent instead of SimCardServiceActivity.
        card.supplier = 1;
        card.packageUrl = server.baseUrl() + "sim/packages";
        // A dataLeft of 12.346 is expected to show as 12.35M, which is the value rounded to two
        // decimals.
        card.dataLeft = 12.346;
        SimCardInfoActivity sim = open(ICCID);
        // This waits only for a non-empty ICCID label, which means the reply has filled the page.
        waitFor(() -> !text(sim, R.id.qr_iccid_tip).isEmpty());

        click(sim, R.id.query_siminfo_rl);
        AlertDialog plan = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(plan).getMessage().toString().startsWith(text(R.string.setting_4g_flow_left) + "12.35M"));
        plan.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent page = nextStarted(sim);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(card.packageUrl, page.getDataString());
    }

    @Test
    public void unknownOrForeignCards() {
        // the server does not know the card: no plan to show
        SimCardInfoActivity unknown = open(ICCID);
        // No card was added, so the query fails: a search_failed toast appears and the plan row is
        // hidden.
        waitFor(() -> text(R.string.setting_4g_search_failed).equals(toast()));
        assertEquals(View.GONE, unknown.findViewById(R.id.query_siminfo_rl).getVisibility());

        // a card that is not one of ours: the page says so and closes
        card(ICCID).imported = false;
        SimCardInfoActivity foreign = open(ICCID);
        waitFor(() -> !text(foreign, R.id.qr_iccid_tip).isEmpty());
        click(foreign, R.id.query_siminfo_rl);
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.live_invalid_iccid), shadowOf(invalid).getMessage().toString());
        invalid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the invalid-card dialog finishes the page.
        assertTrue(foreign.isFinishing());
    }

    @Test
    public void opensWithoutItsCameraOrWithoutAnIccid() {
        // the uid matches no camera of the list: the card is shown as not one of ours
        card(ICCID);
        // uid(8) has no stored camera, so there is no device to match and the operator label reads
        // isp_user.
        SimCardInfoActivity sim = Robolectric.buildActivity(SimCardInfoActivity.class, new Intent(app,
                SimCardInfoActivity.class).putExtra("iccid", ICCID).putExtra("uid", uid(8))).setup().get();
        waitFor(() -> ("ICCID:" + ICCID).equals(text(sim, R.id.qr_iccid_tip)));
        assertEquals(text(R.string.isp_user), text(sim, R.id.batch_isp_tip));

        // no ICCID extra, or an empty one: no QR code, and the query finds no card
        for (Intent intent : new Intent[]{new Intent(app, SimCardInfoActivity.class),
                new Intent(app, SimCardInfoActivity.class).putExtra("iccid", "")}) {
            // Toasts are reset on each pass, so the wait below cannot be met by the previous
            // pass's toast.
            ShadowToast.reset();
            SimCardInfoActivity empty = Robolectric.buildActivity(SimCardInfoActivity.class, intent).setup().get();
            waitFor(() -> text(R.string.setting_4g_search_failed).equals(toast()));
            // The QR view stays INVISIBLE, so no code is drawn when the ICCID is missing or empty.
            assertEquals(View.INVISIBLE, empty.findViewById(R.id.fq_code_iv).getVisibility());
        }
    }

    /**
     * Adds a card to the stub server. Fields changed on the returned object before open are seen
     * by the page's query.
     */
    private Devices.Card card(String iccid) {
        return server.devices().addCard(iccid);
    }

    // the camera with our SIM card, opened from its settings' SIM row
    private SimCardInfoActivity open(String iccid) {
        // The registry check lets unknownOrForeignCards open the page twice without storing camera
        // 7 a second time.
        if (registered(uid(7)) == null) {
            Devices.Device d = camera(ACCOUNT, 7, "Car park");
            d.iccid = iccid;
            d.ourSim = 1;
            stored(d, ACCOUNT);
        }
        Intent intent = new Intent(app, SimCardInfoActivity.class).putExtra("iccid", iccid).putExtra("uid", uid(7));
        return Robolectric.buildActivity(SimCardInfoActivity.class, intent).setup().get();
    }

    private static String text(SimCardInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Copies the bitmap's pixels row by row, with a stride of w, into one array. ZXing turns them
     * into luminance, binarizes them and reads the QR code. decode throws when no code is found,
     * which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
