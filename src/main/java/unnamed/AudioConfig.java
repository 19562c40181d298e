package unnamed;

/** The audio capture and AAC encoder settings of a cast. */
public class AudioConfig {
    public int audioSource;
    public int channelCount;
    public int sampleRate;
    public int profile;
    public int bitRate;
}
