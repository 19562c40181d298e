/*
 * SuspendContinuation that, before resuming, restores and clears any ThreadLocalState left in
 * threadLocal. It then resumes the completion between z9.L and z9.D calls on the completion's
 * context.
 */
package unnamed;

public final class ThreadLocalContinuation extends SuspendContinuation {
    /**
     * Must be set before f or removeThreadLocal runs, since both read it directly.
     */
    public ThreadLocal threadLocal;

    public ThreadLocalContinuation(f9 continuation, l9 coroutineContext) {
        super(continuation, coroutineContext);
    }

    public final boolean removeThreadLocal() {
        ThreadLocal threadLocal = this.threadLocal;
        // Gives false when nothing is stored and true after clearing a stored value.
        if (threadLocal.get() == null) {
            return false;
        }
        threadLocal.set(null);
        return true;
    }

    @Override
    public final void f(Object result) {
        ThreadLocal threadLocal = this.threadLocal;
        ThreadLocalState threadLocalState = (ThreadLocalState) threadLocal.get();
        if (threadLocalState != null) {
            z9.D((l9) threadLocalState.context, threadLocalState.state);
            threadLocal.set(null);
        }

        Object value = lk.t(result);
        f9 continuation = this.completion;
        l9 context = continuation.getContext();
        Object oldValue = z9.L(context, null);
        // When oldValue equals z9.k, no continuation is looked up and the reference stays null.
        ThreadLocalContinuation threadLocalContinuation = oldValue != z9.k ? z9.M(continuation, context, oldValue) : null;
        try {
            continuation.resumeWith(value);
        } finally {
            // The finally runs z9.D only when there is no continuation or its removeThreadLocal
            // cleared a stored value.
            if (threadLocalContinuation == null || threadLocalContinuation.removeThreadLocal()) {
                z9.D(context, oldValue);
            }
        }
    }
}
