/*
 * A GeneratedBuilder subclass that only passes its ActionHost to the superclass constructor.
 */
package unnamed;

public final class SubmitAction extends GeneratedBuilder {
    public SubmitAction(ActionHost host) {
        super(host);
    }
}
