/*
 * Starts the app in Robolectric at StartUpActivity, driven through Phone with a DroneStandIn
 * running, then changes the phone's network through Robolectric shadows. One test sets a Wi-Fi
 * signal strength and expects the main screen's wifi icon to show the rd_wifi_status_4 drawable;
 * the other reports a connected Wi-Fi network by broadcast and expects a notification saying so.
 */
package com.tortador.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.ralretia.gd145.R;
import com.tortador.mr100.app.StartUpActivity;

import driver.Phone;
import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class NetworkWatchTest {

    private DroneStandIn drone;
    private Phone phone;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh drone and app; the 1.5 s wait lets the app start before the
        // network is changed.
        drone = DroneStandIn.start();
        phone = new Phone().launch(StartUpActivity.class);
        phone.waitFor(1500);
    }

    @After
    public void tearDown() {
        // Stopping the drone and closing the phone leaves nothing running for the next test.
        drone.stop();
        phone.close();
    }

    @Test
    public void theWifiSignalShowsOnTheMainScreen() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // -45 dBm is a strong signal; the test expects it drawn as status 4.
        shadowOf(info).setRssi(-45);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The wait gives the app 2.5 s to pick up the new signal.
        phone.waitFor(2500);
        ImageView icon = (ImageView) phone.find("wifi_icon_iv");
        assertEquals(R.drawable.rd_wifi_status_4, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aReachableNetworkIsAnnounced() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo keeps its type name in the private mTypeName field, so it is set by
        // reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // a phone without mobile data
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Changing the shadows sends no broadcast, so the connectivity change is sent by hand.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may come later, so the test polls for up to 4 s.
        phone.waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 4000);
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        // Only the notification's text is checked, by substring.
        assertTrue(String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Wi-Fi network connected"));
    }
}
