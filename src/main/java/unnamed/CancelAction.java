/*
 * A GeneratedBuilder subclass that only passes its ActionHost to the superclass constructor.
 */
package unnamed;

public final class CancelAction extends GeneratedBuilder {
    public CancelAction(ActionHost host) {
        super(host);
    }
}
