/*
 * Static helpers for registering back-navigation callbacks and for reading ICU hour-cycle
 * constants.
 */
package unnamed;

import android.icu.text.DateFormat;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class BackCompat {
    public static OnBackInvokedCallback toBackCallback(Object obj) {
        return (OnBackInvokedCallback) obj;
    }

    /**
     * Registers b at priority 1000000, above the dispatcher's default priority of 0, so it is
     * offered back events before callbacks registered at the default priority.
     */
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, androidx.appcompat.app.b b) {
        dispatcher.registerOnBackInvokedCallback(1000000, b);
    }

    /**
     * These return enum ordinals, which are positions in HourCycle's declaration order, so callers
     * compare plain ints.
     */
    public static int getHourCycle11Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_11.ordinal();
    }

    public static int getHourCycle12Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_12.ordinal();
    }

    public static int getHourCycle23Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_23.ordinal();
    }

    public static int getHourCycle24Ordinal() {
        return DateFormat.HourCycle.HOUR_CYCLE_24.ordinal();
    }
}
