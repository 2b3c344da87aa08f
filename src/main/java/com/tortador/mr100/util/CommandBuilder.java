/*
 * Serializes one camera command into a single JSON text: the number goes out as a string, so
 * command 3 reads {"CMD":"3",...}, and the parameters keep their given order in the PARAM array.
 */
package com.tortador.mr100.util;

import com.tortador.mr100.contants.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the camera's text commands: {"CMD":"ordinal","PARAM":[values...]}, one line each. The
 * date command also carries the phone's clock under "TIME".
 */
public class CommandBuilder {

    public static String buildCommand(int cmd, Object... params) {
        JSONObject json = new JSONObject();
        try {
            json.put("CMD", String.valueOf(cmd));
            JSONArray values = new JSONArray();
            for (Object param : params) {
                values.put(param);
            }
            json.put("PARAM", values);
            if (cmd == Config.SEQ_CMD.CMD_REQ_DATE_TIME_SET.ordinal()) {
                // Locale.US keeps the digits ASCII whatever the phone's language; the time is in
                // the phone's default zone.
                json.put("TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            }
        } catch (JSONException e) {
            // On a JSON failure the error is only logged, and the partly filled object is still
            // returned.
            Logger.e("CommandBuilder", e.getMessage());
        }
        return json.toString();
    }
}
