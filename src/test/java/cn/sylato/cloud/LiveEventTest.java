/*
 * Reaches a single camera's cloud list through its live view rather than the home tab.
 * openCameraTab opens the home screen and waits until the registry holds the camera, then starts
 * the live view and follows its cloud button into LiveEventActivity, whose CloudFragment hosts the
 * list as a child fragment. It keeps that activity in a field for the later steps, which use it
 * for started intents and header views. Day buttons and taps on the calendar dialog go through
 * press, because the list accepts only one click per 500 ms.
 */
package cn.sylato.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.activity.LiveEventActivity;
import cn.sylato.activity.LiveViewTemp;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.Mp4PlayActivity;
import cn.sylato.fragment.CloudFragment;
import cn.sylato.fragment.LiveEventListFragment;
import cn.sylato.soliom.R;

import com.cysatec.fragment.CloudListFragment;
import com.cysatec.registry.DeviceRegistry;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Cloud;

/** One camera's cloud tab, opened from its live view: days, calendar, edit mode, events, playing. */
public class LiveEventTest extends CloudTestBase {
    /**
     * Set by openCameraTab; a test must call that before using the header or nextStarted(tab).
     */
    private LiveEventActivity tab;

    /**
     * rows is the number of today's files the list must show before the method returns.
     */
    private CloudListFragment openCameraTab(int rows) {
        open(new Intent(app, MainActivity.class), MainActivity.class);
        waitLong(() -> DeviceRegistry.devices.size() == 1);
        LiveViewTemp live = open(new Intent(app, LiveViewTemp.class).putExtra("device_uid", CAM_A), LiveViewTemp.class);
        click(live, R.id.live_cloud_btn);
        tab = open(nextStarted(live), LiveEventActivity.class);
        CloudFragment cloud = (CloudFragment) tab.getSupportFragmentManager().findFragmentById(R.id.live_event_fl);
        CloudListFragment f = (CloudListFragment) child(cloud);
        // The child list must be bound to the camera whose live view opened it.
        assertEquals(CAM_A, f.deviceUid);
        waitLong(() -> f.videoAdapter != null && f.videoAdapter.getCount() == rows);
        return f;
    }

    /**
     * Running the main looper first lets queued work, such as a child fragment swap, finish before
     * the lookup.
     */
    private Fragment child(CloudFragment cloud) {
        idle();
        return cloud.getChildFragmentManager().findFragmentById(R.id.foundFrameLayout);
    }

    /**
     * Formats in the default zone, which the base class sets to UTC, so the day agrees with
     * today(); for example 86400 seconds gives 1970-01-02.
     */
    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000L));
    }

    @Test
    public void daysAndCalendarChangeTheShownDay() {
        cameraWithService(CAM_A, "Porch");
        Cloud.File today = video(CAM_A, todayAt(1, 1));
        // One hour before midnight, so it lies on yesterday's page; the next file is three days
        // back, one minute after that day's start.
        Cloud.File yesterday = video(CAM_A, today() - 3600);
        Cloud.File earlier = video(CAM_A, today() - 3 * 86400L + 60);
        // Only today's file is shown at first.
        CloudListFragment f = openCameraTab(1);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.event_date_rl).getVisibility());

        // last_day steps back one day, leaving just yesterday's file; next_day returns to today's.
        press(f, R.id.last_day);
        waitFor(() -> f.videoAdapter.getCount() == 1 && file(f, 0).getId() == yesterday.id);
        press(f, R.id.next_day);
        waitFor(() -> f.videoAdapter.getCount() == 1 && file(f, 0).getId() == today.id);

        press(f, R.id.event_date);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CalendarView cv = d.findViewById(R.id.calendar_view);
        String[] e = day(earlier.eventTime).split("-");
        // The earlier file's date is split into year, month and day for the calendar.
        cv.scrollToCalendar(Integer.parseInt(e[0]), Integer.parseInt(e[1]), Integer.parseInt(e[2]));
        // Waits until the calendar marks that day of the month, meaning the days with files have
        // arrived, before confirming the choice.
        waitFor(() -> {
            for (Calendar c : cv.getSchemeDate()) {
                if (c.getDay() == Integer.parseInt(e[2])) {
                    return true;
                }
            }
            return false;
        });
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog loads the chosen day, three days back.
        waitFor(() -> f.videoAdapter.getCount() == 1 && file(f, 0).getId() == earlier.id);
    }

    @Test
    public void theSwitchShowsTheEventsAndARecordingPlaysHere() throws InterruptedException {
        cameraWithService(CAM_A, "Porch");
        // The two files lie at one third and two thirds of today's elapsed time.
        video(CAM_A, todayAt(1, 2));
        video(CAM_A, todayAt(2, 2));
        CloudListFragment f = openCameraTab(2);

        row(f, 0).performClick();
        Intent play = nextStarted(tab);
        assertEquals(Mp4PlayActivity.class.getName(), play.getComponent().getClassName());
        // Here the player is handed the row's local file path.
        assertEquals(file(f, 0).getFileLocatPath(), play.getStringExtra("path"));

        // the header's calendar and edit buttons are the list's (it takes one click per 500 ms)
        CloudFragment cloud = (CloudFragment) tab.getSupportFragmentManager().findFragmentById(R.id.live_event_fl);
        // The header's right image opens the calendar dialog.
        cloud.rightImg.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.calendar_view).isShown());
        // Waits out the list's 500 ms click limit so the edit press is not dropped.
        Thread.sleep(510);
        cloud.deleteLL.performClick();
        assertTrue(f.videoAdapter.isEditing);
        press(f, R.id.select_all_tv);
        // Select all puts both rows into the delete button's count.
        assertEquals(text(R.string.delete) + "(2)", ((TextView) f.getView().findViewById(R.id.delete_tv)).getText().toString());

        // The second radio button swaps the child fragment for the event list; both events show,
        // and the calendar image is hidden there.
        tab.findViewById(R.id.radioButtonTwo).performClick();
        idle();
        assertTrue(child(cloud) instanceof LiveEventListFragment);
        ListView events = tab.findViewById(R.id.event_lv);
        waitFor(() -> events.getAdapter().getCount() == 2);
        assertEquals(View.GONE, tab.findViewById(R.id.right_image).getVisibility());
    }
}
