/*
 * Runs a screen cast as a foreground service. onStartCommand puts the service in the foreground.
 * startScreenCast then sets up the projection, the encoders, the network loop, the virtual
 * display, optional audio capture and recording. The senders are started only when the video
 * encoder reports STARTED. The StreamerCallbacks methods react to disconnects and codec failures,
 * and stopScreenCast tears everything down and tells the Listener on the Listener's own handler.
 * mBroadcastOn guards both start and stop, and the per-connection maps are keyed by each
 * connection's index in the list passed to startScreenCast.
 */
package cn.renridex.screencast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.Surface;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.wmspanel.libsrtsender.SrtSender;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.AudioConfig;
import unnamed.CodecHolder;
import unnamed.CodecState;
import unnamed.ConnectResult;
import unnamed.ConnectionState;
import unnamed.DispatchThread;
import unnamed.Encoder;
import unnamed.EncoderFactory;
import unnamed.Mp4Recorder;
import unnamed.AudioCaptureThread;
import unnamed.StreamBuffer;
import unnamed.NetworkLoop;
import unnamed.RecordInfo;
import unnamed.RecordState;
import unnamed.RtmpConnection;
import unnamed.RtspConnection;
import unnamed.StreamSender;
import unnamed.StreamType;
import unnamed.StreamerCallbacks;
import unnamed.VideoConfig;

/**
 * The foreground service that owns a screen cast, so that it outlives the main screen. The main
 * screen starts it, binds it, and is told through Listener when a cast ends. A cast is the screen
 * drawn by a virtual display into the video encoder, the sound captured into the AAC encoder, and one
 * sender thread per active connection reading the encoded frames from the shared stream buffer.
 */
public class StreamerService extends Service implements StreamerCallbacks {
    private static final String CHANNEL_ID = "screencast";
    private static final int NOTIFICATION_ID = 1;

    public interface Listener {
        void onScreenCastStop();

        Handler getHandler();
    }

    public class LocalBinder extends Binder {
        public StreamerService getService() {
            return StreamerService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Runs the projection callback and the recording timer, and is what getHandler gives to the
     * callback objects.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    /**
     * Set once the service is in the foreground; the main screen reads it.
     */
    private boolean mRunningForeground;
    private boolean mBroadcastOn;
    private MediaProjection mProjection;
    private VirtualDisplay mVirtualDisplay;
    private Encoder mEncoder;
    private AudioCaptureThread mAudioThread;
    private NetworkLoop mNetwork;
    private StreamType mStreamType;
    /**
     * Non-null only between startScreenCast and the encoder's first STARTED report; null means
     * that the senders have started or the cast has stopped.
     */
    private List<Connection> mPendingConnections;
    private Mp4Recorder mRecorder;
    private ParcelFileDescriptor mRecordFile;
    /**
     * One Runnable instance, so that removeCallbacks in stopRecording can cancel a pending switch
     * to the next file.
     */
    private final Runnable mNextRecordFile = this::startNextRecordFile;
    /**
     * This map and the two below are keyed by the connection's index in the list passed to
     * startScreenCast, the same id that the callbacks report.
     */
    private final SparseArray<Connection> mConnections = new SparseArray<>();
    private final SparseArray<StreamSender> mSenders = new SparseArray<>();
    private final SparseArray<DispatchThread> mSenderThreads = new SparseArray<>();
    /** The ids of the connections that have not ended yet. */
    private final Set<Integer> mLive = new HashSet<>();
    private DispatchThread mNetworkThread;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not restart the service after killing it.
        startForeground(NOTIFICATION_ID, buildNotification());
        mRunningForeground = true;
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.channel_name),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.channel_description));
            manager.createNotificationChannel(channel);
        }
        // SINGLE_TOP makes a tap on the notification reuse an open main screen instead of stacking
        // a new one.
        Intent open = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_qwe)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.channel_description))
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true)
                .build();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean isRunningForeground() {
        return mRunningForeground;
    }

    public boolean isBroadcastOn() {
        return mBroadcastOn;
    }

    public void startScreenCast(int resultCode, Intent data, int densityDpi, List<Connection> connections,
                                AudioConfig audioConfig, VideoConfig videoConfig, StreamType streamType, int fps) {
        // A second start while a cast runs is ignored.
        if (mBroadcastOn) {
            return;
        }
        // Set before any step that can fail, because stopScreenCast does nothing while the flag is
        // false; fail() can then release what was already built and notify the listener.
        mBroadcastOn = true;
        mStreamType = streamType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // After the user's consent the service may capture the screen
            startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }
        MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
        // resultCode and data come from the user's consent to capture the screen; if they do not
        // yield a projection, the cast fails.
        mProjection = manager.getMediaProjection(resultCode, data);
        if (mProjection == null) {
            fail(R.string.video_status_fail);
            return;
        }
        // When the system stops the projection, the cast stops too; the callback runs on the main
        // thread.
        mProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopScreenCast();
            }
        }, mHandler);
        CodecHolder video = EncoderFactory.video(videoConfig, fps);
        if (video == null) {
            fail(R.string.video_status_encoder_fail);
            return;
        }
        CodecHolder audio = null;
        // The video codec is not yet owned by an Encoder, so on this failure it is released here
        // by hand.
        if (streamType != StreamType.VIDEO_ONLY && (audio = EncoderFactory.audio(audioConfig)) == null) {
            video.release();
            fail(R.string.audio_status_encoder_fail);
            return;
        }
        // The buffer gets an audio config only when an audio encoder exists.
        StreamBuffer buffer = new StreamBuffer(audio == null ? null : audioConfig);
        try {
            mNetwork = new NetworkLoop(buffer, new SrtSender(), this);
        } catch (IOException e) {
            video.release();
            if (audio != null) {
                audio.release();
            }
            fail(R.string.video_status_fail);
            return;
        }
        mEncoder = new Encoder(video, buffer, this);
        // The encoder's input surface receives whatever the virtual display draws, at the
        // configured resolution.
        Surface surface = mEncoder.start();
        mVirtualDisplay = mProjection.createVirtualDisplay("screencast", videoConfig.resolution.width,
                videoConfig.resolution.height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, null, null);
        if (audio != null) {
            // Sound is captured from other apps' playback through this projection.
            mAudioThread = new AudioCaptureThread(buffer, audio, this, audioConfig,
                    new AudioManager(this).createPlaybackCaptureConfig(mProjection));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Recording starts before the audio thread does, so the recorder is attached to both
        // producers before any audio frame is made.
        if (prefs.getBoolean(getString(R.string.pref_mp4rec_key), false)) {
            startRecording(buffer, null, 0L);
        }
        if (mAudioThread != null) {
            mAudioThread.start();
        }
        // The senders start once the video encoder has its parameter sets
        mPendingConnections = connections;
    }

    /** The SRT latency of the main screen's choice, for connections that set none. */
    private int defaultLatencyMs() {
        // "latency" holds a view id from the main screen: 0.5 s gives 500, 5 s gives 5000, and any
        // other id, an unset key or a non-int value gives 2000.
        try {
            int id = PreferenceManager.getDefaultSharedPreferences(this).getInt("latency", R.id.latency_2s);
            return id == R.id.latency_0_5s ? 500 : id == R.id.latency_5s ? 5000 : 2000;
        } catch (ClassCastException e) {
            return 2000;
        }
    }

    /**
     * Records the stream to a new MP4 file from the frame nextTimestamp on; the tracks of a previous
     * file, if any, carry over.
     */
    private void startRecording(StreamBuffer buffer, Mp4Recorder previous, long nextTimestamp) {
        // Without a file only a toast is shown; the cast goes on without a recording.
        mRecordFile = openRecordFile();
        if (mRecordFile == null) {
            showToast("MP4录制失败");
            return;
        }
        mRecorder = new Mp4Recorder(mRecordFile.getFileDescriptor(), buffer, mStreamType, this);
        mRecorder.nextTimestamp = nextTimestamp;
        // The video encoder and the audio thread now write their frames to this recorder.
        mEncoder.recorder = mRecorder;
        if (mAudioThread != null) {
            mAudioThread.recorder = mRecorder;
        }
        if (previous != null) {
            previous.passFormatsTo(mRecorder);
        }
        // The duration is a string of minutes: "10" switches files after 600000 ms, and 0 keeps
        // one file for the whole cast. The long literal keeps the product from overflowing an int.
        int minutes = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.record_duration_key), getString(R.string.record_duration_default)));
        if (minutes > 0) {
            mHandler.postDelayed(mNextRecordFile, minutes * 60_000L);
        }
    }

    private void startNextRecordFile() {
        Mp4Recorder previous = mRecorder;
        ParcelFileDescriptor previousFile = mRecordFile;
        // The next file goes on after the last frame of this one: its source and position are
        // taken before the stop, whose cleanup clears them
        StreamBuffer source = previous == null ? null : previous.source;
        long nextTimestamp = previous == null ? 0L : previous.nextTimestamp;
        stopRecording();
        // No new file is opened if the cast stopped in the meantime; the old descriptor is closed
        // only after its recorder has stopped.
        if (previous != null && mBroadcastOn) {
            startRecording(source, previous, nextTimestamp);
        }
        closeQuietly(previousFile);
    }

    private void stopRecording() {
        // Cancelling the timer keeps a stopped recording from being switched to a new file later.
        mHandler.removeCallbacks(mNextRecordFile);
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
        // The descriptor is not closed here: each caller keeps a reference and closes it after the
        // recorder has stopped.
        mRecordFile = null;
    }

    private static void closeQuietly(ParcelFileDescriptor file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A new MP4 file: in the folder chosen in the settings, else in DCIM/LarixScreencaster. */
    private ParcelFileDescriptor openRecordFile() {
        String name = "screencast_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        // A folder picked through the storage framework is stored as a tree URI; the file is
        // created in the tree's root document.
        String folder = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.saf_uri_key), null);
        try {
            Uri uri;
            if (folder != null) {
                Uri tree = Uri.parse(folder);
                uri = DocumentsContract.createDocument(getContentResolver(), DocumentsContract.buildDocumentUriUsingTree(
                        tree, DocumentsContract.getTreeDocumentId(tree)), "video/mp4", name);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/LarixScreencaster");
                uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // Before Android Q, the file is created by path in the public DCIM folder.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "LarixScreencaster");
                dir.mkdirs();
                return ParcelFileDescriptor.open(new File(dir, name),
                        ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
            }
            return uri == null ? null : getContentResolver().openFileDescriptor(uri, "rw");
        } catch (FileNotFoundException | IllegalArgumentException | SecurityException e) {
            return null;
        }
    }

    /**
     * Called once, on the first STARTED report. The pending list is cleared first, so a later
     * STARTED report cannot start the senders twice.
     */
    private void startSenders() {
        List<Connection> connections = mPendingConnections;
        mPendingConnections = null;
        int latency = defaultLatencyMs();
        for (int id = 0; id < connections.size(); id++) {
            Connection connection = connections.get(id);
            // The default latency is passed in for connections that set none. A non-null sender
            // gets a thread of its own.
            StreamSender sender = StreamSender.forConnection(mNetwork, id, connection, mStreamType, latency);
            mConnections.put(id, connection);
            if (sender != null) {
                DispatchThread thread = new DispatchThread(2, sender);
                mSenders.put(id, sender);
                mSenderThreads.put(id, thread);
                thread.start();
            } else if (SettingsUtils.UriResult.isRtmp(Uri.parse(connection.url).getScheme())
                    || SettingsUtils.UriResult.isRtsp(Uri.parse(connection.url).getScheme())) {
                // TCP connections share the selector thread of the network loop
                if (mNetworkThread == null) {
                    mNetworkThread = new DispatchThread(1, mNetwork);
                    mNetworkThread.start();
                }
                mNetwork.add(SettingsUtils.UriResult.isRtmp(Uri.parse(connection.url).getScheme())
                        ? new RtmpConnection(mNetwork, id, connection, mStreamType)
                        : new RtspConnection(mNetwork, id, connection, mStreamType));
            } else {
                // A connection that fits neither kind is reported and left out of mLive, so it can
                // never keep the cast alive.
                showToast(ErrorMessage.connectionErrorMsg(this, connection, ConnectResult.CONN_FAIL, null));
                continue;
            }
            mLive.add(id);
        }
        // If no connection could start, the cast ends at once.
        if (mLive.isEmpty()) {
            stopScreenCast();
        }
    }

    /**
     * Safe to call more than once: the flag makes every call after the first return at once.
     * Teardown runs in a fixed order: senders, network thread, recording, audio, display, encoder,
     * projection.
     */
    public void stopScreenCast() {
        if (!mBroadcastOn) {
            return;
        }
        mBroadcastOn = false;
        mPendingConnections = null;
        for (int i = 0; i < mSenders.size(); i++) {
            // Senders are marked as stopping before their threads are interrupted, so each loop
            // can see why it was woken.
            mSenders.valueAt(i).status = StreamSender.STATUS_STOPPING;
            mSenderThreads.valueAt(i).interrupt();
        }
        mSenders.clear();
        mSenderThreads.clear();
        mConnections.clear();
        mLive.clear();
        if (mNetworkThread != null) {
            mNetworkThread.interrupt();
            try {
                // The wait for the network thread is bounded at one second, so a stuck socket
                // cannot hang the caller.
                mNetworkThread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared.
                Thread.currentThread().interrupt();
            }
            mNetwork.close();
            mNetworkThread = null;
        }
        // Kept because stopRecording clears mRecordFile; the file is closed only after everything
        // that writes to it has stopped.
        ParcelFileDescriptor recordFile = mRecordFile;
        stopRecording();
        if (mAudioThread != null) {
            mAudioThread.interrupt();
            mAudioThread = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
        if (mProjection != null) {
            // Stopping the projection fires its onStop callback, which calls this method again; by
            // then the flag is false and that call returns at once.
            mProjection.stop();
            mProjection = null;
        }
        mNetwork = null;
        closeQuietly(recordFile);
        notifyStopped();
    }

    private void fail(int message) {
        showToast(getString(message));
        stopScreenCast();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void notifyStopped() {
        Listener listener = mListener;
        if (listener != null) {
            // Posted to the listener's handler, so onScreenCastStop runs on the listener's thread
            // and not on the one that stopped the cast.
            listener.getHandler().post(listener::onScreenCastStop);
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onConnectionStateChanged(int connection, ConnectionState state, ConnectResult result, JSONObject configJson) {
        // Only DISCONNECTED counts. A second report for the same id is ignored, because the id has
        // already been removed from mLive.
        if (state != ConnectionState.DISCONNECTED || !mLive.remove(connection)) {
            return;
        }
        mSenders.remove(connection);
        mSenderThreads.remove(connection);
        if (result != ConnectResult.SUCCESS) {
            // A null config is replaced by an empty object before the error message is built.
            showToast(ErrorMessage.connectionErrorMsg(this, mConnections.get(connection), result,
                    configJson == null ? new JSONObject() : configJson));
        }
        // The cast goes on while any connection does
        if (mLive.isEmpty()) {
            stopScreenCast();
        }
    }

    @Override
    public void onVideoCaptureStateChanged(CodecState state) {
        // Failure reports that arrive after the cast has stopped are ignored.
        if (state == CodecState.STARTED && mPendingConnections != null) {
            startSenders();
        } else if (mBroadcastOn && (state == CodecState.ENCODER_FAIL || state == CodecState.FAILED)) {
            fail(state == CodecState.ENCODER_FAIL ? R.string.video_status_encoder_fail : R.string.video_status_fail);
        }
    }

    @Override
    public void onAudioCaptureStateChanged(CodecState state) {
        // An audio failure ends the whole cast, not just its sound.
        if (mBroadcastOn && (state == CodecState.ENCODER_FAIL || state == CodecState.FAILED)) {
            fail(state == CodecState.ENCODER_FAIL ? R.string.audio_status_encoder_fail : R.string.audio_status_fail);
        }
    }

    @Override
    public void onRecordStateChanged(RecordState state, Uri uri, RecordInfo info) {
        // The cast goes on without its recording
        if (state == RecordState.FAILED) {
            showToast("MP4录制失败");
        }
    }

    @Override
    public void onDestroy() {
        // Tears down any cast still running when the system destroys the service.
        stopScreenCast();
        super.onDestroy();
    }
}
