/*
 * Sends a view click to one of two ConnectionWizard handlers, chosen by kind: 0 goes to the save
 * handler, and any other value goes to the cancel handler.
 */
package unnamed;

import android.view.View;

import cn.renridex.screencast.preference.ConnectionWizard;

public final class WizardClickListener implements View.OnClickListener {
    public final ConnectionWizard wizard;
    public final int kind;

    public WizardClickListener(ConnectionWizard wizard, int kind) {
        this.wizard = wizard;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ConnectionWizard.onSaveButtonClick(wizard, view);
                return;
            default:
                ConnectionWizard.onCancelButtonClick(wizard, view);
        }
    }
}
