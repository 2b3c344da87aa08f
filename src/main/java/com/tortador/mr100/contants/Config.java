package com.tortador.mr100.contants;

/**
 * Constants of the link to the drone.
 */
public class Config {

    /**
     * Name of the system property that points the app at the drone's host. When it is set, the
     * TCP command channel and the UDP control channel both go to that host instead of the Wi-Fi
     * gateway and 192.168.100.1; every run and test here sets it to 127.0.0.1.
     */
    public static final String DRONE_HOST = "gd145.drone.host";

    /**
     * Name of the system property that names the host the reachability check pings instead of
     * www.google.com; every run and test here sets it to 127.0.0.1.
     */
    public static final String PING_HOST = "gd145.ping.host";

    /**
     * Name of the system property that replaces YouTube's sign-in address; runs and tests here
     * point it at this machine.
     */
    public static final String YOUTUBE_AUTH_URL = "gd145.youtube.auth.url";

    /**
     * The camera's commands. A command travels as its ordinal in the "CMD" field, and the
     * drone's reply names the same ordinal.
     */
    public enum SEQ_CMD {
        /**
         * The order is the wire format. Each command is sent as its ordinal and matched by it, so
         * CMD_REQ_VID_ENC_START is 5, and inserting or reordering constants shifts every later
         * number.
         */
        CMD_REQ_SYS_PARAM_GET,
        CMD_REQ_VID_ENC_PREVIEW_ON,
        CMD_REQ_VID_ENC_PREVIEW_OFF,
        CMD_REQ_VID_ENC_CAPTURE,
        CMD_REQ_ENC_CAPTURE_SET_NUM,
        CMD_REQ_VID_ENC_START,
        CMD_REQ_VID_ENC_STOP,
        CMD_REQ_LED_IND_SET,
        CMD_CFM_X_Y_UPDATE,
        CMD_REQ_DATE_TIME_SET,
        CMD_REQ_BRIGHTNESS_SET,
        CMD_REQ_CONTRAST_SET,
        CMD_REQ_AE_SET,
        CMD_REQ_AUTO_AWB_SET,
        CMD_REQ_FACTORY_RESTORE_SET,
        CMD_REQ_NET_SSID,
        CMD_REQ_NET_PASSWORD,
        CMD_REQ_CHANGE_WIFI_CHANNEL,
        CMD_REQ_PREVIEW_720P_OR_480P,
        /**
         * Append new commands after this one so existing ordinals keep their values.
         */
        CMD_REQ_FIRMWARE_UPDATE
    }
}
