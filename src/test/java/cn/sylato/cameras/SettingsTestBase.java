package cn.sylato.cameras;

import com.cysatec.DeviceInfo2;
import com.cysatec.db.DeviceDao;
import com.cysatec.registry.DeviceRegistry;

import stubserver.Devices;

/**
 * The device screens' tests: a camera of the server's list stored and registered as the camera
 * list does it, so each screen opens as from its row.
 */
public abstract class SettingsTestBase extends DeviceTestBase {

    protected DeviceInfo2 stored(Devices.Device d, String account) {
        DeviceDao dao = new DeviceDao(app);
        dao.addDevice(d.name, d.uid, d.belong, d.camUser, d.camPwd, d.type, 3, 19, d.owner.equals(account) ? 1 : 0,
                Devices.ALL_PERMISSIONS, "admin", d.status, d.zoneId, d.iccid, 1, d.familyId, d.devFunc, d.imported,
                0, 0, 0, d.ourSim, 1, 0, 0);
        DeviceInfo2 device = dao.getDevice(d.uid);
        DeviceRegistry.devices.add(device);
        return device;
    }
}
