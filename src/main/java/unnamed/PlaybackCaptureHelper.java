package unnamed;

import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

/** Calls of the playback capture API (Android 10). */
public final class PlaybackCaptureHelper {
    private PlaybackCaptureHelper() {
    }

    /** Marks the start of the calls that need Android 10; the caller has checked the version. */
    public static void requireCaptureApi() {
    }

    public static AudioPlaybackCaptureConfiguration.Builder beginCaptureConfig(MediaProjection mediaProjection) {
        return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addFirstMatchingUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addSecondMatchingUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
    }

    public static AudioPlaybackCaptureConfiguration.Builder addThirdMatchingUsage(AudioPlaybackCaptureConfiguration.Builder builder) {
        return builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
    }
}
