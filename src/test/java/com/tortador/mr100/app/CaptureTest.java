package com.tortador.mr100.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tortador.common.recent.RecentHistory;
import com.tortador.mr100.jni.Live555Handler;
import com.tortador.mr100.jni.PreviewCallback;

import driver.Phone;
import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The live video comes from the native RTSP client, which is not here: these tests play its part
 * by handing the stream to the preview listener the app registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CaptureTest {

    private DroneStandIn drone;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        phone = new Phone().launch(StartUpActivity.class);
        phone.waitUntil(() -> drone.clock != null, 4000);
        phone.waitFor(300);
        PreviewCallback stream = ReflectionHelpers.getStaticField(Live555Handler.class, "previewListener");
        stream.onSps(new byte[] { 0x67, 0x4D, 0x00, 0x1F }, 1280, 720);
        stream.onPps(new byte[] { 0x68, (byte) 0xEE, 0x31 });
        stream.onPlayResult(0);
        for (int i = 0; i < 5; i++) {
            stream.onFrame(new byte[] { 0x65, 0x00, 0x01 });
        }
        phone.waitFor(500);
    }

    @After
    public void tearDown() {
        drone.stop();
        phone.close();
    }

    private boolean droneGot(int cmd) {
        for (String line : drone.commands()) {
            if (line.contains("\"CMD\":\"" + cmd + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSnapshotAsksTheCameraAndKeepsThePicture() {
        RecentHistory.items.clear();
        phone.click("camera_layout");
        phone.waitFor(3000);
        assertTrue(droneGot(3));
        assertEquals(1, RecentHistory.size());
        assertTrue(RecentHistory.getItems().get(0).contains("GD145"));
    }

    @Test
    public void aDelayedShotWaitsThreeSecondsAndABurstAsksForItsCount() {
        RecentHistory.items.clear();
        phone.press("camera_layout", 1700);
        phone.click("delay_layout");
        phone.click("tv_three_second");
        phone.waitFor(1500);
        assertEquals(0, RecentHistory.size());
        phone.waitUntil(() -> RecentHistory.size() > 0, 8000);
        assertEquals(1, RecentHistory.size());
        phone.press("camera_layout", 1700);
        phone.click("capture_layout");
        phone.click("tv_five_pic");
        phone.waitFor(500);
        boolean burst = false;
        for (String line : drone.commands()) {
            burst |= line.contains("\"CMD\":\"3\"") && line.contains("[5,0]");
        }
        assertTrue(burst);
    }

    @Test
    public void followMeChosenWhileLockedReachesTheFlightControllerOnceSticksUnlock() {
        phone.click("logo_layout");
        phone.waitFor(300);
        assertEquals(com.tortador.awlink.bean.AwlinkFlyMode.STOP.ordinal(), drone.flyMode);
        phone.click("iv_rocker_ctrl");
        assertEquals(View.VISIBLE, phone.find("rocker").getVisibility());
        phone.waitUntil(() -> drone.lastControlFrame != null, 3000);
        assertTrue(drone.lastControlFrame != null);
        phone.waitUntil(() -> drone.flyMode == com.tortador.awlink.bean.AwlinkFlyMode.followme.ordinal(), 3000);
        assertEquals(com.tortador.awlink.bean.AwlinkFlyMode.followme.ordinal(), drone.flyMode);
    }

    @Test
    public void recordingStartsAndStopsOnTheCamera() {
        phone.click("record_layout");
        phone.waitFor(1500);
        assertTrue(drone.recording);
        assertEquals(View.VISIBLE, phone.find("ll_root_record").getVisibility());
        phone.click("iv_stop_record");
        phone.waitFor(500);
        assertTrue(!drone.recording);
    }
}
