/*
 * Holds two shared static lists of DeviceInfo2, devices and tempDevices, and finds an entry by UID
 * with a linear scan. Each scan returns the first match or null.
 */
package com.cysatec.registry;

import com.cysatec.DeviceInfo2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceRegistry {
    public static List<DeviceInfo2> devices = new ArrayList<>();
    public static List<DeviceInfo2> tempDevices = new ArrayList<>();


    public static DeviceInfo2 findTempDevice(String UID) {
        Iterator<DeviceInfo2> itr = tempDevices.iterator();
        while (itr.hasNext()) {
            DeviceInfo2 device = itr.next();
            // equals is called on the stored UID, so a null argument matches nothing; here
            // exceptions propagate to the caller.
            if (device.info.UID.equals(UID))
                return device;
        }
        return null;
    }

    public static List<DeviceInfo2> getDevices() {
        // Returns the shared list itself, so callers' changes affect the registry.
        return devices;
    }


    public static DeviceInfo2 findDevice(String UID) {
        try {
            Iterator<DeviceInfo2> itr = devices.iterator();
            while (itr.hasNext()) {
                DeviceInfo2 device = itr.next();
                if (device.info.UID.equals(UID))
                    return device;
            }
        } catch (Exception ex) {
            // Any exception during the scan is printed and the result becomes null.
            ex.printStackTrace();
        }
        return null;
    }
}
