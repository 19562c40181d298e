/*
 * Reports a CodecState on whatever handler it is posted to. Kind 0 casts target to
 * AudioEncoderThread and calls its service, and any other kind casts it to Encoder and calls its
 * callbacks; Encoder.setState posts kind 1.
 */
package unnamed;

/** Hands a capture state from an encoder thread to the service's thread. */
public final class CaptureStateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public CaptureStateTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ((AudioEncoderThread) target).service.onAudioCaptureStateChanged((CodecState) argument);
        } else {
            ((Encoder) target).callbacks.onVideoCaptureStateChanged((CodecState) argument);
        }
    }
}
