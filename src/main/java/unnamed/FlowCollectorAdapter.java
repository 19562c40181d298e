/*
 * Exposes a FlowSource as a Flow by passing collect straight to it with the same emitter and
 * continuation.
 */
package unnamed;

public final class FlowCollectorAdapter implements Flow, Collectible {
    public final FlowSource flow;

    public FlowCollectorAdapter(FlowSource flow) {
        this.flow = flow;
    }

    @Override
    public final Object collect(Emitter emitter, Continuation continuation) {
        return flow.collect(emitter, continuation);
    }
}
