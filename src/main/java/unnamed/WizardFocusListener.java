/*
 * Passes each focus change of a view, with whether the view gained focus, to the wizard's
 * connection focus handler.
 */
package unnamed;

import android.view.View;

import cn.renridex.screencast.preference.ConnectionWizard;

public final class WizardFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final ConnectionWizard wizard;

    public WizardFocusListener(int kind, ConnectionWizard wizard) {
        this.kind = kind;
        this.wizard = wizard;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ConnectionWizard.onConnectionFocusChanged(wizard, view, hasFocus);
    }
}
