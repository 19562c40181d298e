/*
 * Which tracks a stream carries: both, audio alone, or video alone.
 */
package unnamed;

public enum StreamType {
    AUDIO_VIDEO, AUDIO_ONLY, VIDEO_ONLY
}
