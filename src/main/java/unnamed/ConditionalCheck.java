/*
 * Transition guard whose check returns null when its owner allows the step, and
 * ByteUtils.DEFAULT_VALUE otherwise.
 */
package unnamed;

public final class ConditionalCheck extends ConditionalTransition {

    public final Owner owner;
    public final int kind;

    public ConditionalCheck(Item operation, Owner owner, int kind) {
        super(operation);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final VariantHolder check(Object node) {
        switch (this.kind) {
            case 0:
                // Kind 0 needs the owner to be a Condition, or the cast throws ClassCastException;
                // every other kind uses isAvailable.
                if (((Condition) this.owner).isSatisfied()) {
                    return null;
                } else {
                    return ByteUtils.DEFAULT_VALUE;
                }
            default:
                if (this.owner.isAvailable()) {
                    return null;
                } else {
                    return ByteUtils.DEFAULT_VALUE;
                }
        }
    }
}
