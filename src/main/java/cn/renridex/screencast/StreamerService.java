package cn.renridex.screencast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.List;

import unnamed.AudioConfig;
import unnamed.StreamType;
import unnamed.VideoConfig;

/**
 * The foreground service that owns a screen cast, so that it outlives the main screen. The main
 * screen starts it, binds it, and is told through Listener when a cast ends.
 */
public class StreamerService extends Service {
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
    private Listener mListener;
    private boolean mRunningForeground;
    private boolean mBroadcastOn;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
        mBroadcastOn = true;
    }

    public void stopScreenCast() {
        if (!mBroadcastOn) {
            return;
        }
        mBroadcastOn = false;
        notifyStopped();
    }

    private void notifyStopped() {
        Listener listener = mListener;
        if (listener != null) {
            listener.getHandler().post(listener::onScreenCastStop);
        }
    }

    @Override
    public void onDestroy() {
        stopScreenCast();
        super.onDestroy();
    }
}
