/*
 * Thin static wrappers that each make one Android framework call: setting a pending-intent
 * background start mode on activity options, marking an edit text as a handwriting delegate, and
 * offsetting a search bar's handwriting bounds.
 */
package unnamed;

import android.app.ActivityOptions;
import android.widget.EditText;

import com.google.android.material.search.SearchBar;

public abstract class ApiHelper {

    public static void setBackgroundActivityStartMode(ActivityOptions options, int mode) {
        options.setPendingIntentBackgroundActivityStartMode(mode);
    }

    public static void enableHandwritingDelegate(EditText editText) {
        editText.setIsHandwritingDelegate(true);
    }

    public static void setHandwritingBoundsOffsets(final SearchBar searchBar, float left, float right) {
        // Only the left and right edges are offset; the top and bottom offsets stay zero.
        searchBar.setHandwritingBoundsOffsets(left, 0, right, 0);
    }
}
