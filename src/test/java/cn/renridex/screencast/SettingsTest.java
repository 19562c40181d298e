/*
 * Drives the settings screens and the connection wizard in Robolectric. It checks what ends up in
 * the Sugar database and the default preferences, and which toasts, dialogs and started activities
 * appear. Each test starts a fresh process through AppHost. open places a fragment in a new
 * SettingsActivity and idles the main looper. confirmLatestDialog presses the positive button of
 * the newest AlertDialog and idles again, so work posted by the click has run before the
 * assertions.
 */
package cn.renridex.screencast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import cn.renridex.screencast.preference.ConnectionWizard;
import cn.renridex.screencast.preference.DataHolder;
import cn.renridex.screencast.preference.PreferenceFragmentAudio;
import cn.renridex.screencast.preference.PreferenceFragmentConnection;
import cn.renridex.screencast.preference.PreferenceFragmentConnectionEditor;
import cn.renridex.screencast.preference.PreferenceFragmentDeleteMultiple;
import cn.renridex.screencast.preference.PreferenceFragmentRecord;
import cn.renridex.screencast.preference.PreferenceFragmentSupport;
import cn.renridex.screencast.preference.PreferenceFragmentVideo;
import cn.renridex.screencast.preference.SettingsActivity;

import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ScreencastApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
    }

    /**
     * Opens a new wizard with the name and URL filled in; nothing is stored until the save button
     * is pressed.
     */
    private ConnectionWizard wizard(String name, String url) {
        ConnectionWizard wizard = Robolectric.buildActivity(ConnectionWizard.class).setup().get();
        ((EditText) wizard.findViewById(R.id.conn_name)).setText(name);
        ((EditText) wizard.findViewById(R.id.conn_uri)).setText(url);
        return wizard;
    }

    /**
     * Idling after setSelection lets the spinner's posted selection event reach its listener.
     */
    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /** Shows a settings screen in SettingsActivity, as its navigation does. */
    private <T extends Fragment> T open(T fragment) {
        // Each call builds its own SettingsActivity, and commitNow attaches the fragment
        // synchronously.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.settings, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wizardStoresAnSrtConnectionWithTheOptionsOfItsScheme() {
        ConnectionWizard wizard = wizard("Camera A", "srt://127.0.0.1:9000");
        ((EditText) wizard.findViewById(R.id.conn_passphrase)).setText("0123456789ab");
        ((EditText) wizard.findViewById(R.id.conn_maxbw)).setText("5000000");
        ((EditText) wizard.findViewById(R.id.conn_streamid)).setText("c_009");
        // The test expects spinner positions 2 and 3 to store a key length of 32 and a latency of
        // 500.
        select(wizard, R.id.pbkeylen_spinner, 2);
        select(wizard, R.id.latency_spinner, 3);
        wizard.findViewById(R.id.save_button).performClick();

        // A successful save finishes the wizard, and the new connection is stored as active.
        assertTrue(wizard.isFinishing());
        Connection stored = SugarRecord.first(Connection.class);
        assertEquals("Camera A", stored.name);
        assertEquals("srt://127.0.0.1:9000", stored.url);
        assertEquals("0123456789ab", stored.passphrase);
        assertEquals(32, stored.pbkeylen);
        assertEquals(500, stored.latency);
        assertEquals(5000000, stored.maxbw);
        assertEquals("c_009", stored.streamid);
        assertTrue(stored.active);
    }

    @Test
    public void wizardRefusesAMissingUrlAndCredentialsThatTheCdnForbids() {
        // Three refusals in turn: an empty URL, user credentials on an RTMP URL, and an http
        // scheme. None of them stores a row.
        wizard("A", "").findViewById(R.id.save_button).performClick();
        assertEquals(app.getString(R.string.no_url), ShadowToast.getTextOfLatestToast());

        ConnectionWizard wizard = wizard("B", "rtmp://127.0.0.1/live/key");
        ((EditText) wizard.findViewById(R.id.conn_username)).setText("user");
        ((EditText) wizard.findViewById(R.id.conn_password)).setText("secret");
        wizard.findViewById(R.id.save_button).performClick();
        assertEquals(app.getString(R.string.need_set_auth), ShadowToast.getTextOfLatestToast());

        wizard("C", "http://127.0.0.1/").findViewById(R.id.save_button).performClick();
        assertEquals(app.getString(R.string.unsupported_scheme), ShadowToast.getTextOfLatestToast());
        assertEquals(0, SugarRecord.count(Connection.class));
    }

    @Test
    public void atMostThreeConnectionsAreActive() {
        // Rows 1 and 2 start active and rows 3 and 4 inactive. The test relies on ids 1 to 4
        // following insertion order.
        for (int i = 1; i <= 4; i++) {
            Connection connection = new Connection("c" + i, "srt://127.0.0.1:900" + i);
            connection.active = i < 3;
            connection.save();
        }
        PreferenceFragmentConnection list = open(new PreferenceFragmentConnection());
        CheckBoxPreference third = list.findPreference("3");
        // Ticking the third makes three connections active. After that, the fourth box is disabled
        // and its row stays inactive.
        third.performClick();
        assertTrue(SugarRecord.findById(Connection.class, 3L).active);

        CheckBoxPreference fourth = list.findPreference("4");
        assertFalse(fourth.isEnabled());
        assertFalse(SugarRecord.findById(Connection.class, 4L).active);
    }

    @Test
    public void editorSavesAChangedUrlAndDeletesOnConfirmation() {
        new Connection("cam", "srt://127.0.0.1:9000").save();
        // The editor finds the connection to edit through DataHolder under edited_connection, here
        // id 1.
        DataHolder.getInstance().put("edited_connection", "1");
        PreferenceFragmentConnectionEditor editor = open(new PreferenceFragmentConnectionEditor());
        EditTextPreference url = editor.findPreference("url");
        // callChangeListener runs the preference's change listener directly. The listener has to
        // accept the URL and write it to the row.
        assertTrue(url.callChangeListener("srt://127.0.0.1:9100"));
        assertEquals("srt://127.0.0.1:9100", SugarRecord.findById(Connection.class, 1L).url);

        editor.findPreference("delete").performClick();
        confirmLatestDialog();
        assertEquals(0, SugarRecord.count(Connection.class));
    }

    @Test
    public void deleteMultipleRemovesTheTickedRows() {
        for (int i = 1; i <= 3; i++) {
            new Connection("c" + i, "srt://127.0.0.1:900" + i).save();
        }
        PreferenceFragmentDeleteMultiple fragment = open(new PreferenceFragmentDeleteMultiple());
        ((CheckBoxPreference) fragment.findPreference("1")).performClick();
        ((CheckBoxPreference) fragment.findPreference("3")).performClick();
        fragment.findPreference("delete_connections").performClick();
        confirmLatestDialog();
        assertEquals(1, SugarRecord.count(Connection.class));
        assertEquals("c2", SugarRecord.first(Connection.class).name);
    }

    @Test
    public void resetClearsTheSettingsAndQuitsWithResult202() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A stored bitrate shows that reset removes changed values: afterwards the key has no
        // value at all.
        prefs.edit().putString(app.getString(R.string.bitrate_key), "3000").commit();
        PreferenceFragmentSupport support = open(new PreferenceFragmentSupport());
        support.findPreference(app.getString(R.string.reset_app_settings_key)).performClick();
        confirmLatestDialog();
        assertNull(prefs.getString(app.getString(R.string.bitrate_key), null));
        Activity activity = support.requireActivity();
        // The activity is left with RESULT_QUIT as its result code and is finishing.
        assertEquals(SettingsActivity.RESULT_QUIT, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachSettingsScreenOpensWithItsSummaries() {
        // Each fragment opens in its own activity, and the expected summaries are those of a fresh
        // process with no changed settings.
        PreferenceFragmentCompat video = open(new PreferenceFragmentVideo());
        assertEquals("1500 kbps", summary(video, R.string.bitrate_key));
        assertEquals("30 fps", summary(video, R.string.pref_fps_key));
        PreferenceFragmentCompat audio = open(new PreferenceFragmentAudio());
        assertEquals("44100 Hz", summary(audio, R.string.sample_rate_key));
        PreferenceFragmentCompat record = open(new PreferenceFragmentRecord());
        assertEquals(app.getString(R.string.record_duration_off), summary(record, R.string.record_duration_key));
    }

    @Test
    public void recordFolderChooserStoresTheChosenFolder() {
        PreferenceFragmentRecord record = open(new PreferenceFragmentRecord());
        // The folder preference launches ACTION_OPEN_DOCUMENT_TREE for a result. Returning a tree
        // URI stores its string under saf_uri_key.
        record.findPreference(app.getString(R.string.pref_custom_dir_key)).performClick();
        Activity activity = record.requireActivity();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, chooser.intent.getAction());
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(folder));
        assertEquals(folder.toString(), PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.saf_uri_key), null));
    }

    @Test
    public void rootListOpensASectionWithItsTitleAndBackReturns() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings);
        // Clicks the root header whose fragment is PreferenceFragmentVideo.
        for (int i = 0; i < root.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference header = root.getPreferenceScreen().getPreference(i);
            if (PreferenceFragmentVideo.class.getName().equals(header.getFragment())) {
                header.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings) instanceof PreferenceFragmentVideo);
        // The activity title becomes the title of the video header.
        assertEquals(app.getString(R.string.pref_activity_header_video), activity.getTitle().toString());

        // Back pops the section, and the same root fragment instance is shown again.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings) == root);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnTheAboutDialogsPolicyLineOpensThePrivacyPolicy() {
        PreferenceFragmentSupport support = open(new PreferenceFragmentSupport());
        support.findPreference(app.getString(R.string.about_us_key)).performClick();
        ShadowLooper.idleMainLooper();
        TextView policy = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_policy);
        long now = SystemClock.uptimeMillis();
        // A down and then an up at (5, 5) inside the policy view, with the same time, make a tap.
        // The tap is expected to start a VIEW intent for the privacy policy URL.
        policy.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        policy.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent view = shadowOf(support.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.privacy_policy_url), view.getDataString());
    }

    /**
     * String.valueOf turns a missing summary into the text null, so a failing assertion shows it
     * instead of throwing.
     */
    private String summary(PreferenceFragmentCompat fragment, int key) {
        Preference preference = fragment.findPreference(app.getString(key));
        return String.valueOf(preference.getSummary());
    }
}
