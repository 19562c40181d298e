/*
 * Forwards preference changes and clicks to static methods of PreferenceFragmentConnection,
 * passing the fragment given at construction. Each method's boolean goes back to the preference
 * framework unchanged.
 */
package unnamed;

import androidx.preference.Preference;

import cn.renridex.screencast.preference.PreferenceFragmentConnection;

public final class ConnectionPreferenceListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final PreferenceFragmentConnection fragment;

    public ConnectionPreferenceListener(PreferenceFragmentConnection fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // In androidx, returning false here keeps the new value from being saved.
        return PreferenceFragmentConnection.onConnectionToggled(fragment, preference, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return PreferenceFragmentConnection.onPreferenceClicked(fragment, preference);
    }
}
