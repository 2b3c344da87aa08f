/*
 * Passes raw control bytes straight to UdpControlClient.sendControlMsg, letting its
 * InterruptedException reach the caller.
 */
package com.tortador.common.helper;

import com.tortador.mr100.control.UdpControlClient;

public class Transmitter {
    private static String charset = "UTF-8";
    public static void send(byte[] data) throws InterruptedException {
        UdpControlClient.sendControlMsg(data);
    }
}
