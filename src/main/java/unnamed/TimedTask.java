/*
 * Base for runnable tasks that carry a mutable long time and a Callback, both set at construction.
 */
package unnamed;

public abstract class TimedTask implements Runnable {

    public long time;
    public Callback callback;

    public TimedTask(long time, Callback callback) {
        this.time = time;
        this.callback = callback;
    }
}
