// Stand-in for the camera SDK's IRegisterUBIAListener: what WiFiDirectConfig reports to while a
// camera is being put on the network (a camera that joined, or a config request).
package com.sylato.IOTC;

import android.os.Bundle;

public interface IRegisterUBIAListener {
    /** A camera answered on the config socket: its uid, and a state whose top byte is 0 on success. */
    void CallbackNetConfigStatus(int loginUserId, String devUid, int state);

    void CallWifiConfigToAddDevice(int flag, Bundle bundle);
}
