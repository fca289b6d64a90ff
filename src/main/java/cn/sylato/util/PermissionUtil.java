package cn.sylato.util;

import cn.sylato.bean.DeviceInfo;

/**
 * What a shared camera lets this account do. The owner may do everything; a shared camera
 * carries the comma list of permission keys the server gives it.
 */
public class PermissionUtil {
    public static final String permission_playback = "playback";
    public static final String permission_recvmsg = "alarm";

    public static boolean isPermission(DeviceInfo info, String permission) {
        if (info == null) {
            return false;
        }
        if (info.owner == 1) {
            return true;
        }
        if (info.permissions == null) {
            return false;
        }
        for (String p : info.permissions.split(",")) {
            if (p.trim().equals(permission)) {
                return true;
            }
        }
        return false;
    }
}
