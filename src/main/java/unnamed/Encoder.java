/*
 * Wraps the video MediaCodec held by a CodecHolder. start registers an EncoderCallback, configures
 * the codec for encoding, creates its input surface and starts it, recording each step in
 * codecHolder.state. setState keeps the capture state, tells the stream buffer when video starts,
 * and posts the change to the callbacks' handler as a CaptureStateTask.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

/** Drives the video encoder: its input is a surface, its output goes through EncoderCallback to the stream buffer. */
public class Encoder {
    public static final byte[] startCode = {0, 0, 0, 1};

    public final StreamBuffer output;
    public final StreamerCallbacks callbacks;
    public CodecHolder codecHolder;
    public long packetIndex;
    public long lastPresentationTimeUs;
    public long timestampUs;
    public MediaFormat outputFormat;
    public Mp4Recorder recorder;
    public CodecState state = CodecState.STOPPED;

    public Encoder(CodecHolder codecHolder, StreamBuffer output, StreamerCallbacks callbacks) {
        this.codecHolder = codecHolder;
        this.output = output;
        this.callbacks = callbacks;
    }

    /** Configures and starts the encoder; returns the surface that the screen is drawn into. */
    public Surface start() {
        MediaCodec codec = codecHolder.codec;
        // MediaCodec requires setCallback before configure for the codec to run in asynchronous
        // mode.
        codec.setCallback(new EncoderCallback(this));
        codec.configure(codecHolder.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codecHolder.state = 2;
        // MediaCodec allows createInputSurface only between configure and start.
        Surface surface = codec.createInputSurface();
        codec.start();
        codecHolder.state = 3;
        return surface;
    }

    public void release() {
        recorder = null;
        if (codecHolder != null) {
            codecHolder.release();
            codecHolder = null;
        }
    }

    public final void setState(CodecState newState) {
        // A repeated state is dropped, so listeners and the stream buffer see each change once.
        if (newState == state) {
            return;
        }
        state = newState;
        if (newState == CodecState.STARTED) {
            output.onVideoStarted();
        }
        Handler handler = callbacks.getHandler();
        // Without a handler, the state and stream buffer are still updated, but no one is
        // notified.
        if (handler != null) {
            handler.post(new CaptureStateTask(1, this, newState));
        }
    }
}
