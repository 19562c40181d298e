/*
 * Creates the AAC and video encoders of a cast as CodecHolders and returns null when creation
 * fails. create pairs a MediaCodec with the capabilities of the first listed encoder for the MIME
 * type and releases the codec if any step throws. audio narrows audioConfig to what those
 * capabilities allow before finishing the format, and video fills in a surface-input format from
 * VideoConfig.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;

/** Makes the AAC and video encoders of a cast; null when the device has none that fits. */
public final class EncoderFactory {
    private static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    private EncoderFactory() {
    }

    private static MediaCodecInfo.CodecCapabilities capabilities(String mime) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return info.getCapabilitiesForType(type);
                }
            }
        }
        // create catches this exception and turns it into a null result.
        throw new IllegalArgumentException("no encoder for " + mime);
    }

    private static CodecHolder create(String mime, MediaFormat format) {
        MediaCodec codec = null;
        try {
            // createEncoderByType throws IOException or IllegalArgumentException when no encoder
            // can be made for the type.
            codec = MediaCodec.createEncoderByType(mime);
            return new CodecHolder(codec, format, capabilities(mime));
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            if (codec != null) {
                codec.release();
            }
            Log.getStackTraceString(e);
            return null;
        }
    }

    /** The AAC LC encoder; audioConfig is changed in place to what the encoder supports. */
    public static CodecHolder audio(AudioConfig audioConfig) {
        // The format starts at 44100 Hz mono; the rate and channel count below replace those
        // values.
        CodecHolder holder = create(AAC, MediaFormat.createAudioFormat(AAC, 44100, 1));
        if (holder == null) {
            return null;
        }
        MediaCodecInfo.AudioCapabilities caps = holder.codecCapabilities.getAudioCapabilities();
        int[] rates = caps == null ? null : caps.getSupportedSampleRates();
        // When the encoder reports no discrete rate list, the format keeps 44100 and
        // audioConfig.sampleRate is left as given.
        if (rates != null && rates.length > 0) {
            boolean supported = false;
            for (int rate : rates) {
                supported |= rate == audioConfig.sampleRate;
            }
            // A rate the encoder lists is kept; otherwise the first listed rate wins, so a
            // requested 96000 against a list starting at 8000 becomes 8000.
            audioConfig.sampleRate = supported ? audioConfig.sampleRate : rates[0];
            holder.format.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioConfig.sampleRate);
        }
        // The channel count is capped at the encoder's maximum: two requested against a maximum of
        // one becomes one.
        if (caps != null && caps.getMaxInputChannelCount() < audioConfig.channelCount) {
            audioConfig.channelCount = caps.getMaxInputChannelCount();
        }
        holder.format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioConfig.channelCount);
        holder.format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        holder.format.setInteger(MediaFormat.KEY_BIT_RATE, audioConfig.bitRate);
        return holder;
    }

    /** The surface-fed video encoder at the given frame rate, a key frame every two seconds. */
    public static CodecHolder video(VideoConfig videoConfig, int fps) {
        // Without a resolution, this returns before any codec is created.
        if (videoConfig.resolution == null) {
            return null;
        }
        String mime = videoConfig.mimeType;
        CodecHolder holder = create(mime, MediaFormat.createVideoFormat(mime,
                videoConfig.resolution.width, videoConfig.resolution.height));
        if (holder == null) {
            return null;
        }
        // The surface color format tells the codec its input comes from createInputSurface rather
        // than from buffers.
        holder.format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        holder.format.setFloat(MediaFormat.KEY_FRAME_RATE, fps);
        holder.format.setFloat(MediaFormat.KEY_CAPTURE_RATE, fps);
        holder.format.setInteger(MediaFormat.KEY_BIT_RATE, videoConfig.bitRate);
        // The interval is in seconds, so a key frame comes every two seconds.
        holder.format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        return holder;
    }
}
