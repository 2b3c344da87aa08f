/*
 * Holds one mutable snapshot of the camera: the network name and password, charging, image
 * settings, LED mode, firmware version text, SD card state and space figures, and trims. Setters
 * store values as given, with no range checks. The LED mode can also be advanced in place in
 * FLASH_TYPE's order. toString prints the rest for logs but leaves out the password and the trims.
 */
package com.tortador.mr100.model;

/**
 * The camera's system parameters, as the drone reports them (see CmdResultParser) and as the
 * settings screens change them.
 */
public class CameraInfo {

    /** Charging flag of M_BATTERY; the SD card's "online" flag uses the same numbering. */
    public enum STS_BATTERY {
        /**
         * Ordinal 0 means not charging and 1 means charging.
         */
        STS_CHAGE_NO, STS_CHAGE_YSE
    }

    /** SD card states: the "online" flag of M_CARD is one of these ordinals. */
    public enum STS_SD {
        /**
         * Ordinals are 0 for card out, 1 for card in and 2 for a card error.
         */
        STS_SD_PLUG_OUT, STS_SD_PLUG_IN, STS_SD_ERROR
    }

    /** LED modes, in the order the lighting button steps through them. */
    public enum FLASH_TYPE {
        NORMAL_ONCE, ALWAYS_OPEN, ALWAYS_CLOSE
    }

    private String ssid;
    private String password;
    private boolean charging;
    private int brightness;
    private int whiteBalance;
    /**
     * Holds a FLASH_TYPE ordinal as a plain int.
     */
    private int flashType;
    private int exposure;
    private int contrast;
    private String version;
    private int sdcardFreeSpace;
    private int usedSpace;
    private int sdcardTotalSpace;
    /**
     * One of the STS_SD ordinals.
     */
    private int sdcardStatus;
    private float trimX;
    private float trimY;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public int getFlashType() {
        return flashType;
    }

    public void setFlashType(int flashType) {
        this.flashType = flashType;
    }

    /**
     * The LED mode that follows the current one, wrapping after the last.
     */
    public int getNextFlashType() {
        // Worked case: ALWAYS_CLOSE is 2, so (2 + 1) % 3 gives 0, NORMAL_ONCE, and from 0 it gives
        // 1. The result stays in 0 to 2 for any non-negative flashType. Because the length is read
        // from the enum, adding a mode extends the cycle without changing this line.
        return (flashType + 1) % FLASH_TYPE.values().length;
    }

    public void switchFlashType() {
        // Changes the stored mode in place; calling getNextFlashType alone gives the next mode
        // without changing anything.
        flashType = getNextFlashType();
    }

    public int getExposure() {
        return exposure;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getSdcardFreeSpace() {
        return sdcardFreeSpace;
    }

    public void setSdcardFreeSpace(int sdcardFreeSpace) {
        this.sdcardFreeSpace = sdcardFreeSpace;
    }

    public void setUsedSpace(int usedSpace) {
        this.usedSpace = usedSpace;
    }

    public int getSdcardTotalSpace() {
        return sdcardTotalSpace;
    }

    public void setSdcardTotalSpace(int sdcardTotalSpace) {
        this.sdcardTotalSpace = sdcardTotalSpace;
    }

    public int getSdcardStatus() {
        return sdcardStatus;
    }

    public void setSdcardStatus(int sdcardStatus) {
        this.sdcardStatus = sdcardStatus;
    }

    public float getTrimX() {
        return trimX;
    }

    public float getTrimY() {
        return trimY;
    }

    @Override
    public String toString() {
        // The password is left out of this text; the SD figures print as the status, then
        // free/used/total.
        return "CameraInfo{ssid=" + ssid + ", charging=" + charging + ", brightness=" + brightness
                + ", whiteBalance=" + whiteBalance + ", flashType=" + flashType + ", exposure=" + exposure
                + ", contrast=" + contrast + ", version=" + version + ", sdcard=" + sdcardStatus + " "
                + sdcardFreeSpace + "/" + usedSpace + "/" + sdcardTotalSpace + "}";
    }
}
