package com.tortador.mr100.model;

/**
 * The flight controller's progress report: sensor calibration, the surround manoeuvre and the
 * flying state (0 on the ground).
 */
public class CalibrationInfo {

    private int calibProgress;
    private boolean surrounding;
    private int flyState;

    public int getCalibProgress() {
        return calibProgress;
    }

    public boolean isSurrounding() {
        return surrounding;
    }

    public int getFlyState() {
        return flyState;
    }
}
