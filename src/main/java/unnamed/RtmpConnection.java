package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import cn.renridex.screencast.Connection;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An RTMP publishing connection, driven by NetworkLoop's selector: handshake, connect (with the auth
 * scheme of the connection's CDN type), createStream, publish of the URL's stream key, the AVC and AAC
 * sequence headers, then the frames of the stream buffer as FLV tags.
 */
public class RtmpConnection implements SelectionHandler {
    private static final int HANDSHAKE_SIZE = 1536;
    private static final int OUT_CHUNK_SIZE = 4096;
    private static final long CONNECT_TIMEOUT_MS = 5000;
    private static final int MAX_PENDING_BYTES = 4 << 20;
    private static final int CSID_COMMAND = 3;
    private static final int CSID_AUDIO = 4;
    private static final int CSID_VIDEO = 6;

    private enum Step { CONNECTING, HANDSHAKE, CONNECT, CREATE_STREAM, PUBLISH, STREAMING, CLOSED }

    private static final class InChunk {
        int timestamp;
        int length;
        int type;
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
    }

    private final NetworkLoop network;
    private final int id;
    private final StreamType type;
    private final Priority auth;
    private final String user;
    private final String password;
    private final String host;
    private final int port;
    private final String app;
    private final String streamKey;
    private SocketChannel channel;
    private SelectionKey key;
    private Step step = Step.CONNECTING;
    private long startedMillis;
    private String authQuery = "";
    private boolean authAnswered;
    private ByteBuffer in = ByteBuffer.allocate(64 * 1024);
    private ByteBuffer out = ByteBuffer.allocate(0);
    private byte[] serverHandshake;
    private int inChunkSize = 128;
    private final Map<Integer, InChunk> inChunks = new HashMap<>();
    private int streamId;
    private long nextSequence;
    private long basePts = -1;
    private boolean headersSent;

    public RtmpConnection(NetworkLoop network, int id, Connection connection, StreamType type) {
        this.network = network;
        this.id = id;
        this.type = type;
        this.auth = Priority.values()[connection.auth];
        this.user = connection.username;
        this.password = connection.password;
        Uri uri = Uri.parse(connection.url);
        host = uri.getHost();
        port = uri.getPort() == -1 ? 1935 : uri.getPort();
        List<String> segments = uri.getPathSegments();
        streamKey = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        app = segments.size() < 2 ? "" : String.join("/", segments.subList(0, segments.size() - 1));
        if (user != null && (auth == Priority.RTMP || auth == Priority.AKAMAI)) {
            authQuery = "?authmod=adobe&user=" + user;
        } else if (user != null && auth == Priority.LLNW) {
            authQuery = "?authmod=llnw&user=" + user;
        }
    }

    /** Opens the TCP connection; runs on the selector's thread. */
    void open() {
        try {
            startedMillis = System.currentTimeMillis();
            step = Step.CONNECTING;
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.connect(new InetSocketAddress(host, port));
            key = channel.register(network.selector, SelectionKey.OP_CONNECT, this);
            report(ConnectionState.INITIALIZED, ConnectResult.SUCCESS, null);
        } catch (IOException | RuntimeException e) {
            fail(ConnectResult.CONN_FAIL, null);
        }
    }

    @Override
    public void onSelected(SelectionKey selected) throws IOException {
        try {
            if (selected.isConnectable()) {
                channel.finishConnect();
                byte[] c1 = new byte[1 + HANDSHAKE_SIZE];
                c1[0] = 3;
                new SecureRandom().nextBytes(c1);
                c1[0] = 3;
                for (int i = 1; i < 9; i++) {
                    c1[i] = 0;
                }
                step = Step.HANDSHAKE;
                queue(c1);
                key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                report(ConnectionState.CONNECTED, ConnectResult.SUCCESS, null);
            }
            if (selected.isValid() && selected.isReadable()) {
                read();
            }
            if (selected.isValid() && selected.isWritable()) {
                write();
            }
        } catch (IOException e) {
            fail(step == Step.STREAMING ? ConnectResult.CONN_FAIL
                    : step == Step.CONNECTING ? ConnectResult.CONN_FAIL : ConnectResult.UNKNOWN_FAIL, null);
        }
    }

    private void read() throws IOException {
        if (!in.hasRemaining()) {
            ByteBuffer bigger = ByteBuffer.allocate(in.capacity() * 2);
            in.flip();
            bigger.put(in);
            in = bigger;
        }
        if (channel.read(in) < 0) {
            throw new IOException("closed by server");
        }
        in.flip();
        if (step == Step.HANDSHAKE) {
            if (in.remaining() < 1 + 2 * HANDSHAKE_SIZE) {
                in.compact();
                return;
            }
            serverHandshake = new byte[1 + 2 * HANDSHAKE_SIZE];
            in.get(serverHandshake);
            byte[] c2 = new byte[HANDSHAKE_SIZE];
            System.arraycopy(serverHandshake, 1, c2, 0, HANDSHAKE_SIZE);
            queue(c2);
            ByteBuffer chunkSize = ByteBuffer.allocate(4).putInt(OUT_CHUNK_SIZE);
            queue(message(2, 1, 0, 0, chunkSize.array()));
            sendConnect();
        }
        while (step != Step.CLOSED && readMessage()) {
            // one message handled
        }
        if (step != Step.CLOSED) {
            in.compact();
        }
    }

    /** Reads one chunk; false when the buffer does not hold a whole one yet. */
    private boolean readMessage() {
        int start = in.position();
        if (in.remaining() < 1) {
            return false;
        }
        int first = in.get() & 0xFF;
        int fmt = first >> 6;
        int csid = first & 0x3F;
        if (csid < 2) {
            if (in.remaining() < csid + 1) {
                in.position(start);
                return false;
            }
            csid = csid == 0 ? 64 + (in.get() & 0xFF) : 64 + (in.get() & 0xFF) + 256 * (in.get() & 0xFF);
        }
        int headerSize = fmt == 0 ? 11 : fmt == 1 ? 7 : fmt == 2 ? 3 : 0;
        if (in.remaining() < headerSize) {
            in.position(start);
            return false;
        }
        InChunk chunk = inChunks.computeIfAbsent(csid, c -> new InChunk());
        if (fmt < 3) {
            chunk.timestamp = readInt24();
            if (fmt < 2) {
                chunk.length = readInt24();
                chunk.type = in.get() & 0xFF;
                if (fmt == 0) {
                    in.getInt();
                }
            }
            if (chunk.timestamp == 0xFFFFFF) {
                if (in.remaining() < 4) {
                    in.position(start);
                    return false;
                }
                in.getInt();
            }
        }
        int size = Math.min(inChunkSize, chunk.length - chunk.payload.size());
        if (in.remaining() < size) {
            in.position(start);
            return false;
        }
        byte[] part = new byte[size];
        in.get(part);
        chunk.payload.write(part, 0, size);
        if (chunk.payload.size() == chunk.length) {
            byte[] payload = chunk.payload.toByteArray();
            chunk.payload.reset();
            handle(chunk.type, payload);
        }
        return true;
    }

    private int readInt24() {
        return (in.get() & 0xFF) << 16 | (in.get() & 0xFF) << 8 | in.get() & 0xFF;
    }

    private void handle(int messageType, byte[] payload) throws IllegalStateException {
        if (messageType == 1) {
            inChunkSize = ByteBuffer.wrap(payload).getInt();
            return;
        }
        if (messageType != 20) {
            return;
        }
        List<Object> command = Amf0.decode(payload);
        String name = (String) command.get(0);
        Object info = command.size() > 3 ? command.get(3) : null;
        if ("_result".equals(name) && step == Step.CONNECT) {
            step = Step.CREATE_STREAM;
            queue(message(CSID_COMMAND, 20, 0, 0, Amf0.encode("createStream", 2.0, null)));
        } else if ("_result".equals(name) && step == Step.CREATE_STREAM) {
            streamId = ((Double) info).intValue();
            step = Step.PUBLISH;
            queue(message(CSID_COMMAND, 20, streamId, 0, Amf0.encode("publish", 3.0, null, streamKey, "live")));
        } else if ("_error".equals(name) && step == Step.CONNECT) {
            onConnectError(info instanceof Map ? (Map<?, ?>) info : new HashMap<>());
        } else if ("onStatus".equals(name) && info instanceof Map) {
            String code = String.valueOf(((Map<?, ?>) info).get("code"));
            if ("NetStream.Publish.Start".equals(code)) {
                step = Step.STREAMING;
                report(ConnectionState.SETUP, ConnectResult.SUCCESS, null);
            } else if (code.contains("Failed") || code.contains("BadName") || code.contains("Rejected")) {
                fail(ConnectResult.UNKNOWN_FAIL, json((Map<?, ?>) info));
            }
        }
    }

    /** The server refused the connect: answers its auth challenge once, else reports why. */
    private void onConnectError(Map<?, ?> info) {
        String description = String.valueOf(info.get("description"));
        if (!authAnswered && description.contains("reason=needauth")) {
            Map<String, String> params = query(description.substring(description.indexOf('?') + 1));
            String answer = null;
            if (description.contains("authmod=adobe") && (auth == Priority.RTMP || auth == Priority.AKAMAI)) {
                String clientChallenge = String.format(Locale.US, "%08x", new SecureRandom().nextInt());
                String hash1 = base64(md5(user + params.get("salt") + password));
                String opaque = params.get("opaque");
                String hash2 = base64(md5(hash1 + (opaque != null ? opaque : params.get("challenge")) + clientChallenge));
                answer = "?authmod=adobe&user=" + user + "&challenge=" + clientChallenge + "&response=" + hash2
                        + (opaque != null ? "&opaque=" + opaque : "");
            } else if (description.contains("authmod=llnw") && auth == Priority.LLNW) {
                String nonce = params.get("nonce");
                String cnonce = String.format(Locale.US, "%08x", new SecureRandom().nextInt());
                String hash1 = hex(md5(user + ":live:" + password));
                String hash2 = hex(md5("publish:/" + app));
                String response = hex(md5(hash1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + hash2));
                answer = "?authmod=llnw&user=" + user + "&nonce=" + nonce + "&cnonce=" + cnonce
                        + "&nc=00000001&response=" + response;
            }
            if (answer != null) {
                authAnswered = true;
                authQuery = answer;
                close();
                open();
                return;
            }
        }
        fail(description.contains("authmod=") ? ConnectResult.AUTH_FAIL : ConnectResult.UNKNOWN_FAIL, json(info));
    }

    private void sendConnect() {
        step = Step.CONNECT;
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("app", app + authQuery);
        properties.put("type", "nonprivate");
        properties.put("flashVer", "FMLE/3.0 (compatible; Screencast)");
        properties.put("tcUrl", "rtmp://" + host + ":" + port + "/" + app + authQuery);
        queue(message(CSID_COMMAND, 20, 0, 0, Amf0.encode("connect", 1.0, properties)));
    }

    /** Queues the frames that the stream buffer got since the last call; NetworkLoop calls it every turn. */
    void flush() {
        if (step != Step.STREAMING) {
            return;
        }
        MediaConfig source = network.config;
        if (!headersSent) {
            if (source.video == null && type != StreamType.AUDIO_ONLY) {
                return;
            }
            if (type != StreamType.AUDIO_ONLY) {
                queue(message(CSID_VIDEO, 9, streamId, 0, videoHeader(source.video)));
            }
            if (type != StreamType.VIDEO_ONLY && source.audio != null) {
                queue(message(CSID_AUDIO, 8, streamId, 0, ByteUtils.concat(new byte[]{(byte) 0xAF, 0},
                        audioSpecificConfig(source.audio))));
            }
            headersSent = true;
            report(ConnectionState.RECORD, ConnectResult.SUCCESS, null);
        }
        MediaConfig.Frame frame;
        while (out.remaining() < MAX_PENDING_BYTES && (frame = source.read(nextSequence)) != null) {
            nextSequence = frame.sequence + 1;
            if (basePts < 0) {
                basePts = frame.time;
            }
            long timestamp = (frame.time - basePts) / 1000;
            if (timestamp < 0) {
                continue;
            }
            if (frame.kind == 1 && type != StreamType.AUDIO_ONLY) {
                byte[] avcc = toLengthPrefixed(frame.data);
                byte[] tag = new byte[5 + avcc.length];
                tag[0] = (byte) ((frame.isKeyFrame() ? 0x10 : 0x20) | codecId(source.video));
                tag[1] = 1;
                System.arraycopy(avcc, 0, tag, 5, avcc.length);
                queue(message(CSID_VIDEO, 9, streamId, timestamp, tag));
            } else if (frame.kind == 2 && type != StreamType.VIDEO_ONLY) {
                queue(message(CSID_AUDIO, 8, streamId, timestamp, ByteUtils.concat(new byte[]{(byte) 0xAF, 1}, frame.data)));
            }
        }
        try {
            write();
        } catch (IOException e) {
            fail(ConnectResult.CONN_FAIL, null);
        }
    }

    private static int codecId(MediaConfig.VideoInfo video) {
        return "video/hevc".equals(video.mimeType) ? 12 : 7;
    }

    /** The AVC sequence header: an AVCDecoderConfigurationRecord of the SPS and PPS. */
    private static byte[] videoHeader(MediaConfig.VideoInfo video) {
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(0x10 | codecId(video));
        tag.write(0);
        tag.write(0);
        tag.write(0);
        tag.write(0);
        byte[] sps = video.sps;
        tag.write(1);
        tag.write(sps.length > 1 ? sps[1] : 0);
        tag.write(sps.length > 2 ? sps[2] : 0);
        tag.write(sps.length > 3 ? sps[3] : 0);
        tag.write(0xFF);
        tag.write(0xE1);
        tag.write(sps.length >> 8);
        tag.write(sps.length);
        tag.write(sps, 0, sps.length);
        tag.write(1);
        tag.write(video.pps.length >> 8);
        tag.write(video.pps.length);
        tag.write(video.pps, 0, video.pps.length);
        return tag.toByteArray();
    }

    private static byte[] audioSpecificConfig(MediaConfig.AudioInfo audio) {
        if (audio.config != null) {
            return audio.config;
        }
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        int index = 4;
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == audio.sampleRate) {
                index = i;
            }
        }
        int config = audio.profile << 11 | index << 7 | audio.channels << 3;
        return new byte[]{(byte) (config >> 8), (byte) config};
    }

    /** Annex-B NAL units (start codes of 3 or 4 bytes) as 4-byte length-prefixed ones. */
    private static byte[] toLengthPrefixed(byte[] annexB) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int start = -1;
        int i = 0;
        while (i + 3 <= annexB.length) {
            boolean code3 = annexB[i] == 0 && annexB[i + 1] == 0 && annexB[i + 2] == 1;
            boolean code4 = i + 4 <= annexB.length && annexB[i] == 0 && annexB[i + 1] == 0 && annexB[i + 2] == 0 && annexB[i + 3] == 1;
            if (code3 || code4) {
                if (start >= 0) {
                    writeNal(out, annexB, start, i);
                }
                i += code4 ? 4 : 3;
                start = i;
            } else {
                i++;
            }
        }
        writeNal(out, annexB, Math.max(start, 0), annexB.length);
        return out.toByteArray();
    }

    private static void writeNal(ByteArrayOutputStream out, byte[] data, int from, int to) {
        int length = to - from;
        out.write(length >>> 24);
        out.write(length >> 16);
        out.write(length >> 8);
        out.write(length);
        out.write(data, from, length);
    }

    /** An RTMP message in chunks: a type-0 header, then type-3 headers between chunks. */
    private static byte[] message(int csid, int messageType, int messageStreamId, long timestamp, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean extended = timestamp >= 0xFFFFFF;
        out.write(csid);
        int ts = extended ? 0xFFFFFF : (int) timestamp;
        out.write(ts >> 16);
        out.write(ts >> 8);
        out.write(ts);
        out.write(payload.length >> 16);
        out.write(payload.length >> 8);
        out.write(payload.length);
        out.write(messageType);
        out.write(messageStreamId);
        out.write(messageStreamId >> 8);
        out.write(messageStreamId >> 16);
        out.write(messageStreamId >> 24);
        for (int offset = 0; offset < payload.length; offset += OUT_CHUNK_SIZE) {
            if (offset > 0) {
                out.write(0xC0 | csid);
            }
            if (extended && offset == 0) {
                out.write((int) (timestamp >> 24));
                out.write((int) (timestamp >> 16));
                out.write((int) (timestamp >> 8));
                out.write((int) timestamp);
            }
            out.write(payload, offset, Math.min(OUT_CHUNK_SIZE, payload.length - offset));
        }
        return out.toByteArray();
    }

    private void queue(byte[] data) {
        ByteBuffer bigger = ByteBuffer.allocate(out.remaining() + data.length);
        bigger.put(out).put(data).flip();
        out = bigger;
        if (key != null && key.isValid()) {
            key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
        }
    }

    private void write() throws IOException {
        if (channel == null || !channel.isConnected()) {
            return;
        }
        channel.write(out);
        if (!out.hasRemaining() && key.isValid()) {
            key.interestOps(SelectionKey.OP_READ);
        }
    }

    /** Ends a connect that takes too long; NetworkLoop calls it every turn. */
    void checkTimeout(long nowMillis) {
        if (step != Step.STREAMING && step != Step.CLOSED && nowMillis - startedMillis > CONNECT_TIMEOUT_MS) {
            fail(step == Step.CONNECTING ? ConnectResult.CONN_FAIL : ConnectResult.UNKNOWN_FAIL, null);
        }
    }

    boolean isClosed() {
        return step == Step.CLOSED;
    }

    void close() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }
        in.clear();
        out = ByteBuffer.allocate(0);
        inChunks.clear();
        inChunkSize = 128;
    }

    private void fail(ConnectResult result, JSONObject info) {
        if (step == Step.CLOSED) {
            return;
        }
        step = Step.CLOSED;
        close();
        report(ConnectionState.DISCONNECTED, result, info);
    }

    private void report(ConnectionState state, ConnectResult result, JSONObject info) {
        StreamerCallbacks callbacks = network.callbacks;
        Handler handler = callbacks.getHandler();
        if (handler != null) {
            handler.post(() -> callbacks.onConnectionStateChanged(id, state, result, info));
        }
    }

    private static JSONObject json(Map<?, ?> info) {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : info.entrySet()) {
            try {
                json.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            } catch (org.json.JSONException ignored) {
            }
        }
        return json;
    }

    private static Map<String, String> query(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1).trim());
            }
        }
        return params;
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }
}
