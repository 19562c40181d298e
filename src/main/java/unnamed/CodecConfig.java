package unnamed;

/** The parameter sets of the video encoder, without start codes. */
public class CodecConfig {
    public String mime;
    public byte[] vps;
    public byte[] sps;
    public byte[] pps;
}
