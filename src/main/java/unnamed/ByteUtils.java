package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /** The NAL units of an Annex-B frame (start codes of 3 or 4 bytes), without their start codes. */
    public static List<byte[]> nalUnits(byte[] annexB) {
        List<byte[]> units = new ArrayList<>();
        int start = -1;
        int i = 0;
        while (i + 3 <= annexB.length) {
            boolean code4 = i + 4 <= annexB.length && annexB[i] == 0 && annexB[i + 1] == 0 && annexB[i + 2] == 0
                    && annexB[i + 3] == 1;
            if (code4 || annexB[i] == 0 && annexB[i + 1] == 0 && annexB[i + 2] == 1) {
                if (start >= 0) {
                    units.add(Arrays.copyOfRange(annexB, start, i));
                }
                i += code4 ? 4 : 3;
                start = i;
            } else {
                i++;
            }
        }
        units.add(Arrays.copyOfRange(annexB, Math.max(start, 0), annexB.length));
        return units;
    }
}
