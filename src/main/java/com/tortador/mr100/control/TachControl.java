/*
 * Forwards string commands and connection checks to a TcpService through one lazily created shared
 * instance. startService only asks Android to start TcpService. Until the running service is
 * passed to setTcpService, sendCommand and both connection checks return false. The listener is
 * only stored for callers to read back.
 */
package com.tortador.mr100.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortador.mr100.service.TcpService;

/**
 * 指令控制类
 */
public class TachControl {

    private static TachControl self;

    private Context context;

    private MessageListener listener;

    private TcpService tcpService;

    public TachControl(Context context) {
        this.context = context;
    }

    public static TachControl getInstance(Context context) {
        // Only the first caller's context is kept; later contexts passed here are ignored.
        if (self == null) {
            self = new TachControl(context);
        }
        return self;
    }

    public MessageListener getListener() {
        return listener;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setTcpService(TcpService tcpService) {
        Log.e("TachControl", "setTcpClient");
        this.tcpService = tcpService;
    }

    public boolean sendCommand(String cmd) {
        Log.d("TachControl", "testCmd-->" + cmd);
        if (null == tcpService)
            return false;
        // A false result means either that no service is registered yet or that sendData reported
        // failure.
        return tcpService.sendData(cmd);
    }

    /**
     * Only requests the service start; tcpService stays null until the service registers itself
     * through setTcpService.
     */
    public void startService() {
        Log.d("TachControl", "entry ");
        if (null == tcpService) {
            Log.d("TachControl", "startService ");
            context.startService(new Intent(context, TcpService.class));
        }
    }


    public boolean isConnected() {
        Log.d("TachControl", "isConnect ");
        if (null != tcpService) {
            Log.d("TachControl", "isConnetSocket () ");
            return tcpService.isConnect();
        }
        return false;
    }

    /**
     * Gives the same answer as isConnected, without the log lines.
     */
    public boolean isSocketConnected() {
        if (null == tcpService) {
            return false;
        } else {
            return tcpService.isConnect();
        }
    }

}
