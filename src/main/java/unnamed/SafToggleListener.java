/*
 * Bridges a click on a preference to PreferenceFragmentRecord.callToggleSaf. It passes the
 * fragment, shared preferences and useSaf checkbox given at construction, plus the clicked
 * preference. Whatever that call returns tells the preference framework whether the click was
 * handled.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import cn.renridex.screencast.preference.PreferenceFragmentRecord;

public final class SafToggleListener implements Preference.OnPreferenceClickListener {
    public final PreferenceFragmentRecord fragment;
    public final SharedPreferences preferences;
    public final CheckBoxPreference useSaf;

    public SafToggleListener(PreferenceFragmentRecord fragment, SharedPreferences preferences, CheckBoxPreference useSaf) {
        this.fragment = fragment;
        this.preferences = preferences;
        this.useSaf = useSaf;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return PreferenceFragmentRecord.callToggleSaf(fragment, preferences, useSaf, preference);
    }
}
