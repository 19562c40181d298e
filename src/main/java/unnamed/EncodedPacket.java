package unnamed;

/** One encoded frame as an encoder hands it on: kind 1 video, 2 audio. */
public class EncodedPacket {
    public final long index;
    public final int kind;
    public final String mime;
    public final byte[] data;
    public long timestampUs;
    public int flags;

    public EncodedPacket(long index, int kind, String mime, int size) {
        this.index = index;
        this.kind = kind;
        this.mime = mime;
        this.data = new byte[size];
    }
}
