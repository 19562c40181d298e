/*
 * Publishes to an RTSP server on top of TcpPublisher. onConnected sends ANNOUNCE, and each 200
 * reply in onResponse sends the next request, until RECORD succeeds and streaming begins. request
 * keeps the last method, URI, headers and body, so that after a 401 the same request can be sent
 * again once, with Basic or Digest credentials. onData cuts responses out of the input by the end
 * of their headers and by Content-Length. sendFrames then sends frames as RTP, interleaved on the
 * same TCP connection: video on channel 0 and audio on channel 2.
 */
package unnamed;

import android.net.Uri;

import cn.renridex.screencast.Connection;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An RTSP publishing connection, driven by NetworkLoop's selector: ANNOUNCE of an SDP of the stream,
 * SETUP of each track interleaved over the TCP connection, RECORD, then RTP packets (H.264 or HEVC
 * fragmented to fit, AAC with its AU headers). Basic and digest authentication with the connection's
 * credentials.
 */
public class RtspConnection extends TcpPublisher {
    /**
     * Longer NAL units are split into fragments of at most this many bytes, each plus its FU
     * header.
     */
    private static final int MAX_RTP_PAYLOAD = 1400;
    private static final int VIDEO_PT = 96;
    private static final int AUDIO_PT = 97;

    private enum Step { ANNOUNCE, SETUP_VIDEO, SETUP_AUDIO, RECORD, STREAMING }

    private final String url;
    private final String user;
    private final String password;
    private Step step = Step.ANNOUNCE;
    /**
     * Incremented before each request, so the first CSeq is 1.
     */
    private int cseq;
    private String session;
    /**
     * The last request, kept to send it again after a 401 and as the method and URI of the digest
     * hash.
     */
    private String method;
    private String requestUri;
    private String requestHeaders;
    private String requestBody;
    private Map<String, String> digest;
    private boolean basic;
    /**
     * Once credentials have been sent, a further 401 fails instead of retrying.
     */
    private boolean credentialsSent;
    /**
     * Index 0 is video and index 1 is audio.
     */
    private final int[] rtpSequence = new int[2];
    private final int[] ssrc = new int[2];
    private long nextSequence;
    private long basePts = -1;

    public RtspConnection(NetworkLoop network, int id, Connection connection, StreamType type) {
        super(network, id, type, Uri.parse(connection.url).getHost(),
                Uri.parse(connection.url).getPort() == -1 ? 554 : Uri.parse(connection.url).getPort());
        Uri uri = Uri.parse(connection.url);
        // Any query is dropped, and the port appears only when the URL gives one.
        url = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort()) + uri.getPath();
        user = connection.username;
        password = connection.password;
        SecureRandom random = new SecureRandom();
        ssrc[0] = random.nextInt();
        ssrc[1] = random.nextInt();
    }

    private boolean hasVideo() {
        // Both the SDP and the SETUP sequence read these checks at the moment of each call.
        return type != StreamType.AUDIO_ONLY && network.buffer.video != null;
    }

    private boolean hasAudio() {
        return type != StreamType.VIDEO_ONLY && network.buffer.audio != null;
    }

    @Override
    protected void onConnected() {
        // The SDP is built now, so a track whose info is still missing is left out.
        request("ANNOUNCE", url, "Content-Type: application/sdp\r\n", sdp());
    }

    private String sdp() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=Screencast\r\nt=0 0\r\n");
        if (hasVideo()) {
            StreamBuffer.VideoInfo video = network.buffer.video;
            sdp.append("m=video 0 RTP/AVP ").append(VIDEO_PT).append("\r\n");
            if ("video/hevc".equals(video.mimeType)) {
                // HEVC sends VPS, SPS and PPS as separate base64 parameters. H.264 uses
                // packetization mode 1, which allows FU-A, with "SPS,PPS" in sprop-parameter-sets.
                sdp.append("a=rtpmap:96 H265/90000\r\na=fmtp:96 sprop-vps=").append(base64(video.vps))
                        .append(";sprop-sps=").append(base64(video.sps)).append(";sprop-pps=").append(base64(video.pps));
            } else {
                sdp.append("a=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1;sprop-parameter-sets=")
                        .append(base64(video.sps)).append(',').append(base64(video.pps));
            }
            sdp.append("\r\na=control:trackID=0\r\n");
        }
        if (hasAudio()) {
            StreamBuffer.AudioInfo audio = network.buffer.audio;
            // AAC-hbr with sizelength 13 and indexlength 3 matches the AU header built in
            // sendFrames; config is the AudioSpecificConfig in hex.
            sdp.append("m=audio 0 RTP/AVP ").append(AUDIO_PT).append("\r\na=rtpmap:97 MPEG4-GENERIC/")
                    .append(audio.sampleRate).append('/').append(audio.channels)
                    .append("\r\na=fmtp:97 streamtype=5;profile-level-id=1;mode=AAC-hbr;sizelength=13;indexlength=3;"
                            + "indexdeltalength=3;config=").append(hex(audioSpecificConfig(audio)))
                    .append("\r\na=control:trackID=1\r\n");
        }
        return sdp.toString();
    }

    private void request(String method, String uri, String headers, String body) {
        this.method = method;
        this.requestUri = uri;
        this.requestHeaders = headers;
        this.requestBody = body;
        StringBuilder request = new StringBuilder(method).append(' ').append(uri).append(" RTSP/1.0\r\n")
                .append("CSeq: ").append(++cseq).append("\r\nUser-Agent: Screencast\r\n");
        String authorization = authorization();
        if (authorization != null) {
            request.append("Authorization: ").append(authorization).append("\r\n");
            credentialsSent = true;
        }
        if (session != null) {
            request.append("Session: ").append(session).append("\r\n");
        }
        request.append(headers);
        // A null or empty body adds no Content-Length.
        byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (content.length > 0) {
            request.append("Content-Length: ").append(content.length).append("\r\n");
        }
        request.append("\r\n");
        queue(ByteUtils.concat(request.toString().getBytes(StandardCharsets.UTF_8), content));
    }

    private String authorization() {
        // Until a 401 sets digest or basic, requests go without Authorization, so the server's
        // challenge picks the scheme.
        if (user == null || password == null) {
            return null;
        }
        if (digest != null) {
            String realm = digest.get("realm");
            String nonce = digest.get("nonce");
            // Digest without qop: md5hex(md5hex(user:realm:password):nonce:md5hex(method:uri)),
            // using the request being sent.
            String response = hex(md5(hex(md5(user + ":" + realm + ":" + password)) + ":" + nonce + ":"
                    + hex(md5(method + ":" + requestUri))));
            return "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\""
                    + requestUri + "\", response=\"" + response + "\"";
        }
        return basic ? "Basic " + base64((user + ":" + password).getBytes(StandardCharsets.UTF_8)) : null;
    }

    @Override
    protected void onData() {
        while (!isClosed()) {
            // end is an absolute buffer position, so the head runs from the current position
            // through the four CRLF bytes.
            int end = indexOf(in, "\r\n\r\n");
            if (end < 0) {
                return;
            }
            byte[] head = new byte[end + 4 - in.position()];
            int mark = in.position();
            in.get(head);
            String[] lines = new String(head, StandardCharsets.UTF_8).split("\r\n");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.US), lines[i].substring(colon + 1).trim());
                }
            }
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            // Until the whole body has arrived, the position goes back to mark and the head is
            // parsed again on the next call.
            if (in.remaining() < length) {
                in.position(mark);
                return;
            }
            in.position(in.position() + length);
            String[] status = lines[0].split(" ");
            // The status is the second word of the status line, or 0 if there is none: "RTSP/1.0
            // 401 Unauthorized" gives 401.
            onResponse(status.length > 1 ? Integer.parseInt(status[1]) : 0, headers);
        }
    }

    private void onResponse(int status, Map<String, String> headers) {
        if (status == 401) {
            String challenge = headers.get("www-authenticate");
            // A 401 fails at once if credentials were already sent, if there is no username, or if
            // no challenge header was given.
            if (credentialsSent || user == null || challenge == null) {
                fail(ConnectResult.AUTH_FAIL, json(status));
                return;
            }
            if (challenge.startsWith("Digest")) {
                digest = new HashMap<>();
                // For example, realm="x", nonce="y" gives realm to x and nonce to y, with the
                // quotes removed.
                for (String part : challenge.substring(6).split(",")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        digest.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replace("\"", ""));
                    }
                }
            } else {
                basic = true;
            }
            // The resend gets a new CSeq and the step stays the same, so its 200 is handled as the
            // original's would have been.
            request(method, requestUri, requestHeaders, requestBody);
            return;
        }
        if (status != 200) {
            fail(ConnectResult.CONN_FAIL, json(status));
            return;
        }
        if (headers.containsKey("session")) {
            // Drops parameters such as ";timeout=60".
            session = headers.get("session").split(";")[0];
        }
        // With both tracks: ANNOUNCE, SETUP of video, SETUP of audio, RECORD, then streaming.
        // Audio-only skips the first SETUP, and video-only skips the second.
        if (step == Step.ANNOUNCE && hasVideo()) {
            step = Step.SETUP_VIDEO;
            // The channel pairs 0-1 and 2-3 match rtp(), which writes track * 2 as the channel.
            request("SETUP", url + "/trackID=0", "Transport: RTP/AVP/TCP;unicast;interleaved=0-1;mode=record\r\n", null);
        } else if ((step == Step.ANNOUNCE || step == Step.SETUP_VIDEO) && hasAudio()) {
            step = Step.SETUP_AUDIO;
            request("SETUP", url + "/trackID=1", "Transport: RTP/AVP/TCP;unicast;interleaved=2-3;mode=record\r\n", null);
        } else if (step != Step.RECORD) {
            step = Step.RECORD;
            request("RECORD", url, "Range: npt=0.000-\r\n", null);
        } else {
            step = Step.STREAMING;
            streaming = true;
            report(ConnectionState.RECORD, ConnectResult.SUCCESS, null);
        }
    }

    @Override
    protected void sendFrames() {
        StreamBuffer source = network.buffer;
        StreamBuffer.Frame frame;
        while (out.remaining() < MAX_PENDING_BYTES && (frame = source.read(nextSequence)) != null) {
            nextSequence = frame.sequence + 1;
            if (basePts < 0) {
                basePts = frame.time;
            }
            long time = frame.time - basePts;
            if (time < 0) {
                continue;
            }
            if (frame.kind == 1 && hasVideo()) {
                // This is a 90 kHz clock: time * 90000 / 1,000,000 = time * 9 / 100, so one second
                // gives 90000.
                sendVideo(frame.data, (int) (time * 9 / 100), "video/hevc".equals(source.video.mimeType));
            } else if (frame.kind == 2 && hasAudio()) {
                int size = frame.data.length;
                // A 16-bit AU-headers-length (bytes 0 and 16), then a 13-bit size and a 3-bit
                // index of 0. Size 371 gives bytes 11 and 152, since 371 = 11 * 32 + 19 and 19 <<
                // 3 = 152.
                byte[] payload = ByteUtils.concat(new byte[]{0, 16, (byte) (size >> 5), (byte) ((size & 0x1F) << 3)}, frame.data);
                // Each audio frame is one marked packet, timestamped in samples: one second at
                // 44100 Hz gives 44100.
                rtp(1, AUDIO_PT, true, (int) (time * source.audio.sampleRate / 1_000_000), payload);
            }
        }
    }

    /** A NAL unit per packet, or fragmentation units where one does not fit. */
    private void sendVideo(byte[] annexB, int timestamp, boolean hevc) {
        List<byte[]> units = ByteUtils.nalUnits(annexB);
        for (int u = 0; u < units.size(); u++) {
            byte[] nal = units.get(u);
            boolean last = u == units.size() - 1;
            if (nal.length <= MAX_RTP_PAYLOAD) {
                rtp(0, VIDEO_PT, last, timestamp, nal);
                continue;
            }
            // The NAL header is not copied; its fields move into the FU headers. A 3000-byte H.264
            // unit goes out from offsets 1, 1401 and 2801, as 1400, 1400 and 199 bytes.
            int headerSize = hevc ? 2 : 1;
            for (int offset = headerSize; offset < nal.length; offset += MAX_RTP_PAYLOAD) {
                int size = Math.min(MAX_RTP_PAYLOAD, nal.length - offset);
                boolean start = offset == headerSize;
                boolean end = offset + size == nal.length;
                int flags = (start ? 0x80 : 0) | (end ? 0x40 : 0);
                // HEVC keeps the F bit and the high layer bit, uses type 49 and passes the second
                // byte through. H.264 FU-A keeps F and NRI with type 28. Each FU header carries
                // the original type.
                byte[] header = hevc
                        ? new byte[]{(byte) ((nal[0] & 0x81) | 49 << 1), nal[1], (byte) (flags | (nal[0] >> 1) & 0x3F)}
                        : new byte[]{(byte) ((nal[0] & 0xE0) | 28), (byte) (flags | nal[0] & 0x1F)};
                byte[] payload = new byte[header.length + size];
                System.arraycopy(header, 0, payload, 0, header.length);
                System.arraycopy(nal, offset, payload, header.length, size);
                // Only the last fragment of the frame's last NAL unit carries the marker.
                rtp(0, VIDEO_PT, last && end, timestamp, payload);
            }
        }
    }

    /** An RTP packet of a track, framed for the interleaved channel of its track. */
    private void rtp(int track, int payloadType, boolean marker, int timestamp, byte[] payload) {
        // The 12-byte RTP header follows the 4-byte interleaved header ('$', channel, 16-bit
        // length).
        int length = 12 + payload.length;
        byte[] packet = new byte[4 + length];
        packet[0] = '$';
        packet[1] = (byte) (track * 2);
        packet[2] = (byte) (length >> 8);
        packet[3] = (byte) length;
        packet[4] = (byte) 0x80;
        packet[5] = (byte) ((marker ? 0x80 : 0) | payloadType);
        // Only the low 16 bits are written, so the sequence wraps at 65536.
        int sequence = rtpSequence[track]++;
        packet[6] = (byte) (sequence >> 8);
        packet[7] = (byte) sequence;
        for (int i = 0; i < 4; i++) {
            packet[8 + i] = (byte) (timestamp >>> (24 - 8 * i));
            packet[12 + i] = (byte) (ssrc[track] >>> (24 - 8 * i));
        }
        System.arraycopy(payload, 0, packet, 16, payload.length);
        queue(packet);
    }

    private static int indexOf(java.nio.ByteBuffer buffer, String text) {
        return ByteUtils.indexOf(buffer, text.getBytes(StandardCharsets.US_ASCII));
    }

    private static JSONObject json(int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
