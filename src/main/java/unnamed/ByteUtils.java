package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /** The absolute index, from the buffer's position on, where pattern starts; -1 when it does not occur. */
    public static int indexOf(ByteBuffer buffer, byte[] pattern) {
        outer:
        for (int i = buffer.position(); i <= buffer.limit() - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (buffer.get(i + j) != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Moves the position past prefix when the buffer starts with it. */
    public static void skipPrefix(ByteBuffer buffer, byte[] prefix) {
        if (indexOf(buffer, prefix) == buffer.position()) {
            ((Buffer) buffer).position(buffer.position() + prefix.length);
        }
    }
}
