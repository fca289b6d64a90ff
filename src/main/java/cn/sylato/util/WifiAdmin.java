package cn.sylato.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's current Wi-Fi network: its SSID, address and security.
 */
public class WifiAdmin {
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private List<WifiConfiguration> configurations;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
    }

    /** The SSID as Android reports it (in quotes when it is text), or "NULL" without a connection. */
    public String getSSID() {
        return wifiInfo == null || wifiInfo.getSSID() == null ? "NULL" : wifiInfo.getSSID();
    }

    /** The IPv4 address of the Wi-Fi connection, 0 when there is none. */
    public int getIPAddress() {
        return wifiInfo == null ? 0 : wifiInfo.getIpAddress();
    }

    /** Reads the networks saved on the phone. */
    public List<WifiConfiguration> getConfiguration() {
        configurations = wifiManager.getConfiguredNetworks();
        return configurations;
    }

    /**
     * Security of the current network from its saved configuration: 0 open, 1 WEP, 2 WPA/WPA2-PSK,
     * 3 EAP.
     */
    public int getSecurity() {
        if (configurations == null) {
            getConfiguration();
        }
        if (configurations == null || wifiInfo == null) {
            return 0;
        }
        for (WifiConfiguration c : configurations) {
            if (c.SSID == null || !c.SSID.equals(wifiInfo.getSSID())) {
                continue;
            }
            if (c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                return 2;
            }
            if (c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                    || c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                return 3;
            }
            return c.wepKeys[0] != null ? 1 : 0;
        }
        return 0;
    }
}
