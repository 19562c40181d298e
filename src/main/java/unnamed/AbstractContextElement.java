/*
 * Base for a context element holding one fixed key: get returns the element itself only when the
 * asked-for key matches its own, while fold, minusKey and plus pass the work to helper calls.
 */
package unnamed;

public abstract class AbstractContextElement implements CoroutineElement {
    private final ContextKey key;

    public AbstractContextElement(ContextKey contextKey) {
        this.key = contextKey;
    }

    @Override
    public CoroutineElement get(ContextKey contextKey) {
        lk.h(contextKey, "key");
        // Any key other than this element's own gives null, not an exception.
        if (lk.c(getKey(), contextKey)) {
            return this;
        }
        return null;
    }

    @Override
    public <R> R fold(R r, BinaryOperation binaryOperation) {
        return (R) bv.j(this, r, binaryOperation);
    }

    @Override
    public ContextKey getKey() {
        return this.key;
    }

    @Override
    public l9 minusKey(ContextKey contextKey) {
        return bv.p(this, contextKey);
    }

    @Override
    public l9 plus(l9 coroutineContext) {
        lk.h(coroutineContext, "context");
        return ByteUtils.combine(this, coroutineContext);
    }
}
