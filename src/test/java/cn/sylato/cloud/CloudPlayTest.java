/*
 * Robolectric tests that seed the stub server with one camera and one cloud file, open the home
 * screen's cloud tab, click the file's row and check the intent it starts. A video must be
 * downloaded before the player starts, a picture opens the photo viewer, and a file outside a
 * running service shows a renewal dialog instead. Each test waits for one camera and one row
 * before clicking.
 */
package cn.sylato.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import cn.sylato.activity.Mp4PlayActivity;
import cn.sylato.activity.PhotoViewActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.soliom.R;

import com.cysatec.fragment.CloudListFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Cloud;

/** Playing a cloud file: videos are fetched first, pictures open in the viewer, expired files offer renewal. */
public class CloudPlayTest extends CloudTestBase {

    @Test
    public void aVideoNotYetDownloadedIsFetchedThenPlayed() throws Exception {
        cameraWithService(CAM_A, "Porch");
        // todayAt(1, 1) is halfway between midnight and now, so the file always falls on today's
        // page.
        video(CAM_A, todayAt(1, 1));
        CloudListFragment f = openCloudTab(1, 1);
        // A sync state of 0 marks the video as not yet local, so the click has to fetch it first.
        assertEquals(0, file(f, 0).getSyncState());

        row(f, 0).performClick();
        Intent play = nextStarted(f.getActivity());
        assertEquals(Mp4PlayActivity.class.getName(), play.getComponent().getClassName());
        // The player's path must already hold exactly the bytes the stub served, which shows the
        // download ended before the player started.
        assertArrayEquals(MP4, Files.readAllBytes(new File(play.getStringExtra("path")).toPath()));
        assertEquals(file(f, 0).getRecordTime(), play.getSerializableExtra("fileDate"));

        Mp4PlayActivity player = open(play, Mp4PlayActivity.class);
        // The VideoView is handed the same path the intent carried.
        assertEquals(play.getStringExtra("path"), shadowOf((android.widget.VideoView) player.findViewById(R.id.mp4_video_view)).getVideoPath());
        click(player, R.id.mp4_close_img);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPictureOpensTheViewerWhoseButtonsWork() {
        cameraWithService(CAM_A, "Porch");
        Cloud.File p = picture(CAM_A, todayAt(1, 1));
        CloudListFragment f = openCloudTab(1, 1);

        row(f, 0).performClick();
        Intent view = nextStarted(f.getActivity());
        assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        // The viewer gets the picture's address built from the stub's bucket and the file's media
        // key.
        assertEquals(Cloud.BUCKET + "/" + p.mediaKey(), view.getStringExtra("uri"));

        PhotoViewActivity photo = open(view, PhotoViewActivity.class);
        click(photo, R.id.full_screen_btn);
        // The full-screen button works by requesting landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, photo.getRequestedOrientation());
        click(photo, R.id.close_btn);
        assertTrue(photo.isFinishing());
    }

    @Test
    public void anExpiredFileOffersToRenewTheService() {
        camera(ACCOUNT, CAM_A, "Porch");
        // the 30 days of service ended ten days ago; the file was kept
        cloud().setService(CAM_A, Cloud.UCLOUD7, now() - 40 * 86400L, 30);
        video(CAM_A, todayAt(1, 1));
        CloudListFragment f = openCloudTab(1, 1);
        // A cloud flag of 0 marks the file as no longer covered by a service; this is what makes
        // the click ask for renewal.
        assertEquals(0, file(f, 0).getCloud());

        row(f, 0).performClick();
        AlertDialog renew = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.cloud_delete_renew), renew.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        renew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pay = nextStarted(f.getActivity());
        assertEquals(PayServiceActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the camera's service record, so renewal is offered for the same
        // uid and the lapsed 7-day product.
        DeviceServiceJsonBean.Data.SList s = (DeviceServiceJsonBean.Data.SList) pay.getSerializableExtra("slist");
        assertEquals(CAM_A, s.getUid());
        assertEquals(Cloud.UCLOUD7, s.getService().getUcloud().getService_ident());
    }
}
