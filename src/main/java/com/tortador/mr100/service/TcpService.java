package com.tortador.mr100.service;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.tortador.common.utils.WiFiUtil;
import com.tortador.mr100.contants.Config;
import com.tortador.mr100.control.MessageListener;
import com.tortador.mr100.control.TachControl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Service holding one TCP connection to the router's address on TCP_PORT (or to the host that the
 * drone-host setting names); socket, address and receive thread are static, so every instance
 * shares one connection. It hands itself to TachControl, keeps the link up, and passes what the
 * drone sends to TachControl's message listener.
 */
public class TcpService extends Service {
    private final static String TAG = "TcpService";
    protected static int TCP_PORT = 4646;
    private String droneHost = System.getProperty(Config.DRONE_HOST);
    private static WifiManager manager;
    private BufferedReader input = null;
    private BufferedWriter writer = null;
    private static SocketAddress address = null;
    private static Socket socket;
    private boolean isConnect = false;
    private static String socketServerAddress;
    private TcpServiceBinder binder = new TcpServiceBinder();
    private static ReceiveThread receiveThread;

    private volatile boolean alive;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers with TachControl and keeps trying to connect, once a second, while the service
     * lives; a dropped link is taken up again the same way.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        TachControl.getInstance(this).setTcpService(this);
        alive = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (alive) {
                    if (!isConnect) {
                        connect();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        alive = false;
        close();
        TachControl.getInstance(this).setTcpService(null);
        super.onDestroy();
    }

    private void deliver(String message) {
        MessageListener listener = TachControl.getInstance(this).getListener();
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    /**
     * Returns true at once if already connected. Fails when Wi-Fi is not enabled or the connect
     * throws; on an exception the partial socket is closed. Only the first successful connect
     * starts a receive thread.
     */
    public boolean connect() {
        Log.e(TAG, "Tcp connect:  " + isConnect);
        if (!isConnect) {
            try {
                manager = (WifiManager) getApplicationContext().getSystemService(
                        WIFI_SERVICE);
                if (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    // socket connection to the router (or the host the drone-host setting names)
                    socket = new Socket();
                    socketServerAddress = droneHost != null ? droneHost : WiFiUtil.getRouterIP(getApplicationContext());

                    address = new InetSocketAddress(socketServerAddress, TCP_PORT);
                    // A constructor result is never null, so the else branch is not reached; an
                    // unresolved host shows up as an exception from connect instead.
                    if (address != null) {
                        if (socket != null && !socket.isConnected()) {
                            // Waits at most 3000 ms for the TCP handshake before throwing.
                            socket.connect(address, 3000);
                        }

                    } else {
                        close();
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "e:" + e.toString());
                close();
                return false;
            }
            // Set only after connect returns, so sendData stays disabled until the socket is
            // usable.
            isConnect = true;
            if (receiveThread == null) {
                receiveThread = new ReceiveThread();
                receiveThread.start();
            }
        }
        return isConnect;
    }

    /**
     * Synchronized because both the receive thread and callers may close. isConnect is cleared
     * before the streams close, so sendData stops writing first. Setting the stop flag lets the reader
     * loop end after its current read returns or fails.
     */
    public synchronized void close() {
        Log.d(TAG, "\tclose");
        if (socket != null) {
            try {
                isConnect = false;
                Log.d(TAG, "socket.close()");
                if (input != null) {
                    input.close();
                    input = null;
                }
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
                socket.close();
                socket = null;

                if (receiveThread != null) {
                    receiveThread.setStopped(true);
                    receiveThread = null;
                }
            } catch (IOException e) {
                Log.e(TAG, "e" + e.toString());
            }

        }
    }


    /**
     * Writes one line per message: embedded newlines become spaces, so "a\nb" goes out as "a b\n"
     * and the peer sees a single record. On a write failure the connection is closed and false is
     * returned.
     */
    public boolean sendData(String msg) {
        boolean result = false;
        if (isConnect) {
            try {
                Log.d(TAG, "BufferedWriter: ");
                // The writer is created lazily and reused; close() clears it, so a new socket gets
                // a fresh writer.
                if (writer == null) {
                    writer = new BufferedWriter(new OutputStreamWriter(
                            socket.getOutputStream()));
                }
                msg = msg.replace("\n", " ");
                String content = msg + "\n";
                Log.i(TAG, "content:" + content);
                writer.write(content);
                writer.flush();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "connet fail:" + e.toString());
                close();
            }
        }
        Log.d(TAG, "sendData end ");
        return result;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    /**
     * Reads chunks of up to 1024 bytes and hands the listener what they hold up to the last
     * closing brace, keeping the rest for the next read; it runs until it is stopped or the
     * socket is gone.
     */
    class ReceiveThread extends Thread {
        private volatile boolean stopped = false;
        // The socket this thread was started for; a later connect may have replaced the shared one.
        private final Socket own = socket;

        public boolean isStopped() {
            return stopped;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            int counter = 0;
            StringBuffer sb = new StringBuffer();
            while (!stopped) {
                try {
                    if (socket != null && socket.getInputStream() != null) {
                        DataInputStream inputStream = new DataInputStream(socket.getInputStream());
                        byte[] buffer = new byte[1024];

                        // Blocks until data arrives; -1 means the drone closed the link, which
                        // is handled as a read failure below.
                        int len = inputStream.read(buffer);
                        if (len != -1) {
                            sb.append(new String(buffer, 0, len));
                            Log.d(TAG, " append: " + len);
                        } else {
                            throw new IOException("closed by the drone");
                        }

                        if (len > 0) {
                            counter = counter + len;
                            Log.d(TAG, " length: " + counter + " len " + len);
                            if (null != inputStream) {
                                Log.d(TAG, " result1: " + sb.toString());
                                // hand on everything up to the last closing brace, keep the rest
                                int end = sb.lastIndexOf("}") + 1;
                                String result = sb.substring(0, end);
                                sb.delete(0, end);
                                Log.d(TAG, " result2: " + result);
                                if (result.length() > 0) {
                                    deliver(result);
                                }
                            }
                        }
                    } else {
                        // A null socket means close() already ran, so the thread stops here.
                        stopped = true;
                        close();
                        return;
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    // Any read failure counts as a disconnect: the listener is told before the
                    // connection is torn down. Once a new connection is up in its place, the
                    // failure of this thread's old socket is neither reported nor closes it.
                    stopped = true;
                    Log.d(TAG, "ReceiveThread " + e.getMessage());
                    synchronized (TcpService.this) {
                        if (socket == null || socket == own) {
                            deliver("tcp_fail_receive");
                            close();
                        }
                    }
                }
            }
        }
    }

    public class TcpServiceBinder extends Binder {
        public TcpService getService() {
            return TcpService.this;
        }
    }
}
