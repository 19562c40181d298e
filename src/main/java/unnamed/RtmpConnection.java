/*
 * Publishes to an RTMP server on top of TcpPublisher. onConnected starts the handshake, and onData
 * finishes it and then feeds readMessage, which reassembles chunks for each chunk stream id and
 * passes whole messages to handle. The step field orders the command exchange: each server _result
 * or onStatus moves it on by one. An auth challenge to connect restarts the socket once, with a
 * computed answer in authQuery. After the sequence headers, sendFrames turns StreamBuffer frames
 * into FLV tags, and message splits every outgoing message into chunks.
 */
package unnamed;

import android.net.Uri;

import cn.renridex.screencast.Connection;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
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
public class RtmpConnection extends TcpPublisher {
    /**
     * The server's reply is awaited as 1 + 2 * 1536 = 3073 bytes: S0, S1 and S2.
     */
    private static final int HANDSHAKE_SIZE = 1536;
    /**
     * The peer learns this from the Set Chunk Size message sent before connect, so message() may
     * split payloads at 4096 bytes instead of the default 128.
     */
    private static final int OUT_CHUNK_SIZE = 4096;
    /**
     * The ids must stay below 64, because message() writes the basic header as a single byte
     * holding the id in its low six bits.
     */
    private static final int CSID_COMMAND = 3;
    private static final int CSID_AUDIO = 4;
    private static final int CSID_VIDEO = 6;

    /**
     * The step advances in declaration order as replies arrive; CLOSED stops the read loop in
     * onData.
     */
    private enum Step { CONNECTING, HANDSHAKE, CONNECT, CREATE_STREAM, PUBLISH, STREAMING, CLOSED }

    /**
     * Chunks of format 1, 2 and 3 omit header fields and reuse the ones stored here; payload
     * collects chunk data until length bytes have arrived.
     */
    private static final class InChunk {
        int timestamp;
        int length;
        int type;
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
    }

    private final Priority auth;
    private final String user;
    private final String password;
    private final String host;
    private final int port;
    private final String app;
    private final String streamKey;
    private Step step = Step.CONNECTING;
    /**
     * This is appended to app and tcUrl in connect, and is replaced by the challenge answer before
     * the single retry.
     */
    private String authQuery = "";
    private boolean authAnswered;
    /**
     * Stays 128 until the server sends a Set Chunk Size message (type 1).
     */
    private int inChunkSize = 128;
    private final Map<Integer, InChunk> inChunks = new HashMap<>();
    private int streamId;
    private long nextSequence;
    /**
     * Holds -1 until the first frame; tag timestamps are relative to that frame's time.
     */
    private long basePts = -1;
    private boolean headersSent;

    public RtmpConnection(NetworkLoop network, int id, Connection connection, StreamType type) {
        super(network, id, type, Uri.parse(connection.url).getHost(),
                Uri.parse(connection.url).getPort() == -1 ? 1935 : Uri.parse(connection.url).getPort());
        // connection.auth is used as an ordinal of Priority, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        this.auth = Priority.values()[connection.auth];
        this.user = connection.username;
        this.password = connection.password;
        Uri uri = Uri.parse(connection.url);
        host = uri.getHost();
        port = uri.getPort() == -1 ? 1935 : uri.getPort();
        List<String> segments = uri.getPathSegments();
        streamKey = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        app = segments.size() < 2 ? "" : String.join("/", segments.subList(0, segments.size() - 1));
        // With a username, the first connect already names the adobe or llnw scheme and the user,
        // which lets the server answer with a challenge that onConnectError handles.
        if (user != null && (auth == Priority.RTMP || auth == Priority.AKAMAI)) {
            authQuery = "?authmod=adobe&user=" + user;
        } else if (user != null && auth == Priority.LLNW) {
            authQuery = "?authmod=llnw&user=" + user;
        }
    }

    @Override
    protected void onConnected() {
        step = Step.HANDSHAKE;
        // C0 is the version byte 3. C1 starts with the time and zero fields, both zeroed here,
        // followed by 1528 random bytes.
        byte[] c0c1 = new byte[1 + HANDSHAKE_SIZE];
        new SecureRandom().nextBytes(c0c1);
        c0c1[0] = 3;
        for (int i = 1; i < 9; i++) {
            c0c1[i] = 0;
        }
        queue(c0c1);
    }

    @Override
    protected void onData() {
        if (step == Step.HANDSHAKE) {
            if (in.remaining() < 1 + 2 * HANDSHAKE_SIZE) {
                return;
            }
            byte[] serverHandshake = new byte[1 + 2 * HANDSHAKE_SIZE];
            in.get(serverHandshake);
            byte[] c2 = new byte[HANDSHAKE_SIZE];
            // C2 echoes S1, which starts right after the one-byte S0.
            System.arraycopy(serverHandshake, 1, c2, 0, HANDSHAKE_SIZE);
            queue(c2);
            // Set Chunk Size (type 1) goes on chunk stream 2, message stream 0, queued before
            // connect so that every later message may use 4096-byte chunks.
            queue(message(2, 1, 0, 0, ByteBuffer.allocate(4).putInt(OUT_CHUNK_SIZE).array()));
            // sendConnect moves the step off HANDSHAKE, so this branch runs once per TCP
            // connection; any bytes after S2 are read as chunks below.
            sendConnect();
        }
        while (step != Step.CLOSED && readMessage()) {
            // one chunk read
        }
    }

    /** Reads one chunk; false when the buffer does not hold a whole one yet. */
    private boolean readMessage() {
        // Each early return rewinds to start, so a partial chunk is read again whole on the next
        // onData.
        int start = in.position();
        if (in.remaining() < 1) {
            return false;
        }
        int first = in.get() & 0xFF;
        // The top two bits give the header format and the low six the chunk stream id; ids 0 and 1
        // mean that one or two id bytes follow.
        int fmt = first >> 6;
        int csid = first & 0x3F;
        if (csid < 2) {
            if (in.remaining() < csid + 1) {
                in.position(start);
                return false;
            }
            // For example, form 0 followed by byte 10 gives id 74, and form 1 followed by bytes 10
            // and 1 gives 64 + 10 + 256 = 330.
            csid = csid == 0 ? 64 + (in.get() & 0xFF) : 64 + (in.get() & 0xFF) + 256 * (in.get() & 0xFF);
        }
        int headerSize = fmt == 0 ? 11 : fmt == 1 ? 7 : fmt == 2 ? 3 : 0;
        if (in.remaining() < headerSize) {
            in.position(start);
            return false;
        }
        InChunk chunk = inChunks.computeIfAbsent(csid, c -> new InChunk());
        if (fmt < 3) {
            // Formats 2 and 3 keep the length and type of the previous chunk on the same id.
            chunk.timestamp = readInt24();
            if (fmt < 2) {
                chunk.length = readInt24();
                chunk.type = in.get() & 0xFF;
                if (fmt == 0) {
                    // This skips the little-endian message stream id, which handling does not use.
                    in.getInt();
                }
            }
            // 0xFFFFFF marks a 4-byte extended timestamp; it is skipped, as timestamps are not
            // used.
            if (chunk.timestamp == 0xFFFFFF) {
                if (in.remaining() < 4) {
                    in.position(start);
                    return false;
                }
                in.getInt();
            }
        }
        // At most one chunk is taken per call: a 300-byte message at chunk size 128 arrives as
        // 128, 128 and 44 bytes, each after its own header.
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
            // The buffer is reset before handle, so a reply sent from handle cannot mix with this
            // message.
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
        // Only Set Chunk Size and AMF0 commands (type 20) are acted on; every other message type
        // is dropped.
        if (messageType != 20) {
            return;
        }
        List<Object> command = Amf0.decode(payload);
        String name = (String) command.get(0);
        // Item 0 of a command is its name and item 3 is the info: the stream id of a createStream
        // result, or the status object of onStatus or _error.
        Object info = command.size() > 3 ? command.get(3) : null;
        // The step, not the transaction id, decides which request a _result answers.
        if ("_result".equals(name) && step == Step.CONNECT) {
            step = Step.CREATE_STREAM;
            queue(message(CSID_COMMAND, 20, 0, 0, Amf0.encode("createStream", 2.0, null)));
        } else if ("_result".equals(name) && step == Step.CREATE_STREAM) {
            // The AMF0 number becomes the message stream id of publish and of every media message.
            streamId = ((Double) info).intValue();
            step = Step.PUBLISH;
            queue(message(CSID_COMMAND, 20, streamId, 0, Amf0.encode("publish", 3.0, null, streamKey, "live")));
        } else if ("_error".equals(name) && step == Step.CONNECT) {
            onConnectError(info instanceof Map ? (Map<?, ?>) info : new HashMap<>());
        } else if ("onStatus".equals(name) && info instanceof Map) {
            String code = String.valueOf(((Map<?, ?>) info).get("code"));
            if ("NetStream.Publish.Start".equals(code)) {
                step = Step.STREAMING;
                streaming = true;
                report(ConnectionState.SETUP, ConnectResult.SUCCESS, null);
            } else if (code.contains("Failed") || code.contains("BadName") || code.contains("Rejected")) {
                fail(ConnectResult.UNKNOWN_FAIL, json((Map<?, ?>) info));
            }
        }
    }

    /** The server refused the connect: answers its auth challenge once, else reports why. */
    private void onConnectError(Map<?, ?> info) {
        String description = String.valueOf(info.get("description"));
        // A challenge is answered only once; a second needauth, or any other error, falls through
        // to fail.
        if (!authAnswered && description.contains("reason=needauth")) {
            Map<String, String> params = query(description.substring(description.indexOf('?') + 1));
            String answer = null;
            if (description.contains("authmod=adobe") && (auth == Priority.RTMP || auth == Priority.AKAMAI)) {
                String clientChallenge = String.format(Locale.US, "%08x", new SecureRandom().nextInt());
                // The adobe answer is hash2 = base64(md5(base64(md5(user + salt + password)) +
                // (opaque, or challenge if there is no opaque) + a random 8-hex-digit client
                // challenge)).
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
                // The llnw answer is
                // md5hex(md5hex(user:live:password):nonce:00000001:cnonce:auth:md5hex(publish:/app)).
                String response = hex(md5(hash1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + hash2));
                answer = "?authmod=llnw&user=" + user + "&nonce=" + nonce + "&cnonce=" + cnonce
                        + "&nc=00000001&response=" + response;
            }
            if (answer != null) {
                authAnswered = true;
                authQuery = answer;
                // This reconnects from scratch: chunk state goes back to defaults, and the
                // handshake and connect run again with the answer in authQuery.
                close();
                inChunks.clear();
                inChunkSize = 128;
                step = Step.CONNECTING;
                open();
                return;
            }
        }
        // A failing description that names an authmod counts as an auth failure.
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

    @Override
    protected void sendFrames() {
        StreamBuffer source = network.buffer;
        if (!headersSent) {
            if (source.video == null && type != StreamType.AUDIO_ONLY) {
                return;
            }
            if (type != StreamType.AUDIO_ONLY) {
                queue(message(CSID_VIDEO, 9, streamId, 0, videoHeader(source.video)));
            }
            if (type != StreamType.VIDEO_ONLY && source.audio != null) {
                // 0xAF marks AAC with the flags FLV fixes for it, and the 0 byte marks the
                // sequence header that carries the AudioSpecificConfig.
                queue(message(CSID_AUDIO, 8, streamId, 0, ByteUtils.concat(new byte[]{(byte) 0xAF, 0},
                        audioSpecificConfig(source.audio))));
            }
            headersSent = true;
            report(ConnectionState.RECORD, ConnectResult.SUCCESS, null);
        }
        StreamBuffer.Frame frame;
        // The loop stops once out.remaining() reaches MAX_PENDING_BYTES or the buffer has no newer
        // frame; later calls resume from nextSequence.
        while (out.remaining() < MAX_PENDING_BYTES && (frame = source.read(nextSequence)) != null) {
            // Reading continues past the sequence of the returned frame, which may lie beyond the
            // one requested.
            nextSequence = frame.sequence + 1;
            if (basePts < 0) {
                basePts = frame.time;
            }
            // Frame times are in microseconds, so dividing by 1000 gives RTMP milliseconds:
            // 2,500,000 after the base gives 2500. Frames older than the base are dropped.
            long timestamp = (frame.time - basePts) / 1000;
            if (timestamp < 0) {
                continue;
            }
            if (frame.kind == 1 && type != StreamType.AUDIO_ONLY) {
                byte[] avcc = toLengthPrefixed(frame.data);
                byte[] tag = new byte[5 + avcc.length];
                // The high nibble is 1 for a keyframe and 2 for any other frame, and the low
                // nibble holds the codec id. Byte 1 = 1 marks NAL units, and bytes 2 to 4 give a
                // zero composition time.
                tag[0] = (byte) ((frame.isKeyFrame() ? 0x10 : 0x20) | codecId(source.video));
                tag[1] = 1;
                System.arraycopy(avcc, 0, tag, 5, avcc.length);
                queue(message(CSID_VIDEO, 9, streamId, timestamp, tag));
            } else if (frame.kind == 2 && type != StreamType.VIDEO_ONLY) {
                queue(message(CSID_AUDIO, 8, streamId, timestamp, ByteUtils.concat(new byte[]{(byte) 0xAF, 1}, frame.data)));
            }
        }
    }

    private static int codecId(StreamBuffer.VideoInfo video) {
        return "video/hevc".equals(video.mimeType) ? 12 : 7;
    }

    /** The AVC sequence header: an AVCDecoderConfigurationRecord of the SPS and PPS. */
    private static byte[] videoHeader(StreamBuffer.VideoInfo video) {
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        // This writes a keyframe with packet type 0 (sequence header) and composition time 0.
        tag.write(0x10 | codecId(video));
        tag.write(0);
        tag.write(0);
        tag.write(0);
        tag.write(0);
        byte[] sps = video.sps;
        tag.write(1);
        // The profile, compatibility and level bytes are copied from SPS bytes 1 to 3, with 0 used
        // when the SPS is shorter.
        tag.write(sps.length > 1 ? sps[1] : 0);
        tag.write(sps.length > 2 ? sps[2] : 0);
        tag.write(sps.length > 3 ? sps[3] : 0);
        // 0xFF gives 4-byte NAL lengths, matching toLengthPrefixed, and 0xE1 declares one SPS.
        tag.write(0xFF);
        tag.write(0xE1);
        // write() keeps only the low byte, so these two calls give a 16-bit big-endian length.
        tag.write(sps.length >> 8);
        tag.write(sps.length);
        tag.write(sps, 0, sps.length);
        tag.write(1);
        tag.write(video.pps.length >> 8);
        tag.write(video.pps.length);
        tag.write(video.pps, 0, video.pps.length);
        return tag.toByteArray();
    }

    /** Annex-B NAL units as 4-byte length-prefixed ones. */
    private static byte[] toLengthPrefixed(byte[] annexB) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] nal : ByteUtils.nalUnits(annexB)) {
            // This writes a 4-byte big-endian length, so a 300-byte NAL unit gets 00 00 01 2C.
            out.write(nal.length >>> 24);
            out.write(nal.length >> 16);
            out.write(nal.length >> 8);
            out.write(nal.length);
            out.write(nal, 0, nal.length);
        }
        return out.toByteArray();
    }

    /** An RTMP message in chunks: a type-0 header, then type-3 headers between chunks. */
    private static byte[] message(int csid, int messageType, int messageStreamId, long timestamp, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // From 0xFFFFFF up, the header holds 0xFFFFFF and the real value goes in the extended
        // field.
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
        // The message stream id is the only little-endian field of the header.
        out.write(messageStreamId);
        out.write(messageStreamId >> 8);
        out.write(messageStreamId >> 16);
        out.write(messageStreamId >> 24);
        // For example, 10,000 bytes go out as 4096, 4096 and 1808, the last two each after a
        // one-byte 0xC0 | csid header.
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

    @Override
    protected void fail(ConnectResult result, JSONObject info) {
        // CLOSED ends the read loop in onData, so no further chunk is handled.
        step = Step.CLOSED;
        super.fail(result, info);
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

    /**
     * Values are not URL-decoded; pairs without '=' or with an empty key are dropped.
     */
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
}
