/*
 * Video settings screen that keeps each row's summary in step with its value. updateSummary
 * handles two keys itself. The bitrate row shows its text in the kbps format. The adaptive bitrate
 * row shows a fixed explanation for modes 1 and 2 and the base summary for any other mode.
 * updateAll refreshes the five video keys once, right after the resource is loaded.
 */
package cn.renridex.screencast.preference;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import cn.renridex.screencast.R;

public final class PreferenceFragmentVideo extends PreferenceFragmentBase {

    @Override
    public @StringRes int getTitleRes() {
        return R.string.pref_activity_header_video;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_video, rootKey);
        EditTextPreference bitrateP = findPreference(getString(R.string.bitrate_key));
        // The bitrate editor is switched to numeric input each time its dialog binds the field.
        bitrateP.setOnBindEditTextListener(editText -> {
            applyNumericInputType(editText);
        });
        updateAll();
    }

    @Override
    public void updateSummary(String key) {
        if (key.equals(getString(R.string.bitrate_key))) {
            Preference pref = findPreference(key);
            // The stored text is put into the kbps pattern, so a value of 2000 is shown as that
            // pattern filled with 2000.
            pref.setSummary(String.format(getString(R.string.kbps), ((EditTextPreference) pref).getText()));
        } else if (key.equals(getString(R.string.adaptive_bitrate_key))) {
            ListPreference pref = findPreference(getString(R.string.adaptive_bitrate_key));
            // The list value is stored as a string and parsed here; a value that is not a number
            // would throw NumberFormatException.
            int bitrateMode = Integer.parseInt(pref.getValue());
            switch (bitrateMode) {
                case 1:
                    pref.setSummary(getString(R.string.adaptive_bitrate_mode1_info));
                    break;
                case 2:
                    pref.setSummary(getString(R.string.adaptive_bitrate_mode2_info));
                    break;
                default:
                    // Any mode other than 1 or 2 falls back to the base summary for the list
                    // preference.
                    updateSummary(pref);
            }
        } else {
            // All remaining keys use the base class's summary for the preference found by that
            // key.
            updateSummary(findPreference(key));
        }
    }

    private static void applyNumericInputType(@NonNull EditText editText) {
        // Digits with an optional sign only, so the soft keyboard offers no decimal point.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    private void updateAll() {
        updateSummary(getString(R.string.size_key));
        updateSummary(getString(R.string.bitrate_key));
        updateSummary(getString(R.string.video_codec_key));
        updateSummary(getString(R.string.adaptive_bitrate_key));
        updateSummary(getString(R.string.pref_fps_key));
    }

}
