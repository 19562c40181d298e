/*
 * Click listener that sends a preference click to one of three static PreferenceFragmentSupport
 * helpers chosen by kind, and returns that helper's result.
 */
package unnamed;

import androidx.preference.Preference;

import cn.renridex.screencast.preference.PreferenceFragmentSupport;

public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    public final int kind;
    public final PreferenceFragmentSupport fragment;

    public PreferenceClickHandler(PreferenceFragmentSupport fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Kind 0 calls callOpenDocsLink and 1 calls callShowResetConfirm. Any other value falls to
        // callShowAboutFromClick, so no kind goes unhandled.
        switch (kind) {
            case 0:
                return PreferenceFragmentSupport.callOpenDocsLink(fragment, preference);
            case 1:
                return PreferenceFragmentSupport.callShowResetConfirm(fragment, preference);
            default:
                return PreferenceFragmentSupport.callShowAboutFromClick(fragment, preference);
        }
    }
}
