/*
 * Holds a MediaCodec with its format, its capabilities and an int state, and tears them all down
 * under the object's lock. The full constructor rejects a null format or null capabilities but
 * accepts a null codec.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public final class CodecHolder {
    public MediaCodec codec;
    public MediaCodecInfo.CodecCapabilities codecCapabilities;
    public MediaFormat format;
    public int state;

    public final synchronized void release() {
        if (this.codec != null) {
            try {
                // Only state 3 calls stop, which moves state to 1; an IllegalStateException from
                // stop is ignored so the codec's release still runs and state ends at 4.
                if (this.state == 3) {
                    this.codec.stop();
                    this.state = 1;
                }
            } catch (IllegalStateException e) {
            }
            this.codec.release();
            this.state = 4;
            this.codec = null;
        }
        this.format = null;
        this.codecCapabilities = null;
    }

    public CodecHolder() {
        this.state = 1;
    }

    public CodecHolder(MediaCodec codec, MediaFormat format, MediaCodecInfo.CodecCapabilities codecCapabilities) {
        this.state = 1;
        if (format == null || codecCapabilities == null) {
            throw new IllegalArgumentException();
        }
        this.codec = codec;
        this.format = format;
        this.codecCapabilities = codecCapabilities;
    }
}
