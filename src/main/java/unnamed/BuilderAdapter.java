/*
 * Concrete GeneratedBuilder that only passes its message to the superclass constructor.
 */
package unnamed;

public final class BuilderAdapter extends GeneratedBuilder {
    public BuilderAdapter(GeneratedMessage message) {
        super(message);
    }
}
