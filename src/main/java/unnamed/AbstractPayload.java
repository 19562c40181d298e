/*
 * Subclasses supply compute; the final toString joins the simple class name, "@" and
 * hexAddress(this).
 */
package unnamed;

public abstract class AbstractPayload {
    public abstract Object compute(Object obj);

    public final String toString() {
        return getClass().getSimpleName() + "@" + ThreadContextKt.hexAddress(this);
    }
}
