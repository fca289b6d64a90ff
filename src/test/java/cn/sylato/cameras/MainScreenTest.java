/*
 * Drives the home screen itself: its four tab buttons and the fragment each shows, the photo tab's
 * empty view, the fourth tab's badge, sign-out, the first-start push prompt and the share
 * invitation dialog. inviteDialog creates an invitation for a camera named Porch and opens the
 * screen until the dialog shows; callers must add that camera on the server first, since the
 * dialog's title and the accepted camera use its name.
 */
package cn.sylato.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatec.registry.DeviceRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.sylato.activity.MainActivity;
import cn.sylato.manager.UserManager;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;
import stubserver.Devices;

/** The home screen: its tabs, badge and sign-out, and the share invitations it asks for. */
public class MainScreenTest extends MainTestBase {

    @Test
    public void tabsSwitchBetweenTheFourFragments() throws Exception {
        MainActivity m = openMain(true);
        assertTrue(m.cameraFragment.isVisible());
        // The third tab button is labelled as the photo tab.
        assertEquals(text(R.string.tab_photo), ((TextView) m.findViewById(R.id.tab_3)).getText().toString());

        click(m, R.id.tab_3);
        assertTrue(m.photoFragment.isVisible());
        assertFalse(m.cameraFragment.isVisible());
        ListView photos = m.findViewById(R.id.photo_list);
        // With no pictures on the phone the photo tab shows its empty text.
        assertEquals(View.VISIBLE, m.findViewById(R.id.photo_empty_tv).getVisibility());
        // a picture kept on the phone shows once the tab reloads
        File dir = new File(Environment.getExternalStorageDirectory(), "acmecam/photo");
        dir.mkdirs();
        // An empty file is enough, since the reload only needs a file to be present in the folder.
        new FileOutputStream(new File(dir, "snap.jpg")).close();
        // The tab is reloaded by calling loadPhoto directly, not by switching away and back.
        m.photoFragment.loadPhoto();
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals(View.GONE, m.findViewById(R.id.photo_empty_tv).getVisibility());

        click(m, R.id.tab_2);
        // The cloud tab is only checked as added, not as visible.
        assertTrue(m.cloudSaveVideoListFragment.isAdded());
        assertFalse(m.photoFragment.isVisible());
        click(m, R.id.tab_4);
        assertTrue(m.myFragment.isVisible());
        click(m, R.id.tab_1);
        assertTrue(m.cameraFragment.isVisible());
        assertFalse(m.myFragment.isVisible());
    }

    @Test
    public void badgeShowsAndHidesAndLogoutDropsTheToken() {
        MainActivity m = openMain(false);
        // Index 3 is the fourth tab, the one whose badge is badge_4.
        m.mTabBar.refreshTab(3);
        assertEquals(View.VISIBLE, m.findViewById(R.id.badge_4).getVisibility());
        m.getTabbar().hideBadge(3);
        assertEquals(View.GONE, m.findViewById(R.id.badge_4).getVisibility());

        assertNotNull(UserManager.getInstance().getUser().getUserToken());
        // logoutBack is static and clears the stored user token.
        MainActivity.logoutBack();
        assertNull(UserManager.getInstance().getUser().getUserToken());
    }

    @Test
    public void firstStartAsksForPushAlertsThenShowsTheGuideOnce() {
        // The answered-prompt flag is set back to false so the push prompt appears on this start.
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putBoolean("NOTIFYMANAGER", false).commit();
        MainActivity m = openMain(false);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.notify_tip_push), shadowOf(ask).getTitle().toString());
        // Declining still records the prompt as answered, so it does not come back.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("preference", Context.MODE_PRIVATE).getBoolean("NOTIFYMANAGER", false));
        // After the answer the guide fragment tagged "hit" is added, and the GUIDE_MAIN flag is
        // cleared so it shows only once.
        assertNotNull(m.getSupportFragmentManager().findFragmentByTag("hit"));
        assertFalse(SharedPreferencesMaganger.isNeedGuile(app, "GUIDE_MAIN"));
    }

    private Dialog inviteDialog() {
        devices().invite("owner@test.com", "SHARE-1", ACCOUNT, Devices.ALL_PERMISSIONS, "user");
        MainActivity m = openMain(true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // The title names the inviting account and the camera, so the camera must exist on the
        // server before this runs.
        assertEquals(text(R.string.setting_share_tip, "owner@test.com", "Porch"),
                ((TextView) d.findViewById(R.id.edit_title)).getText().toString());
        // The pending invitation also shows the badge on the fourth tab.
        assertEquals(View.VISIBLE, m.findViewById(R.id.badge_4).getVisibility());
        return d;
    }

    @Test
    public void acceptedInvitationAddsTheCamera() {
        devices().add("owner@test.com", "SHARE-1", "Porch", "pw", Devices.TYPE_CAMERA);
        // Confirming accepts the share, and the camera then appears in the registry.
        inviteDialog().findViewById(R.id.comfirm_del_device_comfirm).performClick();
        waitFor(() -> DeviceRegistry.devices.size() == 1);
        assertEquals("Porch", DeviceRegistry.devices.get(0).info.nickName);
        // No invitation stays pending after acceptance.
        assertEquals(0, devices().pendingFor(ACCOUNT).size());
    }

    @Test
    public void declinedInvitationLeavesTheListEmpty() {
        devices().add("owner@test.com", "SHARE-1", "Porch", "pw", Devices.TYPE_CAMERA);
        // Cancelling declines the invitation, so the account ends with no camera at all.
        inviteDialog().findViewById(R.id.comfirm_del_device_cancel).performClick();
        waitFor(() -> devices().pendingFor(ACCOUNT).isEmpty());
        assertTrue(devices().listFor(ACCOUNT, Devices.TYPE_CAMERA).isEmpty());
        assertTrue(DeviceRegistry.devices.isEmpty());
    }
}
