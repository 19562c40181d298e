/*
 * GeneratedBuilder subclass that only passes its ActionHost to the parent.
 */
package unnamed;

public final class ChainedWrapper extends GeneratedBuilder {
    public ChainedWrapper(ActionHost host) {
        super(host);
    }
}
