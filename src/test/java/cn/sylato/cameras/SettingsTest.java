/*
 * Tests the camera settings screen. open builds the screen straight from the dev_uid extra, after
 * stored has written a camera from the stub server's list into the local device table and the
 * registry. Each test uses its own camera number. A row click is judged by the next activity the
 * screen started, by the latest alert dialog, or by what the server and the local table still hold
 * afterwards.
 */
package cn.sylato.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sylato.activity.SimCardInfoActivity;
import cn.sylato.activity.adddevice.box.BoxListActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.activity.share.ShareListActivity;
import cn.sylato.soliom.R;

import com.api.ApiClient;
import com.cysatec.activity.settings.DefenceSettingActivity;
import com.cysatec.activity.settings.OfflineSettingActivity;
import com.cysatec.db.DeviceDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Devices;

/**
 * The camera's settings (from the row's gear): UID and ICCID, the share, cloud and SIM rows, and
 * the delete rules that the plain delete (DeviceDeleteTest) does not take. The defence schedule
 * screen opens with its views.
 */
public class SettingsTest extends SettingsTestBase {
    /**
     * Any fixed card number will do here; the test only checks that it comes back unchanged in the
     * ICCID text and in the SIM page's extra.
     */
    private static final String ICCID = "89860012345678901234";

    @Test
    public void showsUidAndIccidAndOpensShareCloudAndSimPages() {
        Devices.Device d = camera(ACCOUNT, 1, "Hall");
        d.iccid = ICCID;
        stored(d, ACCOUNT);
        OfflineSettingActivity settings = open(1);

        assertEquals(uid(1), text(settings, R.id.uid_tv));
        assertEquals(ICCID, text(settings, R.id.iccid_tv));

        click(settings, R.id.setting_share_rl);
        Intent share = nextStarted(settings);
        assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(uid(1), share.getStringExtra("uid"));

        click(settings, R.id.setting_flow_rl);
        Intent sim = nextStarted(settings);
        assertEquals(SimCardInfoActivity.class.getName(), sim.getComponent().getClassName());
        assertEquals(ICCID, sim.getStringExtra("iccid"));
        assertEquals(uid(1), sim.getStringExtra("uid"));

        // the cloud row asks the server for this camera's service first
        click(settings, R.id.setting_cloud_rl);
        Intent pay = nextStarted(settings);
        assertEquals(PayServiceActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(uid(1), pay.getStringExtra("uid"));
        assertEquals("Hall", pay.getStringExtra("name"));
        // slist is the camera's service entry from the server's reply, and only its presence is
        // checked.
        assertNotNull(pay.getSerializableExtra("slist"));
    }

    @Test
    public void sharedCameraWithoutSimHasNoShareOrSimRow() {
        Devices.Device d = camera(GUEST, 2, "Shop");
        // The camera is made under GUEST but stored for ACCOUNT, so stored passes an owner flag of
        // 0 and the camera counts as shared.
        stored(d, ACCOUNT);
        OfflineSettingActivity settings = open(2);

        assertEquals(View.GONE, settings.findViewById(R.id.setting_flow_rl).getVisibility());
        click(settings, R.id.setting_share_rl);
        // idle runs any pending main-thread work first, so a start posted after the click would
        // still be seen before the null check.
        idle();
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void simRowWithoutIccidOnlyInZonesOneAndFour() {
        // Cameras 10 to 14 get zones 0 to 4 and no ICCID. For example, zone 1 is camera 11 with a
        // visible row, and zone 2 is camera 12 with a hidden one.
        for (int zone = 0; zone <= 4; zone++) {
            Devices.Device d = camera(ACCOUNT, 10 + zone, "Zone " + zone);
            d.zoneId = zone;
            stored(d, ACCOUNT);
            int row = open(10 + zone).findViewById(R.id.setting_flow_rl).getVisibility();
            assertEquals(zone == 1 || zone == 4 ? View.VISIBLE : View.GONE, row);
        }
    }

    @Test
    public void bellOfARelayBoxIsDeletedFromTheBoxList() {
        Devices.Device d = camera(ACCOUNT, 3, "Door bell");
        // belong is set to another camera's uid, which makes this one a bell under that relay box,
        // so delete hands off to the box list.
        d.belong = uid(100);
        stored(d, ACCOUNT);
        OfflineSettingActivity settings = open(3);

        click(settings, R.id.setting_delete_rl);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.relay_delete_device_tip), shadowOf(tip).getMessage().toString());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(BoxListActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // The server still lists the camera, because confirming only opens the box list and closes
        // settings.
        assertNotNull(server.devices().get(uid(3)));
    }

    @Test
    public void deleteWithAnExpiredLoginAsksToSignInAgain() {
        stored(camera(ACCOUNT, 4, "Yard"), ACCOUNT);
        OfflineSettingActivity settings = open(4);
        // The token is swapped after the screen has opened, so only the delete request carries the
        // expired one.
        ApiClient.getInstance().setToken("expired", "");

        click(settings, R.id.setting_delete_rl);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(R.string.api_err_token).equals(message()));

        assertFalse(settings.isFinishing());
        assertNotNull(server.devices().get(uid(4)));
        // Nothing is removed when the delete fails: the server's device, the local table row and
        // the open screen all remain.
        assertNotNull(new DeviceDao(app).getDevice(uid(4)));
    }

    @Test
    public void defenceScheduleOpensWithItsViews() {
        // The screen is built with no extras and only its bound views are checked: the first time
        // row is shown, the fourth is hidden, and the seventh weekday box toggles on a click.
        DefenceSettingActivity defence = Robolectric.buildActivity(DefenceSettingActivity.class).setup().get();
        assertNotNull(defence.taskLv);
        assertEquals(View.VISIBLE, defence.timeLl1.getVisibility());
        assertEquals(View.GONE, defence.timeLl4.getVisibility());
        defence.weekCb_7.performClick();
        assertTrue(defence.weekCb_7.isChecked());
    }

    private OfflineSettingActivity open(int n) {
        Intent intent = new Intent(app, OfflineSettingActivity.class).putExtra("dev_uid", uid(n));
        return Robolectric.buildActivity(OfflineSettingActivity.class, intent).setup().get();
    }

    private static String text(OfflineSettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * message returns null until an alert dialog exists, so waitFor can start polling before the
     * error reply arrives.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
