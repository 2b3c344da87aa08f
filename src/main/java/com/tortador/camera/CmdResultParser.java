package com.tortador.camera;

import com.tortador.mr100.model.CameraInfo;
import com.tortador.mr100.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相机信息的解析
 */
public class CmdResultParser {

    /**
     * Missing keys do not abort parsing: the helpers log and yield null or 0, so any field may
     * keep its default. Only a nested object that is missing (null text) or malformed stops the
     * rest, and the partly filled config is still returned.
     */
    public static CameraInfo parseCameraInfo(JSONObject jsonBody) {
        CameraInfo config = new CameraInfo();
        try {
            //Wifi_Param
            JSONObject param = new JSONObject(getStringValue(jsonBody, "PARAM"));
            JSONObject wifiInfo = new JSONObject(getStringValue(param, "Wifi_Param"));
            config.setSsid(getStringValue(wifiInfo, "ssid")); // "ssid"
            config.setPassword(getStringValue(wifiInfo, "pass_phrase")); // "pass_phrase"

            //Chargin
            config.setCharging(getIntValue(param, "M_BATTERY") == CameraInfo.STS_BATTERY.STS_CHAGE_YSE.ordinal());

            //M_BHT
            config.setBrightness(getIntValue(param, "M_BHT"));

            // M_AWB
            config.setWhiteBalance(getIntValue(param, "M_AWB"));

            //M_LED_MODE
            config.setFlashType(getIntValue(param, "M_LED_MODE"));

            // M_AE
            config.setExposure(getIntValue(param, "M_AE"));

            //M_CTS
            config.setContrast(getIntValue(param, "M_CTS"));

            //FirmWare
            config.setVersion(getStringValue(param, "FirmWare"));

            //M_CARD
            JSONObject cardInfo = new JSONObject(getStringValue(param, "M_CARD"));
            int isOnline = getIntValue(cardInfo, "online");
            // Card sizes are read only when "online" equals the ordinal of STS_CHAGE_YSE;
            // otherwise the space fields stay at their defaults.
            if (isOnline == CameraInfo.STS_BATTERY.STS_CHAGE_YSE.ordinal()) {
                config.setSdcardFreeSpace(getIntValue(cardInfo, "freeSpace")); // free
                config.setUsedSpace(getIntValue(cardInfo, "usedSpace"));  // used
                config.setSdcardTotalSpace(getIntValue(cardInfo, "totalSpace")); // total
            }
            config.setSdcardStatus(isOnline);  //tfcare online
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        Logger.d("CmdResultParser", config.toString());
        return config;
    }

    private static String getStringValue(JSONObject object, String key) {
        String ret = null;
        try {
            ret = object.getString(key);
        } catch (JSONException e) {
            Logger.e("CmdResultParser", e.getMessage());
        }
        return ret;
    }

    private static int getIntValue(JSONObject object, String key) {
        int ret = 0;
        try {
            // The value is read as a string and parsed, so numbers sent as strings also work. A
            // non-numeric string throws NumberFormatException, which this catch does not handle.
            ret = Integer.valueOf(object.getString(key));
        } catch (JSONException e) {
            Logger.e("CmdResultParser", e.getMessage());
        }
        return ret;
    }

}
