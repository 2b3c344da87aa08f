/*
 * Runs a UDP control link to port 9696 at the router's address. startClient resolves that address,
 * opens one datagram socket, builds the shared send and receive packets and submits three loops to
 * a thread pool. FlyControlThread queues the current FlyData flight-control frame about every 200
 * ms while MainActivity.isLockControl is false. putControlQueue and putCalibrationQueue add frames
 * to outBytesQueue, and UdpControlThread sends them in order over the socket. UdpReceiveThread
 * hands each incoming datagram to the current ReceiveHandle. The send loops and
 * UdpTriggerResponseThread all use the static socket and address that startClient sets.
 */
package com.tortador.cameraboard.net;

import android.content.Context;

import com.tortador.common.utils.ConverterUtil;
import com.tortador.common.utils.LogUtil;
import com.tortador.common.utils.WiFiUtil;
import com.ralretia.gd145.MainActivity;
import com.ralretia.gd145.model.FlyData;
import com.ralretia.gd145.utils.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class UdpControlClient {
    private static final String TAG = "UdpControlClient";
    /**
     * The send packet, the receive packet and the trigger response all use this port.
     */
    private static final int PORT = 9696;
    private static InetAddress addr;
    private static DatagramPacket sendDatagramPacket;
    private static DatagramPacket receiveDatagramPacket;
    public static DatagramSocket datagramSocket;
    private static byte[] sendBuffer = new byte[1024];
    /**
     * Java's DatagramSocket drops whatever does not fit, so only the first 13 bytes of a longer
     * datagram arrive here.
     */
    private static byte[] receiveData = new byte[13];
    private static FlyControlThread flyControlThread;
    private static UdpControlThread udpControlThread;
    private static UdpReceiveThread udpReceiveThread;
    //发送数据
    public static LinkedBlockingQueue<byte[]> outBytesQueue = new LinkedBlockingQueue<>();
    public static ExecutorService threadPool;
    private static ReceiveHandle receiveHandle;


    public interface ReceiveHandle {
        void process(Object todo);
        void process(byte[] result, int err);
    }


    /**
     * A failed address lookup or socket creation is only logged, and setup goes on.
     */
    public static void startClient(Context context, ReceiveHandle receiveHandle) {
        UdpControlClient.receiveHandle = receiveHandle;
        try {
            //初始化服务器IP
            addr = InetAddress.getByName(WiFiUtil.getRouterIP(context));
        } catch (Exception e) {
            Log.i(TAG, "###Exception");
        }
        try {
            datagramSocket = new DatagramSocket();

        } catch (SocketException e) {
            e.printStackTrace();
        }

        // sendBuffer only gives the packet its first size; UdpControlThread swaps in each frame
        // with setData.
        sendDatagramPacket = new DatagramPacket(sendBuffer, sendBuffer.length, addr, PORT);
        receiveDatagramPacket = new DatagramPacket(receiveData, receiveData.length, addr, PORT);
        // Each Thread object is run here as a Runnable. Each of the three loops holds a pool
        // thread until its flag is set.
        threadPool = Executors.newCachedThreadPool();
        flyControlThread = new FlyControlThread();
        udpControlThread = new UdpControlThread();
        udpReceiveThread = new UdpReceiveThread();
        threadPool.submit(flyControlThread);
        threadPool.submit(udpControlThread);
        threadPool.submit(udpReceiveThread);
    }

    public static class UdpControlThread extends Thread {
        private boolean isTag = false;
        private static final int PORT = 9696;

        public boolean isTag() {
            return isTag;
        }

        public void setTag(boolean tag) {
            isTag = tag;
        }

        @Override
        public void run() {
            while (!isTag) {
                try {

                    // take blocks until a frame is queued, so frames leave in the order they were
                    // put.
                    byte[] data = outBytesQueue.take();

                    // setData also sets the packet length to data.length, so each datagram is
                    // exactly one frame.
                    sendDatagramPacket.setData(data);
                    datagramSocket.send(sendDatagramPacket);
                    Log.i(TAG, " udp 发送数据：  16进制:" + ConverterUtil.bytes2Hex(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static class UdpReceiveThread extends Thread {
        private static final String TAG = "UdpReceiveThread";
        private boolean isTag = false;

        public boolean isTag() {
            return isTag;
        }

        public void setTag(boolean tag) {
            isTag = tag;
        }

        @Override
        public void run() {

            while (!isTag) {
                Log.d(TAG, "UdpReceiveThread");
                try {
                    // Blocks until a datagram arrives and copies it into the shared 13-byte
                    // receiveData.
                    datagramSocket.receive(receiveDatagramPacket);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nothing came in, so the old buffer is not handed on; a closed socket ends
                    // the loop.
                    if (datagramSocket.isClosed()) {
                        return;
                    }
                    continue;
                }
                byte[] data = receiveDatagramPacket.getData();
                Log.i(TAG, " udp 接收到：" + receiveDatagramPacket.getLength() + "  16进制:" + ConverterUtil.bytes2Hex(data, receiveDatagramPacket.getLength()));
                if (receiveHandle != null) {
                    // The handler gets the whole shared buffer with err 0. The next receive
                    // overwrites that buffer, so a handler that keeps the bytes must copy them.
                    receiveHandle.process(data, 0);
                }

                try {
                    // A pause of 20 ms between receives.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Same queue as putCalibrationQueue. put only blocks while the queue is full, and with no
     * capacity given that does not happen in practice.
     */
    public static void putControlQueue(byte[] msgBytes) throws InterruptedException {
        Log.d("TcpControlClient", "setControlMsg:  " + ConverterUtil.bytes2Hex(msgBytes));
        UdpControlClient.outBytesQueue.put(msgBytes);
    }

    public static void putCalibrationQueue(byte[] data) throws InterruptedException {
        Log.d("TcpControlClient", "setControlMsg:  " + ConverterUtil.bytes2Hex(data));
        UdpControlClient.outBytesQueue.put(data);
    }

    public static class FlyControlThread extends Thread {
        private static byte[] ControlMsg;
        private boolean isTag = false;

        public static void setControlMsg(byte[] controlMsg) {
            ControlMsg = controlMsg;
        }

        public void setTag(boolean tag) {
            isTag = tag;
        }

        /**
         * An interrupt is logged, and that frame is not queued.
         */
        public static void client(byte[] data) {
            try {
                UdpControlClient.putCalibrationQueue(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void run() {
            while (!isTag) {
                // While control is locked, no frame is queued; the loop checks again every 100 ms.
                if (!MainActivity.isLockControl) {
                    synchronized (FlyControlThread.class) {
                        try {

                            Log.d(TAG, "setControlMsg:  ");
                            UdpControlClient.putControlQueue(FlyData.getFlyCtrlData());
                            // wait releases the class monitor and returns after 200 ms, or sooner
                            // on a notify on FlyControlThread.class. This gives about five frames
                            // a second.
                            FlyControlThread.class.wait(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * A two-byte payload of zeros, sent as the trigger response.
     */
    static byte[] startBytes = new byte[]{0, 0};

    /**
     * Each call starts a new short-lived thread that sends a single datagram.
     */
    public static void udpControlTriggerResponse() {
        new UdpTriggerResponseThread().start();
    }

    public static class UdpTriggerResponseThread extends Thread {
        @Override
        public void run() {
            try {
                // A packet of its own, so a frame UdpControlThread is sending at the same time is
                // not changed.
                datagramSocket.send(new DatagramPacket(startBytes, startBytes.length, addr, PORT));
                LogUtil.LogI("UdpControlClientudp send data trigger response:  16进制:" + ConverterUtil.bytes2Hex(startBytes));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The receive loop reads this static field for every packet, so the new handler applies from
     * the next datagram.
     */
    public static void setReceiveHandle(ReceiveHandle receiveHandle) {
        UdpControlClient.receiveHandle = receiveHandle;
    }
}
