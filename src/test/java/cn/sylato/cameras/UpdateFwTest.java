package cn.sylato.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import cn.sylato.activity.LiveViewTemp;
import cn.sylato.activity.LoginActivity;
import cn.sylato.activity.UpdateFwActivity;
import cn.sylato.soliom.R;

import com.sylato.p4p.VirtualCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The firmware upgrade page (started with the camera's uid) follows what the camera reports:
 * the start, its progress up to 100%, then the reboot on the new version.
 */
public class UpdateFwTest extends SettingsTestBase {

    @Test
    public void followsTheUpgradeUntilTheCameraRestarts() {
        stored(camera(ACCOUNT, 1, "Hall"), ACCOUNT);
        VirtualCamera camera = VirtualCamera.get(uid(1)).setFirmware("1.1.0.0");
        camera.upgradeTo("1.1.2.0");
        UpdateFwActivity update = open(1);

        waitFor(() -> progress() != null && message().endsWith("100%"));
        assertEquals(text(R.string.page10_u_firmware_updating) + "100%", message());
        assertTrue(registered(uid(1)).camera.updateDone);
        // the camera restarts on the new version; when it is back the user signs in again
        Intent next = nextStarted(update);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1 << 16 | 2 << 8, camera.getFirmware());
        assertTrue(update.isFinishing());
    }

    @Test
    public void noProgressWithoutAnUpgrade() {
        stored(camera(ACCOUNT, 2, "Yard"), ACCOUNT);
        UpdateFwActivity update = open(2);
        waitFor(() -> registered(uid(2)).info.online);
        idle();
        assertNull(progress());
        assertFalse(update.isFinishing());
    }

    @Test
    public void leavingThePageBrieflyStillFollowsTheUpgrade() {
        stored(camera(ACCOUNT, 3, "Porch"), ACCOUNT);
        liveView(3);
        ActivityController<UpdateFwActivity> page = Robolectric.buildActivity(UpdateFwActivity.class,
                new Intent(app, UpdateFwActivity.class).putExtra("uid", uid(3))).setup();
        // the camera has long taken the page's start when the user leaves and comes back
        long opened = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - opened > 300);
        page.pause().resume();

        VirtualCamera.get(uid(3)).upgradeTo("1.1.2.0");
        waitFor(() -> progress() != null && message().endsWith("100%"));
    }

    @Test
    public void pageForAUidWithoutCameraIgnoresTheOthers() {
        // another camera restarts on new firmware while the page is open
        stored(camera(ACCOUNT, 4, "Gate"), ACCOUNT);
        liveView(4);
        UpdateFwActivity update = open(9);
        VirtualCamera.get(uid(4)).upgradeTo("1.1.2.0");
        waitFor(() -> !registered(uid(4)).connected);
        idle();
        assertFalse(update.isFinishing());
    }

    // the camera's live view has connected it
    private void liveView(int n) {
        Robolectric.buildActivity(LiveViewTemp.class, new Intent(app, LiveViewTemp.class)
                .putExtra("device_uid", uid(n))).setup();
        waitFor(() -> registered(uid(n)).info.device_connect_state == VirtualCamera.STATE_CONNECTED);
    }

    private UpdateFwActivity open(int n) {
        Intent intent = new Intent(app, UpdateFwActivity.class).putExtra("uid", uid(n));
        return Robolectric.buildActivity(UpdateFwActivity.class, intent).setup().get();
    }

    private static ProgressDialog progress() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing() ? (ProgressDialog) d : null;
    }

    private static String message() {
        return String.valueOf(shadowOf(progress()).getMessage());
    }
}
