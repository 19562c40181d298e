/*
 * Holds the settings and running state of one SRT or RIST connection, and reports that
 * connection's state to the app's callbacks. forConnection parses the connection URL and fills
 * either SrtParams or RistTarget. updateState posts state changes to the callbacks' handler,
 * updateStats records the bytes sent and when, and reportResult turns a stop into a clean
 * disconnect.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;

import cn.renridex.screencast.Connection;
import cn.renridex.screencast.SettingsUtils;

import com.wmspanel.libsrtsender.SrtSender;

/** One SRT or RIST connection of a cast, run by a DispatchThread in mode 2. */
public class StreamSender {
    /**
     * The four-byte Annex B start code that precedes each NAL unit in an H.264 or H.265 byte
     * stream.
     */
    public static final byte[] startCode = {0, 0, 0, 1};
    /** An access unit delimiter, then a start code for the parameter set that follows. */
    public static final byte[] avcPrefix = {0, 0, 0, 1, 9, (byte) 0xF0, 0, 0, 0, 1};
    /**
     * When status holds this value, reportResult treats the end of the connection as a requested
     * stop and reports SUCCESS instead of the failure.
     */
    public static final int STATUS_STOPPING = 2;

    /** The SRT options of a connection. */
    public static class SrtParams {
        public StreamType type;
        public String host;
        public int port;
        public String passphrase;
        /** The key length: 16, 24 or 32. */
        public int pbkeylen;
        public int latencyMs;
        public int maxbw;
        public String streamId;
    }

    public static class RistTarget {
        public StreamType type;
        /** The whole rist:// URL. */
        public String url;
        public RistProfile profile;
    }

    public final NetworkLoop network;
    public final int streamId;
    public SrtParams params;
    public RistTarget ristTarget;
    /**
     * Volatile, so a status written on one thread is seen by the thread that later calls
     * reportResult.
     */
    public volatile int status;
    public long lastPatNanos;
    public long lastSendNanos;
    public long nextSequence;
    public long basePts;
    public StreamBuffer.Frame current;
    public long bytesSent;

    public StreamSender(NetworkLoop network, int streamId) {
        this.network = network;
        this.streamId = streamId;
    }

    /** The sender of an SRT or RIST connection, or null for another scheme. */
    public static StreamSender forConnection(NetworkLoop network, int streamId, Connection connection,
                                             StreamType type, int defaultLatencyMs) {
        Uri uri = Uri.parse(connection.url);
        StreamSender sender = new StreamSender(network, streamId);
        if (SettingsUtils.UriResult.isSrt(uri.getScheme())) {
            SrtParams params = new SrtParams();
            params.type = type;
            params.host = uri.getHost();
            // android.net.Uri gives -1 here when the URL has no explicit port.
            params.port = uri.getPort();
            params.passphrase = connection.passphrase;
            params.pbkeylen = connection.pbkeylen;
            // A latency of 0 or less means "not set", so 0 becomes defaultLatencyMs while 200
            // stays 200.
            params.latencyMs = connection.latency > 0 ? connection.latency : defaultLatencyMs;
            params.maxbw = connection.maxbw;
            params.streamId = connection.streamid;
            sender.params = params;
        } else if (SettingsUtils.UriResult.isRist(uri.getScheme())) {
            RistTarget target = new RistTarget();
            target.type = type;
            target.url = connection.url;
            // ristProfile indexes RistProfile in declaration order; a value outside that range
            // throws ArrayIndexOutOfBoundsException.
            target.profile = RistProfile.values()[connection.ristProfile];
            sender.ristTarget = target;
        } else {
            // Any other scheme yields null, and the sender built above is dropped.
            return null;
        }
        return sender;
    }

    public static void updateState(StreamSender sender, ConnectionState state, ConnectResult result) {
        StreamerCallbacks callbacks = sender.network.callbacks;
        Handler handler = callbacks.getHandler();
        // Without a handler the change is dropped; posting makes the callback run on the handler's
        // thread, not the caller's.
        if (handler != null) {
            handler.post(() -> callbacks.onConnectionStateChanged(sender.streamId, state, result, null));
        }
    }

    public static void updateStats(StreamSender sender, SrtSender srtSender) {
        // The SrtSender counts bytes per stream id, so this reads only this connection's total and
        // stamps the time of the reading.
        sender.bytesSent = srtSender.bytesSent(sender.streamId);
        sender.lastSendNanos = System.nanoTime();
    }

    /** Reports how the connection ended, unless the user stopped it. */
    public void reportResult(ConnectResult result) {
        // An interrupted calling thread also counts as a stop, so shutting the thread down never
        // shows up as a failure.
        if (status == STATUS_STOPPING || Thread.currentThread().isInterrupted()) {
            updateState(this, ConnectionState.DISCONNECTED, ConnectResult.SUCCESS);
            return;
        }
        updateState(this, ConnectionState.DISCONNECTED, result);
    }
}
