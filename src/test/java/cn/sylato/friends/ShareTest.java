/*
 * Covers the owner's side of camera sharing: the share list shows who holds the camera and edits
 * or cancels each share, and the share screen invites an account that is typed, scanned or picked
 * from the friend list under one of its roles. Each test adds ME's camera, opens the screens by
 * intent with the "uid" extra, and checks the resulting shares on the server, using the stored
 * role permissions where the screen reads them.
 */
package cn.sylato.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.activity.my.friend.AddFriendActivity;
import cn.sylato.activity.share.ShareConfigActivity;
import cn.sylato.activity.share.ShareListActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;

import java.util.List;

import org.junit.Test;

import stubserver.Devices;

/**
 * Who a camera is shared with (ShareListActivity) and sharing it (ShareConfigActivity).
 */
public class ShareTest extends FriendsTestBase {
    /**
     * Only the list test creates this account.
     */
    private static final String THIRD = "third@example.com";

    private ShareListActivity shareList() {
        return open(new Intent(app, ShareListActivity.class).putExtra("uid", UID), ShareListActivity.class);
    }

    private ShareConfigActivity shareConfig() {
        return open(new Intent(app, ShareConfigActivity.class).putExtra("uid", UID), ShareConfigActivity.class);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * This overload reads a view of the activity, while the one above reads a view inside a row.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sharedUsersArePermittedAndRemoved() {
        camera(ME, UID, "Porch", 0);
        server.addAccount(THIRD, "Passw0rd1");
        server.devices().invite(ME, UID, PAL, "live", "guest");
        // THIRD is shared with "user" and two permissions; PAL, invited first, holds the first
        // row.
        Devices.Share third = server.devices().invite(ME, UID, THIRD, "live,playback", "user");

        ShareListActivity s = shareList();
        ListView lv = s.findViewById(R.id.shared_lv);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // The header shows the share count as text, alongside the camera's name.
        assertEquals("2", text(s, R.id.shared_tv));
        assertEquals("Porch", text(s, R.id.device_name_tv));
        List<View> rows = rows(lv);
        assertEquals(THIRD, text(rows.get(1), R.id.share_user_tv));

        // Tapping a share's row opens the permission dialog for that share.
        lv.performItemClick(rows.get(1), 1, 1);
        savePermissions(permissionDialog(), "Live view", "Alarm messages");
        // The labels Live view and Alarm messages are stored as "live,alarm".
        waitFor(() -> "live,alarm".equals(third.permissions));

        // Cancelling PAL's row lowers the list and header to one share, and the server keeps only
        // THIRD's.
        rows(lv).get(0).findViewById(R.id.share_cancel_btn).performClick();
        waitFor(() -> text(R.string.setting_share_cancel_success).equals(toast()));
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("1", text(s, R.id.shared_tv));
        assertEquals(1, server.devices().sharesOf(UID).size());

        // The share button opens the share screen for the same uid.
        s.findViewById(R.id.share_btn).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(ShareConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UID, next.getStringExtra("uid"));
    }

    @Test
    public void aTypedAccountIsInvitedAsAdmin() {
        camera(ME, UID, "Porch", 0);
        ShareConfigActivity c = shareConfig();
        click(c, R.id.share_next_btn);
        // An empty account is refused with a hint toast.
        assertEquals(text(R.string.setting_share_user_hint), toast());

        // PAL's address is typed in upper case, and the permission step shows it in lower case.
        type(c, R.id.share_account_et, PAL.toUpperCase());
        click(c, R.id.share_next_btn);
        assertEquals(View.VISIBLE, c.findViewById(R.id.share_permission_ll).getVisibility());
        assertEquals(PAL, text(c, R.id.share_user_tip));
        click(c, R.id.share_admin_btn);
        waitFor(c::isFinishing);
        assertEquals(text(R.string.setting_share_permission_success), toast());

        Devices.Share s = server.devices().sharesOf(UID).get(0);
        assertEquals(PAL, s.to);
        assertEquals("admin", s.roleName);
        // The admin role sends whatever admin permission string is stored on the phone.
        assertEquals(SharedPreferencesMaganger.getAdminPermission(app), s.permissions);
        // the invited account finds it among its camera invitations
        assertEquals(UID, server.devices().pendingFor(PAL).get(0).uid);

        ShareConfigActivity again = shareConfig();
        type(again, R.id.share_account_et, PAL);
        click(again, R.id.share_next_btn);
        // A second invitation to PAL, even under another role, gets the repeat toast, and the
        // screen stays open.
        click(again, R.id.share_family_btn);
        waitFor(() -> text(R.string.share_repeat).equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aFriendIsPickedAndEditedRolesAreSent() {
        camera(ME, UID, "Porch", 0);
        AddFriendActivity a = open(AddFriendActivity.class);
        type(a, R.id.friend_name_et, PAL);
        click(a, R.id.add_next_btn);
        // The friend request makes PAL the only entry in the share screen's friend list.
        waitFor(a::isFinishing);

        ShareConfigActivity c = shareConfig();
        ListView friends = c.findViewById(R.id.friend_lv);
        waitFor(() -> friends.getAdapter().getCount() == 1);
        friends.performItemClick(rows(friends).get(0), 0, 0);
        assertEquals(PAL, text(c, R.id.share_user_tip));

        // the family role's stored permissions are edited, then the role is sent without a name
        click(c, R.id.show_user_per_btn);
        // Editing the family role's permissions stores them on the phone as "live,talk" before
        // anything is sent.
        savePermissions(permissionDialog(), "Live view", "Talk");
        assertEquals("live,talk", SharedPreferencesMaganger.getUserPermission(app));
        click(c, R.id.share_family_btn);
        waitFor(c::isFinishing);
        Devices.Share s = server.devices().sharesOf(UID).get(0);
        assertEquals("live,talk", s.permissions);
        // The family role sends those stored user permissions with an empty role name.
        assertEquals("", s.roleName);
    }

    @Test
    public void customAndRefusedShares() {
        camera(ME, UID, "Porch", 0);
        // The custom role sends the stored custom permission string unchanged.
        SharedPreferencesMaganger.setCustomPermission(app, "live,setting");
        ShareConfigActivity c = shareConfig();
        type(c, R.id.share_account_et, PAL);
        click(c, R.id.share_next_btn);
        click(c, R.id.share_custom_btn);
        waitFor(c::isFinishing);
        assertEquals("live,setting", server.devices().sharesOf(UID).get(0).permissions);

        // an account the server doesn't know
        ShareConfigActivity d = shareConfig();
        type(d, R.id.share_account_et, "nobody@example.com");
        click(d, R.id.share_next_btn);
        click(d, R.id.share_visitor_btn);
        // An unknown account is refused with the server's message, and the screen stays open.
        waitFor(() -> text(R.string.api_err_account_unknown).equals(toast()));
        assertFalse(d.isFinishing());
    }
}
