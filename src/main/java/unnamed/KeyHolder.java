/*
 * Holds one KeySpec in a final field set at construction.
 */
package unnamed;

public final class KeyHolder {

    public final KeySpec key;

    public KeyHolder(KeySpec key) {
        this.key = key;
    }
}
