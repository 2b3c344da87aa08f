/*
 * Runs a background loop that, while H264Activity.isLockControl is false, sends a freshly built
 * ControlPacket through Transmitter about every 200 ms, and while the flag is true only checks it
 * every 100 ms. The flag is read on each pass, so sending pauses and resumes without restarting
 * the thread. An interrupt during the send or either wait sets finished and ends the loop.
 */
package com.tortador.mr100.control;

import com.tortador.common.helper.Transmitter;
import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.util.Logger;
import com.ralretia.protocol.ControlPacket;

public class ControlThread extends Thread {
    //本线程是否执行完毕的标志
    private volatile boolean finished = false;

    private static byte[] controlMessage = null;

    public ControlThread() {

    }

    @Override
    public void run() {
        while (!finished) {
            if (!H264Activity.isLockControl) {
                // wait needs the class monitor held; the timed wait paces the sends, and any
                // notify on ControlThread.class wakes it early.
                synchronized (ControlThread.class) {
                    try {
                        Logger.debug("UdpControlClient", "setControlMsg:  ");
                        Transmitter.send(ControlPacket.buildPacket());
                        //等待200毫秒
                        ControlThread.class.wait(200L);
                    } catch (InterruptedException e) {
                        // An interrupt stops the thread.
                        finished = true;
                    }
                }
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    finished = true;
                }
            }

        }
    }
}
