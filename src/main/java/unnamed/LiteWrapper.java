/*
 * Builder subclass that adds nothing; it only passes its ActionHost to GeneratedBuilder.
 */
package unnamed;

public final class LiteWrapper extends GeneratedBuilder {
    public LiteWrapper(ActionHost actionHost) {
        super(actionHost);
    }
}
