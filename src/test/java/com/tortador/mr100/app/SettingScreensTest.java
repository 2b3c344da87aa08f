package com.tortador.mr100.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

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
public class SettingScreensTest {

    private DroneStandIn drone;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        phone = new Phone().launch(StartUpActivity.class);
        phone.waitUntil(() -> drone.clock != null, 4000);
        phone.click("setting_layout");
    }

    @After
    public void tearDown() {
        drone.stop();
        phone.close();
    }

    @Test
    public void brightnessStepReachesTheDroneAndFactoryResetClearsIt() throws Exception {
        phone.click("camera_layout");
        phone.click("brightness_layout");
        phone.waitFor(500);
        phone.click("add_layout");
        phone.waitUntil(() -> drone.brightness == 1, 4000);
        assertEquals(1, drone.brightness);
        phone.back();
        phone.click("factory_reset_layout");
        phone.waitUntil(() -> drone.brightness == 0, 4000);
        assertEquals(0, drone.brightness);
    }

    @Test
    public void contrastExposureAndWhiteBalanceAreSetOnTheDroneAndShown() throws Exception {
        phone.click("camera_layout");
        phone.click("contrast_layout");
        phone.waitFor(500);
        phone.click("add_layout");
        phone.waitUntil(() -> drone.contrast == 1, 4000);
        phone.waitFor(300);
        // The 300 ms wait lets the seek bar catch up with the drone's answer before its progress
        // is read.
        assertEquals(5, ((android.widget.SeekBar) phone.find("seekBar")).getProgress());
        phone.back();
        phone.click("exposure_layout");
        phone.waitFor(500);
        phone.click("subtract_layout");
        phone.waitUntil(() -> drone.exposure == -1, 4000);
        assertEquals(-1, drone.exposure);
        phone.back();
        phone.click("white_balance_layout");
        phone.waitFor(500);
        phone.click("cloudy_layout");
        phone.waitUntil(() -> drone.whiteBalance == 2, 4000);
        assertEquals(2, drone.whiteBalance);
        // Contrast still reads 1 at the end, so the later exposure and white balance changes left
        // it unchanged.
        assertEquals(1, drone.contrast);
    }

    @Test
    public void droneWifiNameAndPasswordAreCheckedThenChanged() throws Exception {
        phone.click("device_layout");
        // The name field starts with the drone's current Wi-Fi name.
        assertEquals("GD145-DRONE", ((TextView) phone.find("et_name")).getText().toString());
        phone.click("changer_password_layout");
        phone.type("et_name", "SkyCam");
        phone.type("new_password_et", "123");
        phone.type("new_password_again_et", "123");
        // With a three-character password, the screen description must list the modify button as
        // disabled.
        assertTrue(phone.describe().contains("modify_btn (Button, disabled)"));
        phone.type("new_password_et", "12345678");
        // Two eight-character passwords that differ enable the button, but pressing it only shows
        // the differ notice.
        phone.type("new_password_again_et", "12345679");
        phone.click("modify_btn");
        assertEquals("The two passwords differ", String.valueOf(phone.newToast()));
        phone.type("new_password_again_et", "12345678");
        phone.click("modify_btn");
        phone.waitUntil(() -> "SkyCam".equals(drone.ssid), 4000);
        assertEquals("SkyCam", drone.ssid);
        assertEquals("12345678", drone.password);
        phone.waitFor(300);
        assertEquals("Wi-Fi name and password changed", String.valueOf(phone.newToast()));
        phone.back();
        assertEquals("SkyCam", ((TextView) phone.find("et_name")).getText().toString());
        phone.back();
        assertTrue(phone.foreground() instanceof SettingActivity);
    }

    /**
     * From the settings screen, fills in name and password, repeats the password identically and
     * presses modify.
     */
    private void askForDroneWifi(String name, String password) {
        phone.click("device_layout");
        phone.click("changer_password_layout");
        phone.type("et_name", name);
        phone.type("new_password_et", password);
        phone.type("new_password_again_et", password);
        phone.click("modify_btn");
    }

    @Test
    public void aNewPasswordUnderTheSameNameIsSentToo() {
        askForDroneWifi("GD145-DRONE", "abcdefgh");
        phone.waitUntil(() -> "abcdefgh".equals(drone.password), 4000);
        assertEquals("abcdefgh", drone.password);
    }

    @Test
    public void theSecondShareListKeepsItsOwnChoice() throws Exception {
        // Choosing row 0 and the after option in the second share list must store shareTwo_0 as 1,
        // while shareOne_0 reads 2.
        phone.click("select_two_layout");
        phone.clickRow("share_two_listview", 0);
        phone.click("after_radio_btn");
        phone.back();
        // The saved choices are read back from the share config file and parsed as JSON.
        org.json.JSONObject saved = new org.json.JSONObject(com.tortador.common.helper.FileUtils.readText(
                com.tortador.common.config.AppConfig.shareConfigPath));
        assertEquals(1, saved.getInt("shareTwo_0"));
        assertEquals(2, saved.getInt("shareOne_0"));
    }

    @Test
    public void screensReopenedWhenTheProcessRestartsStillWork() {
        // the process died before the settings screen saved its first choices, and the drone
        // has not answered since
        drone.stop();
        // With the drone silent and the camera info cleared, the brightness screen launched
        // directly must still show progress 4. The settings share list must still open.
        com.tortador.mr100.TachApplication.getInstance().setCameraInfo(null);
        phone.launch(BrightnessActivity.class);
        assertEquals(4, ((android.widget.SeekBar) phone.find("seekBar")).getProgress());
        phone.launch(SettingActivity.class);
        phone.click("select_one_layout");
        assertTrue(phone.find("share_one_listview").isShown());
    }

    @Test
    public void closingTheWaitNoticeOfAnUnansweredChangeLetsBackLeave() throws Exception {
        drone.answering = false;
        askForDroneWifi("SkyCam", "12345678");
        phone.click("tv_confirm");
        phone.back();
        assertTrue(phone.foreground() instanceof DeviceActivity);
        phone.back();
        assertTrue(phone.foreground() instanceof SettingActivity);
    }

    @Test
    public void accelerometerCalibrationGoesToTheFlightControllerOnceUnlocked() throws Exception {
        phone.back();
        phone.press("lock_img", 1200);
        phone.click("setting_layout");
        phone.click("calibrate_layout");
        phone.click("acc_calibrate_layout");
        phone.waitUntil(() -> drone.lastCheckMode == 0, 4000);
        assertEquals(0, drone.lastCheckMode);
    }

    @Test
    public void helpOpensTheGuidePdfAndTheAboutBoxShowsTheCameraVersion() throws Exception {
        // The about box is opened and closed once before the PDF is checked. The PDF must have two
        // pages and a nonzero height, and the about box opened again must show the camera version.
        phone.click("help_layout");
        phone.click("about_me_layout");
        phone.back();
        phone.waitFor(1200);
        assertTrue(phone.foreground() instanceof SettingActivity);
        phone.click("help_layout");
        phone.click("quick_use_layout");
        assertTrue(phone.foreground() instanceof PdfActivity);
        assertEquals(2, ((PDFView) phone.find("pdfView")).getPageCount());
        assertTrue(phone.find("pdfView").getHeight() > 0);
        phone.back();
        phone.click("about_me_layout");
        phone.waitFor(1200);
        assertTrue(phone.describe().contains("Camera version: V1.0.3"));
    }
}
