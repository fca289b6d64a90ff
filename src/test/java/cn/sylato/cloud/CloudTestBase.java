package cn.sylato.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.sylato.AppTest;
import cn.sylato.activity.MainActivity;
import cn.sylato.bean.FileInfo;
import cn.sylato.soliom.R;

import com.api.ApiClient;
import com.cysatec.fragment.CloudListFragment;
import com.cysatec.registry.DeviceRegistry;
import com.sylato.p4p.VirtualCamera;

import org.junit.After;
import org.junit.Before;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.Cloud;
import stubserver.Devices;

/**
 * A signed-in account with cameras whose cloud files live on the server replacement; the
 * tests open its cloud tab from the home screen.
 */
abstract class CloudTestBase extends AppTest {
    static final String ACCOUNT = "cloud@test.com";
    static final String OWNER = "owner@test.com";
    static final String CAM_A = "CLOUDA00000000000001";
    static final String CAM_B = "CLOUDB00000000000002";
    static final byte[] JPG = picture();
    static final byte[] MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    private TimeZone zone;

    // a 4x3 picture, as the cameras' thumbnails are
    private static byte[] picture() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Before
    public void signIn() {
        // the phone's clock in the cameras' zone, so that "today" is one day for both
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server.addAccount(ACCOUNT, "abc12345");
        server.addAccount(OWNER, "abc12345");
        String token = server.login(ACCOUNT);
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("TOKEN", token)
                .putString("USER_NAME", ACCOUNT)
                .putString("LAST_USER_NAME", ACCOUNT).commit();
        ApiClient.getInstance().setToken(token, "");
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putBoolean("NOTIFYMANAGER", true).putBoolean("AUTOMANAGER", true).commit();
        DeviceRegistry.devices.clear();
        VirtualCamera.reset();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    Cloud cloud() {
        return server.cloud();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Start of today (UTC, the cameras' zone here). */
    static long today() {
        return now() - now() % 86400;
    }

    /** The n-th of count moments of today that have passed. */
    static long todayAt(int n, int count) {
        return today() + (now() - today()) * n / (count + 1);
    }

    Devices.Device camera(String account, String uid, String name) {
        VirtualCamera.get(uid).setPassword("pw");
        return server.devices().add(account, uid, name, "pw", Devices.TYPE_CAMERA);
    }

    /** A camera of the account with a running 7-day cloud service. */
    Devices.Device cameraWithService(String uid, String name) {
        Devices.Device d = camera(ACCOUNT, uid, name);
        cloud().setService(uid, Cloud.UCLOUD7, now() - 86400, 30);
        return d;
    }

    Cloud.File video(String uid, long at) {
        return cloud().addFile(uid, 0, at, 1, 2, 15, JPG, MP4);
    }

    Cloud.File picture(String uid, long at) {
        return cloud().addFile(uid, 0, at, 1, 4, 0, JPG, JPG);
    }

    /** Opens the home screen, waits for the cameras, shows the cloud tab and waits for rows. */
    CloudListFragment openCloudTab(int cameras, int rows) {
        MainActivity m = open(new Intent(app, MainActivity.class), MainActivity.class);
        waitLong(() -> DeviceRegistry.devices.size() == cameras);
        click(m, R.id.tab_2);
        CloudListFragment f = m.cloudSaveVideoListFragment;
        waitLong(() -> f.videoAdapter != null && f.videoAdapter.getCount() == rows);
        return f;
    }

    // as waitFor, up to 30 s: a test class's first server replies can take longer than 10 s here
    void waitLong(BooleanSupplier condition) {
        for (int i = 0; ; i++) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }

    ListView list(CloudListFragment f) {
        return f.getView().findViewById(R.id.video_list);
    }

    FileInfo file(CloudListFragment f, int position) {
        return (FileInfo) f.videoAdapter.getItem(position);
    }

    // the row view of position
    View row(CloudListFragment f, int position) {
        return f.videoAdapter.getView(position, null, list(f));
    }

    // clicks a view of the list screen (it takes one click per 500 ms)
    void press(CloudListFragment f, int id) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException ignored) {
        }
        f.getView().findViewById(id).performClick();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
