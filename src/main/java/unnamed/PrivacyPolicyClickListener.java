/*
 * Routes a dialog button click to one of three static LaunchActivity handlers, chosen by the kind
 * given at construction. Both the dialog and the button index are passed on unchanged.
 */
package unnamed;

import android.content.DialogInterface;

import cn.renridex.screencast.LaunchActivity;

public final class PrivacyPolicyClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final LaunchActivity activity;

    public PrivacyPolicyClickListener(LaunchActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                LaunchActivity.onPrivacyPolicyDisagreed(activity, dialogInterface, which);
                return;
            case 1:
                LaunchActivity.onPrivacyPolicyAgreed(activity, dialogInterface, which);
                return;
            // Any kind other than 0 or 1 ends up here.
            default:
                LaunchActivity.onQuitClicked(activity, dialogInterface, which);
        }
    }
}
