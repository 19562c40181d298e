// Stand-in for the native sender library, which no registry serves: MPEG-TS muxing of one connection
// (ISO/IEC 13818-1): PAT, PMT, and a PES per frame with its PTS, cut into 188-byte packets.
package com.wmspanel.libsrtsender;

import java.io.ByteArrayOutputStream;

final class TsMuxer {
    static final int PACKET_SIZE = 188;
    static final int PMT_PID = 0x1000;
    static final int VIDEO_PID = 0x100;
    static final int AUDIO_PID = 0x101;
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    private final int[] continuity = new int[0x2000];

    /** The PAT and the PMT of a program with the given stream types (0 leaves a stream out). */
    byte[] patPmt(int videoStreamType, int audioStreamType) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] pat = {0, 1, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID};
        section(out, 0, 0x00, 1, pat);
        ByteArrayOutputStream pmt = new ByteArrayOutputStream();
        int pcrPid = videoStreamType != 0 ? VIDEO_PID : AUDIO_PID;
        pmt.write(0xE0 | pcrPid >> 8);
        pmt.write(pcrPid);
        pmt.write(0xF0);
        pmt.write(0);
        if (videoStreamType != 0) {
            pmt.write(videoStreamType);
            pmt.write(0xE0 | VIDEO_PID >> 8);
            pmt.write(VIDEO_PID);
            pmt.write(0xF0);
            pmt.write(0);
        }
        if (audioStreamType != 0) {
            pmt.write(audioStreamType);
            pmt.write(0xE0 | AUDIO_PID >> 8);
            pmt.write(AUDIO_PID);
            pmt.write(0xF0);
            pmt.write(0);
        }
        section(out, PMT_PID, 0x02, 1, pmt.toByteArray());
        return out.toByteArray();
    }

    private void section(ByteArrayOutputStream out, int pid, int tableId, int idExtension, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] section = new byte[3 + length];
        section[0] = (byte) tableId;
        section[1] = (byte) (0xB0 | length >> 8);
        section[2] = (byte) length;
        section[3] = (byte) (idExtension >> 8);
        section[4] = (byte) idExtension;
        section[5] = (byte) 0xC1;
        section[6] = 0;
        section[7] = 0;
        System.arraycopy(body, 0, section, 8, body.length);
        int crc = crc32(section, section.length - 4);
        for (int i = 0; i < 4; i++) {
            section[section.length - 4 + i] = (byte) (crc >>> (24 - 8 * i));
        }
        byte[] payload = new byte[section.length + 1];
        System.arraycopy(section, 0, payload, 1, section.length);
        packets(out, pid, payload, -1);
    }

    /** The Annex-B video frame as a PES; a key frame carries the parameter sets in front and the PCR. */
    byte[] video(byte[] config, long pts90k, byte[] frame, boolean keyFrame) {
        byte[] data = frame;
        if (keyFrame && config.length > 0) {
            int keep = config.length;
            if (endsWithStartCode(config) && startsWithStartCode(frame)) {
                keep -= 4;
            }
            data = new byte[keep + frame.length];
            System.arraycopy(config, 0, data, 0, keep);
            System.arraycopy(frame, 0, data, keep, frame.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packets(out, VIDEO_PID, pes(0xE0, pts90k, data), keyFrame ? pts90k : -1);
        return out.toByteArray();
    }

    /** The raw AAC frame behind an ADTS header, as a PES; audio alone carries the PCR. */
    byte[] aac(int objectType, int sampleRate, int channels, long pts90k, byte[] frame, boolean audioOnly) {
        int frequencyIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                frequencyIndex = i;
            }
        }
        int length = frame.length + 7;
        byte[] data = new byte[length];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xF1;
        data[2] = (byte) (((objectType - 1) & 3) << 6 | frequencyIndex << 2 | (channels >> 2) & 1);
        data[3] = (byte) ((channels & 3) << 6 | (length >> 11) & 3);
        data[4] = (byte) (length >> 3);
        data[5] = (byte) ((length & 7) << 5 | 0x1F);
        data[6] = (byte) 0xFC;
        System.arraycopy(frame, 0, data, 7, frame.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packets(out, AUDIO_PID, pes(0xC0, pts90k, data), audioOnly ? pts90k : -1);
        return out.toByteArray();
    }

    private static byte[] pes(int streamId, long pts, byte[] data) {
        int pesLength = 3 + 5 + data.length;
        byte[] pes = new byte[6 + pesLength];
        pes[2] = 1;
        pes[3] = (byte) streamId;
        // Video PES may exceed 65535 bytes, where the length is left 0 (unbounded)
        if (pesLength <= 0xFFFF) {
            pes[4] = (byte) (pesLength >> 8);
            pes[5] = (byte) pesLength;
        }
        pes[6] = (byte) 0x80;
        pes[7] = (byte) 0x80;
        pes[8] = 5;
        pes[9] = (byte) (0x21 | (pts >> 29) & 0x0E);
        pes[10] = (byte) (pts >> 22);
        pes[11] = (byte) (0x01 | (pts >> 14) & 0xFE);
        pes[12] = (byte) (pts >> 7);
        pes[13] = (byte) (0x01 | (pts << 1) & 0xFE);
        System.arraycopy(data, 0, pes, 14, data.length);
        return pes;
    }

    /** Cuts a payload into TS packets; the last one is filled up by its adaptation field. */
    private void packets(ByteArrayOutputStream out, int pid, byte[] payload, long pcr) {
        int offset = 0;
        boolean first = true;
        while (offset < payload.length) {
            byte[] packet = new byte[PACKET_SIZE];
            packet[0] = 0x47;
            packet[1] = (byte) ((first ? 0x40 : 0) | pid >> 8);
            packet[2] = (byte) pid;
            int header = 4;
            int adaptation = first && pcr >= 0 ? 8 : 0;
            int room = PACKET_SIZE - header - adaptation;
            int remaining = payload.length - offset;
            if (remaining < room) {
                adaptation += room - remaining;
                room = remaining;
            }
            packet[3] = (byte) ((adaptation > 0 ? 0x30 : 0x10) | continuity[pid]);
            continuity[pid] = (continuity[pid] + 1) & 0x0F;
            if (adaptation > 0) {
                packet[4] = (byte) (adaptation - 1);
                int pos = 5;
                if (adaptation > 1) {
                    packet[pos++] = (byte) (first && pcr >= 0 ? 0x10 : 0);
                    if (first && pcr >= 0) {
                        packet[pos++] = (byte) (pcr >> 25);
                        packet[pos++] = (byte) (pcr >> 17);
                        packet[pos++] = (byte) (pcr >> 9);
                        packet[pos++] = (byte) (pcr >> 1);
                        packet[pos++] = (byte) ((pcr & 1) << 7 | 0x7E);
                        packet[pos++] = 0;
                    }
                    while (pos < header + adaptation) {
                        packet[pos++] = (byte) 0xFF;
                    }
                }
            }
            System.arraycopy(payload, offset, packet, header + adaptation, room);
            offset += room;
            out.write(packet, 0, PACKET_SIZE);
            first = false;
        }
    }

    private static boolean startsWithStartCode(byte[] data) {
        return data.length >= 4 && data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1;
    }

    private static boolean endsWithStartCode(byte[] data) {
        int n = data.length;
        return n >= 4 && data[n - 4] == 0 && data[n - 3] == 0 && data[n - 2] == 0 && data[n - 1] == 1;
    }

    private static int crc32(byte[] data, int length) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 24;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }
}
