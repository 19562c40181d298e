// Stand-in for the native sender library, which no registry serves: the calls of Debian's librist
// (librist4) that the sender makes, through JNA.
package com.wmspanel.libsrtsender;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

interface LibRist extends Library {
    LibRist INSTANCE = Native.load("rist", LibRist.class);

    /** struct rist_data_block */
    @Structure.FieldOrder({"payload", "payload_len", "ts_ntp", "virt_src_port", "virt_dst_port", "peer", "flow_id",
            "seq", "flags", "ref"})
    class DataBlock extends Structure {
        public Pointer payload;
        public NativeLong payload_len;
        public long ts_ntp;
        public short virt_src_port;
        public short virt_dst_port;
        public Pointer peer;
        public int flow_id;
        public long seq;
        public int flags;
        public Pointer ref;
    }

    int RIST_CONNECTION_ESTABLISHED = 0;

    interface ConnectionStatusCallback extends Callback {
        void invoke(Pointer arg, Pointer peer, int status);
    }

    int rist_connection_status_callback_set(Pointer context, ConnectionStatusCallback callback, Pointer arg);

    int rist_sender_create(PointerByReference context, int profile, int flowId, Pointer logging);

    int rist_parse_address2(String url, PointerByReference peerConfig);

    int rist_peer_create(Pointer context, PointerByReference peer, Pointer peerConfig);

    int rist_peer_config_free2(PointerByReference peerConfig);

    int rist_start(Pointer context);

    int rist_sender_data_write(Pointer context, DataBlock block);

    int rist_destroy(Pointer context);
}
