/*
 * Walks one of three sources through a single Iterator: an IndexedList read by position, an Object
 * array read by position, or another iterator whose first elements are dropped. The kind field is
 * fixed by the constructor and chooses the branch in every method. The index field is the read
 * cursor for kinds 0 and 1, but for kind 2 it counts the elements still to skip. Every remove call
 * throws for all three kinds, so the source cannot be changed through this iterator.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator implements Iterator, Sized {

    // 0: indexed list, 1: array, 2: iterator that skips its first elements
    public final int kind;
    public final Object source;
    /**
     * Next position to read for kinds 0 and 1; for kind 2 it is the number of wrapped elements
     * still to discard, counted down to zero.
     */
    public int index;

    public ArrayIterator(Object[] array) {
        this.kind = 1;
        Preconditions.checkNotNull(array, "array");
        this.source = array;
    }

    public ArrayIterator(IndexedList list) {
        this.kind = 0;
        this.source = list;
    }

    /**
     * The snapshot's offset becomes the skip count; for example, offset 2 over items a, b, c makes
     * the first next return c.
     */
    public ArrayIterator(SnapshotList snapshot) {
        this.kind = 2;
        this.source = snapshot.items.iterator();
        this.index = snapshot.offset;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.index < ((IndexedList) this.source).size();
            case 1:
                return this.index < ((Object[]) this.source).length;
            default:
                // Skipping happens lazily: each pass consumes one element and lowers index until
                // it reaches zero or the source runs out, so calling hasNext can advance the
                // wrapped iterator.
                while (true) {
                    int i = this.index;
                    Iterator source = (Iterator) this.source;
                    if (i <= 0 || !source.hasNext()) {
                        return source.hasNext();
                    }
                    source.next();
                    this.index--;
                }
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                if (hasNext()) {
                    int i = this.index;
                    this.index = i + 1;
                    return ((IndexedList) this.source).get(i);
                }
                throw new NoSuchElementException();
            case 1:
                // There is no bounds check before the read; the array access itself detects the
                // end.
                try {
                    int i2 = this.index;
                    this.index = i2 + 1;
                    return ((Object[]) this.source)[i2];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Undoes the increment so the cursor stays where it was, and later calls keep
                    // failing the same way.
                    this.index--;
                    throw new NoSuchElementException(e.getMessage());
                }
            default:
                while (true) {
                    int i3 = this.index;
                    Iterator source = (Iterator) this.source;
                    if (i3 <= 0 || !source.hasNext()) {
                        // Once skipping is done, or the source is exhausted, this delegates, so an
                        // empty source throws whatever the wrapped iterator throws.
                        return source.next();
                    }
                    source.next();
                    this.index--;
                }
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 1:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
