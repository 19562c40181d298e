package unnamed;

/** The audio capture and AAC encoder settings of a cast. */
public class AudioConfig {
    public int audioSource;
    public int channelCount;
    public int sampleRate;
    public int profile;
    public int bitRate;

    /** The AAC bit rate that suits a sample rate and channel count: 64 kbit/s a channel at 44.1 kHz and above. */
    public static int calcBitRate(int sampleRate, int channelCount) {
        return (sampleRate >= 44100 ? 64000 : 32000) * channelCount;
    }
}
