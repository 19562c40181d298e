/*
 * Marks a closed channel and carries the close cause. It returns itself as both the offer and the
 * poll result, and its resume hooks do nothing while reporting Sentinel.OK.
 */
package unnamed;

public final class ClosedChannel extends Closable implements Closeable2 {
    public final Throwable closeCause;

    public ClosedChannel(Throwable closeCause) {
        this.closeCause = closeCause;
    }

    @Override
    public final Object getOfferResult() {
        return this;
    }

    @Override
    public final Object getPollResult() {
        return this;
    }

    @Override
    public final VariantHolder tryResumeSend(Object idempotent) {
        return Sentinel.OK;
    }

    @Override
    public final void completeResumeSend(Object token) {
    }

    @Override
    public final void resumeReceive() {
    }

    @Override
    public final VariantHolder tryResumeReceive() {
        return Sentinel.OK;
    }

    @Override
    public final void markUndelivered(ClosedChannel next) {
    }

    @Override
    public final String toString() {
        return "Closed@" + DebugStrings.hexAddress(this) + "[" + closeCause + "]";
    }

    /**
     * With no stored cause, each call builds a new ChannelClosedException rather than returning a
     * shared one.
     */
    public final Throwable getCloseCause() {
        Throwable cause = this.closeCause;
        return cause == null ? new ChannelClosedException("Channel was closed") : cause;
    }
}
