package com.tortador.mr100.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretia.gd145.R;

import driver.Phone;
import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainScreenTest {

    private DroneStandIn drone;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        phone = new Phone().launch(StartUpActivity.class);
        // Polls the label for up to 4000 ms instead of a fixed delay, so the test proceeds as soon
        // as the drone's answer is on screen.
        phone.waitUntil(() -> "75%".equals(text("sdcard_tv")), 4000);
    }

    @After
    public void tearDown() {
        drone.stop();
        phone.close();
    }

    /**
     * Returns null instead of throwing when the lookup or the TextView cast fails with a runtime
     * exception, so it can be polled in waitUntil before the screen exists.
     */
    private String text(String id) {
        try {
            return ((TextView) phone.find(id)).getText().toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Robolectric's shadow records which resource a drawable was created from, so icons are
     * compared by resource id.
     */
    private int imageOf(String id) {
        return shadowOf(((ImageView) phone.find(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheMainScreenWithTheDronesCardAndSetsItsClock() {
        assertTrue(phone.foreground() instanceof H264Activity);
        assertEquals("75%", text("sdcard_tv"));
        assertNotNull(drone.clock);
    }

    @Test
    public void unlockSendsStickFramesAndTheDronesBatteryComesBack() {
        drone.batteryLevel = 1;
        phone.press("lock_img", 1200);
        // the live video's start also asks for the battery, so its icon may come before the sticks' frames
        phone.waitUntil(() -> drone.lastControlFrame != null && imageOf("iv_battery") == R.drawable.rd_battery_2, 3000);
        // Bytes 0 and 10 of the last control frame are masked with 0xff and compared as unsigned
        // values.
        byte[] frame = drone.lastControlFrame;
        assertNotNull(frame);
        assertEquals(0xCC, frame[0] & 0xff);
        assertEquals(0x33, frame[10] & 0xff);
        assertEquals(R.drawable.rd_battery_2, imageOf("iv_battery"));
        assertEquals(View.VISIBLE, phone.find("tv_lowbat").getVisibility());
    }

    @Test
    public void lightingStepsTheDronesLedMode() {
        phone.click("lighting_layout");
        phone.waitUntil(() -> drone.ledMode == 1, 3000);
        phone.waitFor(300);
        assertEquals(1, drone.ledMode);
        assertEquals(R.drawable.lightning, imageOf("light_img"));
    }

    @Test
    public void settingsAndGalleryButtonsOpenTheirScreensAndTheControlsStayOnReturn() {
        phone.click("setting_layout");
        assertTrue(phone.foreground() instanceof SettingActivity);
        phone.back();
        assertTrue(phone.foreground() instanceof H264Activity);
        phone.click("gallery_layout");
        assertTrue(phone.foreground() instanceof GalleryActivity);
        // After a return from the gallery, the settings button must still open its screen.
        phone.back();
        phone.click("setting_layout");
        assertTrue(phone.foreground() instanceof SettingActivity);
    }

    @Test
    public void whenTheDronesLinkDropsRecordingShowsTheNoticeForNoLiveVideo() {
        drone.stop();
        phone.waitFor(1000);
        phone.click("record_layout");
        phone.waitFor(200);
        assertTrue(phone.describe().contains("Cannot record without the live video"));
        phone.back();
        phone.click("lighting_layout");
        phone.waitFor(200);
        assertTrue(phone.foreground() instanceof H264Activity);
    }

    /**
     * Builds one MotionEvent carrying a finger pointer for each id, placed at the matching point,
     * so at must hold at least as many points as ids. Down time and event time are equal. Meta
     * state, buttons, device, edge flags, source and flags are 0, and precision is 1 by 1.
     */
    private static android.view.MotionEvent fingers(int action, int[] ids, android.graphics.Point... at) {
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[ids.length];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = ids[i];
            props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = at[i].x;
            coords[i].y = at[i].y;
        }
        long t = android.os.SystemClock.uptimeMillis();
        return android.view.MotionEvent.obtain(t, t, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theRightStickFollowsItsFingerAfterTheLeftFingerLifts() {
        phone.click("iv_rocker_ctrl");
        View rocker = phone.find("rocker");
        android.graphics.Point left = com.ralretia.views.Rudder.leftBase, right = com.ralretia.views.Rudder.rightBase;
        int[] both = {0, 1};
        // Finger 0 goes down on the left base, then finger 1 on the right base, with pointer index
        // 1 shifted into the action. ACTION_POINTER_UP carries no index bits, so index 0 (finger
        // 0) lifts. Finger 1 then moves 400 px above the right base, and channel 2 must read its
        // maximum of 255.
        rocker.dispatchTouchEvent(fingers(android.view.MotionEvent.ACTION_DOWN, new int[] {0}, left));
        rocker.dispatchTouchEvent(fingers(android.view.MotionEvent.ACTION_POINTER_DOWN
                | 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT, both, left, right));
        rocker.dispatchTouchEvent(fingers(android.view.MotionEvent.ACTION_POINTER_UP, both, left, right));
        rocker.dispatchTouchEvent(fingers(android.view.MotionEvent.ACTION_MOVE, new int[] {1},
                new android.graphics.Point(right.x, right.y - 400)));
        assertEquals(255, com.ralretia.protocol.ControlPacket.channels[2]);
    }
}
