package com.tortador.mr100.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;


import com.tortador.camera.CmdResultParser;
import com.tortador.mr100.contants.Config;
import com.tortador.mr100.model.CameraInfo;
import com.tortador.mr100.service.TcpService;
import com.tortador.mr100.util.CommandBuilder;

import drone.DroneStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TachControlTest {

    private DroneStandIn drone;
    private ServiceController<TcpService> service;
    private TachControl control;
    private final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // TachControl is got through getInstance, so the listener is set again for every test.
        control = TachControl.getInstance(app);
        control.setListener(messages::add);
        control.startService();
        // Robolectric only records the service start. The test builds TcpService from that
        // recorded intent itself.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(TcpService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(TcpService.class, started).create();
        // Up to 5 s for the connection, then the socket must be connected.
        for (int i = 0; i < 50 && !control.isConnected(); i++) Thread.sleep(100);
        assertTrue(control.isSocketConnected());
    }

    @After
    public void tearDown() {
        drone.stop();
        service.destroy();
    }

    @Test
    public void systemParametersComeBackIntoCameraInfo() throws Exception {
        drone.charging = true;
        drone.freeSpace = 1234;
        // sendCommand returns true once the command is sent, before any reply.
        assertTrue(control.sendCommand(CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_SYS_PARAM_GET.ordinal(), -1)));
        String reply = messages.poll(5, TimeUnit.SECONDS);
        JSONObject json = new JSONObject(reply);
        assertEquals("0", json.getString("RESULT"));
        CameraInfo info = CmdResultParser.parseCameraInfo(json);
        assertEquals("GD145-DRONE", info.getSsid());
        assertEquals("12345678", info.getPassword());
        assertEquals(CameraInfo.STS_SD.STS_SD_PLUG_IN.ordinal(), info.getSdcardStatus());
        assertEquals(1234, info.getSdcardFreeSpace());
        assertEquals(8000, info.getSdcardTotalSpace());
        assertEquals("1.0.3", info.getVersion());
    }

    @Test
    public void aValueTheAppSetsIsTheValueItReadsBack() throws Exception {
        control.sendCommand(CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_BRIGHTNESS_SET.ordinal(), -3));
        assertEquals("10", new JSONObject(messages.poll(5, TimeUnit.SECONDS)).getString("CMD"));
        control.sendCommand(CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_NET_SSID.ordinal(), "Sky", "secret99"));
        // Each set is answered before the next is sent. The poll takes this reply so the following
        // poll reads the parameter reply.
        messages.poll(5, TimeUnit.SECONDS);
        control.sendCommand(CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_SYS_PARAM_GET.ordinal(), -1));
        CameraInfo info = CmdResultParser.parseCameraInfo(new JSONObject(messages.poll(5, TimeUnit.SECONDS)));
        assertEquals(-3, info.getBrightness());
        assertEquals("Sky", info.getSsid());
        assertEquals("secret99", info.getPassword());
    }

    @Test
    public void cardOutLeavesSpaceEmptyAndDateCarriesTheClock() throws Exception {
        // With no card the status reads plugged out and the total space 0.
        drone.cardOnline = 0;
        control.sendCommand(CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_SYS_PARAM_GET.ordinal(), -1));
        CameraInfo info = CmdResultParser.parseCameraInfo(new JSONObject(messages.poll(5, TimeUnit.SECONDS)));
        assertEquals(CameraInfo.STS_SD.STS_SD_PLUG_OUT.ordinal(), info.getSdcardStatus());
        assertEquals(0, info.getSdcardTotalSpace());
        // a reply without the card part still gives the rest
        info = CmdResultParser.parseCameraInfo(new JSONObject("{\"PARAM\":{\"M_BHT\":\"2\",\"FirmWare\":\"1.0.4\","
                + "\"Wifi_Param\":{\"ssid\":\"Sky\",\"pass_phrase\":\"secret99\"}}}"));
        assertEquals(2, info.getBrightness());
        assertEquals("1.0.4", info.getVersion());
        control.sendCommand(CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_DATE_TIME_SET.ordinal()));
        messages.poll(5, TimeUnit.SECONDS);
        // The date-time command carries the phone's clock as yyyy-MM-dd HH:mm:ss.
        assertTrue(drone.clock.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aReplySplitAcrossTwoReadsArrivesWhole() throws Exception {
        drone.stop();
        assertEquals("tcp_fail_receive", messages.poll(5, TimeUnit.SECONDS));
        try (java.net.ServerSocket peer = new java.net.ServerSocket()) {
            peer.setReuseAddress(true);
            peer.setSoTimeout(5000);
            peer.bind(new java.net.InetSocketAddress("127.0.0.1", DroneStandIn.TCP_PORT));
            try (java.net.Socket link = peer.accept()) {
                link.getOutputStream().write("{\"CMD\":\"0\",".getBytes("UTF-8"));
                // The reply is written in two halves 300 ms apart. The listener must still get one
                // whole JSON message.
                Thread.sleep(300);
                link.getOutputStream().write("\"RESULT\":\"0\"}".getBytes("UTF-8"));
                assertEquals("0", new JSONObject(messages.poll(5, TimeUnit.SECONDS)).getString("RESULT"));
            }
        }
    }

    @Test
    public void silentOrLostDroneIsReported() throws Exception {
        drone.answering = false;
        // With no reply the send still counts as done, and the drone still starts recording.
        assertTrue(control.sendCommand(CommandBuilder.buildCommand(Config.SEQ_CMD.CMD_REQ_VID_ENC_START.ordinal(), -1)));
        assertNull(messages.poll(1, TimeUnit.SECONDS));
        assertTrue(drone.recording);
        drone.stop();
        assertEquals("tcp_fail_receive", messages.poll(5, TimeUnit.SECONDS));
        // After the link is lost the client turns disconnected within about 5 s and refuses
        // further sends.
        for (int i = 0; i < 50 && control.isConnected(); i++) Thread.sleep(100);
        assertFalse(control.isConnected());
        assertFalse(control.sendCommand("{}"));
    }
}
