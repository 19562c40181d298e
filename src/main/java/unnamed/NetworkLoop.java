package unnamed;

import com.wmspanel.libsrtsender.SrtSender;

import java.io.IOException;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.List;

/** What the connections of one cast share: the stream buffer, the SRT/RIST sender and the selector of TCP connections. */
public class NetworkLoop {
    public final StreamBuffer buffer;
    public final SrtSender srtSender;
    public final StreamerCallbacks callbacks;
    public final Selector selector;
    public long lastActivityMillis;
    private final List<TcpPublisher> pending = new ArrayList<>();
    private final List<TcpPublisher> connections = new ArrayList<>();

    public NetworkLoop(StreamBuffer buffer, SrtSender srtSender, StreamerCallbacks callbacks) throws IOException {
        this.buffer = buffer;
        this.srtSender = srtSender;
        this.callbacks = callbacks;
        this.selector = Selector.open();
    }

    /** Hands a TCP connection to the selector's thread, which opens it. */
    public void add(TcpPublisher connection) {
        synchronized (pending) {
            pending.add(connection);
        }
        selector.wakeup();
    }

    /** Closes the TCP connections and the selector; the loop's thread has ended. */
    public void close() {
        for (TcpPublisher connection : connections) {
            connection.close();
        }
        try {
            selector.close();
        } catch (IOException ignored) {
        }
    }

    /** Opens the TCP connections added since the last turn. */
    public static void processPending(NetworkLoop loop) {
        synchronized (loop.pending) {
            for (TcpPublisher connection : loop.pending) {
                loop.connections.add(connection);
                connection.open();
            }
            loop.pending.clear();
        }
    }

    public static void checkIdle(NetworkLoop loop) {
        long now = System.currentTimeMillis();
        for (TcpPublisher connection : loop.connections) {
            connection.checkTimeout(now);
        }
        loop.connections.removeIf(TcpPublisher::isClosed);
    }

    public static void flushOutput(NetworkLoop loop) {
        for (TcpPublisher connection : loop.connections) {
            connection.flush();
        }
    }
}
