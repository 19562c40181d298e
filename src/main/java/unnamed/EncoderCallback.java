/*
 * Handles asynchronous MediaCodec encoder events and turns output buffers into EncodedPacket
 * writes on the owner's output. onOutputFormatChanged must come first: it parses codec-specific
 * data into a CodecConfig (SPS and PPS for AVC; VPS, SPS and PPS for HEVC), stores it on the
 * output and moves the encoder to STARTED. Until then, output packets are dropped.
 * onOutputBufferAvailable copies each non-config buffer into a packet with a running index and a
 * timestamp anchored to System.nanoTime. Failures map to the ENCODER_FAIL or FAILED states, and
 * input-buffer events do nothing.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class EncoderCallback extends MediaCodec.Callback {
    public final Encoder owner;

    public EncoderCallback(Encoder encoder) {
        this.owner = encoder;
    }

    @Override // android.media.MediaCodec.Callback
    public final void onError(MediaCodec mediaCodec, MediaCodec.CodecException codecException) {
        // Transient codec errors are ignored; only permanent ones move the owner to ENCODER_FAIL.
        if (codecException.isTransient()) {
            return;
        }
        this.owner.setState(CodecState.ENCODER_FAIL);
    }

    @Override // android.media.MediaCodec.Callback
    public final void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
    }

    @Override // android.media.MediaCodec.Callback
    public final void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) {
        boolean shouldFail = false;
        try {
            // The position and limit below narrow the buffer to the bytes the codec reported, so
            // the start-code check and the copy see only this packet.
            ByteBuffer buffer = mediaCodec.getOutputBuffer(index);
            ((Buffer) buffer).position(bufferInfo.offset);
            ((Buffer) buffer).limit(bufferInfo.offset + bufferInfo.size);
            // Codec config data is not forwarded as a packet
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                // The start code must be found at index 0; otherwise the plain Exception lands in
                // the catch below and sets FAILED.
                if (ByteUtils.indexOf(buffer, Encoder.startCode) != 0) {
                    throw new Exception();
                }
                // Packets arriving before onOutputFormatChanged has set a config are dropped, and
                // their buffers go back to the codec.
                if (this.owner.output.config == null) {
                    mediaCodec.releaseOutputBuffer(index, false);
                    return;
                }
                Encoder encoder = this.owner;
                // packetIndex advances only for packets actually forwarded, not for config or
                // dropped buffers.
                EncodedPacket encodedPacket = new EncodedPacket(encoder.packetIndex++, 1, encoder.output.config.mime, bufferInfo.size);
                long presentationTimeUs = bufferInfo.presentationTimeUs;
                // Example: with last 1,000,000 and current 1,033,333, delta is 33,333 and the
                // timeline advances by that much; a current of 2,000,000 gives 966,667, which is
                // above 250,000, so the timeline resets.
                long delta = presentationTimeUs - encoder.lastPresentationTimeUs;
                // restart the timeline on the first packet or on a jump of more than 250 ms
                if (encoder.timestampUs == 0 || Math.abs(delta) > 250000) {
                    encoder.timestampUs = System.nanoTime() / 1000;
                    delta = 0;
                }
                encoder.timestampUs += delta;
                encoder.lastPresentationTimeUs = presentationTimeUs;
                encodedPacket.timestampUs = this.owner.timestampUs;
                encodedPacket.flags = bufferInfo.flags;
                // Copies bufferInfo.size bytes starting at offset, where the position was set
                // above.
                buffer.get(encodedPacket.data, 0, bufferInfo.size);
                this.owner.output.write(encodedPacket);
            }
            // Reached for both config buffers and forwarded packets; the early return above
            // releases its own buffer.
            mediaCodec.releaseOutputBuffer(index, false);
        } catch (Exception e) {
            // CodecExceptions map to ENCODER_FAIL but fail only when not transient;
            // IllegalStateException is swallowed with no state change; any other exception sets
            // FAILED.
            CodecState state = CodecState.FAILED;
            if (e instanceof MediaCodec.CodecException) {
                state = CodecState.ENCODER_FAIL;
                if (!((MediaCodec.CodecException) e).isTransient()) {
                    shouldFail = true;
                }
            } else if (!(e instanceof IllegalStateException)) {
                shouldFail = true;
            }
            if (shouldFail) {
                this.owner.setState(state);
            }
        }
    }

    @Override // android.media.MediaCodec.Callback
    public final void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        Encoder encoder = this.owner;
        // For a MIME type other than AVC or HEVC, an empty config is still stored and STARTED is
        // set.
        CodecConfig codecConfig = new CodecConfig();
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        if ("video/avc".equals(mime)) {
            ByteBuffer csd0 = mediaFormat.getByteBuffer("csd-0").duplicate();
            // Parameter sets are stored without their leading start code.
            ByteUtils.skipPrefix(csd0, Encoder.startCode);
            byte[] sps = new byte[csd0.limit() - csd0.position()];
            codecConfig.sps = sps;
            csd0.get(sps, 0, csd0.limit() - csd0.position());
            ByteBuffer csd1 = mediaFormat.getByteBuffer("csd-1").duplicate();
            ByteUtils.skipPrefix(csd1, Encoder.startCode);
            byte[] pps = new byte[csd1.limit() - csd1.position()];
            codecConfig.pps = pps;
            csd1.get(pps, 0, csd1.limit() - csd1.position());
            codecConfig.mime = "video/avc";
        } else if ("video/hevc".equals(mime)) {
            // csd-0 holds three start-code separated parts
            ByteBuffer csd = mediaFormat.getByteBuffer("csd-0").duplicate();
            ByteUtils.skipPrefix(csd, Encoder.startCode);
            // indexOf gives an absolute position, so length is measured from the current position.
            // The next part begins 4 bytes past the match: a code at 28 with position 4 gives a
            // 24-byte VPS, then position 32.
            int end = ByteUtils.indexOf(csd, Encoder.startCode);
            int length = end - csd.position();
            byte[] vps = new byte[length];
            codecConfig.vps = vps;
            csd.get(vps, 0, length);
            ((Buffer) csd).position(end + 4);
            int end2 = ByteUtils.indexOf(csd, Encoder.startCode);
            int length2 = end2 - csd.position();
            byte[] sps = new byte[length2];
            codecConfig.sps = sps;
            csd.get(sps, 0, length2);
            ((Buffer) csd).position(end2 + 4);
            byte[] pps = new byte[csd.limit() - csd.position()];
            codecConfig.pps = pps;
            csd.get(pps, 0, csd.limit() - csd.position());
            codecConfig.mime = "video/hevc";
        }
        // Setting config here is what lets onOutputBufferAvailable start forwarding packets.
        encoder.output.config = codecConfig;
        encoder.setState(CodecState.STARTED);
        encoder.outputFormat = mediaFormat;
        // The recorder is optional and only told of the new format when present.
        if (encoder.recorder != null) {
            encoder.recorder.onFormatChanged(mediaFormat);
        }
    }
}
