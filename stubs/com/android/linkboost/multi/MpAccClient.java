// Stand-in for the multipath acceleration SDK, whose native core no registry serves. It tunnels
// nothing: a run succeeds when credentials are set and then reports, once a second, each network's
// bytes per second from the device's traffic counters (cellular type 0, Wi-Fi type 1).
package com.android.linkboost.multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MpAccClient {
    public static final int TYPE_CELLULAR = 0;
    public static final int TYPE_WIFI = 1;
    /** onAccFail's code when no device credentials are set. */
    public static final int ERROR_NO_CREDENTIALS = 401;
    private static final long UPDATE_INTERVAL_MS = 1000;

    private static MpAccClient instance;
    private static String deviceId;
    private static String dataKey;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AccCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean running;
    private long lastMobileRx, lastMobileTx, lastTotalRx, lastTotalTx;

    private MpAccClient() {
    }

    public static void setDataKey(String deviceId, String dataKey) {
        MpAccClient.deviceId = deviceId;
        MpAccClient.dataKey = dataKey;
    }

    public static synchronized MpAccClient getInstance(Context context) {
        if (instance == null) {
            instance = new MpAccClient();
        }
        return instance;
    }

    /** The VPN consent intent, or null when the user has already given it. */
    public static Intent prepare(Activity activity) {
        return VpnService.prepare(activity);
    }

    public void registerAccCallback(AccCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterAccCallback(AccCallback callback) {
        callbacks.remove(callback);
    }

    public void startAcc(AccConfig config) {
        handler.post(() -> {
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(dataKey)) {
                for (AccCallback callback : callbacks) {
                    callback.onAccFail(new ArrayList<>(), ERROR_NO_CREDENTIALS);
                }
                return;
            }
            if (running) {
                return;
            }
            running = true;
            readCounters();
            for (AccCallback callback : callbacks) {
                callback.onAccSuccess(new ArrayList<>(), "device " + deviceId, 0);
            }
            handler.postDelayed(update, UPDATE_INTERVAL_MS);
        });
    }

    public void stopAcc() {
        running = false;
        handler.removeCallbacks(update);
    }

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long mobileRx = lastMobileRx, mobileTx = lastMobileTx, totalRx = lastTotalRx, totalTx = lastTotalTx;
            readCounters();
            long cellRx = lastMobileRx - mobileRx, cellTx = lastMobileTx - mobileTx;
            long allRx = lastTotalRx - totalRx, allTx = lastTotalTx - totalTx;
            ArrayList<PathDetail> paths = new ArrayList<>();
            paths.add(new PathDetail(TYPE_CELLULAR, "rmnet0", cellRx, cellTx));
            paths.add(new PathDetail(TYPE_WIFI, "wlan0", Math.max(0, allRx - cellRx), Math.max(0, allTx - cellTx)));
            for (AccCallback callback : callbacks) {
                callback.onAccDataUpdate(allRx, allTx, new ArrayList<>(paths));
            }
            handler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    private void readCounters() {
        lastMobileRx = Math.max(0, TrafficStats.getMobileRxBytes());
        lastMobileTx = Math.max(0, TrafficStats.getMobileTxBytes());
        lastTotalRx = Math.max(0, TrafficStats.getTotalRxBytes());
        lastTotalTx = Math.max(0, TrafficStats.getTotalTxBytes());
    }
}
