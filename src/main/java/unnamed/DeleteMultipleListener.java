/*
 * Adapter that forwards a preference's change and click events to static methods on the fragment
 * it was built with, and returns their results unchanged.
 */
package unnamed;

import androidx.preference.Preference;

import cn.renridex.screencast.preference.PreferenceFragmentDeleteMultiple;

public final class DeleteMultipleListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final PreferenceFragmentDeleteMultiple fragment;

    public DeleteMultipleListener(PreferenceFragmentDeleteMultiple fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        // A false result makes the preference reject the new value; true lets it be saved.
        return PreferenceFragmentDeleteMultiple.callOnCheckedChanged(this.fragment, pref, newValue);
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference pref) {
        // Returning true marks the click as handled.
        return PreferenceFragmentDeleteMultiple.callHandlePreferenceClick(this.fragment, pref);
    }
}
