package unnamed;

import java.io.IOException;
import java.nio.channels.SelectionKey;

/** A TCP connection driven by NetworkLoop's selector. */
public interface SelectionHandler {
    void onSelected(SelectionKey key) throws IOException;
}
