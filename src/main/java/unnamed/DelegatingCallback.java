package unnamed;

import androidx.preference.Preference;

import cn.renridex.screencast.preference.PreferenceFragmentRecord;

public final class DelegatingCallback implements Preference.OnPreferenceClickListener {
    public final int kind;
    public final Object target;

    public DelegatingCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return PreferenceFragmentRecord.callOpenSafChooser((PreferenceFragmentRecord) this.target, preference);
    }
}
