package unnamed;

import com.wmspanel.libsrtsender.SrtSender;

import java.io.IOException;
import java.nio.channels.Selector;

/** What the connections of one cast share: the stream buffer, the SRT/RIST sender and the selector of TCP connections. */
public class NetworkLoop {
    public final MediaConfig config;
    public final SrtSender srtSender;
    public final StreamerCallbacks callbacks;
    public final Selector selector;
    public long lastActivityMillis;

    public NetworkLoop(MediaConfig config, SrtSender srtSender, StreamerCallbacks callbacks) throws IOException {
        this.config = config;
        this.srtSender = srtSender;
        this.callbacks = callbacks;
        this.selector = Selector.open();
    }

    /** Work queued for the TCP connections; SRT and RIST need none. */
    public static void processPending(NetworkLoop loop) {
    }

    public static void checkIdle(NetworkLoop loop) {
    }

    public static void flushOutput(NetworkLoop loop) {
    }
}
