package cn.sylato.friends;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.sylato.AppTest;
import cn.sylato.util.ActivityHelper;

import com.api.ApiClient;
import com.cysatec.db.DeviceDao;
import com.cysatec.registry.DeviceRegistry;
import com.service.face.FaceApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Devices;

/**
 * Two accounts on the server replacement; the phone is logged in as ME (token and AI keys
 * stored as the login screen stores them).
 */
public abstract class FriendsTestBase extends AppTest {
    protected static final String ME = "me@example.com";
    protected static final String PAL = "pal@example.com";
    protected static final String UID = "SYLT0000000000000001";

    @Before
    public void twoAccounts() {
        server.addAccount(ME, "Passw0rd1");
        server.addAccount(PAL, "Passw0rd1");
        // the face client keeps the first context it was given
        FaceApiClient.instance = null;
        DeviceRegistry.devices.clear();
        ShadowToast.reset();
        signIn(ME);
    }

    /** Stores the account's login on the phone as the login screen does. */
    protected void signIn(String account) {
        String token = server.login(account);
        ActivityHelper helper = new ActivityHelper(app);
        helper.saveConfig("TOKEN", token);
        helper.saveConfig("USER_NAME", account);
        helper.saveConfig("AI_KEY", server.aiKey(account)[0]);
        helper.saveConfig("AI_SECERET", server.aiKey(account)[1]);
        ApiClient.getInstance().setToken(token, "");
    }

    /** The account's camera on the server, also in the phone's camera list as the list stores it. */
    protected Devices.Device camera(String account, String uid, String name, int zoneId) {
        Devices.Device d = server.devices().add(account, uid, name, "pwd", Devices.TYPE_CAMERA);
        d.zoneId = zoneId;
        DeviceDao dao = new DeviceDao(app);
        dao.addDevice(name, uid, "", "admin", "pwd", 0, -1, 0, 1, Devices.ALL_PERMISSIONS, "admin", 1, zoneId, "",
                1, 0, 0, false, 0, 0, 0, 0, 1, 0, 0);
        DeviceRegistry.devices.add(dao.getDevice(uid));
        return d;
    }

    /** As AppTest's, with room for a loaded machine (the first request of a run loads many classes). */
    @Override
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        fail("timed out; last toast: " + toast());
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows a list view shows, laid out. */
    protected List<View> rows(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** The permission dialog once it shows; its check boxes are laid out. */
    protected Dialog permissionDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(cn.sylato.soliom.R.id.permission_lv) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        rows(d.findViewById(cn.sylato.soliom.R.id.permission_lv));
        return d;
    }

    /** Sets the permission dialog's check boxes to exactly these keys' names and saves. */
    protected void savePermissions(Dialog d, String... names) {
        ListView lv = d.findViewById(cn.sylato.soliom.R.id.permission_lv);
        List<String> wanted = java.util.Arrays.asList(names);
        for (View row : rows(lv)) {
            android.widget.CheckBox cb = (android.widget.CheckBox) row;
            cb.setChecked(wanted.contains(cb.getText().toString()));
        }
        d.findViewById(cn.sylato.soliom.R.id.permission_save).performClick();
        idle();
    }
}
