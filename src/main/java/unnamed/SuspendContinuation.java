/*
 * Continuation wrapper holding its caller's completion: it exposes that completion as the caller
 * frame when it is a u9, and both f and e resume it with the lk.t form of the result, e going
 * through ByteUtils.intercept and z9.F.
 */
package unnamed;

public class SuspendContinuation extends k implements u9 {
    public final f9 completion;

    public SuspendContinuation(f9 completion, l9 context) {
        super(context, true);
        this.completion = completion;
    }

    @Override
    public final u9 getCallerFrame() {
        f9 continuation = this.completion;
        if (continuation instanceof u9) {
            return (u9) continuation;
        }
        return null;
    }

    @Override
    public void f(Object result) {
        this.completion.resumeWith(lk.t(result));
    }

    @Override
    public void e(Object result) {
        z9.F(ByteUtils.intercept(this.completion), lk.t(result));
    }

    @Override
    public final boolean x() {
        return true;
    }
}
