package cn.renridex.screencast;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.ByteArrayOutputStream;

/** A RIST receiver on 127.0.0.1 (Debian's librist, simple profile) that keeps the bytes it gets. */
final class RistListener implements AutoCloseable {
    interface Rist extends Library {
        Rist INSTANCE = Native.load("rist", Rist.class);

        int rist_receiver_create(PointerByReference context, int profile, Pointer logging);

        int rist_parse_address2(String url, PointerByReference peerConfig);

        int rist_peer_create(Pointer context, PointerByReference peer, Pointer peerConfig);

        int rist_start(Pointer context);

        int rist_receiver_data_read2(Pointer context, PointerByReference block, int timeoutMs);

        void rist_receiver_data_block_free2(PointerByReference block);

        int rist_destroy(Pointer context);
    }

    private final Pointer context;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final Thread thread;
    private volatile boolean closed;

    RistListener(int port) {
        Rist rist = Rist.INSTANCE;
        PointerByReference context = new PointerByReference();
        PointerByReference config = new PointerByReference();
        PointerByReference peer = new PointerByReference();
        if (rist.rist_receiver_create(context, 0, null) != 0
                || rist.rist_parse_address2("rist://@127.0.0.1:" + port, config) != 0
                || rist.rist_peer_create(context.getValue(), peer, config.getValue()) != 0
                || rist.rist_start(context.getValue()) != 0) {
            throw new IllegalStateException("cannot receive on " + port);
        }
        this.context = context.getValue();
        thread = new Thread(this::receive);
        thread.start();
    }

    private void receive() {
        PointerByReference block = new PointerByReference();
        while (!closed) {
            if (Rist.INSTANCE.rist_receiver_data_read2(context, block, 100) > 0 && block.getValue() != null) {
                Pointer data = block.getValue();
                Pointer payload = data.getPointer(0);
                int length = (int) data.getNativeLong(Native.POINTER_SIZE).longValue();
                synchronized (received) {
                    received.write(payload.getByteArray(0, length), 0, length);
                }
                Rist.INSTANCE.rist_receiver_data_block_free2(block);
            }
        }
    }

    byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    @Override
    public void close() throws InterruptedException {
        closed = true;
        thread.join(5000);
        Rist.INSTANCE.rist_destroy(context);
    }
}
