/*
 * Runs one non-blocking TCP connection and leaves the protocol to subclasses through onConnected,
 * onData and sendFrames. open registers the channel for OP_CONNECT with this object attached, and
 * NetworkLoop then calls onSelected. onSelected finishes the connect, switches the key to reading
 * and passes received bytes to onData. Once a subclass sets streaming, flush, called each loop
 * turn, has sendFrames queue data and writes it. queue adds OP_WRITE interest until out is
 * drained, and fail closes the channel once and reports DISCONNECTED through the callbacks'
 * handler.
 */
package unnamed;

import android.os.Handler;
import android.util.Base64;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * A publishing connection over TCP (RTMP, RTSP), driven by NetworkLoop's selector: it connects, reads
 * what the server sends, and writes what it queues without blocking.
 */
public abstract class TcpPublisher implements SelectionHandler {
    /**
     * Counted from open's startedMillis; checkTimeout stops applying once streaming is set.
     */
    private static final long CONNECT_TIMEOUT_MS = 5000;
    /**
     * 4 << 20 is 4,194,304 bytes.
     */
    static final int MAX_PENDING_BYTES = 4 << 20;

    protected final NetworkLoop network;
    protected final int id;
    protected final StreamType type;
    private final String host;
    private final int port;
    private SocketChannel channel;
    private SelectionKey key;
    private long startedMillis;
    /**
     * Kept in write mode between reads; onData sees it flipped, and it doubles whenever a read
     * finds it full.
     */
    protected ByteBuffer in = ByteBuffer.allocate(64 * 1024);
    /**
     * Kept in read mode, holding the queued bytes not yet written; queue replaces it rather than
     * appending in place.
     */
    protected ByteBuffer out = ByteBuffer.allocate(0);
    protected boolean streaming;
    /**
     * Set only by fail; once true, flush does nothing and later failures report nothing.
     */
    private boolean closed;

    protected TcpPublisher(NetworkLoop network, int id, StreamType type, String host, int port) {
        this.network = network;
        this.id = id;
        this.type = type;
        this.host = host;
        this.port = port;
    }

    /** Opens the TCP connection; runs on the selector's thread. */
    void open() {
        try {
            startedMillis = System.currentTimeMillis();
            // Resetting both buffers means a reconnect does not replay stale input or old queued
            // bytes.
            in.clear();
            out = ByteBuffer.allocate(0);
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.connect(new InetSocketAddress(host, port));
            // The attachment is this publisher, which is how the selector loop finds the handler
            // for the key.
            key = channel.register(network.selector, SelectionKey.OP_CONNECT, this);
            report(ConnectionState.INITIALIZED, ConnectResult.SUCCESS, null);
        } catch (IOException | RuntimeException e) {
            // Failures that are not I/O errors, such as an unresolved host from connect, are also
            // reported as CONN_FAIL.
            fail(ConnectResult.CONN_FAIL, null);
        }
    }

    /** The TCP connection is up: the protocol's first bytes. */
    protected abstract void onConnected();

    /** Takes what the server sent, from in (flipped); leaves an incomplete rest unread. */
    protected abstract void onData() throws IOException;

    /** Queues the frames that the stream buffer got since the last call. */
    protected abstract void sendFrames();

    @Override
    public void onSelected(SelectionKey selected) {
        try {
            if (selected.isConnectable()) {
                // If the connect was refused, this throws, and the catch reports CONN_FAIL because
                // the channel is not connected.
                channel.finishConnect();
                // Replacing the interest set drops OP_CONNECT, so the connect branch runs only
                // once.
                key.interestOps(SelectionKey.OP_READ);
                report(ConnectionState.CONNECTED, ConnectResult.SUCCESS, null);
                onConnected();
            }
            // isValid guards against onConnected having failed and closed the channel, which
            // cancels the key.
            if (selected.isValid() && selected.isReadable()) {
                if (!in.hasRemaining()) {
                    // A full 64 KiB buffer becomes 128 KiB with the unread bytes copied to its
                    // start, so a message larger than the buffer can still arrive.
                    ByteBuffer bigger = ByteBuffer.allocate(in.capacity() * 2);
                    in.flip();
                    bigger.put(in);
                    in = bigger;
                }
                // A result of -1 means end of stream; the IOException routes it through the catch
                // below.
                if (channel.read(in) < 0) {
                    throw new IOException("closed by server");
                }
                in.flip();
                SocketChannel reading = channel;
                onData();
                // A reconnect during onData starts with an empty buffer
                if (!closed && channel == reading) {
                    // compact moves the unread rest to the front and returns the buffer to write
                    // mode for the next read.
                    in.compact();
                }
            }
            if (selected.isValid() && selected.isWritable()) {
                write();
            }
        } catch (IOException e) {
            // A failure while streaming, or before the TCP connect completed, is a connection
            // failure. A connected socket that fails during the protocol handshake gives
            // UNKNOWN_FAIL.
            fail(streaming || !channel.isConnected() ? ConnectResult.CONN_FAIL : ConnectResult.UNKNOWN_FAIL, null);
        }
    }

    /** NetworkLoop calls it every turn. */
    void flush() {
        if (streaming && !closed) {
            sendFrames();
            try {
                write();
            } catch (IOException e) {
                fail(ConnectResult.CONN_FAIL, null);
            }
        }
    }

    protected void queue(byte[] data) {
        // The unsent rest and the new data are copied into one buffer that is ready to read; for
        // example, 100 pending bytes plus 50 new ones give a 150-byte buffer.
        ByteBuffer bigger = ByteBuffer.allocate(out.remaining() + data.length);
        bigger.put(out).put(data).flip();
        out = bigger;
        if (key != null && key.isValid()) {
            // Before open there is no key, so data only collects until the connection is up.
            key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
        }
    }

    private void write() throws IOException {
        if (channel == null || !channel.isConnected()) {
            // Before the connect finishes, queued bytes stay in out and are written on a later
            // turn.
            return;
        }
        // A non-blocking write may take only part of out; OP_WRITE stays set until it is empty.
        channel.write(out);
        if (!out.hasRemaining() && key.isValid()) {
            key.interestOps(SelectionKey.OP_READ);
        }
    }

    /** Ends a connect that takes too long; NetworkLoop calls it every turn. */
    void checkTimeout(long nowMillis) {
        if (!streaming && !closed && nowMillis - startedMillis > CONNECT_TIMEOUT_MS) {
            // For example, a connect that started at 0 is failed at 5001 ms. A socket that is
            // connected but has not reached streaming gives UNKNOWN_FAIL.
            fail(channel != null && channel.isConnected() ? ConnectResult.UNKNOWN_FAIL : ConnectResult.CONN_FAIL, null);
        }
    }

    boolean isClosed() {
        return closed;
    }

    /** Closes the socket; a reconnect may open it again. */
    void close() {
        // This does not set closed; only fail marks the publisher finished, so open may run again
        // after a plain close.
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }
    }

    protected void fail(ConnectResult result, JSONObject info) {
        // Only the first failure is reported; later ones from the same teardown are ignored.
        if (closed) {
            return;
        }
        closed = true;
        close();
        report(ConnectionState.DISCONNECTED, result, info);
    }

    protected void report(ConnectionState state, ConnectResult result, JSONObject info) {
        StreamerCallbacks callbacks = network.callbacks;
        Handler handler = callbacks.getHandler();
        if (handler != null) {
            handler.post(() -> callbacks.onConnectionStateChanged(id, state, result, info));
        }
    }

    /** The AAC AudioSpecificConfig: the encoder's, else made from the stream's audio parameters. */
    protected static byte[] audioSpecificConfig(StreamBuffer.AudioInfo audio) {
        if (audio.config != null) {
            return audio.config;
        }
        // The sampling frequency table of MPEG-4 audio, in index order; a rate that is not listed
        // falls back to index 4 (44100).
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        int index = 4;
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == audio.sampleRate) {
                index = i;
            }
        }
        // Five bits of object type, four of frequency index, four of channel count, then three
        // zero bits. For profile 2, 44100 Hz and 2 channels: 4096 + 512 + 16 = 0x1210, giving the
        // bytes 0x12 and 0x10.
        int config = audio.profile << 11 | index << 7 | audio.channels << 3;
        return new byte[]{(byte) (config >> 8), (byte) config};
    }

    protected static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is not expected to happen and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    protected static String base64(byte[] data) {
        // NO_WRAP keeps the result on one line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    protected static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Formatter treats a negative byte as unsigned, so each byte gives two lowercase
            // digits; {0x0a, -1} becomes "0aff".
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }
}
