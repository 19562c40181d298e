/*
 * LongSupplier whose kind chooses the source: kind 0 reads the value as a BigInteger, and any
 * other kind passes it as an AddressSection to AddressDivisionGrouping.j.
 */
package unnamed;

import inet.ipaddr.AddressSection;
import inet.ipaddr.format.standard.AddressDivisionGrouping;

import java.math.BigInteger;
import java.util.function.LongSupplier;

public final class LongValueSupplier implements LongSupplier {
    public final int kind;
    public final Object value;

    public LongValueSupplier(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override // java.util.function.LongSupplier
    public final long getAsLong() {
        switch (this.kind) {
            case 0:
                // longValue keeps only the low 64 bits, so 2^64 + 5 yields 5.
                return ((BigInteger) this.value).longValue();
            default:
                return AddressDivisionGrouping.j((AddressSection) this.value);
        }
    }
}
