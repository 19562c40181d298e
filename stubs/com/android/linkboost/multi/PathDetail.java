// Stand-in for the multipath acceleration SDK, whose native core no registry serves.
package com.android.linkboost.multi;

/** One network path: its type (0 cellular, 1 Wi-Fi) and the bytes it moved in the last second. */
public class PathDetail {
    private final int type;
    private final String ifName;
    private final long rxBytes;
    private final long txBytes;

    public PathDetail(int type, String ifName, long rxBytes, long txBytes) {
        this.type = type;
        this.ifName = ifName;
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }

    public int getType() {
        return type;
    }

    public String getIfName() {
        return ifName;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }
}
