/*
 * Exercises the camera list's fetch rules against the test server. Paging is driven by seeding 20
 * cameras and then one more and refreshing; the push state stored per camera is compared with the
 * server's notice flag; and a camera whose password no longer matches is opened in the live view.
 * Each test opens the main screen and waits for the registry to fill before checking.
 */
package cn.sylato.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.activity.LiveViewTemp;
import cn.sylato.activity.MainActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.db.DeviceDao;
import com.cysatec.registry.DeviceRegistry;
import com.sylato.p4p.VirtualCamera;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Rules under the camera list: paging ends at the server's total, the push state comes from the
 * server's list, a camera whose password changed refuses the login.
 */
public class DeviceListTest extends DeviceTestBase {

    @Test
    public void pagingEndsAtTheServersTotal() throws Exception {
        // two full pages: the second brings the total, no third page is asked
        for (int i = 1; i <= 20; i++) {
            camera(ACCOUNT, i, "Camera " + i);
        }
        MainActivity main = openMain();
        waitFor(() -> DeviceRegistry.devices.size() == 20);

        // A 21st camera added after the first load; the refresh must reach it beyond the first two
        // pages.
        camera(ACCOUNT, 21, "Camera 21");
        refresh(main);
        waitFor(() -> DeviceRegistry.devices.size() == 21);
        assertEquals(21, new DeviceDao(app).getAllDevices().size());
        // The name comes from the server's list, not from a default.
        assertEquals("Camera 21", registered(uid(21)).info.nickName);
    }

    @Test
    public void pushStateFollowsTheServersList() {
        camera(ACCOUNT, 1, "Hall");
        camera(ACCOUNT, 2, "Garage");
        // turned off from another phone
        server.devices().setNotice(ACCOUNT, uid(2), 0);

        ListView list = openMain().findViewById(R.id.listView);
        waitFor(() -> DeviceRegistry.devices.size() == 2);

        // Camera 1 keeps the default state on; camera 2 takes the off state set on the server.
        assertEquals(1, SharedPreferencesMaganger.getPushState(app, uid(1)));
        assertEquals(0, SharedPreferencesMaganger.getPushState(app, uid(2)));
        // The adapter position is taken from the registry index, which assumes rows follow
        // registry order.
        int garage = DeviceRegistry.devices.indexOf(registered(uid(2)));
        // getView with a null convertView builds the row fresh so its bell can be clicked.
        list.getAdapter().getView(garage, null, list).findViewById(R.id.list_alarm_btn).performClick();
        // Tapping the bell of a camera that is off turns the server's notice back on.
        waitFor(() -> server.devices().notice(ACCOUNT, uid(2)) == 1);
    }

    @Test
    public void changedCameraPasswordRefusesTheLogin() {
        camera(ACCOUNT, 1, "Hall");
        // the camera was set up again with another password than the server keeps
        VirtualCamera.get(uid(1)).setPassword("changed");
        openMain();
        waitFor(() -> DeviceRegistry.devices.size() == 1);

        Intent intent = new Intent(app, LiveViewTemp.class).putExtra("device_uid", uid(1));
        LiveViewTemp live = open(intent, LiveViewTemp.class);
        TextView state = live.findViewById(R.id.live_state_tv);
        // The live view reports the wrong-password state once the camera refuses the stored
        // password.
        waitFor(() -> text(R.string.live_wrong_password).equals(state.getText().toString()));
        // The refused login leaves the registered camera unconnected.
        assertFalse(registered(uid(1)).connected);
    }

    /**
     * Calls the private mListener of the SwipeRefreshLayout, the same path as a pull gesture, so
     * it depends on that field name.
     */
    private void refresh(MainActivity main) throws Exception {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }
}
