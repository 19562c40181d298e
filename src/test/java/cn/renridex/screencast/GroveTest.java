/*
 * Tests the settings-link round trip. export builds a link in ExportGroveActivity and reads it
 * back from the clipboard. importLink pastes a link into the Connections screen's import dialog,
 * accepts a confirmation dialog if one appears, and returns the message of the last dialog. Each
 * test starts from a fresh app process with the default shared preferences and the SugarRecord
 * connection table. The round-trip tests empty these between export and import, so only the link
 * can restore them.
 */
package cn.renridex.screencast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import cn.renridex.screencast.preference.PreferenceFragmentConnection;
import cn.renridex.screencast.preference.SettingsActivity;

import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroveTest {
    private ScreencastApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = AppHost.startProcess();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private String key(int id) {
        // Preference keys and expected messages come from resources, so the assertions follow the
        // app's own strings.
        return app.getString(id);
    }

    /** Exports the video settings and the active connections, and copies the link. */
    private String export() {
        ExportGroveActivity activity = Robolectric.buildActivity(ExportGroveActivity.class).setup().get();
        ListView items = activity.findViewById(R.id.items_table);
        items.performItemClick(items.getChildAt(0), 0, 0);
        // Clicking the first row, then the copy button, puts the link on the clipboard; it is read
        // back as the text of the first clip item.
        activity.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Imports a link through the Connections screen's dialog and confirms what it holds, if anything. */
    private String importLink(String link) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentConnection list = new PreferenceFragmentConnection();
        // commitNow attaches the fragment right away, so its preferences exist for findPreference.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.settings, list).commitNow();
        list.findPreference("import_grove").performClick();
        AlertDialog input = latestDialog();
        ((EditText) input.findViewById(R.id.editUrl)).setText(link);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the import work posted to the main looper run, which may open the next dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog next = latestDialog();
        // A new dialog with a visible negative button is a confirmation, so its positive button is
        // pressed. If no new dialog opened, or it has no negative button, the latest dialog
        // already holds the result.
        if (next != input && next.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE) {
            next.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        return message(latestDialog());
    }

    @Test
    public void exportedLinkRecreatesConnectionsAndSettingsInAnEmptyStore() {
        prefs.edit().putString(key(R.string.video_codec_key), "video/hevc").putString(key(R.string.bitrate_key), "3000")
                .putString(key(R.string.pref_fps_key), "60").commit();
        Connection srt = new Connection("Camera A", "srt://127.0.0.1:9000");
        srt.active = true;
        srt.passphrase = "0123456789ab";
        srt.streamid = "c_001";
        srt.save();
        Connection rtmp = new Connection("Camera B", "rtmp://127.0.0.1/live/key");
        rtmp.active = true;
        rtmp.save();
        String link = export();
        // The link goes in as the failure message so a mismatch shows what was exported.
        assertTrue(link, link.startsWith(key(R.string.deep_link_scheme) + "://" + key(R.string.deep_link_set_url)));

        SugarRecord.deleteAll(Connection.class);
        // Both stores are emptied so the import has to recreate everything.
        prefs.edit().clear().commit();
        String result = importLink(link);

        // The expected text is built from the same format strings: the video settings were
        // imported, with 2 connections new and 0 updated.
        assertEquals(String.format(key(R.string.settings_imported_connections_and_settings),
                key(R.string.settings_imported_video), String.format(key(R.string.settings_imported_new_updated), 2, 0)), result);
        // Ordering by name puts "Camera A" (the SRT connection) before "Camera B".
        List<Connection> rows = SugarRecord.find(Connection.class, null, null, null, "name", null);
        assertEquals(2, rows.size());
        assertEquals("srt://127.0.0.1:9000", rows.get(0).url);
        assertEquals("0123456789ab", rows.get(0).passphrase);
        assertEquals("c_001", rows.get(0).streamid);
        assertEquals("rtmp://127.0.0.1/live/key", rows.get(1).url);
        // The active flags survive the round trip along with the URLs and SRT fields.
        assertTrue(rows.get(0).active && rows.get(1).active);
        assertEquals("video/hevc", prefs.getString(key(R.string.video_codec_key), null));
        assertEquals("3000", prefs.getString(key(R.string.bitrate_key), null));
        assertEquals("60", prefs.getString(key(R.string.pref_fps_key), null));
    }

    @Test
    public void importKeepsAtMostThreeConnectionsActive() {
        for (int i = 1; i <= 4; i++) {
            // i from 1 to 4 gives four distinct URLs, all active, one more than the import keeps
            // active.
            Connection connection = new Connection("c" + i, "srt://127.0.0.1:900" + i);
            connection.active = true;
            connection.save();
        }
        String link = export();
        SugarRecord.deleteAll(Connection.class);
        importLink(link);
        // All four rows come back, but only three stay active; the active column stores true as
        // "1".
        assertEquals(4, SugarRecord.count(Connection.class));
        assertEquals(3, SugarRecord.count(Connection.class, "active = ?", new String[]{"1"}));
    }

    @Test
    public void linkWithABadValueIsReportedAndChangesNothing() {
        // The video part sets the bitrate key to a word instead of a number, while the connection
        // part is valid on its own.
        String link = "larix://set/v1?video=%7B%22" + key(R.string.bitrate_key) + "%22%3A%22fast%22%7D"
                + "&conn=%7B%22name%22%3A%22X%22%2C%22url%22%3A%22srt%3A%2F%2F127.0.0.1%3A9000%22%7D";
        String result = importLink(link);
        // A single bad value fails the whole import: no connection is saved and the bitrate stays
        // unset.
        assertEquals(key(R.string.settings_import_failed), result);
        assertEquals(0, SugarRecord.count(Connection.class));
        assertEquals(null, prefs.getString(key(R.string.bitrate_key), null));
    }

    @Test
    public void textThatIsNoSettingsLinkIsRefused() {
        // A web link with the right path but not the app's deep-link scheme is refused with the
        // same failure message.
        assertEquals(key(R.string.settings_import_failed), importLink("https://127.0.0.1/set/v1?video=%7B%7D"));
    }
}
