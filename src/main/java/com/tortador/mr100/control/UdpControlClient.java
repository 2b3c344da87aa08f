/*
 * Runs a static UDP client for the drone. start resolves the host from the Config.DRONE_HOST
 * system property or a built-in default, opens one DatagramSocket, and runs a ControlThread, a
 * SendThread and a ReceiveThread on a cached pool. Callers queue frames with sendControlMsg, and
 * SendThread sends them in order while H264Activity.isLockControl is false. ReceiveThread reads
 * datagrams into a shared 13-byte buffer and hands a trimmed copy to the current DataCallback. All
 * state is static, so start must run before any thread uses socket or serverAddress, and a second
 * start replaces them.
 */
package com.tortador.mr100.control;

import com.tortador.common.helper.HexUtils;
import com.tortador.mr100.contants.Config;
import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 飞机UDP通信客户端
 */

public class UdpControlClient {
    /**
     * 发送缓冲区
     */
    private static byte[] sendBuffer = new byte[1024];
    /**
     * 接收缓冲区
     */
    private static byte[] receiveBuffer = new byte[13];
    public static DatagramSocket socket; //UDPsocket
    private static String serverIp = System.getProperty(Config.DRONE_HOST, "192.168.100.1");
    private static InetAddress serverAddress; // 服务器地址

    private static DatagramPacket sendPacket; // 发送数据包
    private static DatagramPacket receivePacket;

    private static ControlThread controlThread;//控制线程
    private static SendThread sendThread;//发送线程
    private static ReceiveThread receiveThread;
    public static ExecutorService executor;
    public static LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<>();
    public static LinkedBlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<>();
    private static DataCallback callback;


    public static void startTriggerThread() {
        // Each call starts a new thread that sends one trigger datagram and exits.
        new TriggerThread().start();
    }

    static byte[] triggerData = {0, 0};

    public static void start(DataCallback callback) {
        UdpControlClient.callback = callback;

        try {
            // A failed lookup is only logged, and serverAddress keeps its previous value, which is
            // null on the first start.
            serverAddress = InetAddress.getByName(serverIp);
        } catch (Exception e) {
            Logger.info("UdpControlClient", "###Exception");
        }

        try {
            // Bound to any free local port; the drone's replies arrive on that same port.
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length, serverAddress, 9696);
        // receiveBuffer holds 13 bytes, so a longer datagram is cut to its first 13, as
        // DatagramSocket does.
        receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length, serverAddress, 9696);

        // The Thread subclasses are used only as Runnables here, so their run methods execute on
        // the pool's threads.
        executor = Executors.newCachedThreadPool();
        controlThread = new ControlThread();
        sendThread = new SendThread();
        receiveThread = new ReceiveThread();
        executor.submit(controlThread);
        executor.submit(sendThread);
        executor.submit(receiveThread);
    }

    public static void sendControlMsg(byte[] cmd) throws InterruptedException {
        Logger.debug("UdpControlClient", "setControlMsg:  " + HexUtils.toHex(cmd));
        // The queue is unbounded, so frames queued while control is locked pile up and are all
        // sent in order once it unlocks.
        sendQueue.put(cmd);
    }

    public static class ReceiveThread extends Thread {
        /**
         * 用来标记线程是否被停止
         */
        private boolean stopped = false;

        @Override
        public void run() {
            //接收设备送过来的信息
            while (!stopped) {
                Logger.debug("UdpReceiveThread", "UdpReceiveThread");
                try {
                    socket.receive(receivePacket);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nothing came in, so nothing is handed on; a closed socket ends the loop.
                    if (socket.isClosed()) {
                        return;
                    }
                    continue;
                }

                // A copy of what this datagram brought (at most 13 bytes), with its length.
                byte[] data = Arrays.copyOf(receivePacket.getData(), receivePacket.getLength());

                Logger.info("UdpReceiveThread", " udp 接收到：" + data.length + "  16进制:" + HexUtils.toHexPrefix(data, data.length));
                if (null != callback) {
                    // Runs on the receive thread.
                    callback.onData(data, data.length);
                }

                try {
                    // The 20 ms pause caps handling at about 50 datagrams a second, and an
                    // interrupt here is only printed, so the loop keeps going.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public static void setCallback(DataCallback callback) {
        // The next datagram received goes to this callback instead of the one start set.
        UdpControlClient.callback = callback;
    }

    public static class TriggerThread extends Thread {
        @Override
        public void run() {
            try {
                // A packet of its own, so a frame SendThread is sending at the same time is not
                // changed.
                socket.send(new DatagramPacket(triggerData, triggerData.length, serverAddress, 9696));
                com.tortador.common.helper.Logger.log("UdpControlClientudp send data trigger response:" + "  16进制:" + HexUtils.toHex(triggerData));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class SendThread extends Thread {
        /**
         * 用来标记线程是否被停止
         */
        private boolean stopped = false;

        @Override
        public void run() {
            while (!stopped) {
                // The lock is checked before take, so a thread already waiting on an empty queue
                // still sends a frame that arrives after the lock is set.
                if (!H264Activity.isLockControl) {
                    try {
                        byte[] command = sendQueue.take();
                        // setData sets the offset to 0 and the length to the whole array, so each
                        // datagram carries exactly the queued frame.
                        sendPacket.setData(command);
                        socket.send(sendPacket);
                        com.tortador.common.helper.Logger.log("UdpControlClient udp 发送数据：" + "  16进制:" + HexUtils.toHex(command));
                        try {
                            // A 10 ms gap between frames limits sending to about 100 frames a
                            // second.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        // Any failure, including an interrupted take, is printed and the loop
                        // moves on to the next frame.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public interface DataCallback {
        /**
         * length always equals data.length, because ReceiveThread passes an array already trimmed
         * to the datagram.
         */
        void onData(byte[] data, int length);
    }
}
