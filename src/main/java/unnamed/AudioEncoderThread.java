/*
 * Reads raw 16-bit PCM through the subclass's readAudio, encodes it with the MediaCodec in
 * codecSession, and passes codec config and encoded packets to packetSink. run configures and
 * starts the codec and sizes a 1024-frame chunk. It then loops: read a chunk, stamp it with
 * computePresentationTime, queue it to the codec, and call drainOutput to take output until none
 * is ready. State changes go through setState, which posts them to the service's handler. When run
 * ends it calls release and reports STOPPED, FAILED or ENCODER_FAIL.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import cn.renridex.screencast.StreamerService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AudioEncoderThread extends Thread {

    /**
     * Shared by every dequeueOutputBuffer call in drainOutput, so its fields always describe the
     * buffer just dequeued.
     */
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public CodecHolder codecSession;
    public StreamBuffer packetSink;
    public CodecState state = CodecState.STOPPED;
    /**
     * lastPtsBase and samplesSinceBase together give the expected timestamp of the next chunk in
     * computePresentationTime.
     */
    public long lastPtsBase;
    public long samplesSinceBase;
    /**
     * Sequence number handed to each encoded packet and incremented once per packet.
     */
    public long frameIndex;

    public StreamerService service;
    /**
     * Holds the codec output format when no recorder is set at the moment the format arrives.
     */
    public MediaFormat outputFormat;
    public Mp4Recorder recorder;

    public AudioEncoderThread(StreamBuffer packetSink, CodecHolder codecSession, StreamerService service) {
        // A null sink, or a session without a codec, is rejected at construction.
        if (packetSink == null) throw new IllegalArgumentException();
        if (codecSession == null || codecSession.codec == null) throw new IllegalArgumentException();
        this.packetSink = packetSink;
        this.codecSession = codecSession;
        this.service = service;
    }

    /**
     * Polls with a zero timeout, so it never blocks. A format change sends csd-0 as config, gives
     * the format to the recorder or keeps it, and marks STARTED. A codec-config buffer is sent as
     * config, and any other buffer becomes an audio/mp4a-latm EncodedPacket. The method returns on
     * the first negative index that is not a format change. Any exception instead ends the loop
     * with ENCODER_FAIL for a CodecException, and FAILED otherwise.
     */
    public final void drainOutput() {
        MediaCodec.BufferInfo info = bufferInfo;
        Exception failure;
        for (; ; ) {
            int index;
            try {
                index = codecSession.codec.dequeueOutputBuffer(info, 0);
            } catch (Exception error) {
                failure = error;
                break;
            }

            try {
                if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == index) {
                    MediaFormat newMediaFormat = codecSession.codec.getOutputFormat();
                    AudioSpecificConfig audioConfig = new AudioSpecificConfig();
                    ByteBuffer csd0 = newMediaFormat.getByteBuffer("csd-0");
                    audioConfig.data = csd0.array();
                    packetSink.onConfig(audioConfig);

                    if (recorder != null) {
                        recorder.onFormatChanged(newMediaFormat);
                    } else {
                        outputFormat = newMediaFormat;
                    }

                    setState(CodecState.STARTED);

                    // A format change carries no buffer to release, so the loop dequeues again at
                    // once.
                    continue;
                }

                // Try-again-later and the other negative info codes hold no buffer, so the method
                // returns without a state change.
                if (index < 0) return;

                ByteBuffer buffer = codecSession.codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    AudioSpecificConfig audioConfig = new AudioSpecificConfig();
                    audioConfig.data = new byte[info.size];
                    buffer.get(audioConfig.data, 0, audioConfig.data.length);
                    packetSink.onConfig(audioConfig);
                    setState(CodecState.STARTED);
                } else {
                    EncodedPacket packet = new EncodedPacket(frameIndex++, 2, "audio/mp4a-latm", info.size);

                    packet.timestampUs = info.presentationTimeUs;
                    packet.flags = info.flags;
                    buffer.get(packet.data, 0, info.size);

                    packetSink.onPacket(packet);
                }

                // The buffer is released only after its bytes are copied out.
                codecSession.codec.releaseOutputBuffer(index, false);
            } catch (Exception error) {
                failure = error;
                break;
            }
        }
        // Reached only through one of the breaks, that is, after an exception.
        setState(failure instanceof MediaCodec.CodecException ? CodecState.ENCODER_FAIL : CodecState.FAILED);
    }

    // Keeps timestamps continuous from the sample count unless capture time drifts ahead by two buffers.
    public final long computePresentationTime(final long timestampUs, final long frames) {
        // Example: 1024 frames at 44100 Hz gives 1024*1000000/44100 = 23219 µs, so pts is the
        // capture time moved back to the start of the chunk.
        long bufferDurationUs = frames * 1_000_000 / codecSession.format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        long pts = timestampUs - bufferDurationUs;
        // The first call anchors the base at this chunk's start.
        if (samplesSinceBase == 0) {
            lastPtsBase = pts;
            samplesSinceBase = 0;
        }
        long expected = lastPtsBase + samplesSinceBase * 1_000_000 / codecSession.format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Example: with base 0 and 44100 frames counted, expected is 1000000. A pts of 1050000 is
        // 50000 ahead, which is at least 46438, so the base resets. A smaller lead, or a pts
        // behind expected, snaps to expected.
        if (pts - expected >= 2 * bufferDurationUs) {
            lastPtsBase = pts;
            samplesSinceBase = 0;
        } else {
            pts = expected;
        }
        samplesSinceBase += frames;
        return pts;
    }

    /**
     * Clears the references and releases the codec session. Because codecSession is nulled
     * afterwards, a second call does not release it again.
     */
    public void release() {
        packetSink = null;
        outputFormat = null;
        recorder = null;
        if (codecSession != null) {
            codecSession.release();
            codecSession = null;
        }
    }

    /**
     * Reports only real changes. If the service or its handler is missing, the field still changes
     * but nothing is posted.
     */
    public final void setState(CodecState newState) {
        if (newState != state) {
            state = newState;
            if (service != null) {
                Handler handler = service.getHandler();
                if (handler == null) {
                    return;
                }
                handler.post(new CaptureStateTask(0, this, newState));
            }
        }
    }

    /**
     * Fills bytes and returns how many were read. A result of zero or less is skipped by run. An
     * InterruptedException stops run with STOPPED.
     */
    public abstract int readAudio(byte[] bytes) throws InterruptedException;

    @Override
    public final void run() {

        CodecState finalState = CodecState.STOPPED;
        boolean codecFail = false;
        try {
            int sampleRate = codecSession.format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = codecSession.format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            final int channelConfig = channelCount == 1
                    ? AudioFormat.CHANNEL_IN_MONO
                    : AudioFormat.CHANNEL_IN_STEREO;
            // A result of zero or less aborts before the codec starts; that exception is not a
            // codec failure, so the final state is FAILED.
            int minFrames = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            if (minFrames <= 0) throw new Exception();
            try {
                codecSession.format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, minFrames);
                CodecHolder session = codecSession;
                // session.state steps 1 to 2 on configure and 2 to 3 on start, so any step already
                // done is skipped.
                if (session.codec != null && session.state == 1) {
                    session.codec.configure(session.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    session.state = 2;
                }
                if (session.codec != null && session.state == 2) {
                    session.codec.start();
                    session.state = 3;
                }
            } catch (Exception error) {
                // Sets the flag so that the rethrown plain Exception still ends as ENCODER_FAIL.
                codecFail = true;
                throw new Exception();
            }

            int frameBytes = 2 * channelCount;
            // Example: stereo gives 4 bytes per frame, 4096 bytes per chunk and 2048 shorts.
            int chunkBytes = frameBytes * 1024;
            byte[] bytesFromRecorder = new byte[chunkBytes];
            int shortsPerBuffer = chunkBytes / 2;
            short[] pcmShorts = new short[shortsPerBuffer];
            if (this instanceof AudioCaptureThread) {
                ((AudioCaptureThread) this).configure(sampleRate, channelConfig, minFrames);
            }

            while (!isInterrupted()) {
                int read = readAudio(bytesFromRecorder);
                // An empty read is retried without taking a timestamp or counting frames.
                if (read <= 0) continue;

                ByteBuffer.wrap(bytesFromRecorder, 0, bytesFromRecorder.length)
                        .order(ByteOrder.nativeOrder())
                        .asShortBuffer()
                        .get(pcmShorts);

                // Average amplitude of the chunk; the value is not used further.
                long sum = 0;
                for (short pcmShort : pcmShorts) sum += Math.abs(pcmShort);
                int perFrame = read / 2;
                int amp = (int) (sum / perFrame);
                long timestampUs = System.nanoTime() / 1000L;
                // Example: 4096 bytes of stereo is 1024 frames, and this count advances
                // samplesSinceBase.
                int frames = read / frameBytes;
                long pts = computePresentationTime(timestampUs, frames);

                // Waits up to half a second for an input buffer; on timeout the chunk is dropped,
                // but its frames have already been counted in the timestamp base.
                int inIndex = codecSession.codec.dequeueInputBuffer(500_000);
                if (inIndex < 0) {
                    continue;
                }
                ByteBuffer inBuf = codecSession.codec.getInputBuffer(inIndex);
                inBuf.put(bytesFromRecorder, 0, read);
                codecSession.codec.queueInputBuffer(inIndex, 0, read, pts, 0);
                drainOutput();
            }
        } catch (Exception error) {
            // Restores the interrupt flag and keeps the STOPPED final state.
            if (error instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            } else {
                finalState = (codecFail || error instanceof MediaCodec.CodecException)
                        ? CodecState.ENCODER_FAIL : CodecState.FAILED;
            }
        }
        release();
        setState(finalState);
    }
}
