// Stand-in for the native sender library, which no registry serves: the calls of Debian's libsrt
// (libsrt1.5-openssl) that the sender makes, through JNA.
package com.wmspanel.libsrtsender;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

interface LibSrt extends Library {
    LibSrt INSTANCE = Native.load("srt", LibSrt.class);

    int SRTO_MAXBW = 16;
    int SRTO_LATENCY = 23;
    int SRTO_PASSPHRASE = 26;
    int SRTO_PBKEYLEN = 27;
    int SRTO_STREAMID = 46;
    int SRTO_TRANSTYPE = 50;
    int SRTT_LIVE = 0;
    int SRT_ECONNREJ = 1002;
    int SRT_ENOSERVER = 1001;

    int srt_startup();

    int srt_create_socket();

    int srt_setsockflag(int socket, int option, Pointer value, int length);

    int srt_connect(int socket, byte[] address, int length);

    int srt_sendmsg2(int socket, byte[] buffer, int length, Pointer messageControl);

    int srt_getlasterror(Pointer systemErrno);

    int srt_close(int socket);
}
