/*
 * An immutable pair of int width and height.
 */
package unnamed;

public class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
