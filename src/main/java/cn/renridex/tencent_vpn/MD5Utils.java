package cn.renridex.tencent_vpn;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class MD5Utils {
    public static final MD5Utils INSTANCE;

    private MD5Utils() {}

    public final String encrypt16(String data) {
        String s = encrypt32(data).substring(8, 24);
        return s;
    }

    public final String encrypt32(String data) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            instance.update(bytes);
            byte[] bs = instance.digest();
            StringBuffer buffer = new StringBuffer();
            int length = bs.length;
            for (int i = 0; i < length; i++) {
                int i1 = bs[i];
                if (i1 < 0) {
                    i1 += 256;
                }
                // Pad single hex digits to two characters
                if (i1 < 16) {
                    buffer.append("0");
                }
                String s = Integer.toHexString(i1);
                buffer.append(s);
            }
            String s = buffer.toString();
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    static {
        MD5Utils mD5Utils = new MD5Utils();
        INSTANCE = mD5Utils;
    }
}
