/*
 * Wraps one AddressTrie operation as a java.util.function.Function, so a trie query can be passed
 * wherever a Function is expected. The kind code picks the operation and also whether the argument
 * is cast to IPv4Address or IPv6Address. Codes 0 through 20 are listed, and any other code falls
 * through to the IPv6 longest-prefix-match node lookup. An argument of the wrong address family
 * fails with ClassCastException at the cast.
 */
package unnamed;

import inet.ipaddr.IPAddress;
import inet.ipaddr.format.util.AddressTrie;
import inet.ipaddr.ipv4.IPv4Address;
import inet.ipaddr.ipv6.IPv6Address;

import java.util.function.Function;

public final class TrieQuery implements Function {

    public final int kind;
    public final AddressTrie trie;

    public TrieQuery(AddressTrie trie, int kind) {
        this.kind = kind;
        this.trie = trie;
    }

    @Override
    public final Object apply(Object obj) {
        // Most operations come in IPv4/IPv6 pairs, but their codes are not ordered the same way:
        // addNode is 3 and 4, higherAddedNode is 0 and 5, and longestPrefixMatch is 13 and 15.
        switch (this.kind) {
            case 0:
                return this.trie.higherAddedNode((IPv4Address) obj);
            case 1:
                return this.trie.elementsContaining((IPv4Address) obj);
            case 2:
                return this.trie.elementsContaining((IPv6Address) obj);
            case 3:
                // Codes 3, 4, 16 and 17 change the trie; all other codes only query it.
                return this.trie.addNode((IPv4Address) obj);
            case 4:
                return this.trie.addNode((IPv6Address) obj);
            case 5:
                return this.trie.higherAddedNode((IPv6Address) obj);
            case 6:
                return this.trie.getAddedNode((IPv4Address) obj);
            case 7:
                return this.trie.getAddedNode((IPv6Address) obj);
            case 8:
                return this.trie.lowerAddedNode((IPv4Address) obj);
            case 9:
                return this.trie.lowerAddedNode((IPv6Address) obj);
            case 10:
                return this.trie.ceilingAddedNode((IPv4Address) obj);
            case 11:
                return this.trie.ceilingAddedNode((IPv6Address) obj);
            case 12:
                return this.trie.elementsContainedBy((IPv4Address) obj);
            case 13:
                // The match result is cast to IPAddress and returned as the address itself,
                // whereas code 20 and the default branch return the matching node.
                return (IPAddress) this.trie.longestPrefixMatch((IPv4Address) obj);
            case 14:
                return this.trie.elementsContainedBy((IPv6Address) obj);
            case 15:
                return (IPAddress) this.trie.longestPrefixMatch((IPv6Address) obj);
            case 16:
                return this.trie.removeElementsContainedBy((IPv4Address) obj);
            case 17:
                return this.trie.removeElementsContainedBy((IPv6Address) obj);
            case 18:
                return this.trie.floorAddedNode((IPv4Address) obj);
            case 19:
                return this.trie.floorAddedNode((IPv6Address) obj);
            // Code 20 and every unmatched code, including negatives and values above 21, run
            // longestPrefixMatchNode; code 21 reaches the IPv6 form only through the default
            // branch.
            case 20:
                return this.trie.longestPrefixMatchNode((IPv4Address) obj);
            default:
                return this.trie.longestPrefixMatchNode((IPv6Address) obj);
        }
    }
}
