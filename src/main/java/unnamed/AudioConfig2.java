package unnamed;

/** The AAC encoder's AudioSpecificConfig. */
public class AudioConfig2 {
    public byte[] data;
}
