/*
 * Runnable that performs one of four SearchView operations, chosen by the action code given at
 * construction. Codes 0 and 1 call the static helpers d and e, and code 2 shows the view. Any
 * other value requests focus and shows the keyboard if needed.
 */
package unnamed;

import com.google.android.material.search.SearchView;

public final class SearchViewAction implements Runnable {

    public final int action;
    public final SearchView searchView;

    public SearchViewAction(SearchView searchView, int action) {
        this.action = action;
        this.searchView = searchView;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                SearchView.d(this.searchView);
                return;
            case 1:
                SearchView.e(this.searchView);
                return;
            case 2:
                this.searchView.show();
                return;
            default:
                this.searchView.requestFocusAndShowKeyboardIfNeeded();
        }
    }
}
