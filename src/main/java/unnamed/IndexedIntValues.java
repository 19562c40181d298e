/*
 * Stores up to ten ints by index, and bit i of mask records that slot i was set.
 */
package unnamed;

public final class IndexedIntValues {
    public int mask;
    public final int[] values = new int[10];

    public final int getLastValue() {
        // Bit 7 is 128; when slot 7 was never set, 65535 is returned.
        if ((this.mask & 128) != 0) {
            return this.values[7];
        }
        return 65535;
    }

    public final void mergeFrom(IndexedIntValues other) {
        Preconditions.checkNotNullParameter(other, "other");
        boolean z = false;
        // Copies only the slots set in other and overwrites ours there, so a slot unset in other
        // never clears one of ours.
        for (int i = 0; i < 10; i++) {
            if ((other.mask & (1 << i)) != 0) {
                z = true;
            } else {
                z = false;
            }
            if (z) {
                put(i, other.values[i]);
            }
        }
    }

    public final void put(int index, int value) {
        if (index >= 0 && index < this.values.length) {
            this.mask = (1 << index) | this.mask;
            this.values[index] = value;
        }
    }
}
