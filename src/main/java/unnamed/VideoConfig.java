package unnamed;

/** The video encoder settings of a cast. */
public class VideoConfig {
    public String mimeType;
    public int bitRate;
    public Resolution resolution;
}
