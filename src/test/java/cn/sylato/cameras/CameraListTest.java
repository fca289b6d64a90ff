/*
 * Checks the camera tab of the main screen against the test server's device list. Each test seeds
 * cameras or families on the server, opens the main activity and waits for the asynchronous fetch
 * to land in the device database, the DeviceRegistry and the list rows. Pull-to-refresh, a
 * rejected token, a stopped server, a camera kept only on the phone and the bell button are each
 * driven through the same list. The tests rely on row order following the order the cameras were
 * created in.
 */
package cn.sylato.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.cysatec.db.DeviceDao;
import com.cysatec.db.LocalInfoDao;
import com.cysatec.registry.DeviceRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.sylato.activity.MainActivity;
import cn.sylato.activity.adddevice.AddCameraMainActivity;
import cn.sylato.activity.local.LocalAddActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;
import stubserver.Devices;

/** The camera list: fetched, stored, shown, refreshed; the empty view; the bell. */
public class CameraListTest extends MainTestBase {

    @Test
    public void allPagesAreStoredAndShown() {
        // Twelve cameras; the DAO count below checks that every one fetched was stored, not only
        // the first batch returned.
        for (int i = 0; i < 12; i++) {
            camera("CAM-" + i, "Camera " + i);
        }
        // Only CAM-1 is set offline, so row 0 must read online and row 1 offline.
        devices().get("CAM-1").status = 0;
        MainActivity m = openMainWith(12);
        assertEquals(12, new DeviceDao(app).getAllDevices().size());
        View first = row(m, 0);
        assertEquals("Camera 0", text(first, R.id.cameraListItemPrimary));
        assertEquals(text(R.string.status_online), text(first, R.id.online_state_tv));
        assertEquals(text(R.string.status_offline), text(row(m, 1), R.id.online_state_tv));
        // With rows present, the empty-list view stays hidden.
        assertEquals(View.GONE, m.findViewById(R.id.empty_ll).getVisibility());
    }

    @Test
    public void emptyListLeadsToAFamilyFirstThenToACamera() {
        MainActivity m = openMain(true);
        // The fetch runs asynchronously, so the empty view is polled for rather than checked at
        // once.
        waitFor(() -> m.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
        // With no family on the account, the add button offers a family first, and tapping it
        // opens the family form rather than the camera wizard.
        assertEquals(text(R.string.family_add), m.cameraFragment.addTv.getText().toString());
        click(m, R.id.addBtn);
        assertEquals(LocalAddActivity.class.getName(), nextStarted(m).getComponent().getClassName());

        // with a family on the server the camera tab stores it and offers to add a camera
        devices().addFamily(ACCOUNT, "Home");
        // A second main screen is needed to fetch again after the family was created on the
        // server.
        MainActivity m2 = openMain(false);
        // Both must hold: the family copied into the phone's family table, and the add label
        // switched to adding a device.
        waitFor(() -> new LocalInfoDao(app).queryAll().size() == 1
                && text(R.string.add_device).equals(m2.cameraFragment.addTv.getText().toString()));
        click(m2, R.id.addBtn);
        assertEquals(AddCameraMainActivity.class.getName(), nextStarted(m2).getComponent().getClassName());
    }

    @Test
    public void pullToRefreshFetchesAgain() throws Exception {
        camera("CAM-A", "Hall");
        MainActivity m = openMainWith(1);
        camera("CAM-B", "Garden");
        SwipeRefreshLayout swipe = m.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection and calling onRefresh runs the same path as a pull gesture without simulating
        // touches. This depends on the support library's field name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // The registry only grows from 1 to 2 if the refresh fetched the list from the server
        // again.
        waitFor(() -> DeviceRegistry.devices.size() == 2);
        assertEquals("Garden", text(row(m, 1), R.id.cameraListItemPrimary));
    }

    @Test
    public void serverErrorShowsRequestError() {
        // A token the test server never issued, so the list request is refused and the
        // request_error dialog follows.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("TOKEN", "expired").commit();
        openMain(true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.request_error), shadowOf(d).getMessage().toString());
    }

    @Test
    public void unreachableServerShowsTheStoredCameras() {
        camera("CAM-A", "Hall");
        openMainWith(1);
        // the app starts again from its login, and then its server cannot be reached
        DeviceRegistry.devices.clear();
        server.stop();
        MainActivity m = openMain(true);
        // three retries a second apart, then the stored cameras
        waitFor(() -> {
            // Each poll moves the main looper's clock one second so the delayed retries run;
            // polling ends once the registry holds the stored camera and the adapter shows it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return DeviceRegistry.devices.size() == 1 && list(m).getAdapter().getCount() >= 1;
        });
        assertEquals("Hall", text(row(m, 0), R.id.cameraListItemPrimary));
    }

    @Test
    public void unboundStoredCameraIsSentAgain() {
        int family = devices().addFamily(ACCOUNT, "Home").id;
        // A camera stored only on the phone inside the server's family, not yet known to the
        // server; the positional values are passed in the order the DAO takes them.
        new DeviceDao(app).addDevice("Attic", "CAM-U", "", "admin", "pw", 2, 3, 19, 1, "", "admin", 1, 0, "", 1,
                family, 0, 0, false, 0, 0, 0, 0, 1, 0, 0);
        openMain(false);
        // Opening the main screen sends the stored camera to the server, which records it under
        // this account.
        waitFor(() -> devices().get("CAM-U") != null);
        assertEquals(ACCOUNT, devices().get("CAM-U").owner);
        // the list that follows stores it as bound
        waitFor(() -> new DeviceDao(app).getDevice("CAM-U").info.bind == 1);
        assertEquals(1, DeviceRegistry.devices.size());
    }

    @Test
    public void bellTogglesPushAlertsAndKeepsTheState() {
        camera("CAM-A", "Hall");
        MainActivity m = openMainWith(1);
        // After the list loads, push alerts are on for the camera.
        assertEquals(1, SharedPreferencesMaganger.getPushState(app, "CAM-A"));
        // The first tap turns the server's notice off and the stored push state follows; the
        // second turns both back on.
        row(m, 0).findViewById(R.id.list_alarm_btn).performClick();
        waitFor(() -> devices().notice(ACCOUNT, "CAM-A") == 0);
        assertEquals(0, SharedPreferencesMaganger.getPushState(app, "CAM-A"));
        row(m, 0).findViewById(R.id.list_alarm_btn).performClick();
        waitFor(() -> devices().notice(ACCOUNT, "CAM-A") == 1);
        assertEquals(1, SharedPreferencesMaganger.getPushState(app, "CAM-A"));
    }

    @Test
    public void bellOfASharedCameraWithoutAlarmPermissionDoesNothing() {
        // The camera belongs to another account and is shared to this one with only the "live"
        // permission.
        devices().add("owner@test.com", "CAM-S", "Shop", "pw", Devices.TYPE_CAMERA);
        Devices.Share s = devices().invite("owner@test.com", "CAM-S", ACCOUNT, "live", "guest");
        devices().answer(ACCOUNT, s.uuid, true);
        MainActivity m = openMainWith(1);
        View bell = row(m, 0).findViewById(R.id.list_alarm_btn);
        // The bell is drawn at alpha 0.3 to show it is unavailable.
        assertEquals(0.3f, bell.getAlpha(), 0.01f);
        bell.performClick();
        // Idling runs any work the click posted, so the checks below see its full effect.
        shadowOf(Looper.getMainLooper()).idle();
        // The server's notice stays 1 and the camera stays registered: the tap sent nothing.
        assertEquals(1, devices().notice(ACCOUNT, "CAM-S"));
        assertNotNull(DeviceRegistry.findDevice("CAM-S"));
    }
}
