package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The MP4 recording of a cast: takes the encoders' output formats as tracks, and once every track of
 * the stream type is known, a DispatchThread in mode 0 writes the frames of the stream buffer.
 */
public class Mp4Recorder {

    /** The MP4 file; opened when the recording starts. */
    public static class Muxer {
        private final FileDescriptor fd;
        private MediaMuxer muxer;
        private MediaFormat videoFormat;
        private MediaFormat audioFormat;
        int videoTrack = -1;
        int audioTrack = -1;

        Muxer(FileDescriptor fd) {
            this.fd = fd;
        }

        public void start() throws IOException {
            muxer = new MediaMuxer(fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (videoFormat != null) {
                videoTrack = muxer.addTrack(videoFormat);
            }
            if (audioFormat != null) {
                audioTrack = muxer.addTrack(audioFormat);
            }
            muxer.start();
        }

        public void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) throws IOException {
            muxer.writeSampleData(track, buffer, info);
        }

        void release() {
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (IllegalStateException ignored) {
                }
                muxer.release();
                muxer = null;
            }
        }
    }

    public final Muxer muxer;
    public final StreamType streamType;
    public final StreamerCallbacks callbacks;
    public StreamBuffer source;
    public StreamBuffer.Frame current;
    public long nextTimestamp;
    public long firstPts;
    public int videoTrack;
    public int audioTrack;
    public RecordState state = RecordState.STOPPED;
    private DispatchThread thread;

    public Mp4Recorder(FileDescriptor fd, StreamBuffer source, StreamType streamType, StreamerCallbacks callbacks) {
        this.muxer = new Muxer(fd);
        this.source = source;
        this.streamType = streamType;
        this.callbacks = callbacks;
    }

    /** Takes an encoder's output format as a track; the recording starts once the stream's tracks are known. */
    public synchronized void onFormatChanged(MediaFormat format) {
        if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
            muxer.videoFormat = format;
        } else {
            muxer.audioFormat = format;
        }
        boolean ready = (streamType == StreamType.AUDIO_ONLY || muxer.videoFormat != null)
                && (streamType == StreamType.VIDEO_ONLY || muxer.audioFormat != null);
        if (ready && thread == null) {
            // The track indexes follow the order in which Muxer.start adds them
            videoTrack = streamType == StreamType.AUDIO_ONLY ? -1 : 0;
            audioTrack = streamType == StreamType.VIDEO_ONLY ? -1 : (videoTrack + 1);
            thread = new DispatchThread(0, this);
            thread.start();
        }
    }

    /** Hands the tracks known so far to the recorder of the next file. */
    public synchronized void passFormatsTo(Mp4Recorder next) {
        if (muxer.videoFormat != null) {
            next.onFormatChanged(muxer.videoFormat);
        }
        if (muxer.audioFormat != null) {
            next.onFormatChanged(muxer.audioFormat);
        }
    }

    public void setState(RecordState newState) {
        state = newState;
        Handler handler = callbacks.getHandler();
        if (handler != null) {
            handler.post(() -> callbacks.onRecordStateChanged(newState, null, null));
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /** Closes the file once the writing thread ends. */
    public static void cleanup(Mp4Recorder recorder) {
        recorder.muxer.release();
        if (recorder.state == RecordState.STARTED) {
            recorder.setState(RecordState.STOPPED);
        }
    }
}
