/*
 * Position in an ArrayList whose index starts at 0; callers move it forward themselves.
 */
package unnamed;

import java.util.ArrayList;

public final class ListCursor {

    public final ArrayList items;
    public int index;

    public ListCursor(ArrayList arrayList) {
        this.items = arrayList;
    }

    /**
     * Compares against the list's current size, so items added later extend the walk.
     */
    public final boolean hasNext() {
        return this.index < this.items.size();
    }
}
