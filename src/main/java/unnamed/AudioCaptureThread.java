/*
 * Feeds PCM from an AudioRecord into the encoding done by AudioEncoderThread. configure builds and
 * starts the recorder, taking playback capture when a config was passed and otherwise the source
 * in AudioConfig. readAudio overrides the parent's read step and needs configure to have run
 * first, since it uses the recorder configure sets. release stops and frees the recorder before
 * the parent's release.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;

import cn.renridex.screencast.StreamerService;

/** The audio capture: the microphone, or the sound other apps play when a playback capture config is given. */
public class AudioCaptureThread extends AudioEncoderThread {
    private final AudioConfig audioConfig;
    private final AudioPlaybackCaptureConfiguration playbackCapture;
    private AudioRecord record;

    public AudioCaptureThread(StreamBuffer packetSink, CodecHolder codecSession, StreamerService service,
                              AudioConfig audioConfig, AudioPlaybackCaptureConfiguration playbackCapture) {
        super(packetSink, codecSession, service);
        this.audioConfig = audioConfig;
        this.playbackCapture = playbackCapture;
    }

    @SuppressLint("MissingPermission")
    public void configure(int sampleRate, int channelConfig, int minBufferSize) throws Exception {
        AudioFormat format = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(sampleRate).setChannelMask(channelConfig).build();
        AudioRecord.Builder builder = new AudioRecord.Builder().setAudioFormat(format)
                .setBufferSizeInBytes(minBufferSize * 2);
        // A playback capture config takes precedence, and audioConfig.audioSource is then ignored.
        if (playbackCapture != null) {
            builder.setAudioPlaybackCaptureConfig(playbackCapture);
        } else {
            builder.setAudioSource(audioConfig.audioSource);
        }
        record = builder.build();
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            // The recorder stays assigned when this throws, so a later release still frees it.
            throw new Exception("audio capture not ready");
        }
        record.startRecording();
    }

    @Override
    public int readAudio(byte[] bytes) throws InterruptedException {
        // The interrupt is checked only before each read, and the read itself may block.
        if (isInterrupted()) {
            throw new InterruptedException();
        }
        // This returns AudioRecord.read's result: the bytes read, or a negative error code.
        return record.read(bytes, 0, bytes.length);
    }

    @Override
    public void release() {
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
            record = null;
        }
        super.release();
    }
}
