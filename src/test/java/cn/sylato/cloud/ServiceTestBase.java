package cn.sylato.cloud;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import cn.sylato.activity.MainActivity;
import cn.sylato.activity.my.cloudservice.DeviceServiceListActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.soliom.R;

import com.cysatec.registry.DeviceRegistry;

import org.robolectric.shadows.ShadowDialog;

/** Opens the cloud service list after the home screen has loaded the cameras. */
abstract class ServiceTestBase extends CloudTestBase {

    DeviceServiceListActivity openServiceList(int cameras) {
        open(new Intent(app, MainActivity.class), MainActivity.class);
        waitLong(() -> DeviceRegistry.devices.size() == cameras);
        DeviceServiceListActivity list = open(DeviceServiceListActivity.class);
        waitLong(() -> list.deviceLv.getAdapter().getCount() == cameras);
        return list;
    }

    /** The pay screen of the camera in the service list's row. */
    PayServiceActivity openPay(int cameras, int row) {
        DeviceServiceListActivity list = openServiceList(cameras);
        list.deviceLv.performItemClick(null, row, row);
        PayServiceActivity pay = open(nextStarted(list), PayServiceActivity.class);
        waitLong(() -> pay.serviceLv.getExpandableListAdapter().getGroupCount() > 0);
        return pay;
    }

    String group(PayServiceActivity pay, int position) {
        return pay.serviceLv.getExpandableListAdapter().getGroup(position).toString();
    }

    /** Chooses the group's first product and opens the pay sheet of the order. */
    Dialog order(PayServiceActivity pay, int group) {
        pay.serviceLv.expandGroup(group);
        assertTrue(pay.openBtn.isEnabled());
        click(pay, R.id.open_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cloud_pay_btn) != null);
        return ShadowDialog.getLatestDialog();
    }
}
