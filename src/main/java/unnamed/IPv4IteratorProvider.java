/*
 * Lets an IPv4 address section and a prefix length serve as an iterator-provider callback,
 * choosing between two static iterator builders by kind.
 */
package unnamed;

import inet.ipaddr.format.AddressDivisionGroupingBase;
import inet.ipaddr.ipv4.IPv4Address;
import inet.ipaddr.ipv4.IPv4AddressSection;

import java.util.Iterator;

public final class IPv4IteratorProvider implements AddressDivisionGroupingBase.IteratorProvider {
    public final int kind;
    public final IPv4AddressSection section;
    public final Integer prefixLength;

    public IPv4IteratorProvider(int kind, Integer num, IPv4AddressSection iPv4AddressSection) {
        this.kind = kind;
        this.section = iPv4AddressSection;
        // prefixLength is an Integer and is passed on unchanged, null included.
        this.prefixLength = num;
    }

    @Override
    public final Iterator apply(boolean z, final boolean z2, Object obj) {
        // kind 0 iterates over sections, any other kind over addresses
        if (this.kind != 0) {
            // Here obj must be an IPv4Address, while with kind 0 it must be an IPv4AddressSection;
            // otherwise the cast throws ClassCastException.
            return IPv4AddressSection.V(this.section, this.prefixLength, z, z2, (IPv4Address) obj);
        }
        return IPv4AddressSection.z0(this.section, this.prefixLength, z, z2, (IPv4AddressSection) obj);
    }
}
