package com.tortador.mr100.control;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: switching it, scanning, and the saved network configurations.
 */
public class WifiHandle {

    /** Security types, as getSecurityType gives them and createWifiConfig takes them. */
    public static final int TYPE_OPEN = 1;
    /**
     * createWifiConfig treats any value other than TYPE_OPEN and TYPE_WEP as WPA.
     */
    public static final int TYPE_WEP = 2;
    public static final int TYPE_WPA = 3;

    private final WifiManager wifiManager;

    /**
     * Holds the application context, so a handle does not keep an activity alive.
     */
    private WifiHandle(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A handle on the Wi-Fi of the given context's application.
     */
    public static WifiHandle getInstance(Context context) {
        // Each call builds a new handle; no instance is shared.
        return new WifiHandle(context);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void openWifi() {
        wifiManager.setWifiEnabled(true);
    }

    public void closeWifi() {
        wifiManager.setWifiEnabled(false);
    }

    public void startScan() {
        // This only requests a scan. Results come later through getScanResults.
        wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        // Never returns null: an empty list stands in when the system gives none.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved SSIDs carry surrounding quotes, so all quotes are stripped on both sides
                // before comparing, e.g. "\"Drone\"" matches "Drone". ssid must not be null, and
                // the first match wins.
                if (config.SSID != null && config.SSID.replace("\"", "").equals(ssid.replace("\"", ""))) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * The id of the saved configuration for ssid, or -1 when there is none.
     */
    public int getNetworkId(String ssid) {
        WifiConfiguration config = findConfiguration(ssid);
        return config == null ? -1 : config.networkId;
    }

    /**
     * The security of the network called ssid as the last scan saw it.
     */
    public int getSecurityType(String ssid) {
        for (ScanResult result : getScanResults()) {
            if (ssid.equals(result.SSID)) {
                String caps = result.capabilities == null ? "" : result.capabilities;
                // WPA2 capability strings also contain "WPA", so they map to TYPE_WPA. WPA is
                // tested before WEP, and the first scan result with this name decides.
                if (caps.contains("WPA")) return TYPE_WPA;
                if (caps.contains("WEP")) return TYPE_WEP;
                return TYPE_OPEN;
            }
        }
        // A network that the last scan did not see is assumed to be WPA. ssid must not be null.
        return TYPE_WPA;
    }

    /**
     * A configuration for ssid: open, WEP, or (for any other type) WPA when there is a password.
     */
    public WifiConfiguration createWifiConfig(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // The platform expects the SSID in double quotes, e.g. "\"Drone\"".
        config.SSID = "\"" + ssid + "\"";
        // A null or empty password always gives an open configuration, whatever the type.
        if (type == TYPE_OPEN || password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == TYPE_WEP) {
            // The quotes make the key ASCII text rather than hex digits.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // The quotes make the key a passphrase rather than a 64-digit hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    public int addNetwork(WifiConfiguration config) {
        // Returns the new network id, or -1 when the system refuses the configuration.
        return wifiManager.addNetwork(config);
    }

    public boolean enableNetwork(int networkId) {
        // Passing true also disables every other saved network, so the phone tries to join this
        // one.
        return wifiManager.enableNetwork(networkId, true);
    }

    public void disableNetwork(int networkId) {
        wifiManager.disableNetwork(networkId);
    }
}
