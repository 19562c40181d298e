/*
 * Subclass of SingletonBase built with argument 0 that can be serialized; the stream holds
 * SingletonHolder.INSTANCE in place of this object.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableSingleton extends SingletonBase implements Serializable {

    // Serializes as the shared instance.
    private final Object writeReplace() {
        return SingletonHolder.INSTANCE;
    }

    public SerializableSingleton() {
        super(0);
    }
}
