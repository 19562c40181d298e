/*
 * Supplies IPv6 segment values by index through Address.SegmentValueProvider, so one class serves
 * two lookups. Kind 0 reads through ParsedIPAddress.e, and any other kind reads through
 * ParsedIPAddress.m; both get the stored segment array and the requested index.
 */
package unnamed;

import inet.ipaddr.Address;
import inet.ipaddr.format.validate.ParsedIPAddress;
import inet.ipaddr.ipv6.IPv6AddressSegment;

public final class SegmentValues implements Address.SegmentValueProvider {

    public final int kind;
    public final IPv6AddressSegment[] segments;

    public SegmentValues(IPv6AddressSegment[] segments, int kind) {
        this.kind = kind;
        this.segments = segments;
    }

    @Override
    public int getValue(int segmentIndex) {
        switch (this.kind) {
            case 0:
                return ParsedIPAddress.e(this.segments, segmentIndex);
            default:
                return ParsedIPAddress.m(this.segments, segmentIndex);
        }
    }
}
