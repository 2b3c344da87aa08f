/*
 * Immutable record of one saved network, built from a WifiDatabase row and written back by its
 * insert.
 */
package com.tortador.mr100.model;

/**
 * A Wi-Fi network the user saved: its name, password and security type.
 */
public class WifiNetwork {

    private final String ssid;
    private final String password;
    /**
     * Security type as an int, stored as is in the database's type column.
     */
    private final int type;

    public WifiNetwork(String ssid, String password, int type) {
        this.ssid = ssid;
        this.password = password;
        this.type = type;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // Leaves the password out of the printed text.
        return "WifiNetwork{ssid=" + ssid + ", type=" + type + "}";
    }
}
