/*
 * Encodes Java values as AMF0 bytes and decodes them back. write picks the marker from the value's
 * class: null is 5, any Number is an 8-byte big-endian double under 0, Boolean is 1, String is 2
 * with a 16-bit length, and anything else is cast to a Map and written as name/value pairs closed
 * by 0, 0, 9. decode reads values until the buffer is empty and returns objects and ECMA arrays as
 * insertion-ordered maps.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The AMF0 values of RTMP commands: numbers, booleans, strings, objects and null. */
final class Amf0 {
    private Amf0() {
    }

    static void write(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(5);
        } else if (value instanceof Number) {
            out.write(0);
            // Integers are widened to double; 1 is written as 0 followed by 3F F0 00 00 00 00 00
            // 00.
            long bits = Double.doubleToLongBits(((Number) value).doubleValue());
            for (int i = 7; i >= 0; i--) {
                out.write((int) (bits >>> (8 * i)));
            }
        } else if (value instanceof Boolean) {
            out.write(1);
            out.write((Boolean) value ? 1 : 0);
        } else if (value instanceof String) {
            out.write(2);
            writeName(out, (String) value);
        } else {
            out.write(3);
            // Keys must be Strings and the value a Map, or the casts throw ClassCastException.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeName(out, (String) entry.getKey());
                write(out, entry.getValue());
            }
            out.write(0);
            out.write(0);
            out.write(9);
        }
    }

    private static void writeName(ByteArrayOutputStream out, String name) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        // The length goes out as two big-endian bytes, the high byte first.
        out.write(bytes.length >> 8);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    static byte[] encode(Object... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object value : values) {
            write(out, value);
        }
        return out.toByteArray();
    }

    static List<Object> decode(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        List<Object> values = new ArrayList<>();
        while (buffer.hasRemaining()) {
            values.add(read(buffer));
        }
        return values;
    }

    private static Object read(ByteBuffer buffer) {
        // The marker is a signed byte, so a value above 127 turns negative and falls to the
        // default branch.
        int type = buffer.get();
        switch (type) {
            case 0:
                return buffer.getDouble();
            case 1:
                return buffer.get() != 0;
            case 2:
                return readName(buffer);
            case 3:
            case 8:
                if (type == 8) {
                    // An ECMA array's 4-byte count is skipped; its entries are read like an
                    // object's until the end marker.
                    buffer.getInt();
                }
                Map<String, Object> object = new LinkedHashMap<>();
                String name;
                // The loop stops only on an empty name followed by byte 9; an empty name before
                // any other byte is read as a key.
                while (!(name = readName(buffer)).isEmpty() || buffer.get(buffer.position()) != 9) {
                    object.put(name, read(buffer));
                }
                // This consumes the 9 that the loop condition only peeked at.
                buffer.get();
                return object;
            default:
                // An unknown marker yields null without reading any bytes after it.
                return null;
        }
    }

    private static String readName(ByteBuffer buffer) {
        // The mask reads the 16-bit length as unsigned, so lengths up to 65535 come out positive.
        byte[] bytes = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
