package com.tortador.mr100.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest {

    private DroneStandIn drone;

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
    }

    @After
    public void tearDown() {
        drone.stop();
    }

    @Test
    public void splashOpensTheMainScreen() throws Exception {
        StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(H264Activity.class.getName(), next.getComponent().getClassName());
        H264Activity main = Robolectric.buildActivity(H264Activity.class, next).setup().get();
        assertNotNull(main);
    }
}
