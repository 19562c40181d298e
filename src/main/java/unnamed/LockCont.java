/*
 * Lock waiter whose tryLock claims it once through the shared Continuation2 updater and then
 * queues a LockRequest for its mutex on the channel, using the unconfined dispatcher.
 */
package unnamed;

public final class LockCont extends Continuation2 {

    public final Mutex lock;
    public final Channel channel;

    public LockCont(Mutex mutex, Channel channel) {
        this.lock = mutex;
        this.channel = channel;
    }

    @Override
    public final boolean tryLock() {
        // The 0-to-1 compare-and-set lets only the first tryLock enqueue; later calls return false
        // without touching the channel, and a null result from enqueue also yields false.
        if (Continuation2.updater.compareAndSet(this, 0, 1)) {
            if (this.channel.enqueue(new LockRequest(this.lock, this), Dispatchers.unconfined) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void cancel() {
        this.channel.cancelWaiter(this.channel.waiter);
    }

    @Override
    public final String toString() {
        return "LockCont[null, " + this.channel + "] for " + this.lock;
    }
}
