/*
 * Tests the cloud tab's edit mode on the home screen. editAll opens the tab on one camera with a
 * known number of rows, enters edit mode, selects every row and checks the delete count; each test
 * then acts on the bottom bar. Deletions are checked on both the stub server's file table and its
 * stored objects, and downloads are checked on the saved bytes and each file's sync state.
 */
package cn.sylato.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sylato.activity.MainActivity;
import cn.sylato.activity.Mp4PlayActivity;
import cn.sylato.oss.OssService;
import cn.sylato.soliom.R;

import com.cysatec.fragment.CloudListFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Cloud;
import stubserver.Devices;

/** Edit mode of the cloud tab: select all, delete on the server, download to the phone. */
public class CloudEditTest extends CloudTestBase {

    /**
     * Entering edit mode shows the bottom bar and hides the main tab bar. The delete label counts
     * the selection, so two rows give the delete text followed by (2).
     */
    private CloudListFragment editAll(int rows) {
        CloudListFragment f = openCloudTab(1, rows);
        press(f, R.id.left_tv);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.bottom_rl).getVisibility());
        assertEquals(View.GONE, ((MainActivity) f.getActivity()).mTabBar.getVisibility());
        press(f, R.id.select_all_tv);
        assertEquals(text(R.string.delete) + "(" + rows + ")",
                ((TextView) f.getView().findViewById(R.id.delete_tv)).getText().toString());
        return f;
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndReloadsTheDay() {
        cameraWithService(CAM_A, "Porch");
        Cloud.File v1 = video(CAM_A, todayAt(1, 2));
        Cloud.File v2 = picture(CAM_A, todayAt(2, 2));
        CloudListFragment f = editAll(2);

        press(f, R.id.delete_tv);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The empty view appears only after the delete reply and the day's reload, so it signals
        // that both are done.
        waitFor(() -> f.getView().findViewById(R.id.video_empty_ll).getVisibility() == View.VISIBLE);
        assertEquals(0, f.videoAdapter.getCount());
        assertNull(cloud().file(v1.id));
        assertNull(cloud().file(v2.id));
        // The media object is gone from the bucket as well, not only the file's record.
        assertNull(server.getObject(Cloud.BUCKET, v1.mediaKey()));
        // Leaving edit mode after the delete brings the tab bar back.
        assertEquals(View.VISIBLE, ((MainActivity) f.getActivity()).mTabBar.getVisibility());
    }

    @Test
    public void filesOfASharedCameraAreNotDeleted() {
        camera(OWNER, CAM_A, "Porch");
        // OWNER's camera gets a service that began an hour ago, and is then shared to ACCOUNT, who
        // accepts the invite.
        cloud().setService(CAM_A, Cloud.UCLOUD7, now() - 3600, 30);
        Devices.Share s = server.devices().invite(OWNER, CAM_A, ACCOUNT, Devices.ALL_PERMISSIONS, "user");
        server.devices().answer(ACCOUNT, s.uuid, true);
        Cloud.File v = video(CAM_A, todayAt(1, 1));
        CloudListFragment f = editAll(1);

        press(f, R.id.delete_tv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(text(R.string.delete_file_share_tip), toast());
        // The share tip toast appears, and the server still holds the file.
        assertNotNull(cloud().file(v.id));
    }

    @Test
    public void downloadSavesTheVideosThatThenPlayAtOnce() throws Exception {
        cameraWithService(CAM_A, "Porch");
        video(CAM_A, todayAt(1, 2));
        video(CAM_A, todayAt(2, 2));
        CloudListFragment f = editAll(2);

        press(f, R.id.download_tv);
        waitFor(() -> text(R.string.download_finish).equals(toast()));
        for (int i = 0; i < 2; i++) {
            // Each file lands in the cloud video folder under its own file name with the stub MP4
            // bytes, and its sync state becomes 1.
            File saved = new File(OssService.getCloudVideoDir(), file(f, i).getFileName());
            assertArrayEquals(MP4, Files.readAllBytes(saved.toPath()));
            assertEquals(1, file(f, i).getSyncState());
        }
        // A finished download ends edit mode, hiding the bottom bar.
        assertEquals(View.GONE, f.getView().findViewById(R.id.bottom_rl).getVisibility());

        // A downloaded row plays the local copy: the path extra is that saved file's absolute
        // path.
        row(f, 1).performClick();
        Intent play = nextStarted(f.getActivity());
        assertEquals(Mp4PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(OssService.getCloudVideoDir(), file(f, 1).getFileName()).getAbsolutePath(), play.getStringExtra("path"));
    }
}
