/*
 * Dialog click listener that sends a click to one of three static TvuFragment handlers chosen by
 * index, passing on the dialog and the button.
 */
package unnamed;

import android.content.DialogInterface;

import cn.renridex.screencast.fragment.TvuFragment;

public final class TvuDialogClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final TvuFragment fragment;

    public TvuDialogClickListener(TvuFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Index 0 goes to onVpnPermissionConfirmed and 1 to onNotificationDialogSkipped. Any other
        // value goes to onNotificationDialogGranted.
        switch (index) {
            case 0:
                TvuFragment.onVpnPermissionConfirmed(fragment, dialogInterface, which);
                return;
            case 1:
                TvuFragment.onNotificationDialogSkipped(fragment, dialogInterface, which);
                return;
            default:
                TvuFragment.onNotificationDialogGranted(fragment, dialogInterface, which);
        }

    }
}
