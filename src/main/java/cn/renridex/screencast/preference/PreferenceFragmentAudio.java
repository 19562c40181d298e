/*
 * Audio settings screen that loads its preferences from XML, hides either the on/off checkbox or
 * the source list depending on Android version, and fills summaries for the shown list and text
 * entries.
 */
package cn.renridex.screencast.preference;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import cn.renridex.screencast.R;

/**
 * A {@link PreferenceFragmentCompat} that displays options for audio settings.
 */
public final class PreferenceFragmentAudio extends PreferenceFragmentBase {
    @Override
    @StringRes
    public int getTitleRes() {
        return R.string.pref_activity_header_audio;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_audio, rootKey);

        final Context ctx = getCtx();
        if (ctx != null) {
            final CheckBoxPreference enabled = findPreference(getString(R.string.pref_audio_key));
            final ListPreference sources = findPreference(getString(R.string.sound_key));
            if (enabled != null && sources != null) {
                // Below Android Q only the on/off checkbox is shown; from Q on, the source list
                // replaces it and gets its summary filled in.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    sources.setVisible(false);
                } else {
                    enabled.setVisible(false);
                    updateSummary(sources);
                }

                // These summaries are set only when a context exists and both the checkbox and the
                // source list are found; later edits are handled by the base class change
                // listener.
                updateSummary(getString(R.string.sample_rate_key));
                updateSummary(getString(R.string.channel_count_key));
                updateSummary(getString(R.string.pref_audio_bitrate_key));
            }
        }
    }
}
