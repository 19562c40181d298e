/*
 * Builds, once at class load, a table from Proxy.Type ordinals to case numbers: DIRECT maps to 1,
 * HTTP maps to 2, and other types stay 0.
 */
package unnamed;

import java.net.Proxy;

public abstract class ProxyTypeMap {
    // Maps Proxy.Type ordinals to switch case numbers
    public static final int[] $SwitchMap$java$net$Proxy$Type;

    static {
        int[] types = new int[Proxy.Type.values().length];
        // Each lookup is guarded separately, so a missing enum constant leaves its slot at 0
        // instead of failing class initialization.
        try {
            types[Proxy.Type.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            types[Proxy.Type.HTTP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$java$net$Proxy$Type = types;
    }
}
