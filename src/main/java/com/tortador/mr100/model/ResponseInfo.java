/*
 * Holds a status snapshot as package-private fields: flags named for flight state, fault
 * conditions, sensor initialisation and calibration, plus integer readings such as battery,
 * satellite count, altitude and distance. With no setters or constructor arguments, the fields can
 * be written only from this package or by reflection; only armed, rote360 and calibProgress have
 * public getters.
 */
package com.tortador.mr100.model;

public class ResponseInfo {
    boolean rote360;
    boolean comeOn;
    boolean takeoff;
    boolean autoLand;
    boolean landed;
    boolean tempOver;
    boolean currOver;
    boolean gpsFine;
    boolean gpsInitOk;
    boolean magInitOk;
    boolean insInitOk;
    boolean baroInitOk;
    boolean insCalib;
    boolean magXYCalib;
    boolean magZCalib;
    boolean lowBat;
    int calibProgress;
    int batVal;
    int gpsNum;
    int altitude;
    int distance;
    /**
     * Stored as an int, unlike the boolean status flags above.
     */
    int armed;
    public int getArmed() {
        return armed;
    }

    public boolean isRote360() {
        return rote360;
    }

    public int getCalibProgress() {
        return calibProgress;
    }

    /**
     * Includes every field, starting with batVal, lowBat and armed rather than in declaration
     * order.
     */
    @Override
    public String toString() {
        return "ResponseInfo{" +
                "batVal=" + batVal +
                ", lowBat=" + lowBat +
                ", armed=" + armed +
                ", rote360=" + rote360 +
                ", comeOn=" + comeOn +
                ", takeoff=" + takeoff +
                ", autoLand=" + autoLand +
                ", landed=" + landed +
                ", tempOver=" + tempOver +
                ", currOver=" + currOver +
                ", gpsNum=" + gpsNum +
                ", gpsFine=" + gpsFine +
                ", gpsInitOk=" + gpsInitOk +
                ", magInitOk=" + magInitOk +
                ", insInitOk=" + insInitOk +
                ", baroInitOk=" + baroInitOk +
                ", insCalib=" + insCalib +
                ", magXYCalib=" + magXYCalib +
                ", magZCalib=" + magZCalib +
                ", calibProgress=" + calibProgress +
                ", altitude=" + altitude +
                ", distance=" + distance +
                '}';
    }
}
