/*
 * Routes a preference click to one of two static PreferenceFragmentRoot methods, chosen by the
 * kind given at construction. The chosen method's boolean result is returned as the listener's
 * answer, which tells whether the click was handled.
 */
package unnamed;

import androidx.preference.Preference;

import cn.renridex.screencast.preference.PreferenceFragmentRoot;

public final class RootClickListener implements Preference.OnPreferenceClickListener {
    public final int kind;
    public final PreferenceFragmentRoot fragment;

    public RootClickListener(PreferenceFragmentRoot fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (kind) {
            case 0:
                return PreferenceFragmentRoot.callHandleAboutClick(fragment, preference);
            default:
                // Any kind other than 0 opens the docs.
                return PreferenceFragmentRoot.callOpenDocs(fragment, preference);
        }
    }
}
