/*
 * Drives MainActivity under Robolectric, with AppHost standing in for the service manager. setUp
 * restarts the app process for this test's Application, builds the host, and points
 * device_info_url at a local port with no listener. start() builds the activity, forwards the
 * services it started, then runs the main looper. The tests cover the stream settings kept in
 * preferences, the capture button with no connections, the quit result from settings, and the
 * footer link.
 */
package cn.renridex.screencast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.preference.PreferenceManager;

import cn.renridex.screencast.preference.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // startProcess comes first because AppHost reads the services of the Application it
        // returns.
        host = new AppHost(AppHost.startProcess());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // No server listens there: the registration of a stored org fails locally
        prefs.edit().putString("device_info_url", "http://127.0.0.1:1/jh/get/device/info").commit();
    }

    /**
     * The order matters: setup may call startService, deliverStartedServices hands those intents
     * to their services, and idling then runs whatever the activity and services posted to the
     * main looper.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.deliverStartedServices();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void streamSettingsAreStoredAndRestored() {
        // The org name is stored before start so the activity can read it while it is being
        // created.
        prefs.edit().putString("org_name", "Example School").commit();
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        assertEquals("Example School", ((android.widget.TextView) activity.findViewById(R.id.org_name)).getText().toString());

        ((RadioButton) activity.findViewById(R.id.bitrate_5m)).performClick();
        ((RadioButton) activity.findViewById(R.id.size_landscape)).performClick();
        ((RadioButton) activity.findViewById(R.id.sound_mic)).performClick();
        ((Switch) activity.findViewById(R.id.pref_mp4rec)).performClick();
        // The bitrate and size choices are stored as the checked RadioButton's view id, while the
        // microphone choice is stored as audio_mode 1.
        assertEquals(R.id.bitrate_5m, prefs.getInt("bitrate_edit", 0));
        assertEquals(R.id.size_landscape, prefs.getInt("pref_size", 0));
        assertEquals(1, prefs.getInt("audio_mode", 0));
        assertTrue(prefs.getBoolean("pref_mp4rec", false));
        // The 5M button is expected to map to a video bit rate of 5000000.
        assertEquals(5000000, SettingsUtils.videoBitRate(activity));
        // Destroying the first activity makes the second one restore its state from the
        // preferences alone.
        controller.pause().stop().destroy();

        MainActivity restored = start().get();
        assertTrue(((RadioButton) restored.findViewById(R.id.bitrate_5m)).isChecked());
        assertTrue(((RadioButton) restored.findViewById(R.id.size_landscape)).isChecked());
        assertTrue(((RadioButton) restored.findViewById(R.id.sound_mic)).isChecked());
        assertTrue(((Switch) restored.findViewById(R.id.pref_mp4rec)).isChecked());
    }

    @Test
    public void startWithoutConnectionsAsksForTheOrgCode() {
        MainActivity activity = start().get();
        activity.findViewById(R.id.btn_capture).performClick();
        // No Connection rows are saved in this test, so pressing capture is expected to give the
        // toast that asks for the org code.
        assertEquals("请先扫描机构码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpensAndItsQuitResultClosesTheMainScreen() {
        MainActivity activity = start().get();
        activity.findViewById(R.id.btn_settings).performClick();
        // The settings screen is opened for a result, so its intent is taken from the for-result
        // queue.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Building SettingsActivity with that intent checks that it sets up. Result code 202 is
        // then fed back to MainActivity, which must finish.
        Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        shadowOf(activity).receiveResult(settings, 202, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void footerLinkOpensTheContactPage() {
        Activity activity = start().get();
        android.widget.TextView footer = activity.findViewById(R.id.company_name);
        // The footer text is a Spanned. Clicking its first ClickableSpan must start an ACTION_VIEW
        // intent for the contact_us_url string.
        android.text.style.ClickableSpan[] spans = ((android.text.Spanned) footer.getText())
                .getSpans(0, footer.length(), android.text.style.ClickableSpan.class);
        spans[0].onClick(footer);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.contact_us_url), view.getDataString());
    }
}
