package unnamed;

import android.media.MediaCodec;

import java.util.ArrayDeque;

/**
 * The stream buffer between the encoders and the senders: the stream's video and audio parameters and
 * the last frames, each with a sequence number that readers follow.
 */
public class StreamBuffer {
    private static final int CAPACITY = 512;

    public static class VideoInfo {
        public String mimeType;
        public byte[] vps;
        public byte[] sps;
        public byte[] pps;
    }

    public static class AudioInfo {
        public int sampleRate;
        public int channels;
        /** The AAC object type (2 = LC). */
        public int profile;
        public byte[] config;
    }

    public static class Frame {
        public long sequence;
        public int kind;
        public long time;
        public int flags;
        public byte[] data;

        public boolean isKeyFrame() {
            return (flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        }
    }

    /** The video encoder's parameter sets, set by its callback. */
    public volatile CodecConfig config;
    public volatile VideoInfo video;
    public volatile AudioInfo audio;
    private final ArrayDeque<Frame> frames = new ArrayDeque<>();
    private long nextSequence;

    /** The audio of the stream is the AAC LC that the audio encoder makes from this capture config. */
    public StreamBuffer(AudioConfig audioConfig) {
        if (audioConfig != null) {
            AudioInfo info = new AudioInfo();
            info.sampleRate = audioConfig.sampleRate;
            info.channels = audioConfig.channelCount;
            info.profile = 2;
            audio = info;
        }
    }

    /** Publishes the video parameter sets that the encoder callback stored in config. */
    public void onVideoStarted() {
        CodecConfig codecConfig = config;
        if (codecConfig != null && codecConfig.mime != null) {
            VideoInfo info = new VideoInfo();
            info.mimeType = codecConfig.mime;
            info.vps = codecConfig.vps;
            info.sps = codecConfig.sps;
            info.pps = codecConfig.pps;
            video = info;
        }
    }

    public void onConfig(AudioSpecificConfig audioConfig) {
        AudioInfo info = audio;
        if (info != null) {
            info.config = audioConfig.data;
        }
    }

    public void onPacket(EncodedPacket packet) {
        write(packet);
    }

    public synchronized void write(EncodedPacket packet) {
        Frame frame = new Frame();
        frame.sequence = nextSequence++;
        frame.kind = packet.kind;
        frame.time = packet.timestampUs;
        frame.flags = packet.flags;
        frame.data = packet.data;
        frames.addLast(frame);
        if (frames.size() > CAPACITY) {
            frames.removeFirst();
        }
    }

    /** The oldest held frame whose sequence is at least the given one, or null when there is none yet. */
    public synchronized Frame read(long sequence) {
        for (Frame frame : frames) {
            if (frame.sequence >= sequence) {
                return frame;
            }
        }
        return null;
    }
}
