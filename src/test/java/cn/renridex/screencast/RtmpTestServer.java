/*
 * Plays the server side of RTMP for one publisher on a loopback port. A background thread accepts
 * a single connection, performs the handshake, and then reassembles chunks into messages for each
 * chunk stream id. Set Chunk Size messages change the read size, and audio and video messages are
 * stored under the object's lock. AMF0 commands get a canned reply, written back in 128-byte
 * chunks. The test thread reads the stored messages through copying accessors and reads
 * publishedKey, which is volatile because the server thread writes it.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small RTMP server on 127.0.0.1 for the tests: it takes one publisher and keeps the audio and video
 * messages it sends, or refuses its credentials.
 */
final class RtmpTestServer implements AutoCloseable {
    private final ServerSocket server;
    private final boolean refuseCredentials;
    private final List<byte[]> video = new ArrayList<>();
    private final List<byte[]> audio = new ArrayList<>();
    volatile String publishedKey;

    RtmpTestServer(int port, boolean refuseCredentials) throws IOException {
        this.refuseCredentials = refuseCredentials;
        // Backlog 1 on the loopback address. The socket is already bound when the constructor
        // returns, so a client started afterwards can connect.
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        new Thread(this::serve).start();
    }

    /**
     * Returns a copy taken under the lock, so the caller can iterate while the server thread keeps
     * adding.
     */
    synchronized List<byte[]> video() {
        return new ArrayList<>(video);
    }

    synchronized List<byte[]> audio() {
        return new ArrayList<>(audio);
    }

    private void serve() {
        // Only one connection is accepted. The loop below ends when a read fails, including at end
        // of stream, and that closes the socket.
        try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            // C0 and C1 together are 1537 bytes. The reply is S0 with version 3, a zeroed S1, and
            // an S2 that echoes C1; after that, C2 is read and discarded.
            byte[] c0c1 = new byte[1537];
            in.readFully(c0c1);
            out.write(3);
            out.write(new byte[1536]);
            out.write(c0c1, 1, 1536);
            in.readFully(new byte[1536]);
            // RTMP starts with 128-byte chunks until the peer sends Set Chunk Size. For each chunk
            // stream, headers keeps the message length, type id and stream id, so later chunks
            // with shorter headers reuse them.
            int chunkSize = 128;
            Map<Integer, int[]> headers = new HashMap<>();
            Map<Integer, ByteArrayOutputStream> payloads = new HashMap<>();
            while (true) {
                // Only the one-byte basic header is read: the top two bits give the header format
                // and the low six give the chunk stream id.
                int first = in.readUnsignedByte();
                int fmt = first >> 6;
                int csid = first & 0x3F;
                int[] header = headers.computeIfAbsent(csid, c -> new int[3]);
                if (fmt < 3) {
                    // Formats 0 to 2 carry a 24-bit timestamp or delta, which is skipped. Formats
                    // 0 and 1 add the 24-bit length and the type id. Format 0 also adds the stream
                    // id, which is little-endian on the wire, hence reverseBytes.
                    int timestamp = in.readUnsignedShort() << 8 | in.readUnsignedByte();
                    if (fmt < 2) {
                        header[0] = in.readUnsignedShort() << 8 | in.readUnsignedByte();
                        header[1] = in.readUnsignedByte();
                        if (fmt == 0) {
                            header[2] = Integer.reverseBytes(in.readInt());
                        }
                    }
                    // A timestamp of 0xFFFFFF means that a four-byte extended timestamp follows.
                    if (timestamp == 0xFFFFFF) {
                        in.readInt();
                    }
                }
                ByteArrayOutputStream payload = payloads.computeIfAbsent(csid, c -> new ByteArrayOutputStream());
                // Reads at most one chunk of the rest of the message. For example, a 300-byte
                // message at chunk size 128 arrives as 128, 128 and 44 bytes, and only the third
                // read completes it.
                byte[] part = new byte[Math.min(chunkSize, header[0] - payload.size())];
                in.readFully(part);
                payload.write(part);
                if (payload.size() < header[0]) {
                    continue;
                }
                byte[] message = payload.toByteArray();
                payload.reset();
                // Type 1 sets the chunk size for the following chunks from its 32-bit big-endian
                // payload.
                if (header[1] == 1) {
                    chunkSize = (message[0] & 0xFF) << 24 | (message[1] & 0xFF) << 16 | (message[2] & 0xFF) << 8 | message[3] & 0xFF;
                } else if (header[1] == 8 || header[1] == 9) {
                    // Types 8 and 9 are audio and video. This lock matches the synchronized
                    // accessors.
                    synchronized (this) {
                        (header[1] == 8 ? audio : video).add(message);
                    }
                } else if (header[1] == 20) {
                    command(out, message);
                }
            }
        } catch (IOException closed) {
            // the publisher or the test closed the connection
        }
    }

    private void command(OutputStream out, byte[] message) throws IOException {
        // An AMF0 command starts with a string marker byte and a 16-bit length, then the name.
        // Next come a number marker byte and the eight bytes of the transaction id as a big-endian
        // double.
        int nameLength = (message[1] & 0xFF) << 8 | message[2] & 0xFF;
        String name = new String(message, 3, nameLength, StandardCharsets.UTF_8);
        long bits = 0;
        for (int i = 0; i < 8; i++) {
            bits = bits << 8 | message[4 + nameLength + i] & 0xFF;
        }
        double transaction = Double.longBitsToDouble(bits);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int streamId = 0;
        // A rejected connect still echoes the transaction id. It is followed by an AMF0 null and
        // an error object whose description carries authmod=adobe and reason=authfailed.
        if ("connect".equals(name) && refuseCredentials) {
            string(reply, "_error");
            number(reply, transaction);
            reply.write(5);
            object(reply, "level", "error", "code", "NetConnection.Connect.Rejected",
                    "description", "[ AccessManager.Reject ] : [ authmod=adobe ] : ?reason=authfailed");
        } else if ("connect".equals(name)) {
            // An accepted connect answers with a properties object and an information object.
            string(reply, "_result");
            number(reply, transaction);
            object(reply, "fmsVer", "FMS/3,0,1,123");
            object(reply, "level", "status", "code", "NetConnection.Connect.Success");
        } else if ("createStream".equals(name)) {
            string(reply, "_result");
            number(reply, transaction);
            // The null is the command object, and the number 1 is the stream id returned to the
            // client.
            reply.write(5);
            number(reply, 1);
        } else if ("publish".equals(name)) {
            // Skips the name string (3 + nameLength bytes), the transaction number (9 bytes) and
            // the null (1 byte) to land on the stream key's string marker. For publish, nameLength
            // is 7, so at is 20 and the key length sits at 21 and 22.
            int at = 3 + nameLength + 9 + 1;
            int keyLength = (message[at + 1] & 0xFF) << 8 | message[at + 2] & 0xFF;
            publishedKey = new String(message, at + 3, keyLength, StandardCharsets.UTF_8);
            string(reply, "onStatus");
            number(reply, 0);
            reply.write(5);
            object(reply, "level", "status", "code", "NetStream.Publish.Start");
            // The onStatus reply goes out on message stream 1, the id that createStream returned.
            streamId = 1;
        } else {
            // Other commands get no reply.
            return;
        }
        byte[] payload = reply.toByteArray();
        // A format-0 header on chunk stream 3 with a zero timestamp, the 24-bit payload length and
        // type 20. The stream id is little-endian in the last four bytes, so only its low byte is
        // set.
        out.write(new byte[]{3, 0, 0, 0, (byte) (payload.length >> 16), (byte) (payload.length >> 8),
                (byte) payload.length, 20, (byte) streamId, 0, 0, 0});
        // The server never announces a chunk size, so the reply is cut at the default of 128. Each
        // chunk after the first gets a format-3 header for chunk stream 3; for example, 300 bytes
        // go out as 128, 0xC3, 128, 0xC3, 44.
        for (int offset = 0; offset < payload.length; offset += 128) {
            if (offset > 0) {
                out.write(0xC3);
            }
            out.write(payload, offset, Math.min(128, payload.length - offset));
        }
        out.flush();
    }

    private static void string(ByteArrayOutputStream out, String value) {
        // AMF0 string: marker 2, then the length-prefixed UTF-8 bytes.
        out.write(2);
        name(out, value);
    }

    /**
     * A 16-bit big-endian length and the bytes with no marker, the form object keys take.
     */
    private static void name(ByteArrayOutputStream out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length >> 8);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * AMF0 number: marker 0, then the IEEE 754 double, most significant byte first.
     */
    private static void number(ByteArrayOutputStream out, double value) {
        out.write(0);
        long bits = Double.doubleToLongBits(value);
        for (int i = 7; i >= 0; i--) {
            out.write((int) (bits >>> (8 * i)));
        }
    }

    /**
     * Writes an AMF0 object of string values from alternating key and value arguments, closed by
     * an empty key and the end marker 9.
     */
    private static void object(ByteArrayOutputStream out, String... keysAndValues) {
        out.write(3);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            name(out, keysAndValues[i]);
            string(out, keysAndValues[i + 1]);
        }
        out.write(0);
        out.write(0);
        out.write(9);
    }

    @Override
    public void close() throws IOException {
        // Closes only the listening socket. An accept still pending then fails and serve returns.
        server.close();
    }
}
