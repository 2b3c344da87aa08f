/*
 * End-to-end tests of the main video screen, H264Activity: each starts the app at StartUpActivity
 * with a DroneStandIn running and waits for the preview, then presses views by id through Phone.
 * The checks look at what reached the drone, at saved media files and at RecentHistory, covering
 * snapshots, an armed share, delayed and burst shots, follow-me, recording and playback, hiding
 * controls and the share setup.
 */
package com.tortador.mr100.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tortador.common.recent.RecentHistory;

import driver.Phone;
import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The live video comes from the native video libraries' stand-in (stubs/video), which plays the
 * drone's stream to the app, saves its frames as pictures and records it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

    private DroneStandIn drone;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        phone = new Phone().launch(StartUpActivity.class);
        // Tests begin only once the preview helper reports previewing, within 6 s, plus a short
        // settle.
        phone.waitUntil(CaptureTest::previewing, 6000);
        phone.waitFor(300);
    }

    /**
     * Reads the private previewHelper field of the running H264Activity by reflection; false until
     * that activity exists.
     */
    private static boolean previewing() {
        return H264Activity.instance != null && ReflectionHelpers.<com.tortador.camera.PreviewHelper>getField(
                H264Activity.instance, "previewHelper").isPreviewing();
    }

    /**
     * Lists files in the phone's media folder by ending, such as ".jpg" or ".mp4".
     */
    private File[] media(String extension) {
        return phone.mediaFolder().listFiles((dir, name) -> name.endsWith(extension));
    }

    @After
    public void tearDown() {
        // setDefault(null) puts back the zone the JVM started with after the recording test
        // changed it; shareOneEnabled is static, so it is reset too.
        java.util.TimeZone.setDefault(null);
        H264Activity.shareOneEnabled = false;
        drone.stop();
        phone.close();
    }

    /**
     * Matches the CMD key as CommandBuilder writes it: command 3 matches a line containing
     * "CMD":"3".
     */
    private boolean droneGot(int cmd) {
        for (String line : drone.commands()) {
            if (line.contains("\"CMD\":\"" + cmd + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSnapshotAsksTheCameraAndTheGalleryOpensThePicture() {
        RecentHistory.items.clear();
        phone.click("camera_layout");
        phone.waitUntil(() -> RecentHistory.size() > 0, 5000);
        assertTrue(droneGot(3));
        assertEquals(1, RecentHistory.size());
        // One snapshot gives exactly one history entry and one picture file.
        assertEquals(1, media(".jpg").length);
        assertTrue(RecentHistory.getItems().get(0).contains("GD145"));
        phone.click("gallery_layout");
        // Photos show no duration label in the gallery.
        assertTrue(!phone.find("time_tv").isShown());
        phone.clickRow("gridview", 0);
        assertTrue(phone.foreground() instanceof ImagePagerActivity);
    }

    @Test
    public void aSnapshotWithSharingArmedLandsTheCraftBeforeTheShare() {
        H264Activity.shareOneEnabled = true;
        phone.click("camera_layout");
        phone.waitUntil(() -> media(".jpg").length > 0, 5000);
        // After the armed snapshot, a long press on lock_img is expected to switch the drone to
        // land mode.
        phone.press("lock_img", 1200);
        int land = com.tortador.awlink.bean.AwlinkFlyMode.land.ordinal();
        phone.waitUntil(() -> drone.flyMode == land, 3000);
        assertEquals(land, drone.flyMode);
    }

    @Test
    public void aDelayedShotWaitsThreeSecondsAndABurstAsksForItsCount() {
        RecentHistory.items.clear();
        phone.press("camera_layout", 1700);
        phone.click("delay_layout");
        phone.click("tv_three_second");
        // 1.5 s into a 3 s delay no picture may exist yet; then up to 8 s are allowed for it.
        phone.waitFor(1500);
        assertEquals(0, RecentHistory.size());
        phone.waitUntil(() -> RecentHistory.size() > 0, 8000);
        assertEquals(1, RecentHistory.size());
        phone.press("camera_layout", 1700);
        phone.click("capture_layout");
        phone.click("tv_three_pic");
        phone.waitFor(500);
        boolean burst = false;
        for (String line : drone.commands()) {
            // A burst of three goes out as command 3 with parameters [3,0].
            burst |= line.contains("\"CMD\":\"3\"") && line.contains("[3,0]");
        }
        assertTrue(burst);
        // Four pictures in all: the delayed shot plus the burst's three, within 15 s.
        phone.waitUntil(() -> media(".jpg").length == 4, 15000);
        assertEquals(4, media(".jpg").length);
    }

    @Test
    public void followMeChosenWhileLockedReachesTheFlightControllerOnceSticksUnlock() {
        phone.click("logo_layout");
        phone.waitFor(300);
        // After logo_layout the drone is still in STOP.
        assertEquals(com.tortador.awlink.bean.AwlinkFlyMode.STOP.ordinal(), drone.flyMode);
        phone.click("surfaceview");
        phone.waitFor(300);
        // Tapping the video sends CMD_CFM_X_Y_UPDATE to the drone.
        assertTrue(droneGot(com.tortador.mr100.contants.Config.SEQ_CMD.CMD_CFM_X_Y_UPDATE.ordinal()));
        phone.click("iv_rocker_ctrl");
        assertEquals(View.VISIBLE, phone.find("rocker").getVisibility());
        phone.waitUntil(() -> drone.lastControlFrame != null, 3000);
        assertTrue(drone.lastControlFrame != null);
        // Follow-me is checked only after control frames have begun to arrive.
        phone.waitUntil(() -> drone.flyMode == com.tortador.awlink.bean.AwlinkFlyMode.followme.ordinal(), 3000);
        assertEquals(com.tortador.awlink.bean.AwlinkFlyMode.followme.ordinal(), drone.flyMode);
    }

    @Test
    public void aRecordingReachesTheCameraAndThePlayerOpensIt() {
        phone.click("surround_layout");
        // Without takeoff the 360° recording is refused with a notice, closed with back.
        assertTrue(phone.describe().contains("Take off before a 360° recording"));
        phone.back();
        phone.click("record_layout");
        phone.waitFor(1500);
        assertTrue(drone.recording);
        assertEquals(View.VISIBLE, phone.find("ll_root_record").getVisibility());
        phone.click("iv_stop_record");
        phone.waitFor(500);
        assertTrue(!drone.recording);
        // Stopping the recording leaves one .mp4 in the media folder.
        assertEquals(1, media(".mp4").length);
        // a phone half an hour off UTC shows the same length
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        phone.click("gallery_layout");
        assertTrue(phone.find("time_tv").isShown());
        // The duration shows as mm:ss from 00:01 to 00:09.
        assertTrue(((android.widget.TextView) phone.find("time_tv")).getText().toString().matches("00:0[1-9]"));
        phone.clickRow("gridview", 0);
        assertTrue(phone.foreground() instanceof PlayMp4Activity);
        // The player must stay open rather than finish at once.
        assertTrue(!phone.foreground().isFinishing());
    }

    @Test
    public void theControlsHideOverTheLiveVideoAndATapOnItBringsThemBack() {
        // The controls must hide by themselves over the video within 8 s.
        phone.waitUntil(() -> !phone.find("top_layout").isShown(), 8000);
        assertEquals(View.GONE, phone.find("top_layout").getVisibility());
        phone.click("surfaceview");
        assertEquals(View.VISIBLE, phone.find("top_layout").getVisibility());
        phone.click("setting_layout");
        assertTrue(phone.foreground() instanceof SettingActivity);
    }

    @Test
    public void theShareButtonAsksForASavedNetworkThenOpensTheShareDialog() {
        phone.click("share_one_layout");
        // With no saved network, the share button shows a notice instead of the share dialog.
        assertTrue(phone.describe().contains("No Wi-Fi network saved"));
        phone.click("tv_confirm");
        phone.joinHomeNetwork();
        phone.back();
        // After joining a network and coming back, the preview must run again before the share
        // button is pressed.
        phone.waitUntil(CaptureTest::previewing, 6000);
        phone.click("share_one_layout");
        assertTrue(phone.describe().contains("Send share"));
    }
}
