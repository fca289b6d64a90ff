package cn.sylato.cameras;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatec.registry.DeviceRegistry;
import com.sylato.p4p.VirtualCamera;

import org.junit.Before;

import cn.sylato.AppTest;
import cn.sylato.activity.MainActivity;
import cn.sylato.soliom.R;
import stubserver.Devices;

/** A signed-in account (its token in the app's config) whose home screen the tests open. */
abstract class MainTestBase extends AppTest {
    static final String ACCOUNT = "cam@test.com";

    @Before
    public void signIn() {
        server.addAccount(ACCOUNT, "abc12345");
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("TOKEN", server.login(ACCOUNT))
                .putString("USER_NAME", ACCOUNT)
                .putString("LAST_USER_NAME", ACCOUNT).commit();
        // the push and auto-start questions were answered before
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putBoolean("NOTIFYMANAGER", true).putBoolean("AUTOMANAGER", true).commit();
        DeviceRegistry.devices.clear();
        VirtualCamera.reset();
    }

    Devices devices() {
        return server.devices();
    }

    Devices.Device camera(String uid, String name) {
        VirtualCamera.get(uid).setPassword("pw");
        return devices().add(ACCOUNT, uid, name, "pw", Devices.TYPE_CAMERA);
    }

    MainActivity openMain(boolean fromLogin) {
        return open(new Intent(app, MainActivity.class).putExtra("isFormLogin", fromLogin), MainActivity.class);
    }

    MainActivity openMainWith(int cameras) {
        MainActivity m = openMain(true);
        // the first reply hides the spinner (the first reply of a run is slow), then the rest
        waitFor(() -> m.cameraFragment.loadPb.getVisibility() == View.GONE);
        waitFor(() -> DeviceRegistry.devices.size() == cameras && list(m).getAdapter().getCount() >= cameras);
        return m;
    }

    ListView list(MainActivity m) {
        return m.findViewById(R.id.listView);
    }

    /** The row view of the camera at position. */
    View row(MainActivity m, int position) {
        ListView l = list(m);
        return l.getAdapter().getView(position, null, l);
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
