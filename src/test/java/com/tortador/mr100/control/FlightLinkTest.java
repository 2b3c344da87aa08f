package com.tortador.mr100.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralretia.control.RudderController;
import com.ralretia.protocol.ControlPacket;
import com.tortador.awlink.bean.AwlinkFlyMode;
import com.tortador.mr100.app.H264Activity;

import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlightLinkTest {

    private DroneStandIn drone;
    private final LinkedBlockingQueue<byte[]> status = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        // Locked from the start, so no control frame leaves before a test unlocks it. The lock is
        // static, so tearDown locks it again.
        H264Activity.isLockControl = true;
        // Five fresh channels, reset so stick values from other tests do not leak into this one.
        ControlPacket.channels = new int[5];
        ControlPacket.reset();
        // A copy of each received datagram is queued, so the test sees the bytes as they were at
        // arrival.
        UdpControlClient.start((data, length) -> status.add(data.clone()));
    }

    @After
    public void tearDown() {
        H264Activity.isLockControl = true;
        // Closed so the next test's client starts on a fresh socket.
        UdpControlClient.socket.close();
        drone.stop();
    }

    /**
     * Polls up to 50 times, 100 ms apart, about 5 s in all. A timeout returns quietly, and the
     * assertions that follow report the failure.
     */
    private void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !condition.call(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void stickValuesTravelInTheControlFramesOnlyWhileUnlocked() throws Exception {
        new RudderController().onLeftStickMove(0, -100, 100);
        // 600 ms while locked, with nothing reaching the drone.
        Thread.sleep(600);
        assertEquals(null, drone.lastControlFrame);
        H264Activity.isLockControl = false;
        waitFor(() -> drone.lastControlFrame != null);
        byte[] frame = drone.lastControlFrame;
        assertNotNull(frame);
        // Read unsigned: a Java byte holding 255 compares as -1.
        assertEquals(255, frame[1] & 0xff);
        assertEquals(128, frame[2] & 0xff);
        byte[] reply = status.poll(3, TimeUnit.SECONDS);
        assertEquals(3, reply[1] >> 3 & 3);
    }

    @Test
    public void flightCommandsReachTheFlightControllerAndFollowMeRestoresTheMode() throws Exception {
        H264Activity.isLockControl = false;
        FlyController.getInstance().takeOff(true);
        FlyController.sendCheck(com.tortador.awlink.bean.AwlinkCheckMode.MAG, 1);
        waitFor(() -> drone.lastCheckMode == 1);
        assertEquals(AwlinkFlyMode.takeoff.ordinal(), drone.flyMode);
        assertEquals(1, drone.lastCheckMode);
        // The mode set before follow-me is the one that turning follow-me off must restore.
        FlyController.getInstance().setFlyMode(AwlinkFlyMode.althold);
        FlyController.getInstance().followMe(true);
        waitFor(() -> drone.flyMode == AwlinkFlyMode.followme.ordinal());
        FlyController.getInstance().followMe(false);
        waitFor(() -> drone.flyMode == AwlinkFlyMode.althold.ordinal());
        assertEquals(AwlinkFlyMode.althold.ordinal(), drone.flyMode);
    }

    @Test
    public void aShortDatagramIsHandedOnAtItsOwnLength() throws Exception {
        java.net.InetAddress loopback = java.net.InetAddress.getByName("127.0.0.1");
        try (java.net.DatagramSocket peer = new java.net.DatagramSocket(0, loopback)) {
            // A 2-byte datagram sent from another socket to the client's port.
            peer.send(new java.net.DatagramPacket(new byte[] {1, 2}, 2, loopback, UdpControlClient.socket.getLocalPort()));
        }
        byte[] reply = status.poll(3, TimeUnit.SECONDS);
        assertNotNull(reply);
        // The listener gets the datagram at its own length, not the size of the receive buffer.
        assertEquals(2, reply.length);
    }

    @Test
    public void aTriggerAsksTheDroneForItsStatus() throws Exception {
        drone.batteryLevel = 2;
        Thread.sleep(300);
        status.clear();
        UdpControlClient.startTriggerThread();
        byte[] reply = status.poll(3, TimeUnit.SECONDS);
        assertNotNull(reply);
        // A status reply is 13 bytes.
        assertTrue(reply.length == 13);
        assertEquals(2, reply[1] >> 3 & 3);
    }
}
