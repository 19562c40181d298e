/*
 * Starts native statistics collection once and forwards each JSON payload to a DataProcessor
 * created for that run.
 */
package com.android.linkboost.multi.acc.stats;

import com.android.linkboost.multi.acc.MpNativeInterface;
import com.android.linkboost.multi.log.MpAccLog;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.NetStatsCallback;

public class NetStatsMonitor {
    public final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * 启动统计
     * @param updateInterval 间隔
     */
    public void start(int updateInterval) {
        // A zero or negative interval is raised to 1, so the interval used later as a divisor is
        // always positive.
        if (updateInterval <= 0) {
            updateInterval = 1;
        }

        // getAndSet checks and sets the flag in one atomic step, so concurrent callers register
        // only once. Nothing in this class clears the flag, so later calls only log a warning.
        if (started.getAndSet(true)) {
            MpAccLog.w("NetStatsMonitor","StatService already exists");
            return;
        }

        // 注册统计回调
        DataProcessor dataProcessor = new DataProcessor();
        MpNativeInterface.startStatService(new NetStatsCallback(updateInterval, dataProcessor), updateInterval);
    }

    public static void onStatsBytes(DataProcessor dataProcessor, int updateInterval, byte[] jsonBytes) {
        // 分发json到每个路线数据统计的
        dataProcessor.dispatchJson(new String(jsonBytes), updateInterval);
    }
}
