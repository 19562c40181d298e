/*
 * Slots readable by any index, growing by copy when set past the end.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableAtomicArray {
    private volatile AtomicReferenceArray<Object> array;

    public GrowableAtomicArray(int initialSize) {
        this.array = new AtomicReferenceArray<>(initialSize);
    }

    public final int length() {
        return this.array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> arr = this.array;
        // Reading past the current length gives null rather than throwing.
        if (index < arr.length()) {
            return arr.get(index);
        }
        return null;
    }

    public final void set(int index, q9 waiter) {
        AtomicReferenceArray<Object> arr = this.array;
        int length = arr.length();
        if (index < length) {
            arr.set(index, waiter);
            return;
        }

        // Grows to at least double: length 4 and index 5 give max(6, 8) = 8; length 0 and index 3
        // give 4.
        int newSize = Math.max(index + 1, length * 2);
        AtomicReferenceArray<Object> newArr = new AtomicReferenceArray<>(newSize);
        for (int i = 0; i < length; i++) {
            newArr.set(i, arr.get(i));
        }

        newArr.set(index, waiter);
        // The volatile field publishes the filled copy to later readers.
        this.array = newArr;
    }
}
