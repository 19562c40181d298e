package cn.renridex.screencast;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.ByteArrayOutputStream;

/** An SRT listener on 127.0.0.1 (Debian's libsrt) that keeps the first connection's bytes. */
final class SrtListener implements AutoCloseable {
    interface Srt extends Library {
        Srt INSTANCE = Native.load("srt", Srt.class);

        int srt_startup();

        int srt_create_socket();

        int srt_bind(int socket, byte[] address, int length);

        int srt_listen(int socket, int backlog);

        int srt_accept(int socket, Pointer address, Pointer length);

        int srt_recvmsg(int socket, byte[] buffer, int length);

        int srt_setsockflag(int socket, int option, Pointer value, int length);

        int srt_close(int socket);
    }

    private static final int SRTO_RCVTIMEO = 14;
    private final int socket;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final Thread thread;
    volatile boolean accepted;
    volatile boolean closedByPeer;

    SrtListener(int port) {
        Srt srt = Srt.INSTANCE;
        srt.srt_startup();
        socket = srt.srt_create_socket();
        byte[] address = {2, 0, (byte) (port >> 8), (byte) port, 127, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0};
        // A backlog of 1 is enough, because only the first connection is ever accepted.
        if (srt.srt_bind(socket, address, address.length) < 0 || srt.srt_listen(socket, 1) < 0) {
            throw new IllegalStateException("cannot listen on " + port);
        }
        thread = new Thread(this::receive);
        thread.start();
    }

    private void receive() {
        Srt srt = Srt.INSTANCE;
        int peer = srt.srt_accept(socket, null, null);
        if (peer < 0) {
            return;
        }
        accepted = true;
        Memory timeout = new Memory(4);
        // SRTO_RCVTIMEO is in milliseconds, so a sender that stays quiet for 10 s ends the loop
        // just as a close would.
        timeout.setInt(0, 10000);
        srt.srt_setsockflag(peer, SRTO_RCVTIMEO, timeout, 4);
        byte[] buffer = new byte[1500];
        int length;
        // Each message fills at most 1500 bytes of the buffer; a zero or negative result ends the
        // loop.
        while ((length = srt.srt_recvmsg(peer, buffer, buffer.length)) > 0) {
            synchronized (received) {
                received.write(buffer, 0, length);
            }
        }
        closedByPeer = true;
        srt.srt_close(peer);
    }

    byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    @Override
    public void close() throws InterruptedException {
        Srt.INSTANCE.srt_close(socket);
        // The join waits up to 15 s, longer than the 10 s receive timeout, for the thread to
        // finish.
        thread.join(15000);
    }
}
