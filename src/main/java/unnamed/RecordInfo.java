package unnamed;

/** What a finished MP4 file holds. */
public class RecordInfo {
    public long durationMs;
    public long bytes;
}
