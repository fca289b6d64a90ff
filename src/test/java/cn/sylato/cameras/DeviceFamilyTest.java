/*
 * Checks that opening the main screen replaces the phone's stored families with the account's
 * families from the server. A stale local row, two families of the account and one of another
 * account are seeded; only the account's two must remain, in server order, with their server ids,
 * city and zone.
 */
package cn.sylato.cameras;

import static org.junit.Assert.assertEquals;

import cn.sylato.bean.LocalInfo;

import com.cysatec.db.LocalInfoDao;

import java.util.List;

import org.junit.Test;

import stubserver.Devices;

/**
 * The account's families: the server's list replaces what u_local held.
 */
public class DeviceFamilyTest extends DeviceTestBase {

    @Test
    public void serverFamiliesReplaceStoredOnes() {
        // Id 99 is not on the server, so this row has to disappear.
        LocalInfo stale = new LocalInfo();
        stale.setId(99);
        stale.setLocalName("Old flat");
        new LocalInfoDao(app).insert(stale);
        Devices.Family home = server.devices().addFamily(ACCOUNT, "Home");
        home.city = "Lyon";
        home.zoneId = 2;
        Devices.Family office = server.devices().addFamily(ACCOUNT, "Office");
        // A family of the other account, which must not be copied.
        server.devices().addFamily(GUEST, "Not mine");

        openMain();
        // A size of 2 means the stale row is gone and the other account's family was left out.
        waitFor(() -> new LocalInfoDao(app).queryAll().size() == 2);

        List<LocalInfo> stored = new LocalInfoDao(app).queryAll();
        assertEquals("Home", stored.get(0).getLocalName());
        // The stored id is the server's id, not one assigned by the phone.
        assertEquals(home.id, stored.get(0).getId());
        assertEquals("Lyon", stored.get(0).getCity());
        assertEquals(2, stored.get(0).getZoneId());
        assertEquals("Office", stored.get(1).getLocalName());
        assertEquals(office.id, stored.get(1).getId());
    }
}
