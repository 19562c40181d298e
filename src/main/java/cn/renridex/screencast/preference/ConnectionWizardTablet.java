package cn.renridex.screencast.preference;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * A ConnectionWizard whose window lets touches outside of it reach the windows behind it.
 */
public class ConnectionWizardTablet extends ConnectionWizard {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flag value and mask are the same constant, so only this bit is set and other window
        // flags are kept.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }
}
