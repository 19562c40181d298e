/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex, either all 32 characters or
 * a 16-character middle slice, through the one shared INSTANCE.
 */
package cn.renridex.tencent_vpn;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class MD5Utils {
    public static final MD5Utils INSTANCE;

    private MD5Utils() {}

    public final String encrypt16(String data) {
        // Keeps hex characters 8 through 23 of the 32-character digest. If encrypt32 returned an
        // empty string after a failure, substring throws StringIndexOutOfBoundsException here.
        return encrypt32(data).substring(8, 24);
    }

    public final String encrypt32(String data) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(data.getBytes(StandardCharsets.UTF_8));
            byte[] bs = instance.digest();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bs.length; i++) {
                // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255. For example,
                // byte -1 becomes 255 and is written as "ff".
                int value = bs[i];
                if (value < 0) {
                    value += 256;
                }
                // Pad single hex digits to two characters
                if (value < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(value));
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives an empty string instead of an exception.
            return "";
        }
    }

    static {
        INSTANCE = new MD5Utils();
    }
}
