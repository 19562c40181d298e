/*
 * Checks that process start writes first-run defaults for codec, bitrate, sound and size, and that
 * running onCreate again keeps the values the user changed.
 */
package cn.renridex.screencast;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreencastApplicationTest {

    @Test
    public void processStartStoresFirstRunDefaultsOnceAndKeepsUserChanges() throws Exception {
        ScreencastApplication app = AppHost.startProcess();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("video/avc", prefs.getString("video_codec", null));
        assertEquals("1500", prefs.getString("bitrate_edit", null));
        assertEquals("no_sound", prefs.getString("sound_settings", null));
        assertEquals("720", prefs.getString("pref_size", null));

        // commit writes synchronously, so the second onCreate sees the edits.
        prefs.edit().putString("video_codec", "video/hevc").putString("bitrate_edit", "3000").commit();
        app.onCreate();
        assertEquals("video/hevc", prefs.getString("video_codec", null));
        assertEquals("3000", prefs.getString("bitrate_edit", null));
    }
}
