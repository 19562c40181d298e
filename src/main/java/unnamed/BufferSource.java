/*
 * A closeable source read by count into a Buffer2, with a timeout.
 */
package unnamed;

import java.io.Closeable;

public interface BufferSource extends Closeable {
    long read(long count, Buffer2 buffer);

    yx timeout();
}
