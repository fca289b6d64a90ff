/*
 * Tests the relay box list against box records on the server and VirtualCamera boxes that report
 * their bells. Private helpers create box and bell records (a bell is also stored on the phone and
 * linked to its box by belong), and the bells a box reports are added with addBell. Rows are
 * rendered straight from the list's adapter so that buttons inside them can be pressed. openList
 * waits until the adapter shows the expected boxes and rows for box 0. Assertions check the
 * server, DeviceDao and VirtualCamera after deletes and pairings, as well as the tips for unknown
 * or foreign bells, the failure toasts, and that boxes expanded out of order keep their own bells.
 */
package cn.sylato.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.sylato.activity.LiveViewTemp;
import cn.sylato.activity.adddevice.box.BoxListActivity;
import cn.sylato.activity.adddevice.box.BoxQrCodeAddActivity;
import cn.sylato.activity.adddevice.box.BoxSettings;
import cn.sylato.soliom.R;

import com.cysatec.db.DeviceDao;
import com.cysatec.registry.DeviceRegistry;
import com.sylato.p4p.VirtualCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Devices;

/**
 * Relay boxes (from the camera list's right icon): the server's type-1 list, the bells a box
 * reports when it is expanded (IOCTRL 35), deleting a bell or a box, the box settings and
 * pairing a bell.
 */
public class BoxListTest extends SettingsTestBase {
    /**
     * The number passed to uid() for the first box; a second box is BOX + 1, and bells here use 1
     * to 9.
     */
    private static final int BOX = 100;

    @Test
    public void expandedBoxListsItsBellsAndAnUnknownOneCanBeDropped() {
        box(BOX, "Box A");
        bell(1, "Front bell", BOX);
        // The box reports uid(1), one of the account's cameras, and uid(2), which is not one of
        // them.
        VirtualCamera.get(uid(BOX)).addBell(uid(1), 1).addBell(uid(2), 0);
        BoxListActivity list = openList(1, 3);

        assertEquals("Box A", groupText(list, R.id.box_name_tv));
        // The rows of box 0 are the known bell by nickname with the online state, the unknown bell
        // by its raw uid, and the add-bell row last.
        assertEquals("Front bell", childText(list, 0, R.id.bell_name_tv));
        assertEquals(text(R.string.box_bell_online), childText(list, 0, R.id.bell_state_tv));
        assertEquals(uid(2), childText(list, 1, R.id.bell_name_tv));
        assertEquals(text(R.string.box_add_bell), childText(list, 2, R.id.bell_name_tv));

        // a bell that is not among the account's cameras: its tip offers to drop it from the box
        child(list, 1).findViewById(R.id.bell_state_tv).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.add_repeat_tip_29), shadowOf(tip).getMessage().toString());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !VirtualCamera.get(uid(BOX)).getBells().contains(uid(2)));
        // Dropping the unknown bell leaves the known bell and the add row.
        assertEquals(2, list.adapter.getChildrenCount(0));
    }

    @Test
    public void deletingABellThenTheBoxes() {
        box(BOX, "Box A");
        box(BOX + 1, "Box B");
        bell(1, "Front bell", BOX);
        bell(2, "Back bell", BOX + 1);
        VirtualCamera.get(uid(BOX)).addBell(uid(1), 1);
        BoxListActivity list = openList(2, 2);

        // Deleting the first child removes the bell from the phone, from the box and from the
        // server, leaving only the add row.
        child(list, 0).findViewById(R.id.bell_delete_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the bell's cloud files stay: its row is only hidden
        waitFor(() -> new DeviceDao(app).getDevice(uid(1)) == null);
        waitFor(() -> VirtualCamera.get(uid(BOX)).getBells().isEmpty());
        assertNull(server.devices().get(uid(1)));
        assertEquals(1, list.adapter.getChildrenCount(0));

        // the second box goes with its own bell, the first box keeps its place
        group(list, 1).findViewById(R.id.box_delete_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second box is deleted first, and its bell uid(2) disappears from the server with it.
        waitFor(() -> list.adapter.getGroupCount() == 1);
        assertNull(server.devices().get(uid(BOX + 1)));
        waitFor(() -> server.devices().get(uid(2)) == null);
        assertEquals("Box A", groupText(list, R.id.box_name_tv));

        group(list, 0).findViewById(R.id.box_delete_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no boxes left, the list is hidden, the empty tip is shown, and the phone's box
        // query no longer finds the box.
        waitFor(() -> list.emptyTipTv.getVisibility() == View.VISIBLE);
        assertNull(server.devices().get(uid(BOX)));
        assertEquals(View.GONE, list.boxLv.getVisibility());
        assertNull(new DeviceDao(app).queryBoxDevice(uid(BOX)));
    }

    @Test
    public void boxSettingsAndPairingABell() {
        box(BOX, "Box A");
        // one of the account's cameras, not yet the box's
        stored(camera(ACCOUNT, 3, "Back bell"), ACCOUNT);
        BoxListActivity list = openList(1, 1);

        // The settings screen receives the box's uid and shows its name.
        group(list, 0).findViewById(R.id.box_setting_tv).performClick();
        Intent settings = nextStarted(list);
        assertEquals(uid(BOX), settings.getStringExtra("uid"));
        BoxSettings boxSettings = Robolectric.buildActivity(BoxSettings.class, settings).setup().get();
        assertEquals("Box A", ((TextView) boxSettings.findViewById(R.id.box_name_tv)).getText().toString());

        // the last row adds a bell
        list.boxLv.performItemClick(child(list, 0), flat(list, 0), 0);
        Intent add = nextStarted(list);
        assertEquals(BoxQrCodeAddActivity.class.getName(), add.getComponent().getClassName());
        BoxQrCodeAddActivity pair = Robolectric.buildActivity(BoxQrCodeAddActivity.class, add).setup().get();
        // Pairing by a typed UID adds the bell to the box's report and sets the server record's
        // belong to the box.
        type(pair, R.id.bell_uid_et, uid(3));
        click(pair, R.id.bell_add_btn);
        waitFor(pair::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pair).getResultCode());
        assertTrue(VirtualCamera.get(uid(BOX)).getBells().contains(uid(3)));
        assertEquals(uid(BOX), server.devices().get(uid(3)).belong);

        // The list reloads on an OK result, and the new bell is then listed before the add row.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> list.adapter.getChildrenCount(0) == 2);
        assertEquals("Back bell", childText(list, 0, R.id.bell_name_tv));
    }

    @Test
    public void pairingNeedsAUidAndRoomInTheBox() {
        box(BOX, "Box A");
        // With MAX_BELLS bells reported, openList expects exactly MAX_BELLS rows and no add row.
        for (int i = 1; i <= VirtualCamera.MAX_BELLS; i++) {
            VirtualCamera.get(uid(BOX)).addBell(uid(i), 30011);
        }
        // a full box has no row to add a bell; a bell bound elsewhere explains itself
        BoxListActivity list = openList(1, VirtualCamera.MAX_BELLS);
        child(list, 0).findViewById(R.id.bell_state_tv).performClick();
        assertEquals(text(R.string.add_camera_other),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The pairing screen is opened directly with only the box uid. Empty input toasts, and
        // uid(9) is refused with a failure toast while the screen stays open.
        Intent add = new Intent(app, BoxQrCodeAddActivity.class).putExtra("uid", uid(BOX));
        BoxQrCodeAddActivity pair = Robolectric.buildActivity(BoxQrCodeAddActivity.class, add).setup().get();
        click(pair, R.id.bell_add_btn);
        assertEquals(text(R.string.box_add_bell_empty), toast());
        type(pair, R.id.bell_uid_et, uid(9));
        click(pair, R.id.bell_add_btn);
        waitFor(() -> text(R.string.box_add_bell_fail).equals(toast()));
        assertFalse(pair.isFinishing());
    }

    @Test
    public void failedDeleteSaysSo() throws Exception {
        box(BOX, "Box A");
        bell(1, "Front bell", BOX);
        VirtualCamera.get(uid(BOX)).addBell(uid(1), 1);
        BoxListActivity list = openList(1, 2);
        // With the server stopped, the delete fails with a toast and the latest dialog is no
        // longer showing.
        server.stop();

        child(list, 0).findViewById(R.id.bell_delete_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(R.string.remove_camera_failed).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the server answers with an error page in place of JSON
        ShadowToast.reset();
        answerAll(500, "Internal error");
        group(list, 0).findViewById(R.id.box_delete_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(R.string.remove_camera_failed).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachBoxKeepsItsOwnBells() {
        box(BOX, "Box A");
        box(BOX + 1, "Box B");
        bell(1, "Front bell", BOX);
        VirtualCamera.get(uid(BOX)).addBell(uid(1), 1).addBell(uid(2), 0);
        // Box B is offline, so its connection does not come up while A's answers arrive.
        VirtualCamera.get(uid(BOX + 1)).setOnline(false);
        BoxListActivity list = Robolectric.buildActivity(BoxListActivity.class).setup().get();
        waitFor(() -> list.adapter.getGroupCount() == 2);

        // B is opened before A has answered, then A again (it asks for its bells), then B again
        list.onExpand(1);
        // The repeated expands below start only after the first entry in
        // DeviceRegistry.tempDevices reports connected.
        waitFor(() -> DeviceRegistry.tempDevices.get(0).connected);
        list.onExpand(0);
        list.onExpand(0);
        list.onExpand(1);
        list.onExpand(1);
        // Box A ends with its two bells and the add row, and the offline B must show none of A's
        // bells.
        waitFor(() -> list.adapter.getChildrenCount(0) == 3);
        assertEquals(0, list.adapter.getChildrenCount(1));

        // a tip in box A while B is the current box
        child(list, 1).findViewById(R.id.bell_state_tv).performClick();
        assertEquals(text(R.string.add_repeat_tip_29),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aCameraRestartingWhileNoBoxIsCurrentIsIgnored() {
        // the account has no box; one of its cameras, connected by its live view, restarts
        stored(camera(ACCOUNT, 1, "Hall"), ACCOUNT);
        Robolectric.buildActivity(LiveViewTemp.class, new Intent(app, LiveViewTemp.class)
                .putExtra("device_uid", uid(1))).setup();
        waitFor(() -> registered(uid(1)).connected);
        BoxListActivity list = Robolectric.buildActivity(BoxListActivity.class).setup().get();
        waitFor(() -> list.emptyTipTv.getVisibility() == View.VISIBLE);

        // After upgradeTo the camera's connection is dropped, as the next wait checks. With no box
        // in the list, that must not close the list.
        VirtualCamera.get(uid(1)).upgradeTo("1.1.2.0");
        waitFor(() -> !registered(uid(1)).connected);
        // idle() lets any resulting messages run before the list is checked.
        idle();
        assertFalse(list.isFinishing());
    }

    // a relay box of the account, in a family of its own
    private void box(int n, String name) {
        // The family returned by addFamily gives its id to the box record.
        server.devices().add(ACCOUNT, uid(n), name, "boxpwd", Devices.TYPE_BOX).familyId =
                server.devices().addFamily(ACCOUNT, name).id;
    }

    // a bell among the account's cameras, attached to the box
    private void bell(int n, String name, int box) {
        Devices.Device d = camera(ACCOUNT, n, name);
        // belong is set before the record is stored.
        d.belong = uid(box);
        stored(d, ACCOUNT);
    }

    // the box list connects the first box and lists its bells
    private BoxListActivity openList(int boxes, int rows) {
        BoxListActivity list = Robolectric.buildActivity(BoxListActivity.class).setup().get();
        // Both counts refer to box 0, the box the list connects first. The rows include the add
        // row when the box has room.
        waitFor(() -> list.adapter.getGroupCount() == boxes && list.adapter.getChildrenCount(0) == rows);
        return list;
    }

    private View group(BoxListActivity list, int n) {
        // The view comes straight from the adapter, with no convertView and with boxLv as parent,
        // so the buttons inside it can be clicked without a layout pass.
        return list.adapter.getGroupView(n, true, null, list.boxLv);
    }

    private View child(BoxListActivity list, int n) {
        // Children are always taken from group 0.
        return list.adapter.getChildView(0, n, false, null, list.boxLv);
    }

    private String groupText(BoxListActivity list, int id) {
        return ((TextView) group(list, 0).findViewById(id)).getText().toString();
    }

    private String childText(BoxListActivity list, int n, int id) {
        return ((TextView) child(list, n).findViewById(id)).getText().toString();
    }

    private static int flat(BoxListActivity list, int child) {
        // Converts child n of group 0 into the list's flat index, which counts the group row above
        // it.
        return list.boxLv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
    }
}
