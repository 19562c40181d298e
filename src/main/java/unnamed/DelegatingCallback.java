/*
 * Preference click listener that hands every click to PreferenceFragmentRecord.callOpenSafChooser,
 * passing the stored fragment and the clicked preference, and returns that call's result as the
 * handled flag.
 */
package unnamed;

import androidx.preference.Preference;

import cn.renridex.screencast.preference.PreferenceFragmentRecord;

public final class DelegatingCallback implements Preference.OnPreferenceClickListener {
    public final int kind;
    public final PreferenceFragmentRecord fragment;

    public DelegatingCallback(int kind, PreferenceFragmentRecord fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return PreferenceFragmentRecord.callOpenSafChooser(this.fragment, preference);
    }
}
