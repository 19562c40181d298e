/*
 * Exceptional completion with a _resumed flag that is changed atomically through a static field
 * updater; the constructor passes only active and the exception to the superclass.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class ResumableCancellation extends ExceptionalCompletion {

    public ResumableCancellation(PendingContinuation continuation, Throwable exception, boolean active) {
        super(active, exception);
    }

    /**
     * AtomicIntegerFieldUpdater requires this field to stay a volatile int with exactly this name.
     */
    private volatile int _resumed = 0;

    public static final AtomicIntegerFieldUpdater resumedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(ResumableCancellation.class, "_resumed");
}
