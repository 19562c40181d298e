/*
 * Mutable record of a unit code with start and end values held as longs.
 */
package unnamed;

public final class Duration {

    public int unit;
    public long start;
    public long end;
}
