/*
 * Task whose j hook calls d on the ls given at construction.
 */
package unnamed;

public final class ContextTask extends b4 {
    public final ls worker;

    public ContextTask(ls coroutineScheduler) {
        this.worker = coroutineScheduler;
    }

    @Override
    public final void j() {
        this.worker.d();
    }
}
