package drone;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the drone (a device, not rebuilt here). It listens on 127.0.0.1 only: the camera's
 * TCP command port 4646 and the flight controller's UDP port 9696. It keeps its own state and
 * answers from it in the formats the app parses:
 * <ul>
 * <li>TCP: each line is a command {"CMD":n,"PARAM":[...]}; the reply is {"CMD":n,"RESULT":r} and,
 * for the system parameters (CMD 0), "PARAM" with Wifi_Param, M_BATTERY, M_BHT, M_AWB, M_LED_MODE,
 * M_AE, M_CTS, FirmWare and M_CARD.</li>
 * <li>UDP: 11-byte control frames (0xCC ... 0x33) are kept as the last stick values; awlink frames
 * (0xFA, length, pad, main, sub, data, crc) change the flight mode or run a sensor check; every
 * frame and the 2-byte trigger are answered with a 13-byte status frame whose byte 1 holds the
 * battery level in bits 3-4.</li>
 * </ul>
 * Command numbers follow the order of the app's Config.SEQ_CMD.
 */
public class DroneStandIn {

    public static final int TCP_PORT = 4646;
    public static final int UDP_PORT = 9696;
    /** The drone that is on, whose access point a phone nearby sees; null when none is. */
    public static volatile DroneStandIn running;

    // camera state
    public volatile String ssid = "GD145-DRONE";
    public volatile String password = "12345678";
    public volatile boolean charging = false;
    public volatile int brightness, whiteBalance, ledMode, exposure, contrast;
    public volatile String firmware = "1.0.3";
    /** 1 when a card is in, 0 when it is out. */
    public volatile int cardOnline = 1;
    public volatile int freeSpace = 6000, usedSpace = 2000, totalSpace = 8000;
    public volatile int previewWidth = 1280, previewHeight = 720;
    public volatile int wifiChannel = 1;
    public volatile boolean recording;
    public volatile String clock;
    /** RESULT for every command; 0 is success. */
    public volatile int result = 0;
    /** When false, commands are read but never answered. */
    public volatile boolean answering = true;

    // flight controller state
    public volatile int batteryLevel = 3;
    public volatile int flyMode = 10;
    public volatile int lastCheckMode = -1;
    public volatile byte[] lastControlFrame;

    private final List<String> commands = new ArrayList<>();

    private ServerSocket server;
    private DatagramSocket udp;
    private final List<Socket> clients = new ArrayList<>();

    public static DroneStandIn start() throws Exception {
        DroneStandIn drone = new DroneStandIn();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        drone.server = new ServerSocket();
        drone.server.setReuseAddress(true);
        drone.server.bind(new java.net.InetSocketAddress(loopback, TCP_PORT));
        drone.udp = new DatagramSocket(UDP_PORT, loopback);
        drone.thread("drone-tcp", drone::acceptLoop);
        drone.thread("drone-udp", drone::udpLoop);
        running = drone;
        return drone;
    }

    public void stop() {
        if (running == this) {
            running = null;
        }
        try {
            server.close();
            udp.close();
            synchronized (clients) {
                for (Socket s : clients) s.close();
            }
        } catch (Exception ignored) {
        }
    }

    /** Commands received so far, as the JSON lines the app sent. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    private void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                synchronized (clients) {
                    if (server.isClosed()) {
                        // stopped while this link was being accepted: it goes down with the rest
                        s.close();
                        return;
                    }
                    clients.add(s);
                }
                thread("drone-client", () -> serve(s));
            } catch (Exception e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                synchronized (commands) {
                    commands.add(line);
                }
                String reply = handle(new JSONObject(line));
                if (answering) {
                    synchronized (clients) {
                        out.write(reply.getBytes("UTF-8"));
                        out.flush();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private String handle(JSONObject cmd) throws Exception {
        int n = Integer.parseInt(cmd.getString("CMD"));
        JSONArray p = cmd.optJSONArray("PARAM");
        if (p == null) p = new JSONArray();
        switch (n) {
            case 5: recording = true; break;                     // CMD_REQ_VID_ENC_START
            case 6: recording = false; break;                    // CMD_REQ_VID_ENC_STOP
            case 7: ledMode = p.optInt(0, ledMode); break;       // CMD_REQ_LED_IND_SET
            case 9: clock = cmd.optString("TIME", null); break;  // CMD_REQ_DATE_TIME_SET
            case 10: brightness = p.optInt(0); break;
            case 11: contrast = p.optInt(0); break;
            case 12: exposure = p.optInt(0); break;
            case 13: whiteBalance = p.optInt(0); break;
            case 14: brightness = contrast = exposure = whiteBalance = 0; break;
            case 15: ssid = p.optString(0, ssid); password = p.optString(1, password); break;
            case 16: password = p.optString(0, password); break;
            case 17: wifiChannel = p.optInt(0, wifiChannel); break;
            case 18: previewWidth = p.optInt(0); previewHeight = p.optInt(1); break;
            default: break;
        }
        JSONObject reply = new JSONObject();
        reply.put("CMD", String.valueOf(n));
        reply.put("RESULT", String.valueOf(result));
        if (n == 0) reply.put("PARAM", params());
        return reply.toString();
    }

    private JSONObject params() throws Exception {
        JSONObject param = new JSONObject();
        param.put("Wifi_Param", new JSONObject().put("ssid", ssid).put("pass_phrase", password));
        param.put("M_BATTERY", String.valueOf(charging ? 1 : 0));
        param.put("M_BHT", String.valueOf(brightness));
        param.put("M_AWB", String.valueOf(whiteBalance));
        param.put("M_LED_MODE", String.valueOf(ledMode));
        param.put("M_AE", String.valueOf(exposure));
        param.put("M_CTS", String.valueOf(contrast));
        param.put("FirmWare", firmware);
        param.put("M_CARD", new JSONObject().put("online", String.valueOf(cardOnline))
                .put("freeSpace", String.valueOf(freeSpace)).put("usedSpace", String.valueOf(usedSpace))
                .put("totalSpace", String.valueOf(totalSpace)));
        return param;
    }

    private void udpLoop() {
        byte[] buf = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                byte[] data = java.util.Arrays.copyOf(in.getData(), in.getLength());
                boolean answer = false;
                if (data.length == 11 && (data[0] & 0xff) == 0xCC) {
                    lastControlFrame = data;
                    answer = true;
                } else if (data.length >= 7 && (data[0] & 0xff) == 0xFA) {
                    int main = data[3], sub = data[4];
                    if (main == 2 && sub == 3) flyMode = data[5];
                    if (main == 2 && sub == 2) lastCheckMode = data[5];
                    answer = true;
                } else if (data.length == 2) {
                    answer = true;
                }
                if (answer) {
                    byte[] status = new byte[13];
                    status[0] = (byte) 0x66;
                    status[1] = (byte) ((batteryLevel & 3) << 3);
                    udp.send(new DatagramPacket(status, 13, in.getAddress(), in.getPort()));
                }
            } catch (Exception e) {
                if (udp.isClosed()) return;
            }
        }
    }
}
