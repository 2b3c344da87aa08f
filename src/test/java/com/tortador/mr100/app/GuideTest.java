/*
 * Walks from the main screen through settings and help to the guide video list. It checks that the
 * list has nine rows, one titled Operation, then plays the first video. It checks the notices of
 * the next and previous buttons, and that skip returns to the list.
 */
package com.tortador.mr100.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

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
public class GuideTest {

    private DroneStandIn drone;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        phone = new Phone().launch(StartUpActivity.class);
        phone.waitFor(1500);
    }

    @After
    public void tearDown() {
        drone.stop();
        phone.close();
    }

    @Test
    public void theGuideListPlaysAVideoThatStepsAndSkipsBack() {
        phone.click("setting_layout");
        phone.click("help_layout");
        phone.click("novice_guide_layout");
        assertTrue(phone.foreground() instanceof VideolistActivity);
        assertEquals(9, ((ListView) phone.find("video_list")).getAdapter().getCount());
        assertTrue(phone.describe().contains("\"Operation\""));
        phone.clickRow("video_list", 0);
        assertTrue(phone.foreground() instanceof NoviceGuideActivity);
        // On the first video, next reports the last video and previous the first. Both notices are
        // compared as exact toast texts.
        phone.click("next_ib");
        assertEquals("This is the last video", String.valueOf(phone.newToast()));
        phone.click("previous_ib");
        assertEquals("This is the first video", String.valueOf(phone.newToast()));
        phone.click("skip_ib");
        assertTrue(phone.foreground() instanceof VideolistActivity);
    }
}
