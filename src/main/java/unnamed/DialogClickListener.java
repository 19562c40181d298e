/*
 * Forwards a dialog button click to a static method of PreferenceFragmentDeleteMultiple, along
 * with the dialog, the button index and the fragment given at construction.
 */
package unnamed;

import android.content.DialogInterface;

import cn.renridex.screencast.preference.PreferenceFragmentDeleteMultiple;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final PreferenceFragmentDeleteMultiple fragment;
    public final int kind;

    public DialogClickListener(PreferenceFragmentDeleteMultiple fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        PreferenceFragmentDeleteMultiple.callRemoveCheckedConnections(fragment, dialogInterface, which);
    }
}
