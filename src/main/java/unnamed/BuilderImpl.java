/*
 * Concrete builder that passes its ActionHost to GeneratedBuilder and adds nothing else.
 */
package unnamed;

public final class BuilderImpl extends GeneratedBuilder {

    public BuilderImpl(ActionHost actionHost) {
        super(actionHost);
    }
}
