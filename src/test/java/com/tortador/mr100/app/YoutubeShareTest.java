package com.tortador.mr100.app;

import static org.junit.Assert.assertEquals;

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

import java.io.File;

/** The share dialog's Send: over the saved home network to the chosen service, here YouTube's sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YoutubeShareTest {

    private DroneStandIn drone;
    private Phone phone;
    private File photo;

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        phone = new Phone();
        photo = phone.putPicture("20261213_111500.jpg");
        phone.launch(StartUpActivity.class);
        phone.waitFor(1500);
        RecentHistory.items.clear();
        RecentHistory.addItem(photo.getPath());
    }

    @After
    public void tearDown() {
        drone.stop();
        phone.close();
    }

    @Test
    public void theShareDialogGoesOverTheHomeNetworkToYouTubesSignIn() throws Exception {
        youtube.SignInStandIn signIn = youtube.SignInStandIn.start();
        try {
            phone.launch(WifiActivity.class);
            phone.joinHomeNetwork();
            phone.back();
            com.tortador.common.helper.FileUtils.writeText("{\"shareOne\":2,\"shareTwo\":0}",
                    com.tortador.common.config.AppConfig.shareConfigPath);
            H264Activity.shareOneEnabled = true;
            H264Activity.ejectScreenshot(true, photo.getPath());
            phone.settle();
            phone.type("share_TEXT_ET", "over the lake");
            phone.click("Send_tv_Share");
            phone.waitUntil(() -> !com.tortador.common.helper.YoutubeAuth.accessToken.isEmpty(), 8000);
            assertEquals(signIn.tokens.get(0), com.tortador.common.helper.YoutubeAuth.accessToken);
            assertEquals("over the lake", com.tortador.mr100.util.CacheStore.getTextTitle(H264Activity.instance));
            assertEquals(android.view.View.INVISIBLE, H264Activity.webView.getVisibility());
        } finally {
            signIn.stop();
        }
    }
}
