/*
 * Drives ContactActivity's ticket form against the stub server. The title and UID drop-down
 * pickers, the light-state sheet, pictures from the phone camera uploaded to the desk, the order
 * of the submit checks and the ticket list are all covered. pick clicks a row in the newest popup
 * window, and submit clicks submit and asserts the toast it raises, which is how the tests step
 * through each check in turn. Each test waits for ticketFragment before touching the form, because
 * it can still be null right after open.
 */
package cn.sylato.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cysatec.DeviceInfo2;
import com.cysatec.registry.DeviceRegistry;

import java.util.Collections;

import org.junit.Test;

import cn.sylato.PhoneCamera;
import cn.sylato.activity.ContactActivity;
import cn.sylato.activity.adddevice.CaptureActivity;
import cn.sylato.bean.UploadImage;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;

/** A support ticket from ContactActivity: pickers, light state, a picture, the checks and the list. */
public class TicketTest extends MyTestBase {

    /** Picks row i of the drop-down list the picker shows. */
    void pick(int i) {
        // Reads the popup tracked at application level. The newest one belongs to the picker just
        // opened, so pick must directly follow the click that opened it.
        ListView lv = shadowOf((android.app.Application) app.getApplicationContext()).getLatestPopupWindow().getContentView().findViewById(R.id.family_lv);
        // Passes a null view with both position and id set to i. idle() then runs the work the
        // click posted.
        lv.performItemClick(null, i, i);
        idle();
    }

    /**
     * Only the text of the latest toast is compared, so each call checks just the first check that
     * fails.
     */
    void submit(ContactActivity c, int message) {
        click(c, R.id.submit_btn);
        assertEquals(text(message), toast());
    }

    @Test
    public void ticketWithPickersLightAndPictureIsSubmittedAndListed() throws Exception {
        // Seeds one camera straight into DeviceRegistry, so the UID picker's camera option has
        // exactly this UID to offer.
        DeviceInfo2 cam = new DeviceInfo2(app, "UIDTICKET001", "pw");
        cam.info.nickName = "Door";
        DeviceRegistry.devices.add(cam);
        ContactActivity c = open(ContactActivity.class);
        // Also waits until the server's ticket titles are kept in preferences, so the title picker
        // has rows to show.
        waitFor(() -> c.ticketFragment != null && SharedPreferencesMaganger.getTicketTitle(app) != null);

        // the checks in their order: question, UID, description, light
        submit(c, R.string.kefu_input_question);
        // Row 0 of the title picker fills edit_title with the first title the server sent.
        click(c, R.id.image_title);
        pick(0);
        assertEquals("Camera can't connect", ((EditText) c.findViewById(R.id.edit_title)).getText().toString());
        submit(c, R.string.kefu_input_uid);

        // the UID from the scanner, then from the camera list
        click(c, R.id.image_uid);
        // Row 1 of the UID picker starts the scanner. Its result, passed under the "result" extra,
        // is written into edit_uid.
        pick(1);
        Intent scan = shadowOf(c).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(c).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "UIDSCANNED01"));
        assertEquals("UIDSCANNED01", ((EditText) c.findViewById(R.id.edit_uid)).getText().toString());
        click(c, R.id.image_uid);
        // Row 0 replaces the scanned UID with the seeded camera's UID.
        pick(0);
        assertEquals("UIDTICKET001", ((EditText) c.findViewById(R.id.edit_uid)).getText().toString());
        submit(c, R.string.kefu_input_question_detail);
        type(c, R.id.edit_content, "It goes offline at night");
        submit(c, R.string.kefu_light_status_tip);

        // the light sheet: eight states, the third picked
        click(c, R.id.image_status_rl);
        // The dialog opened by the light row offers eight states. Position 2 is picked and
        // confirmed, after which image_led_status becomes visible.
        Dialog sheet = latestDialog();
        GridView states = sheet.findViewById(R.id.status_gv);
        assertEquals(8, states.getAdapter().getCount());
        states.performItemClick(null, 2, 2);
        sheet.findViewById(R.id.status_submit_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, c.findViewById(R.id.image_led_status).getVisibility());

        // a picture from the camera is uploaded to the desk
        shadowOf(c.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GridView pictures = c.findViewById(R.id.upload_img_gv);
        // Cell 0 of the picture grid is the add cell. Its click opens a chooser, and camera_rl in
        // that chooser starts the capture intent checked below.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.upload_img).performClick();
        latestDialog().findViewById(R.id.camera_rl).performClick();
        Intent capture = shadowOf(c).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // PhoneCamera.take answers the capture intent before its result is delivered to the
        // activity.
        PhoneCamera.take(capture);
        shadowOf(c).receiveResult(capture, Activity.RESULT_OK, null);
        // One file reaches the desk and the grid grows to two cells: the new picture followed by
        // the add cell.
        waitFor(() -> server.deskFiles(ACCOUNT) == 1 && pictures.getAdapter().getCount() == 2);

        click(c, R.id.submit_btn);
        waitFor(() -> !server.ticketTitles(ACCOUNT).isEmpty() && latestDialog().isShowing());
        // Exactly one ticket is stored. Its title joins fields with "|", beginning with the picked
        // title and UID.
        assertEquals(Collections.singletonList("Camera can't connect|UIDTICKET001|607572840569198|1"), server.ticketTitles(ACCOUNT));
        // Confirming the success dialog switches to the list, which reloads and shows the one new
        // ticket.
        confirm(latestDialog());
        // the list is shown and reloaded with the new ticket
        assertTrue(c.listFragment.isVisible());
        ListView list = c.findViewById(R.id.ticket_lv);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("Camera can't connect"));
    }

    @Test
    public void expiredLoginAsksToSignInAndTheDeskRefuses() {
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("TOKEN", "expired").commit();
        ContactActivity c = open(ContactActivity.class);
        waitFor(() -> c.ticketFragment != null);
        // Compares against null when no alert is showing, so a missing dialog fails with the
        // expected message in view.
        assertEquals(app.getString(R.string.api_err_token),
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? null
                        : shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(c, R.id.ticket_list_tv);
        assertTrue(c.listFragment.isVisible());
        // Listing is refused with the stored token. The toast is kefu_list_failed followed by
        // 900001.
        waitFor(() -> (text(R.string.kefu_list_failed) + "900001").equals(toast()));
        click(c, R.id.ticket_new_tv);
        assertTrue(c.ticketFragment.isVisible());
        // Fills the form straight through the fragment's fields so the submit gets past the local
        // checks and reaches the server, which refuses it with the same code.
        c.ticketFragment.titleEt.setText("Other");
        c.ticketFragment.uidEt.setText("UID1");
        c.ticketFragment.contentEt.setText("text");
        c.ticketFragment.statusGifImg.setVisibility(View.VISIBLE);
        click(c, R.id.submit_btn);
        waitFor(() -> (text(R.string.kefu_submit_failed) + "900001").equals(toast()));
        assertTrue(server.ticketTitles(ACCOUNT).isEmpty());
    }

    @Test
    public void withoutTitlesThePickerListsNone() {
        // the server can't be reached and no titles were kept
        server.stop();
        // The server was stopped just above, so no titles can be fetched and none were kept.
        ContactActivity c = open(ContactActivity.class);
        waitFor(() -> c.ticketFragment != null);
        click(c, R.id.image_title);
        ListView lv = shadowOf(c.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.family_lv);
        // A ListView creates its child views only during layout, so it is measured and laid out
        // first. With no titles it ends up with zero children.
        lv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        lv.layout(0, 0, 800, 1000);
        assertEquals(0, lv.getChildCount());
    }

    /**
     * Reads grid item i as its UploadImage, which carries the picture's bitmap.
     */
    UploadImage cell(GridView g, int i) {
        return (UploadImage) g.getAdapter().getItem(i);
    }

    @Test
    public void removingOneOfFourPicturesLeavesAnAddCell() throws Exception {
        ContactActivity c = open(ContactActivity.class);
        waitFor(() -> c.ticketFragment != null);
        shadowOf(c.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GridView pictures = c.findViewById(R.id.upload_img_gv);
        // Each round clicks cell i-1, the add cell that follows the pictures already taken, and
        // waits until the desk holds i files and that cell holds a bitmap.
        for (int i = 1; i <= 4; i++) {
            pictures.getAdapter().getView(i - 1, null, pictures).findViewById(R.id.upload_img).performClick();
            latestDialog().findViewById(R.id.camera_rl).performClick();
            Intent capture = shadowOf(c).getNextStartedActivity();
            PhoneCamera.take(capture);
            shadowOf(c).receiveResult(capture, Activity.RESULT_OK, null);
            // A final copy of i for the lambda in waitFor.
            int n = i;
            waitFor(() -> server.deskFiles(ACCOUNT) == n && cell(pictures, n - 1).getBitmap() != null);
        }
        // Four pictures fill the grid with no add cell beyond them.
        assertEquals(4, pictures.getAdapter().getCount());
        assertNotNull(cell(pictures, 3).getBitmap());

        // Removing picture 1 keeps four cells: the later pictures move up and the last cell goes
        // back to an add cell without a bitmap.
        pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.upload_remove).performClick();
        assertEquals(4, pictures.getAdapter().getCount());
        assertNull(cell(pictures, 3).getBitmap());
        assertNotNull(cell(pictures, 2).getBitmap());
    }
}
