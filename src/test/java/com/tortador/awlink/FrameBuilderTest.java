/*
 * Checks two frame builders of FrameBuilder, and how the fly mode and sensor status enums map raw
 * values.
 */
package com.tortador.awlink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tortador.awlink.bean.AwlinkFlyMode;
import com.tortador.awlink.bean.AwlinkSensorStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameBuilderTest {

    @Test
    public void frameHoldsHeaderLengthCommandsAndData() {
        byte[] f = FrameBuilder.buildTwoByteFrame(1, 2);
        // A two-byte frame is 9 bytes long; only its first 7 are compared.
        assertEquals(9, f.length);
        assertArrayEquals(new byte[] { (byte) 0xFA, 2, 0, 2, 2, 1, 2 }, java.util.Arrays.copyOf(f, 7));
    }

    @Test
    public void positionFrameCarriesModeAndLittleEndianFloats() {
        byte[] f = FrameBuilder.buildPositionFrame(AwlinkFlyMode.takeoff.ordinal(), 1.0F, 0.0F);
        assertEquals(9, f[1]);
        assertEquals(3, f[4]);
        assertEquals(3, f[5]);
        int bits = Float.floatToIntBits(1.0F);
        // Little-endian: the low byte of 1.0F's bits comes first, at index 6.
        assertArrayEquals(new byte[] { (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24) },
                java.util.Arrays.copyOfRange(f, 6, 10));
        assertEquals(16, f.length);
    }

    @Test
    public void wireValuesMapOntoModesAndStatuses() {
        // fromIntValue gives null for an unknown value, getName gives "unknown" for -1, and
        // fromValue falls back to Normal for an unknown value such as 99.
        assertEquals(AwlinkFlyMode.RTL, AwlinkFlyMode.fromIntValue(9));
        assertNull(AwlinkFlyMode.fromIntValue(12));
        assertEquals("unknown", AwlinkFlyMode.getName(-1));
        assertEquals(AwlinkSensorStatus.Calibrating, AwlinkSensorStatus.fromValue(4));
        assertEquals(AwlinkSensorStatus.Normal, AwlinkSensorStatus.fromValue(99));
    }
}
