// Stand-in for the Heytap (OPPO) push SDK's ICallBackResultService: the registration callback.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);
}
