/*
 * Tests the acceleration switch on the main screen against a local OrgServer that answers device
 * registration. setUp points the device info URL at the server, marks the privacy policy agreed,
 * fixes ANDROID_ID and grants notifications. Each test then calls startRegistered with an org
 * name. The tests control VPN consent through ShadowVpnService's prepare result and read the
 * switch state from the drawable resource on its ImageView. They feed traffic counters through
 * ShadowTrafficStats to check the rate shown for each network path.
 */
package cn.renridex.screencast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import cn.renridex.screencast.viewmodels.CommonViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.util.concurrent.TimeUnit;

import orgserver.OrgServer;

@RunWith(RobolectricTestRunner.class)
public class TvuFragmentTest {
    private OrgServer server;
    private AppHost host;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The stub file supplies the orgs the server answers with, and its url() gives the base
        // that the preferences below point at.
        server = new OrgServer(0, new File("stubs/orgserver/orgs.json"));
        ScreencastApplication app = AppHost.startProcess();
        host = new AppHost(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("device_info_url", server.url() + "/jh/get/device/info")
                .putBoolean("privacy_policy_agreed", true).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the main screen of a device of the given org and waits for the registration's answer. */
    private void startRegistered(String orgName) throws Exception {
        // The org name is written before the activity is built, so that the registration made on
        // start sees it.
        PreferenceManager.getDefaultSharedPreferences(host.service(StreamerService.class)).edit()
                .putString("org_name", orgName).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.deliverStartedServices();
        CommonViewModel model = new ViewModelProvider(activity).get(CommonViewModel.class);
        // Polls every 20 ms for up to 10 s and idles the main looper each time so posted answers
        // are delivered. Any toast also ends the wait, so a start that ends in a toast instead of
        // device info returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (model.deviceInfo.getValue() == null && ShadowToast.getTextOfLatestToast() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private int switchImage() {
        ImageView view = activity.findViewById(R.id.switch_tvu);
        // The switch shows its state only through its image, so the test compares the resource the
        // drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void setCounters(int mobileRx, int mobileTx, int totalRx, int totalTx) {
        ShadowTrafficStats.setMobileRxBytes(mobileRx);
        ShadowTrafficStats.setMobileTxBytes(mobileTx);
        ShadowTrafficStats.setTotalRxBytes(totalRx);
        ShadowTrafficStats.setTotalTxBytes(totalTx);
    }

    @Test
    public void switchStartsAccelerationShowsEachPathsRateAndStopsIt() throws Exception {
        // A null prepare result means VPN consent is already held, so the tap can turn
        // acceleration on without a consent screen.
        ShadowVpnService.setPrepareResult(null);
        startRegistered("Example School");
        // Zero counters are the baseline that the first rate sample is measured from.
        setCounters(0, 0, 0, 0);
        activity.findViewById(R.id.switch_tvu).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.juhe_on, switchImage());

        // After 1 s the mobile counters have risen by 1250 bytes, which is 10 kbit/s. Total minus
        // mobile has risen by 6250 bytes, which is 50 kbit/s; the labels expect exactly these
        // figures.
        setCounters(1000, 250, 6000, 1500);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        TextView cellular = activity.findViewById(R.id.net1Tv);
        TextView wifi = activity.findViewById(R.id.net2Tv);
        assertEquals("5G:10", cellular.getText().toString());
        assertEquals("W1:50", wifi.getText().toString());

        // Runs through further ticks before stopping, so the switch is turned off while sampling
        // is under way.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.switch_tvu).performClick();
        assertEquals(R.drawable.juhe_off, switchImage());
        // The counters jump only after the stop. Three seconds later the cellular label must read
        // 0, not a rate from that jump, and the switch must stay off.
        setCounters(9000, 9000, 90000, 90000);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals("5G:0", cellular.getText().toString());
        assertEquals(R.drawable.juhe_off, switchImage());
    }

    @Test
    public void tapWithoutDeviceInfoAsksForTheOrgCode() throws Exception {
        // With no device info, the tap must show the org-code toast instead of starting
        // acceleration.
        startRegistered("Nowhere");
        activity.findViewById(R.id.switch_tvu).performClick();
        assertEquals("请先扫描机构码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantInTheVpnDialogAfterConsentWasGivenLeavesTheSwitchWorking() throws Exception {
        // A non-null prepare result means consent is still needed, so the tap opens the app's own
        // dialog first.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        startRegistered("Example School");
        activity.findViewById(R.id.switch_tvu).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Consent counts as given before the dialog is confirmed, so the positive button turns
        // acceleration on directly.
        ShadowVpnService.setPrepareResult(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.juhe_on, switchImage());

        // Turning the switch off and on again must still work once consent came through the
        // dialog.
        activity.findViewById(R.id.switch_tvu).performClick();
        activity.findViewById(R.id.switch_tvu).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.juhe_on, switchImage());
    }

    @Test
    public void refusedVpnConsentGivesItsToast() throws Exception {
        // Here consent stays missing, so confirming the dialog launches the consent activity for a
        // result.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        startRegistered("Example School");
        activity.findViewById(R.id.switch_tvu).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(consent);
        // Returning RESULT_CANCELED to that request must produce the refusal toast.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("VPN权限被拒绝，无法启动聚合网络", ShadowToast.getTextOfLatestToast());
    }
}
