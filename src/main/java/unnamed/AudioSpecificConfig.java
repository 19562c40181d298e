package unnamed;

/** The AAC encoder's AudioSpecificConfig. */
public class AudioSpecificConfig {
    public byte[] data;
}
