/*
 * Receive node that answers a hasNext-style wait on a channel. When an element arrives it resumes
 * the waiter with true. When the channel closes it resumes with false, or with the close cause,
 * and then stores the value or the closed marker in channelState before dispatching with the
 * channel's resumeMode.
 */
package unnamed;

public final class ChannelReceiveIterator extends ReceiveNode {
    public final ChannelReceiver channelState;
    public final Channel channel;

    public ChannelReceiveIterator(ChannelReceiver channelReceiver, Channel channel) {
        this.channelState = channelReceiver;
        this.channel = channel;
    }

    @Override // unnamed.ReceiveNode
    public final void completeValue(Object obj) {
        this.channelState.state = obj;
        this.channel.dispatchResume(this.channel.resumeMode);
    }

    @Override // unnamed.ReceiveNode
    public final UnaryFunction checkClosed(Object obj) {
        // This only touches channelState.channel, so a null channel fails with a
        // NullPointerException; it always returns null.
        this.channelState.channel.getClass();
        return null;
    }

    @Override // unnamed.ReceiveNode
    public final VariantHolder tryReceive(Object obj) {
        Boolean hasNext = Boolean.TRUE;
        checkClosed(obj);
        // A null from tryResume means the waiter was not resumed; otherwise Sentinel.TOKEN reports
        // success.
        VariantHolder u = this.channel.tryResume(null, hasNext);
        if (u == null) {
            return null;
        }
        return Sentinel.TOKEN;
    }

    @Override // unnamed.ReceiveNode
    public final void onResultReceived(ClosedChannel closedChannel) {
        VariantHolder u;
        Channel channel = this.channel;
        if (closedChannel.closeCause == null) {
            u = channel.tryResume(null, Boolean.FALSE);
        } else {
            u = channel.tryResume(null, new CancellableContinuation(false, closedChannel.getCloseCause()));
        }
        // The closed marker is stored and dispatched only when a resume succeeded.
        if (u != null) {
            this.channelState.state = closedChannel;
            this.channel.dispatchResume(this.channel.resumeMode);
        }
    }

    public final String toString() {
        return "ReceiveHasNext@" + ThreadContextKt.hexAddress(this);
    }
}
