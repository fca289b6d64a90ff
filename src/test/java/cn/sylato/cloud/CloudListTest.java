/*
 * Tests the home screen's cloud tab. openCloudTab opens it for a given number of cameras and rows;
 * files come from the stub server's cloud table, and their thumbnails are fetched afterwards. Two
 * tests hold the server's devices or cloud object in a synchronized block to keep its replies
 * back, then advance the main looper's clock so the tab's poll runs meanwhile, and check that each
 * file is still listed once. Other tests cover an error reply, the camera picker with its
 * no-service page, paging on scroll, and an expired login.
 */
package cn.sylato.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.activity.MainActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.soliom.R;

import com.cysatec.DeviceInfo2;
import com.cysatec.fragment.CloudListFragment;
import com.cysatec.registry.DeviceRegistry;
import com.xujiaji.happybubble.BubbleDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The cloud tab of the home screen: the day's recordings of the cameras, the picker, paging. */
public class CloudListTest extends CloudTestBase {

    /**
     * The title shows the selected camera's name.
     */
    private String title(CloudListFragment f) {
        return ((TextView) f.getView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listShowsTheDaysVideosAndPicturesWithThumbnails() throws Exception {
        cameraWithService(CAM_A, "Porch");
        camera(ACCOUNT, CAM_B, "Garden");
        video(CAM_A, todayAt(1, 3));
        picture(CAM_A, todayAt(2, 3));
        // status 1 (still uploading) is not listed, nor a file of another day
        cloud().addFile(CAM_A, 0, todayAt(3, 3), 1, 1, 10, JPG, MP4);
        video(CAM_A, today() - 3600);

        CloudListFragment f = openCloudTab(2, 2);
        assertEquals("Porch", title(f));
        assertEquals(4, file(f, 0).getStatus());
        assertEquals(2, file(f, 1).getStatus());
        waitFor(() -> file(f, 0).getThumbnailImg() != null && file(f, 1).getThumbnailImg() != null);
        // Thumbnails load after the rows, hence the wait. Row 1's thumbnail file must hold the
        // stub JPG bytes.
        assertArrayEquals(JPG, Files.readAllBytes(new File(file(f, 1).getThumbnailImg()).toPath()));
    }

    @Test
    public void rightAfterLoginTheTabAsksOnceForTodayOfTheFirstCamera() {
        cameraWithService(CAM_A, "Porch");
        video(CAM_A, todayAt(1, 1));
        MainActivity m;
        // the server replacement answers nothing from a table the test holds: the tab starts
        // and its 3 s poll runs before the camera list arrives
        synchronized (server.devices()) {
            m = open(new Intent(app, MainActivity.class).putExtra("isFormLogin", true), MainActivity.class);
            waitFor(() -> m.cloudSaveVideoListFragment.videoAdapter != null);
            // idleFor moves the main looper's clock forward 4 s, so the tab's 3 s poll fires now
            // rather than after real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        // the cameras arrive and the tab asks for the first one's day; a poll begun before them
        // would ask again 2 s later, before the answer
        synchronized (cloud()) {
            waitFor(() -> "Porch".equals(title(m.cloudSaveVideoListFragment)));
            // Advancing 2.5 s covers a poll due 2 s after one begun before the cameras, while the
            // cloud reply is still held, so a duplicate request would show in the count below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        }
        // tab_2 brings the cloud tab into view.
        click(m, R.id.tab_2);
        CloudListFragment f = m.cloudSaveVideoListFragment;
        waitFor(() -> f.videoAdapter.getCount() > 0 && file(f, 0).getThumbnailImg() != null);
        assertEquals(1, f.videoAdapter.getCount());
    }

    @Test
    public void aPollWhileTheAnswerIsSlowListsTheFilesOnce() throws InterruptedException {
        cameraWithService(CAM_A, "Porch");
        video(CAM_A, todayAt(1, 1));
        MainActivity m;
        // the server replacement answers no list while the test holds its table: the tab's 3 s
        // poll asks again before the first answer
        synchronized (cloud()) {
            m = open(new Intent(app, MainActivity.class), MainActivity.class);
            waitLong(() -> DeviceRegistry.devices.size() == 1 && "Porch".equals(title(m.cloudSaveVideoListFragment)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        CloudListFragment f = m.cloudSaveVideoListFragment;
        waitFor(() -> f.videoAdapter.getCount() > 0 && file(f, 0).getThumbnailImg() != null);
        // both answers have come by now
        Thread.sleep(500);
        idle();
        assertEquals(1, f.videoAdapter.getCount());
    }

    @Test
    public void anErrorAnswerToTheListIsTold() throws Exception {
        cameraWithService(CAM_A, "Porch");
        video(CAM_A, todayAt(1, 1));
        CloudListFragment f = openCloudTab(1, 1);
        // From here every request gets HTTP 200 with error code 10010. last_day sends a new list
        // request, and its msg is expected as a toast.
        answerAll(200, "{\"code\":10010,\"msg\":\"Not your camera\"}");
        press(f, R.id.last_day);
        waitFor(() -> "Not your camera".equals(toast()));
    }

    @Test
    public void titleOpensTheCameraPickerAndACameraWithoutServiceOffersIt() {
        cameraWithService(CAM_A, "Porch");
        camera(ACCOUNT, CAM_B, "Garden");
        video(CAM_A, todayAt(1, 1));
        CloudListFragment f = openCloudTab(2, 1);

        press(f, R.id.title);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof BubbleDialog && d.isShowing());
        ListView cams = d.findViewById(R.id.device_sel_lv);
        assertEquals(2, cams.getAdapter().getCount());
        // The test does not fix the picker's order, so the Garden row's index is found from the
        // first item's UID.
        int garden = ((DeviceInfo2) cams.getAdapter().getItem(0)).info.UID.equals(CAM_B) ? 0 : 1;
        cams.performItemClick(cams.getChildAt(garden), garden, garden);
        // CAM_B has no cloud service, so choosing it shows the no-service layout and closes the
        // picker.
        waitFor(() -> f.noServiceLayout.getVisibility() == View.VISIBLE);
        assertEquals("Garden", title(f));
        assertTrue(!d.isShowing());

        press(f, R.id.open_service_tv);
        Intent pay = nextStarted(f.getActivity());
        assertEquals(PayServiceActivity.class.getName(), pay.getComponent().getClassName());
        // The pay page receives CAM_B's service entry, which lets the user buy the service for the
        // camera just picked.
        assertEquals(CAM_B, ((DeviceServiceJsonBean.Data.SList) pay.getSerializableExtra("slist")).getUid());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        cameraWithService(CAM_A, "Porch");
        for (int i = 1; i <= 25; i++) {
            video(CAM_A, todayAt(i, 25));
        }
        // The first page brings 20 of the 25 files. The scroll reports 8 visible rows from
        // position 12, so 12 + 8 = 20 reaches the end, and the idle state then loads the last 5.
        CloudListFragment f = openCloudTab(1, 20);
        AbsListView.OnScrollListener scroll = shadowOf(list(f)).getOnScrollListener();
        scroll.onScroll(list(f), 12, 8, 20);
        scroll.onScrollStateChanged(list(f), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> f.videoAdapter.getCount() == 25);
    }

    @Test
    public void anInvalidLoginShowsItsDialog() {
        cameraWithService(CAM_A, "Porch");
        video(CAM_A, todayAt(1, 1));
        CloudListFragment f = openCloudTab(1, 1);
        // An expired token written into config after the tab opened makes the next request, from
        // last_day, fail with the token error dialog.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("TOKEN", "expired").commit();
        press(f, R.id.last_day);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(text(R.string.api_err_token), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
