/*
 * Turns a view click into a call to PreferenceFragmentConnection.openGroveAboutLink with the
 * stored fragment and url and the clicked view.
 */
package unnamed;

import android.view.View;

import cn.renridex.screencast.preference.PreferenceFragmentConnection;

public final class GroveAboutClickListener implements View.OnClickListener {
    public final int kind;
    public final PreferenceFragmentConnection fragment;
    public final String url;

    public GroveAboutClickListener(int kind, PreferenceFragmentConnection fragment, String url) {
        this.kind = kind;
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        PreferenceFragmentConnection.openGroveAboutLink(fragment, url, view);
    }
}
