/*
 * Deletes a camera through its settings screen after the main screen has loaded the list, then
 * checks the server, the DeviceRegistry and the device database. delete builds the settings
 * activity for a UID, taps the delete row and confirms the dialog; the activity finishing marks
 * that the deletion has run. An owned camera is removed from the server, a shared one only loses
 * its accepted share, and a camera already gone on the server is still cleared on the phone.
 */
package cn.sylato.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import cn.sylato.soliom.R;

import com.cysatec.activity.settings.OfflineSettingActivity;
import com.cysatec.db.DeviceDao;
import com.cysatec.registry.DeviceRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Devices;

/**
 * Deleting a camera from its settings: the server, the registry and the database forget it.
 */
public class DeviceDeleteTest extends DeviceTestBase {

    @Test
    public void ownerDeletesCameraEverywhere() {
        // Two cameras, so the test can check that deleting one leaves the other registered.
        camera(ACCOUNT, 1, "Hall");
        camera(ACCOUNT, 2, "Garage");
        loadList(2);

        OfflineSettingActivity settings = delete(uid(2));
        waitFor(settings::isFinishing);

        assertNull(server.devices().get(uid(2)));
        assertNull(registered(uid(2)));
        assertNull(new DeviceDao(app).getDevice(uid(2)));
        // The settings screen hands RESULT_OK back to whatever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNotNull(registered(uid(1)));
    }

    @Test
    public void guestDeleteOnlyLeavesTheShare() {
        // GUEST owns this camera and shares it to ACCOUNT, so the deleting account is the one
        // receiving the share.
        camera(GUEST, 50, "Shop door");
        Devices.Share share = server.devices().invite(GUEST, uid(50), ACCOUNT, "live", "guest");
        server.devices().answer(ACCOUNT, share.uuid, true);
        loadList(1);

        waitFor(delete(uid(50))::isFinishing);

        // The camera itself stays on the server; only ACCOUNT's accepted share is gone.
        assertNotNull(server.devices().get(uid(50)));
        assertNull(server.devices().acceptedShare(uid(50), ACCOUNT));
        assertTrue(DeviceRegistry.devices.isEmpty());
    }

    @Test
    public void cameraAlreadyGoneOnServerIsStillRemoved() {
        camera(ACCOUNT, 1, "Hall");
        loadList(1);
        // Removed on the server after the phone has loaded it, so the delete request finds nothing
        // there.
        server.devices().remove(uid(1));

        waitFor(delete(uid(1))::isFinishing);

        assertNull(new DeviceDao(app).getDevice(uid(1)));
        assertTrue(DeviceRegistry.devices.isEmpty());
    }

    private void loadList(int count) {
        openMain();
        // Waits until the fetched list has filled the registry, so the deletions below start from
        // a loaded state.
        waitFor(() -> DeviceRegistry.devices.size() == count);
    }

    // the row's gear, then delete, then OK in the question
    private OfflineSettingActivity delete(String uid) {
        Intent intent = new Intent(app, OfflineSettingActivity.class).putExtra("dev_uid", uid);
        OfflineSettingActivity settings = Robolectric.buildActivity(OfflineSettingActivity.class, intent).setup().get();
        click(settings, R.id.setting_delete_rl);
        // The latest dialog is the confirmation question raised by the click above.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return settings;
    }
}
