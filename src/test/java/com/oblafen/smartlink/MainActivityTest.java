/*
 * Robolectric tests that drive MainActivity through its views. Setup fakes an enabled Wi-Fi
 * connected to "HomeNet" before launch. Helpers fill the SSID and password fields and click the
 * start/stop button, and sentAfter advances main-looper time and reads the WifiManager's
 * configured networks, which the tests treat as what the screen has sent. The tests cover the
 * prefilled SSID, repeated sending and stopping, the validation toasts, and navigating to and from
 * the about view.
 */
package com.oblafen.smartlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private WifiManager wifi;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Runs before each test; the fake connection must exist before setup(), because launch reads
     * the current SSID.
     */
    @Before
    public void launchConnectedToHomeNet() {
        Context context = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        // Marks the Wi-Fi network as connected in ConnectivityManager too, not only in
        // WifiManager.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // setup() carries the activity through create, start, resume and visible, so the
        // fragment's views exist afterwards.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    /**
     * One button toggles sending, so calling this while already sending would stop it instead.
     */
    private void start(String ssid, String password) {
        view(R.id.editTextSSID).setText(ssid);
        view(R.id.editTextPassword).setText(password);
        view(R.id.buttonSmartLink).performClick();
    }

    /**
     * Idling for the given time runs every main-looper task due within it, including delayed
     * repeats.
     */
    private List<WifiConfiguration> sentAfter(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return wifi.getConfiguredNetworks();
    }

    @Test
    public void launchShowsConnectedSsidAndFocusesPassword() {
        assertEquals("HomeNet", text(R.id.editTextSSID));
        assertTrue(view(R.id.editTextPassword).isFocused());
    }

    @Test
    public void smartLinkSendsEncodedHiddenNetworkEachSecondUntilStopped() {
        start("HomeNet", "secret123");
        assertEquals(activity.getString(R.string.smart_stop), text(R.id.buttonSmartLink));
        // After one second, exactly the first send is expected; its SSID is an encoded, quoted
        // value, not the typed one.
        WifiConfiguration sent = sentAfter(1).get(0);
        assertEquals("\"RqsyTl+'#EB6&*oexyz8G=\"", sent.SSID);
        assertTrue(sent.hiddenSSID);
        assertTrue(sent.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // The last enableNetwork call must have passed true for disabling other networks.
        assertEquals(Boolean.TRUE, shadowOf(wifi).getLastEnabledNetwork().second);

        // Fields edited while sending are read again on the next tick, and the list still holds
        // one entry rather than accumulating.
        view(R.id.editTextSSID).setText("Cafe~Wifi");
        view(R.id.editTextPassword).setText("");
        List<WifiConfiguration> next = sentAfter(1);
        assertEquals(1, next.size());
        assertEquals("\"Mcly&^~pk#5E5E)\"", next.get(0).SSID);

        // Stopping resets the label, and the empty list shows no configured network is left
        // behind.
        view(R.id.buttonSmartLink).performClick();
        assertEquals(activity.getString(R.string.smart_start), text(R.id.buttonSmartLink));
        assertTrue(sentAfter(3).isEmpty());

        start("HomeNet", "secret123");
        sentAfter(1);
        // Destroying the activity mid-send must also cancel the repeating sends.
        controller.destroy();
        assertTrue(sentAfter(3).isEmpty());
    }

    @Test
    public void mistakesShowTheirToastAndSendNothing() {
        start("", "secret123");
        assertEquals(activity.getString(R.string.wifi_please_input_a_ssid), ShadowToast.getTextOfLatestToast());
        // Seven characters is rejected, while the nine-character "secret123" is accepted in the
        // other test.
        start("HomeNet", "1234567");
        assertEquals(activity.getString(R.string.wifi_password_too_short), ShadowToast.getTextOfLatestToast());
        wifi.setWifiEnabled(false);
        start("HomeNet", "secret123");
        assertEquals(activity.getString(R.string.wifi_is_not_enabled), ShadowToast.getTextOfLatestToast());
        // None of the three mistakes starts sending, so the label stays on start.
        assertEquals(activity.getString(R.string.smart_start), text(R.id.buttonSmartLink));
        assertTrue(sentAfter(3).isEmpty());
    }

    @Test
    public void aboutOpensFromWifiImageShowsMoreOnFifthTapAndGoesBack() {
        activity.findViewById(R.id.imageViewWifi).performClick();
        // Idling runs the pending fragment transaction so the about view exists.
        shadowOf(Looper.getMainLooper()).idle();
        // Four taps leave the standard text; the fifth switches to the extended text.
        for (int tap = 1; tap <= 4; tap++) {
            view(R.id.textViewAboutInfo).performClick();
        }
        assertEquals(activity.getString(R.string.about_info), text(R.id.textViewAboutInfo));
        view(R.id.textViewAboutInfo).performClick();
        assertEquals(activity.getString(R.string.about_info_ex), text(R.id.textViewAboutInfo));

        // This image returns from the about view, restoring the form with its SSID intact.
        activity.findViewById(R.id.imageViewAiThinker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.textViewAboutInfo));
        assertEquals("HomeNet", text(R.id.editTextSSID));
    }
}
