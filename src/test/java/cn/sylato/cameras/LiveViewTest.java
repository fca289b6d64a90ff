/*
 * Opens a camera's live view from its list row and follows the firmware prompt of the main screen.
 * openFromRow taps row 0, checks the started intent and builds the live view from it; state reads
 * the connection text the tests wait on. The firmware test keeps the main activity's controller so
 * it can pause and resume it, and checks that the prompt appears only after the camera has been
 * opened and reported its version, leads to the live view, and then to the update page, which
 * restarts the camera.
 */
package cn.sylato.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cysatec.registry.DeviceRegistry;
import com.sylato.p4p.VirtualCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sylato.activity.LiveViewTemp;
import cn.sylato.activity.LoginActivity;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.UpdateFwActivity;
import cn.sylato.soliom.R;

/** Opening a camera from its row, and the firmware prompt that leads there and to the update. */
public class LiveViewTest extends MainTestBase {

    private String state(LiveViewTemp l) {
        return ((TextView) l.findViewById(R.id.live_state_tv)).getText().toString();
    }

    /**
     * Asserts CAM-A, so it only fits tests whose first row is that camera.
     */
    private LiveViewTemp openFromRow(MainActivity m) {
        list(m).performItemClick(row(m, 0), 0, 0);
        Intent i = nextStarted(m);
        assertEquals(LiveViewTemp.class.getName(), i.getComponent().getClassName());
        assertEquals("CAM-A", i.getStringExtra("device_uid"));
        return open(i, LiveViewTemp.class);
    }

    @Test
    public void rowTapOpensTheCameraWhichConnects() {
        camera("CAM-A", "Hall");
        LiveViewTemp l = openFromRow(openMainWith(1));
        assertEquals("Hall", ((TextView) l.findViewById(R.id.live_name_tv)).getText().toString());
        // Connecting is asynchronous, so the state text is polled until it reads connected.
        waitFor(() -> text(R.string.live_connected).equals(state(l)));
    }

    @Test
    public void unreachableCameraShowsTheFailure() {
        camera("CAM-A", "Hall");
        // The virtual camera is offline, so the connection attempt ends in the failure text.
        VirtualCamera.get("CAM-A").setOnline(false);
        LiveViewTemp l = openFromRow(openMainWith(1));
        waitFor(() -> text(R.string.live_connect_failed).equals(state(l)));
    }

    @Test
    public void newerFirmwareIsOfferedOnceAndTheLiveViewUpdatesTheCamera() {
        camera("CAM-A", "Hall");
        // The camera reports an older version than the one the server offers.
        VirtualCamera.get("CAM-A").setFirmware("1.1.0.0");
        devices().setFirmware("1", "1.1.0.5");
        // The controller is kept so the activity can later be paused and resumed to re-run the
        // firmware check.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("isFormLogin", true)).setup();
        MainActivity m = c.get();
        // Waits for the loading indicator to hide before opening the row.
        waitFor(() -> m.cameraFragment.loadPb.getVisibility() == View.GONE);
        waitFor(() -> DeviceRegistry.devices.size() == 1);
        // the camera tells its version once it is opened
        LiveViewTemp l = openFromRow(m);
        waitFor(() -> text(R.string.live_connected).equals(state(l)));

        // Reset, so the dialog read next can only come from the resume below.
        ShadowAlertDialog.reset();
        c.pause().resume();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the event_type_501 text, a colon, then the offered version.
        assertEquals(text(R.string.event_type_501) + ":1.1.0.5", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent i = nextStarted(m);
        assertEquals("CAM-A", i.getStringExtra("device_uid"));
        // Accepting opens the camera with the NotificationManager extra set to true.
        assertTrue(i.getBooleanExtra("NotificationManager", false));

        // offered once per version
        ShadowAlertDialog.reset();
        c.pause().resume();
        // A second resume for the same version shows no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // the live view offers the update and the update page follows it to the camera's restart
        LiveViewTemp u = open(i, LiveViewTemp.class);
        // Opened with that intent, the live view shows its update button.
        assertEquals(View.VISIBLE, u.findViewById(R.id.live_update_btn).getVisibility());
        click(u, R.id.live_update_btn);
        Intent up = nextStarted(u);
        assertEquals(UpdateFwActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("CAM-A", up.getStringExtra("uid"));
        UpdateFwActivity update = open(up, UpdateFwActivity.class);
        // The update page ends by starting the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(update).getComponent().getClassName());
        // After the update the camera reports the firmware value 1 << 16 | 5, that is 65541.
        assertEquals(1 << 16 | 5, VirtualCamera.get("CAM-A").getFirmware());
    }
}
