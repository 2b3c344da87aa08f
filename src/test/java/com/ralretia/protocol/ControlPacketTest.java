/*
 * Checks the control frame that ControlPacket builds from RudderController stick moves: the reset
 * frame's layout, where stick values land, the checksum over bytes 1 to 8, the low-throttle cutoff
 * and the yaw dead zone.
 */
package com.ralretia.protocol;

import static org.junit.Assert.assertEquals;

import com.ralretia.control.RudderController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlPacketTest {

    @Before
    public void setUp() {
        // ControlPacket keeps static state, so each test starts from fresh channels and a reset
        // frame.
        ControlPacket.channels = new int[5];
        ControlPacket.reset();
    }

    @Test
    public void resetFrameIsHeaderZerosChecksumFooter() {
        byte[] p = ControlPacket.packet;
        assertEquals((byte) 0xcc, p[0]);
        for (int i = 1; i <= 8; i++) assertEquals(0, p[i]);
        // With all eight payload bytes zero, the checksum is 0xFF - 0 = 0xFF.
        assertEquals((byte) 0xFF, p[9]);
        assertEquals((byte) 0x33, p[10]);
    }

    @Test
    public void sticksLandInTheirBytesAndChecksumCoversPayload() {
        RudderController sticks = new RudderController();
        sticks.onLeftStickMove(0, -100, 100);   // full throttle, no yaw
        sticks.onRightStickMove(100, 0, 100);   // full forward
        ControlPacket.setAux3();
        byte[] p = ControlPacket.buildPacket();
        // Java bytes are signed, hence & 0xff to compare against 255 and 128.
        assertEquals(255, p[1] & 0xff);          // throttle channel
        assertEquals(128, p[2] & 0xff);          // rudder centred
        assertEquals(64, p[3] & 0xff);           // throttle trim
        assertEquals(128, p[4] & 0xff);          // roll channel
        assertEquals(255, p[5] & 0xff);          // pitch channel, clamped
        assertEquals(8, p[8]);                   // switch bit 3
        int sum = 0;
        for (int i = 1; i <= 8; i++) sum += p[i];
        // The payload is summed as signed bytes and the result cut to a byte, so a sum past the
        // byte range wraps.
        assertEquals((byte) (0xFF - sum), p[9]);
    }

    @Test
    public void lowThrottleIsSentAsZeroAndYawHasADeadZone() {
        RudderController sticks = new RudderController();
        sticks.onLeftStickMove(20, 90, 100);     // stick near the bottom, small yaw
        byte[] p = ControlPacket.buildPacket();
        // A stick near the bottom sends throttle 0, not a small value.
        assertEquals(0, p[1]);
        assertEquals(128, p[2] & 0xff);
        sticks.onLeftStickMove(100, 0, 100);     // full right yaw passes the dead zone
        // The static channel array is read directly; full right yaw gives 255.
        assertEquals(255, ControlPacket.channels[4]);
    }
}
