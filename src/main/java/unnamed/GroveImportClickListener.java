/*
 * Routes a dialog button click to one of three static handlers chosen by kind. Kind 0 calls
 * importGroveFromDialog with a View argument, kind 1 calls confirmGroveImport with a Context, and
 * any other value calls callResetAppSettings on a PreferenceFragmentSupport with a Context.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.renridex.screencast.preference.PreferenceFragmentConnection;
import cn.renridex.screencast.preference.PreferenceFragmentSupport;

public final class GroveImportClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object fragment;
    public final Object argument;

    public GroveImportClickListener(int kind, Object fragment, Object argument) {
        this.kind = kind;
        this.fragment = fragment;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // fragment and argument are cast for the chosen kind, so a kind paired with the wrong
        // types throws ClassCastException.
        switch (kind) {
            case 0:
                PreferenceFragmentConnection.importGroveFromDialog((PreferenceFragmentConnection) fragment, (View) argument, dialogInterface, which);
                return;
            case 1:
                PreferenceFragmentConnection.confirmGroveImport((PreferenceFragmentConnection) fragment, (Context) argument, dialogInterface, which);
                return;
            default:
                PreferenceFragmentSupport.callResetAppSettings((PreferenceFragmentSupport) fragment, (Context) argument, dialogInterface, which);
        }
    }
}
