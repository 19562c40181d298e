/*
 * Supplies the capture hardware that the cast tests need inside Robolectric, plus a helper that
 * walks the main screen to a running cast. install registers AVC and AAC encoders that copy their
 * input and a microphone source, and it grants the overlay and record permissions. The shadow
 * classes, enabled through each test's Config, do three things: they let the consent result give a
 * MediaProjection, back its virtual display with DisplayManager, and make the encoders' formats
 * carry parameter sets. ShadowEncoder turns each free input buffer into a synthetic H.264 frame 33
 * ms later on the main looper, numbering frames with a per-codec counter.
 */
package cn.renridex.screencast;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The capture device that Robolectric lacks, for the tests: a screen projection, a video encoder fed
 * with a frame every 33 ms as the virtual display would, an AAC encoder, and a microphone. The
 * "encoders" copy their input, so the frames are start-code NAL units and PCM.
 */
final class ScreenDevice {
    /**
     * withParameterSets puts these into the configured formats: SPS as csd-0 and PPS as csd-1 for
     * video, and ASC as csd-0 for audio.
     */
    static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1F};
    static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    static final byte[] ASC = {0x12, 0x08};

    private ScreenDevice() {
    }

    /** Registers the encoders and the microphone of the device; the app may draw overlays and record sound. */
    static void install(Application app) {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Both encoders are registered the same way. Video gets a 1920x1080 format with
        // COLOR_FormatSurface as its only color format, and audio gets a 44100 Hz stereo format.
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            MediaFormat format = mime.startsWith("video/")
                    ? MediaFormat.createVideoFormat(mime, 1920, 1080)
                    : MediaFormat.createAudioFormat(mime, 44100, 2);
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                    .newBuilder().setMediaFormat(format).setIsEncoder(true);
            if (mime.startsWith("video/")) {
                capabilities.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
            }
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake." + mime).setIsEncoder(true)
                    .setCapabilities(capabilities.build()).build());
            // Each codec copies its input buffer to its output, with 64 KiB buffers in each
            // direction, so the encoders emit exactly what was queued.
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                    (in, out) -> out.put(in)));
        }
        // Each microphone read blocks about 23 ms and fills the requested range with 1s. On
        // interrupt it restores the flag and reports 0 bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(23);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 1);
                return sizeInBytes;
            }
        });
    }

    @ForType(MediaCodec.class)
    interface MediaCodecReflector {
        @Direct
        void setCallback(MediaCodec.Callback callback, Handler handler);
    }

    /** The main screen's Start (with the MP4 switch as given), the microphone chosen, and the user's consent. */
    static MainActivity startCast(AppHost host, boolean record) {
        // setup takes the activity through create, start and resume. The started services are then
        // delivered before any button is pressed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.deliverStartedServices();
        // Robolectric has no playback capture: the cast takes the microphone
        activity.findViewById(R.id.sound_mic).performClick();
        if (record) {
            activity.findViewById(R.id.pref_mp4rec).performClick();
        }
        // Lets the work posted by the clicks run before Start is pressed.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_capture).performClick();
        // The consent request that Start launches is answered with RESULT_OK and an empty Intent.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        return activity;
    }

    /** The user's consent gives a projection of the screen. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            // Each call on the proxy answers true for a boolean, 0 for an int and null otherwise,
            // and the real MediaProjection is built around it.
            IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                    });
            Context context = RuntimeEnvironment.getApplication();
            return new MediaProjection(context, impl, context.getSystemService(DisplayManager.class));
        }
    }

    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        /**
         * Registering callbacks and stopping do nothing, so the projection never reports that it
         * has stopped.
         */
        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // Creates the display through DisplayManager with flags 0, dropping the callback and
            // handler.
            return RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                    .createVirtualDisplay(name, width, height, dpi, surface, 0);
        }

        @Implementation
        protected void stop() {
        }
    }

    /**
     * The encoders: their output formats carry the parameter sets, and the video encoder's input
     * surface gets a frame every 33 ms, a key frame each second.
     */
    @Implements(MediaCodec.class)
    public static class ShadowEncoder extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;
        private long frames;

        @Override
        @Implementation
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                        IBinder descrambler, int flags) {
            // The three configure overloads cover different platform signatures. Each adds the
            // parameter sets to the format before the stock shadow configures the codec.
            Object[][] format = withParameterSets(keys, values);
            super.native_configure((String[]) format[0], format[1], surface, crypto, descrambler, flags);
        }

        @Override
        @Implementation
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                        @ClassName("android.os.IHwBinder") Object descrambler, int flags) {
            Object[][] format = withParameterSets(keys, values);
            super.native_configure((String[]) format[0], format[1], surface, crypto, descrambler, flags);
        }

        @Override
        @Implementation
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto, int flags) {
            Object[][] format = withParameterSets(keys, values);
            super.native_configure((String[]) format[0], format[1], surface, crypto, flags);
        }

        private static Object[][] withParameterSets(String[] keys, Object[] values) {
            // Video is recognised when the AVC mime appears among the values. For example, 5 keys
            // become 7 for video, with csd-0 at 5 and csd-1 at 6, or 6 for audio, with csd-0 at 5.
            boolean video = Arrays.asList(values).contains(MediaFormat.MIMETYPE_VIDEO_AVC);
            String[] moreKeys = Arrays.copyOf(keys, keys.length + (video ? 2 : 1));
            Object[] moreValues = Arrays.copyOf(values, values.length + (video ? 2 : 1));
            moreKeys[keys.length] = "csd-0";
            moreValues[values.length] = ByteBuffer.wrap(video ? SPS : ASC);
            if (video) {
                moreKeys[keys.length + 1] = "csd-1";
                moreValues[values.length + 1] = ByteBuffer.wrap(PPS);
            }
            return new Object[][]{moreKeys, moreValues};
        }

        /** The frames come from the surface: the input buffers are the device's to fill. */
        @Implementation
        protected void setCallback(MediaCodec.Callback callback, Handler handler) {
            // Frames are filled on the main looper 33 ms after their buffer frees up, so their
            // pace follows the Robolectric clock.
            Handler main = new Handler(Looper.getMainLooper());
            // Wraps the app's callback: input availability is handled by drawFrame, and the other
            // three events are forwarded. A null callback is passed on as null.
            reflector(MediaCodecReflector.class, codec).setCallback(callback == null ? null : new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
                    main.postDelayed(() -> drawFrame(index), 33);
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
                    callback.onOutputBufferAvailable(mediaCodec, index, info);
                }

                @Override
                public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                    callback.onError(mediaCodec, e);
                }

                @Override
                public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat format) {
                    callback.onOutputFormatChanged(mediaCodec, format);
                }
            }, handler);
        }

        private void drawFrame(int index) {
            try {
                // Every 30th frame, starting with frame 0, is a key frame with NAL header 0x65;
                // the others use 0x41. The seventh byte holds the low byte of the frame count.
                boolean key = frames % 30 == 0;
                byte[] nal = {0, 0, 0, 1, (byte) (key ? 0x65 : 0x41), (byte) 0x88, (byte) frames, 1, 2, 3};
                codec.getInputBuffer(index).put(nal);
                // The presentation time is frames × 33333 µs, so frame 30 is at 999990 µs, just
                // under one second. Key frames are also flagged to the codec.
                codec.queueInputBuffer(index, 0, nal.length, frames * 33333,
                        key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                frames++;
            } catch (IllegalStateException stopped) {
                // the cast has released the encoder
            }
        }
    }
}
