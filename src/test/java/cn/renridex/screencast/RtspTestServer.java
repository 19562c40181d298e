/*
 * Plays the server side of RTSP for one publisher over a single TCP connection. A background
 * thread reads either an interleaved frame, marked by '$' and stored by channel under the object's
 * lock, or a text request whose headers and body it parses. With a password set, each request is
 * first checked against digest credentials and gets a 401 with a fixed realm and nonce if the
 * check fails. Otherwise the request gets a 200 with a fixed session, and the body of ANNOUNCE is
 * kept as sdp. The test reads channels through packets(), which returns a copy.
 */
package cn.renridex.screencast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small RTSP server on 127.0.0.1 for the tests: it takes one publisher (with digest authentication
 * when a password is given) and keeps its SDP and the RTP packets of each interleaved channel.
 */
final class RtspTestServer implements AutoCloseable {
    private final ServerSocket server;
    private final String password;
    private final Map<Integer, List<byte[]>> packets = new HashMap<>();
    volatile String sdp;

    RtspTestServer(int port, String password) throws IOException {
        this.password = password;
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        new Thread(this::serve).start();
    }

    /**
     * Copies under the lock; a channel with no packets gives an empty list.
     */
    synchronized List<byte[]> packets(int channel) {
        return new ArrayList<>(packets.getOrDefault(channel, new ArrayList<>()));
    }

    private void serve() {
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int first = in.readUnsignedByte();
                // An interleaved frame is '$', a channel byte and a 16-bit big-endian length, then
                // the packet.
                if (first == '$') {
                    int channel = in.readUnsignedByte();
                    byte[] packet = new byte[in.readUnsignedShort()];
                    in.readFully(packet);
                    synchronized (this) {
                        packets.computeIfAbsent(channel, c -> new ArrayList<>()).add(packet);
                    }
                    continue;
                }
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                head.write(first);
                // Reads byte by byte up to the blank line that ends the request head, so no byte
                // of a following body or frame is consumed.
                while (!head.toString(StandardCharsets.UTF_8.name()).endsWith("\r\n\r\n")) {
                    head.write(in.readUnsignedByte());
                }
                String[] lines = head.toString(StandardCharsets.UTF_8.name()).split("\r\n");
                Map<String, String> headers = new HashMap<>();
                for (String line : lines) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
                // The body, such as the SDP of ANNOUNCE, is read in full before replying. Without
                // Content-Length it is empty.
                byte[] body = new byte[Integer.parseInt(headers.getOrDefault("Content-Length", "0"))];
                in.readFully(body);
                String[] request = lines[0].split(" ");
                String reply;
                // Every request is checked, not only the first, so after the challenge the client
                // has to send Authorization on each request.
                if (password != null && !authorized(request[0], headers.get("Authorization"))) {
                    // The CSeq is echoed from the request.
                    reply = "RTSP/1.0 401 Unauthorized\r\nCSeq: " + headers.get("CSeq")
                            + "\r\nWWW-Authenticate: Digest realm=\"test\", nonce=\"n0nce\"\r\n\r\n";
                } else {
                    if ("ANNOUNCE".equals(request[0])) {
                        sdp = new String(body, StandardCharsets.UTF_8);
                    }
                    reply = "RTSP/1.0 200 OK\r\nCSeq: " + headers.get("CSeq") + "\r\nSession: 12345678;timeout=60\r\n\r\n";
                }
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException closed) {
            // the publisher or the test closed the connection
        }
    }

    /**
     * Digest check without qop: the expected response is MD5(HA1:n0nce:HA2), with HA1 =
     * MD5(username:test:password) and HA2 = MD5(method:uri). The username and uri come from the
     * client, so only the password, realm, nonce and method are set by the server.
     */
    private boolean authorized(String method, String authorization) {
        if (authorization == null || !authorization.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> fields = new HashMap<>();
        // Drops the Digest prefix, splits the fields on commas and strips the quotes from values.
        for (String part : authorization.substring(7).split(",")) {
            int eq = part.indexOf('=');
            fields.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replace("\"", ""));
        }
        String expected = md5(md5(fields.get("username") + ":test:" + password) + ":n0nce:"
                + md5(method + ":" + fields.get("uri")));
        return expected.equals(fields.get("response"));
    }

    /**
     * Lower-case hex of the MD5 of the UTF-8 text, the form that digest responses are compared in.
     */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
