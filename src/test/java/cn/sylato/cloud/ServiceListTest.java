/*
 * Opens the service list with two cameras, one with a running 7-day service and one without, and
 * reads each row's name and state. Clicking the second row must start the pay screen with that
 * camera's service record.
 */
package cn.sylato.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sylato.activity.my.cloudservice.DeviceServiceListActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.soliom.R;

import org.junit.Test;

/** The cloud service list: each camera with its service; a row opens the pay screen. */
public class ServiceListTest extends ServiceTestBase {

    @Test
    public void listsTheCamerasServicesAndARowOpensThePayScreen() {
        cameraWithService(CAM_A, "Porch");
        camera(ACCOUNT, CAM_B, "Garden");
        DeviceServiceListActivity list = openServiceList(2);
        View a = list.deviceLv.getAdapter().getView(0, null, list.deviceLv);
        assertEquals("Porch", ((TextView) a.findViewById(R.id.service_device_name_tv)).getText().toString());
        // The running service is described by its product and an end date that begins with the
        // century digits.
        assertTrue(((TextView) a.findViewById(R.id.service_device_state_tv)).getText().toString().startsWith("7-day cloud until 20"));
        View b = list.deviceLv.getAdapter().getView(1, null, list.deviceLv);
        assertEquals(text(R.string.my_cloud_not_open), ((TextView) b.findViewById(R.id.service_device_state_tv)).getText().toString());

        // Row 1 is the second camera, which has no service.
        list.deviceLv.performItemClick(null, 1, 1);
        Intent pay = nextStarted(list);
        assertEquals(PayServiceActivity.class.getName(), pay.getComponent().getClassName());
        DeviceServiceJsonBean.Data.SList s = (DeviceServiceJsonBean.Data.SList) pay.getSerializableExtra("slist");
        assertEquals(CAM_B, s.getUid());
        assertEquals("Garden", s.getName());
        // A camera without a service passes its record with a null service ident.
        assertEquals(null, s.getService().getUcloud().getService_ident());
    }
}
