// Stand-in for the native sender library, which no registry serves: each connection registered by id
// is an SRT caller socket of Debian's libsrt, or a RIST sender of Debian's librist (both through JNA),
// carrying an MPEG-TS stream. Failures return -1 with errno 1 (rejected), 2 (no connection) or 3
// (connection lost).
package com.wmspanel.libsrtsender;

import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SrtSender {
    public static final int ERR_REJECTED = 1;
    public static final int ERR_CONNECT = 2;
    public static final int ERR_SEND = 3;
    private static final int CHUNK = 7 * TsMuxer.PACKET_SIZE;
    private static final long RIST_CONNECT_TIMEOUT_MS = 3000;

    private static final class Stream {
        boolean encrypt;
        String passphrase;
        int pbkeylen;
        int latencyMs;
        int maxbw;
        String streamId;
        int socket = -1;
        Pointer rist;
        LibRist.ConnectionStatusCallback ristStatus;
        volatile boolean ristEstablished;
        long ristStartedMillis;
        long bytesSent;
        final TsMuxer muxer = new TsMuxer();
    }

    private final Map<Integer, Stream> streams = new ConcurrentHashMap<>();

    public SrtSender() {
        LibSrt.INSTANCE.srt_startup();
    }

    /** Keeps the SRT options of a connection for its connect. */
    public int register(int id, int mode, boolean encrypt, String passphrase, int pbkeylen, int latencyMs,
                        int maxbw, String streamId, int flags) {
        Stream stream = new Stream();
        stream.encrypt = encrypt;
        stream.passphrase = passphrase;
        stream.pbkeylen = pbkeylen;
        stream.latencyMs = latencyMs;
        stream.maxbw = maxbw;
        stream.streamId = streamId;
        streams.put(id, stream);
        return 0;
    }

    /** Connects the registered connection to host:port; its socket, or -1. */
    public int srtConnect(int id, int flags, String host, int port, int[] errno) {
        Stream stream = streams.get(id);
        if (stream == null) {
            errno[0] = ERR_CONNECT;
            return -1;
        }
        LibSrt srt = LibSrt.INSTANCE;
        int socket = srt.srt_create_socket();
        setInt(socket, LibSrt.SRTO_TRANSTYPE, LibSrt.SRTT_LIVE);
        if (stream.latencyMs > 0) {
            setInt(socket, LibSrt.SRTO_LATENCY, stream.latencyMs);
        }
        if (stream.maxbw > 0) {
            Memory value = new Memory(8);
            value.setLong(0, stream.maxbw);
            srt.srt_setsockflag(socket, LibSrt.SRTO_MAXBW, value, 8);
        }
        if (stream.encrypt) {
            setString(socket, LibSrt.SRTO_PASSPHRASE, stream.passphrase);
            setInt(socket, LibSrt.SRTO_PBKEYLEN, stream.pbkeylen);
        }
        if (stream.streamId != null && !stream.streamId.isEmpty()) {
            setString(socket, LibSrt.SRTO_STREAMID, stream.streamId);
        }
        byte[] address;
        try {
            address = sockaddr(InetAddress.getByName(host), port);
        } catch (UnknownHostException e) {
            srt.srt_close(socket);
            errno[0] = ERR_CONNECT;
            return -1;
        }
        if (srt.srt_connect(socket, address, address.length) < 0) {
            int error = srt.srt_getlasterror(null);
            srt.srt_close(socket);
            errno[0] = error == LibSrt.SRT_ECONNREJ ? ERR_REJECTED : ERR_CONNECT;
            return -1;
        }
        stream.socket = socket;
        return socket;
    }

    public int ristRegister(int id, int mode) {
        streams.put(id, new Stream());
        return 0;
    }

    /**
     * Starts a RIST sender of the profile (0 simple, 1 main) to the rist:// URL; the id, or -1. RIST has
     * no connect of its own: the sends fail as a lost connection when the receiver has not answered
     * within three seconds.
     */
    public int ristConnect(int id, String url, int profile) {
        Stream stream = streams.get(id);
        LibRist rist = LibRist.INSTANCE;
        PointerByReference context = new PointerByReference();
        if (stream == null || rist.rist_sender_create(context, profile, 0, null) != 0) {
            return -1;
        }
        PointerByReference config = new PointerByReference();
        PointerByReference peer = new PointerByReference();
        boolean connected = rist.rist_parse_address2(url, config) == 0
                && rist.rist_peer_create(context.getValue(), peer, config.getValue()) == 0;
        if (config.getValue() != null) {
            rist.rist_peer_config_free2(config);
        }
        stream.ristStatus = (arg, ristPeer, status) -> {
            if (status == LibRist.RIST_CONNECTION_ESTABLISHED) {
                stream.ristEstablished = true;
            }
        };
        if (!connected || rist.rist_connection_status_callback_set(context.getValue(), stream.ristStatus, null) != 0
                || rist.rist_start(context.getValue()) != 0) {
            rist.rist_destroy(context.getValue());
            return -1;
        }
        stream.ristStartedMillis = System.currentTimeMillis();
        stream.rist = context.getValue();
        return id;
    }

    public int sendPatPmt(int id, int videoStreamType, int audioStreamType, int[] errno) {
        Stream stream = streams.get(id);
        return send(stream, stream.muxer.patPmt(videoStreamType, audioStreamType), errno);
    }

    public int sendVideoFrame(int id, int streamType, byte[] config, long pts, int timescale, byte[] frame,
                              boolean keyFrame, int[] errno) {
        Stream stream = streams.get(id);
        return send(stream, stream.muxer.video(config, pts * 90000 / timescale, frame, keyFrame), errno);
    }

    public int sendAacFrame(int id, int objectType, int sampleRate, int channels, long pts, int timescale,
                            byte[] frame, boolean audioOnly, int[] errno) {
        Stream stream = streams.get(id);
        return send(stream, stream.muxer.aac(objectType, sampleRate, channels, pts * 90000 / timescale, frame,
                audioOnly), errno);
    }

    /** The TS bytes sent on the connection so far. */
    public long bytesSent(int id) {
        Stream stream = streams.get(id);
        return stream == null ? 0 : stream.bytesSent;
    }

    public void unregister(int id) {
        Stream stream = streams.remove(id);
        if (stream != null && stream.socket != -1) {
            LibSrt.INSTANCE.srt_close(stream.socket);
        }
        if (stream != null && stream.rist != null) {
            LibRist.INSTANCE.rist_destroy(stream.rist);
        }
    }

    private static int send(Stream stream, byte[] ts, int[] errno) {
        if (stream.rist != null && !stream.ristEstablished
                && System.currentTimeMillis() - stream.ristStartedMillis > RIST_CONNECT_TIMEOUT_MS) {
            errno[0] = ERR_CONNECT;
            return -1;
        }
        for (int offset = 0; offset < ts.length; offset += CHUNK) {
            int length = Math.min(CHUNK, ts.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(ts, offset, chunk, 0, length);
            if ((stream.rist != null ? writeRist(stream.rist, chunk) : LibSrt.INSTANCE.srt_sendmsg2(stream.socket, chunk,
                    length, null)) < 0) {
                errno[0] = ERR_SEND;
                return -1;
            }
            stream.bytesSent += length;
        }
        return 0;
    }

    private static int writeRist(Pointer context, byte[] chunk) {
        Memory payload = new Memory(chunk.length);
        payload.write(0, chunk, 0, chunk.length);
        LibRist.DataBlock block = new LibRist.DataBlock();
        block.payload = payload;
        block.payload_len = new NativeLong(chunk.length);
        return LibRist.INSTANCE.rist_sender_data_write(context, block);
    }

    private static void setInt(int socket, int option, int value) {
        Memory memory = new Memory(4);
        memory.setInt(0, value);
        LibSrt.INSTANCE.srt_setsockflag(socket, option, memory, 4);
    }

    private static void setString(int socket, int option, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        Memory memory = new Memory(bytes.length + 1);
        memory.write(0, bytes, 0, bytes.length);
        memory.setByte(bytes.length, (byte) 0);
        LibSrt.INSTANCE.srt_setsockflag(socket, option, memory, bytes.length);
    }

    /** A struct sockaddr_in as Linux lays it out. */
    private static byte[] sockaddr(InetAddress address, int port) {
        byte[] ip = address.getAddress();
        byte[] sockaddr = new byte[16];
        sockaddr[0] = 2;
        sockaddr[2] = (byte) (port >> 8);
        sockaddr[3] = (byte) port;
        System.arraycopy(ip, 0, sockaddr, 4, 4);
        return sockaddr;
    }
}
