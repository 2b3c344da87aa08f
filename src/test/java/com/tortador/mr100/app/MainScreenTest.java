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
        phone.waitUntil(() -> "75%".equals(text("sdcard_tv")), 4000);
    }

    @After
    public void tearDown() {
        drone.stop();
        phone.close();
    }

    private String text(String id) {
        try {
            return ((TextView) phone.find(id)).getText().toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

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
    }
}
