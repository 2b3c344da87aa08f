package com.tortador.mr100.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tortador.common.helper.FacebookShare;
import com.tortador.common.helper.WeChatShare;
import com.tortador.common.recent.RecentHistory;
import com.tortador.mr100.wxapi.WXEntryActivity;

import driver.Phone;
import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ShareTest {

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
        // The static history is emptied before the picture is added, so its only item is this
        // test's photo.
        RecentHistory.items.clear();
        RecentHistory.addItem(photo.getPath());
    }

    @After
    public void tearDown() {
        drone.stop();
        phone.close();
        // The Facebook token is static, so it is reset to keep a signed-in state from reaching the
        // next test.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void aPhotoSharedToWeChatIsAnsweredThroughTheEntryScreen() {
        // WXAPIFactory.sent collects outgoing requests. The first must target the timeline scene,
        // the entry screen must report success with a Shared toast, and the main screen must stay
        // in front.
        WXAPIFactory.sent.clear();
        WeChatShare.shareImage(photo.getPath());
        phone.settle();
        BaseReq req = WXAPIFactory.sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) req).scene);
        assertTrue(WXEntryActivity.shareSuccess);
        assertEquals("Shared", String.valueOf(phone.newToast()));
        assertTrue(phone.foreground() instanceof H264Activity);
    }

    @Test
    public void twitterSignsInThenTweetsThePhotoWithItsText() throws Exception {
        twitter.TwitterStandIn service = twitter.TwitterStandIn.start();
        try {
            // In these tests shareOne 1 leads to Twitter, 0 to Facebook and 2 to YouTube.
            com.tortador.common.helper.FileUtils.writeText("{\"shareOne\":1,\"shareTwo\":0}",
                    com.tortador.common.config.AppConfig.shareConfigPath);
            // The text title becomes the tweet text. Exactly one post is expected, containing that
            // text and media, and the saved session's username must be pilot.
            com.tortador.mr100.util.CacheStore.setTextTitle(H264Activity.instance, "over the lake");
            H264Activity.shareOneEnabled = true;
            com.tortador.common.helper.ShareManager.loadConfig();
            // Waits up to 6 s for the first post, then 300 ms more so the success toast is shown
            // before it is checked.
            phone.waitUntil(() -> !service.posts().isEmpty(), 6000);
            phone.waitFor(300);
            assertEquals(1, service.posts().size());
            assertTrue(service.posts().get(0).contains("over the lake"));
            assertTrue(service.posts().get(0).contains("media"));
            assertEquals("pilot", new com.tortador.mr100.twitter.TwitterSession(H264Activity.instance).getUsername());
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Status tweeted successfully"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void theTwitterScreenSignsInTweetsAndSignsOut() throws Exception {
        twitter.TwitterStandIn service = twitter.TwitterStandIn.start();
        try {
            phone.launch(TwitterShareActivity.class);
            // The picture to share is stored through the Twitter screen itself before any click.
            com.tortador.mr100.util.CacheStore.setPictureSharePath(phone.foreground(), photo.getPath());
            phone.click("twitter_share");
            phone.waitUntil(() -> ShadowToast.showedToast("Connected to Twitter as: pilot"), 6000);
            assertTrue(ShadowToast.showedToast("Connected to Twitter as: pilot"));
            phone.click("twitter_share");
            phone.waitUntil(() -> ShadowToast.showedToast("Status tweeted successfully"), 6000);
            assertTrue(service.posts().get(0).contains("hero"));
            assertTrue(service.posts().get(0).contains("media"));
            phone.click("twitter_login_out");
            assertEquals("Twitter loginOut", String.valueOf(phone.newToast()));
            assertEquals(null, new com.tortador.mr100.twitter.TwitterSession(phone.foreground()).getAccessToken());
        } finally {
            service.stop();
        }
    }

    @Test
    public void googlePlusNeedsItsAppAndThenGetsTheShareIntent() {
        // Without Google+ installed, the first call only shows the install notice. After a package
        // with that name is installed through the shadow package manager, the second call hands
        // out an intent aimed at it that carries the title.
        H264Activity.shareToGooglePlus();
        phone.settle();
        assertEquals("Please install Google+ first", String.valueOf(phone.newToast()));
        android.content.pm.PackageInfo plus = new android.content.pm.PackageInfo();
        plus.packageName = "com.google.android.apps.plus";
        org.robolectric.Shadows.shadowOf(H264Activity.instance.getPackageManager()).installPackage(plus);
        com.tortador.mr100.util.CacheStore.setTextTitle(H264Activity.instance, "from the sky");
        H264Activity.shareToGooglePlus();
        phone.settle();
        android.content.Intent share = phone.handedOut.get(phone.handedOut.size() - 1);
        assertEquals("com.google.android.apps.plus", share.getPackage());
        assertEquals("from the sky", share.getStringExtra(android.content.Intent.EXTRA_TEXT));
    }

    @Test
    public void theShareSettingsSendATimedRecordingToFacebookAsAVideo() throws Exception {
        // A copied video is pushed onto RecentStack and shareOne 0 is written, with recordingTimed
        // set and a token present. The upload must go to me/videos with the whole file under
        // test.mp4 and the title as description. recordingTimed must be cleared afterwards.
        File video = new File(phone.mediaFolder(), "20261213_111600.mp4");
        java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/res/raw/guide1.mp4"), video.toPath());
        com.tortador.common.recent.RecentStack.push(video.getPath());
        com.tortador.common.helper.FileUtils.writeText("{\"shareOne\":0,\"shareTwo\":0}",
                com.tortador.common.config.AppConfig.shareConfigPath);
        com.tortador.mr100.util.CacheStore.setTextTitle(H264Activity.instance, "lap of the field");
        AccessToken.setCurrentAccessToken(new AccessToken("token-1"));
        GraphRequest.sent.clear();
        H264Activity.recordingTimed = true;
        H264Activity.shareOneEnabled = true;
        com.tortador.common.helper.ShareManager.loadConfig();
        phone.settle();
        assertEquals("me/videos", GraphRequest.sent.get(0).graphPath);
        assertEquals(video.length(), GraphRequest.sent.get(0).parameters.getByteArray("test.mp4").length);
        assertEquals("lap of the field", GraphRequest.sent.get(0).parameters.getString("description"));
        assertTrue(FacebookShare.shareSucceeded);
        assertTrue(!H264Activity.recordingTimed);
    }

    @Test
    public void facebookPostsThePhotoOnlyWithASignedInAccount() {
        // With no token, a request to me/photos is still recorded but no success is flagged. Once
        // a token is set, the second request, at index 1, succeeds with the given description.
        GraphRequest.sent.clear();
        FacebookShare.shareImage(H264Activity.instance, photo.getPath(), "flight");
        phone.settle();
        assertEquals("me/photos", GraphRequest.sent.get(0).graphPath);
        assertTrue(!FacebookShare.shareSucceeded);
        AccessToken.setCurrentAccessToken(new AccessToken("token-1"));
        FacebookShare.shareImage(H264Activity.instance, photo.getPath(), "flight");
        phone.settle();
        assertTrue(FacebookShare.shareSucceeded);
        assertEquals("flight", GraphRequest.sent.get(1).parameters.getString("description"));
        assertEquals("Shared", String.valueOf(phone.newToast()));
    }

    /** The share dialog's Send: over the saved home network to the chosen service, here YouTube's sign-in. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShareDialogGoesOverTheHomeNetworkToYouTubesSignIn() throws Exception {
        youtube.SignInStandIn signIn = youtube.SignInStandIn.start();
        try {
            // The Wi-Fi screen joins the home network first. shareOne 2 then selects YouTube, and
            // ejectScreenshot opens the share dialog, where the text is typed and Send pressed.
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
            // shown again, the sign-in's own pages keep it up and a refusal, with no token, closes it
            android.webkit.WebViewClient client = org.robolectric.Shadows.shadowOf(H264Activity.webView).getWebViewClient();
            H264Activity.webView.setVisibility(android.view.View.VISIBLE);
            client.shouldOverrideUrlLoading(H264Activity.webView, "http://127.0.0.1:9781/o/oauth2/approve");
            phone.settle();
            assertEquals(android.view.View.VISIBLE, H264Activity.webView.getVisibility());
            client.shouldOverrideUrlLoading(H264Activity.webView, "http://localhost:8080/?error=access_denied");
            phone.settle();
            assertEquals(android.view.View.INVISIBLE, H264Activity.webView.getVisibility());
            // The refusal leaves the earlier token in place.
            assertEquals(signIn.tokens.get(0), com.tortador.common.helper.YoutubeAuth.accessToken);
        } finally {
            signIn.stop();
        }
    }
}
