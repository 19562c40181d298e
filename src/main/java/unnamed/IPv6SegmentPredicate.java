/*
 * Predicate over IPv6AddressSegment arrays that hands the test to one of three static
 * IPv6AddressSection checks, picked by kind, passing along the stored section and index.
 */
package unnamed;

import inet.ipaddr.ipv6.IPv6AddressSection;
import inet.ipaddr.ipv6.IPv6AddressSegment;

import java.util.function.Predicate;

public final class IPv6SegmentPredicate implements Predicate {
    public final int kind;
    public final IPv6AddressSection section;
    public final int index;

    /**
     * The argument order differs from the field order: the first int becomes index and the second
     * becomes kind.
     */
    public IPv6SegmentPredicate(int i, int i2, IPv6AddressSection iPv6AddressSection) {
        this.kind = i2;
        this.section = iPv6AddressSection;
        this.index = i;
    }

    @Override
    public final boolean test(Object obj) {
        IPv6AddressSegment[] segments = (IPv6AddressSegment[]) obj;
        // Kinds 0 and 1 each pick their own check, and every other value, such as 2 or -1, uses
        // the default.
        switch (kind) {
            case 0:
                return IPv6AddressSection.q1(this.section, segments, this.index);
            case 1:
                return IPv6AddressSection.L(this.section, segments, this.index);
            default:
                return IPv6AddressSection.g1(this.section, segments, this.index);
        }
    }
}
