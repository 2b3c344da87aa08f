package com.tortador.mr100.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.tortador.mr100.db.WifiDatabase;

import driver.Phone;
import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each test runs on a landscape screen of 800 by 480 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class WifiScreenTest {

    private DroneStandIn drone;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        phone = new Phone().launch(StartUpActivity.class);
        phone.waitUntil(() -> drone.clock != null, 4000);
        phone.click("setting_layout");
        phone.click("wifi_layout");
        phone.waitFor(300);
    }

    @After
    public void tearDown() {
        drone.stop();
        phone.close();
    }

    @Test
    public void theSwitchTurnsWifiOffAndOn() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Turned off, the switch must still be enabled, or it could not be turned back on.
        phone.click("wifi_state_img");
        phone.waitFor(200);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(phone.find("wifi_state_img").isEnabled());
        phone.click("wifi_state_img");
        phone.waitFor(200);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void aScannedNetworkIsJoinedWithItsPasswordAndSaved() {
        phone.click("select_near_wifi_Layout");
        // 1.2 s covers at least one of the Phone's once-a-second rescans and its scan-results
        // broadcast.
        phone.waitFor(1200);
        assertTrue(phone.describe().contains("HomeNet"));
        // The Phone's scan lists the drone's access point first and HomeNet second, so row 1 is
        // HomeNet.
        phone.clickRow("wifi_list1", 1);
        phone.type("password_et", "short");
        // A password this short keeps Confirm disabled.
        assertFalse(phone.find("tv_confirm").isEnabled());
        phone.type("password_et", "my home 1");
        // The field keeps spaces exactly as typed.
        assertEquals("my home 1", ((android.widget.TextView) phone.find("password_et")).getText().toString());
        // The Phone joins only when the saved key equals the network's own password.
        phone.type("password_et", "homepass1");
        phone.click("tv_confirm");
        phone.waitFor(1500);
        assertTrue(WifiDatabase.getInstance(RuntimeEnvironment.getApplication()).contains("HomeNet"));
        // The joined network is saved both in the database and as the last entry of savedNetworks.
        assertEquals("HomeNet", WifiActivity.savedNetworks.get(WifiActivity.savedNetworks.size() - 1).getSsid());
    }

    @Test
    public void theDronesChannelChangesFromTheList() {
        phone.click("change_wifi_channel_layout");
        // Row 1 of the channel list asks the drone for channel 2.
        phone.clickRow("wifi_list3", 1);
        phone.waitUntil(() -> drone.wifiChannel == 2, 3000);
        assertEquals(2, drone.wifiChannel);
        assertEquals("Wi-Fi channel changed", String.valueOf(phone.newToast()));
    }
}
