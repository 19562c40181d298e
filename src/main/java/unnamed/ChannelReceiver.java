/*
 * Answers whether a channel has another element, and suspends the caller when none is ready yet.
 * state caches the last polled value: NO_VALUE means nothing is cached, a ClosedChannel means the
 * channel has ended, and anything else is an element waiting to be taken. receive first answers
 * from the cache, then polls once. Only after that does it register a ChannelReceiveIterator with
 * the channel, looping between enqueue attempts and fresh polls until one of them succeeds.
 */
package unnamed;

public final class ChannelReceiver {
    public final Condition channel;
    public Object state;

    public ChannelReceiver(Condition condition) {
        this.channel = condition;
        // Starting at NO_VALUE makes the first receive poll the channel.
        this.state = ChannelSymbols.NO_VALUE;
    }

    public final Object receive(Suspendable continuation) {
        try {
            Object state = this.state;
            Symbol empty = ChannelSymbols.NO_VALUE;
            boolean hasNext = true;
            // A cached value is answered without polling: a closed channel with a cause rethrows
            // that cause, a closed channel without one gives false, and any other value gives
            // true.
            if (state != empty) {
                if (state instanceof ClosedChannel) {
                    ClosedChannel closedChannel = (ClosedChannel) state;
                    if (closedChannel.closeCause != null) {
                        Throwable cause = closedChannel.getCloseCause();
                        int mode = DebugFlags.MODE;
                        throw cause;
                    }
                    hasNext = false;
                }
                return hasNext;
            }
            Condition channel = this.channel;
            Object polled = channel.poll();
            // The poll result is stored before it is inspected, so a later call sees it through
            // the cache branch above.
            this.state = polled;
            if (polled != empty) {
                if (polled instanceof ClosedChannel) {
                    ClosedChannel closedChannel = (ClosedChannel) polled;
                    if (closedChannel.closeCause != null) {
                        Throwable cause = closedChannel.getCloseCause();
                        int mode = DebugFlags.MODE;
                        throw cause;
                    }
                    hasNext = false;
                }
                return hasNext;
            }
            // Nothing available yet: suspend until a value arrives or the channel closes.
            SuspendedCall call = Suspensions.toCancellable(Suspensions.unwrap(continuation));
            ChannelReceiveIterator channelReceiveIterator = new ChannelReceiveIterator(this, call);
            while (true) {
                // When enqueueing fails, the channel is polled again. A closed result resumes the
                // call with false, or with the cause wrapped as a failure, and a real value
                // resumes it with true. NO_VALUE loops back to try enqueueing again.
                if (channel.enqueueReceiver(channelReceiveIterator)) {
                    // Once the iterator is enqueued, cancelling the call removes it from the
                    // channel through RemoveOnCancel.
                    call.invokeOnCancellation(new RemoveOnCancel(channel, channelReceiveIterator));
                    break;
                }
                Object next = channel.poll();
                this.state = next;
                if (next instanceof ClosedChannel) {
                    ClosedChannel closedChannel = (ClosedChannel) next;
                    if (closedChannel.closeCause == null) {
                        call.resumeWith(Boolean.FALSE);
                    } else {
                        call.resumeWith(Sentinel.createFailure(closedChannel.getCloseCause()));
                    }
                    break;
                }
                if (next != empty) {
                    call.resumeImpl(Boolean.TRUE, call.onCancellation, null);
                    break;
                }
            }
            Object result = call.getResult();
            CoroutineState suspended = CoroutineState.COROUTINE_SUSPENDED;
            return result;
        } catch (Throwable thrown) {
            // Checked throwables, such as a close cause, leave receive unwrapped by going through
            // rethrow.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler treat the throw as declared, and at runtime
        // the same throwable object is thrown.
        throw (T) thrown;
    }
}
