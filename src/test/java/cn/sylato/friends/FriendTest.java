/*
 * Covers friend requests and cameras shared between friends, switching the signed-in account with
 * signIn so each side of a request sees what the other did. ask fills in and submits the
 * add-friend screen without waiting, and callers wait for it to finish; rows waits for the
 * expandable list to reach a number of groups and returns the laid-out rows, where a friend
 * group's row comes before the rows of the cameras shared under it.
 */
package cn.sylato.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.sylato.activity.adddevice.CaptureActivity;
import cn.sylato.activity.my.friend.AddFriendActivity;
import cn.sylato.activity.my.friend.MyFriendActivity;
import cn.sylato.soliom.R;

import com.cysatec.event.EventDispatcher;

import java.util.List;

import org.junit.Test;

import stubserver.Devices;

/**
 * Friend requests from AddFriendActivity and the friend list of MyFriendActivity with the
 * cameras shared between friends.
 */
public class FriendTest extends FriendsTestBase {

    /**
     * The activity is returned unfinished; the request is still in flight, so callers wait on
     * isFinishing.
     */
    private AddFriendActivity ask(String account) {
        AddFriendActivity a = open(AddFriendActivity.class);
        type(a, R.id.friend_name_et, account);
        click(a, R.id.add_next_btn);
        return a;
    }

    private MyFriendActivity friends() {
        return open(MyFriendActivity.class);
    }

    /** The friend list's rows once it shows n friends. */
    private List<View> rows(MyFriendActivity f, int groups) {
        ExpandableListView lv = f.findViewById(R.id.friend_lv);
        // Waiting on the group count, not the row count, lets callers count the expanded camera
        // rows themselves.
        waitFor(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == groups);
        return rows(lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void requestReachesTheOtherAccountWhichAccepts() {
        // PAL's address is sent in upper case, and the request still reaches PAL's account.
        AddFriendActivity a = ask(PAL.toUpperCase());
        waitFor(() -> a.isFinishing());

        signIn(PAL);
        MyFriendActivity f = friends();
        View row = rows(f, 1).get(0);
        assertEquals(ME, text(row, R.id.friend_account_tv));
        assertEquals(text(R.string.friend_state_asking), text(row, R.id.friend_state_tv));
        row.findViewById(R.id.friend_accept_btn).performClick();
        // The rows are fetched again on every poll, since the accepted state only shows once the
        // list reloads.
        waitFor(() -> text(rows(f, 1).get(0), R.id.friend_state_tv).equals(text(R.string.friend_state_friends)));

        // the asking side sees the friend too
        signIn(ME);
        // Back as ME, the list shows PAL as the accepted friend.
        assertEquals(PAL, text(rows(friends(), 1).get(0), R.id.friend_account_tv));
    }

    @Test
    public void addChecksTheFieldAndRepeats() {
        AddFriendActivity a = open(AddFriendActivity.class);
        // An empty field is refused with a hint toast before any request.
        click(a, R.id.add_next_btn);
        assertEquals(text(R.string.my_friend_add_hint), toast());

        // ask(PAL) runs once, when the method reference is made, so the wait polls that one
        // activity.
        waitFor(ask(PAL)::isFinishing);
        AddFriendActivity again = ask(PAL);
        // A second request to the same account gets the repeat toast, and the screen stays open.
        waitFor(() -> text(R.string.add_repeat).equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void scanFillsTheAccount() {
        AddFriendActivity a = open(AddFriendActivity.class);
        a.findViewById(R.id.scan_ll).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner returns the account in its "result" extra, which fills the account field.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", PAL));
        assertEquals(PAL, ((TextView) a.findViewById(R.id.friend_name_et)).getText().toString());
    }

    @Test
    public void refuseAndDelete() {
        waitFor(ask(PAL)::isFinishing);
        signIn(PAL);
        MyFriendActivity f = friends();
        // PAL refuses, and rows(f, 0) waits for the list to become empty.
        rows(f, 1).get(0).findViewById(R.id.friend_refuse_btn).performClick();
        rows(f, 0);

        signIn(ME);
        waitFor(ask(PAL)::isFinishing);
        signIn(PAL);
        MyFriendActivity g = friends();
        rows(g, 1).get(0).findViewById(R.id.friend_accept_btn).performClick();
        waitFor(() -> text(rows(g, 1).get(0), R.id.friend_state_tv).equals(text(R.string.friend_state_friends)));
        // After a second request is accepted, deleting the friend empties PAL's list and, as the
        // last check shows, ME's too.
        rows(g, 1).get(0).findViewById(R.id.friend_del_btn).performClick();
        rows(g, 0);
        signIn(ME);
        rows(friends(), 0);
    }

    @Test
    public void allPagesAreLoaded() {
        // Twelve accounts are each asked once, so ME ends with twelve sent requests.
        for (int i = 0; i < 12; i++) {
            String other = "f" + i + "@example.com";
            server.addAccount(other, "Passw0rd1");
            waitFor(ask(other)::isFinishing);
        }
        // The wait only passes once all twelve groups are in the adapter; the first one is still
        // in the sent state.
        List<View> all = rows(friends(), 12);
        assertEquals(text(R.string.friend_state_sent), text(all.get(0), R.id.friend_state_tv));
    }

    /**
     * Ends signed in as ME, with PAL as an accepted friend.
     */
    private void befriend() {
        waitFor(ask(PAL)::isFinishing);
        signIn(PAL);
        MyFriendActivity f = friends();
        rows(f, 1).get(0).findViewById(R.id.friend_accept_btn).performClick();
        waitFor(() -> text(rows(f, 1).get(0), R.id.friend_state_tv).equals(text(R.string.friend_state_friends)));
        signIn(ME);
    }

    @Test
    public void sharedCameraIsAnsweredFromTheList() {
        befriend();
        camera(ME, UID, "Porch", 0);
        // ME invites PAL to the camera with "live" permission and the "guest" role; the share
        // stays pending until PAL answers.
        Devices.Share share = server.devices().invite(ME, UID, PAL, "live", "guest");

        signIn(PAL);
        boolean[] reloaded = new boolean[1];
        // The dispatcher is a shared singleton; the flag records whether accepting makes the app
        // reload.
        EventDispatcher.getInstance().setListener(() -> reloaded[0] = true);
        MyFriendActivity f = friends();
        // Row 0 is the friend ME and row 1 is the camera shared under it.
        View device = rows(f, 1).get(1);
        assertEquals("Porch", text(device, R.id.share_device_tv));
        assertEquals(View.VISIBLE, device.findViewById(R.id.share_accept_btn).getVisibility());
        device.findViewById(R.id.share_accept_btn).performClick();
        // Both the server's accepted state and the reload event are required.
        waitFor(() -> share.state == Devices.SHARE_ACCEPTED && reloaded[0]);
        // Clearing the listener keeps the flag's lambda from reaching later tests through the
        // singleton.
        EventDispatcher.getInstance().setListener(null);

        // refusing drops the invitation
        Devices.Share other = server.devices().invite(ME, camera(ME, "SYLT0000000000000002", "Yard", 0).uid, PAL, "live", "");
        MyFriendActivity g = friends();
        waitFor(() -> rows(g, 1).size() == 3);
        rows(g, 1).get(2).findViewById(R.id.share_refuse_btn).performClick();
        // Refusing removes the invitation from the server entirely.
        waitFor(() -> server.devices().share(other.id) == null);
    }

    @Test
    public void ownerEditsPermissionsAndCancelsTheShare() {
        befriend();
        camera(ME, UID, "Porch", 0);
        Devices.Share share = server.devices().invite(ME, UID, PAL, "live", "guest");

        MyFriendActivity f = friends();
        View device = rows(f, 1).get(1);
        // The owner's row for a shared camera shows the permission button.
        assertEquals(View.VISIBLE, device.findViewById(R.id.share_per_btn).getVisibility());
        device.findViewById(R.id.share_per_btn).performClick();
        // The dialog's display names map to the keys the server stores, as the comma-joined
        // "live,playback,talk".
        savePermissions(permissionDialog(), "Live view", "Playback", "Talk");
        waitFor(() -> "live,playback,talk".equals(share.permissions));

        // Rows are laid out again because the list may have reloaded; cancelling the share leaves
        // only the friend row.
        rows(f, 1).get(1).findViewById(R.id.share_cancel_btn).performClick();
        waitFor(() -> text(R.string.setting_share_cancel_success).equals(toast()));
        assertTrue(server.devices().sharesOf(UID).isEmpty());
        waitFor(() -> rows(f, 1).size() == 1);
    }
}
