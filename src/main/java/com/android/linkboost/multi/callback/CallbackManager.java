/*
 * Fans out acceleration and measurement events to registered listeners and keeps the session
 * summary in step with them. Two copy-on-write lists hold AccCallback and MeasureCallback
 * instances. Each notify method loops over the relevant list and submits one task per listener to
 * a shared cached thread pool, so it returns before any listener runs, and listeners may run
 * concurrently and in any order. Several notify methods also update the SummaryInfoController
 * summary or switch the proxy plugin on or off. Each dispatch method calls one listener directly
 * on the calling thread.
 */
package com.android.linkboost.multi.callback;

import android.text.TextUtils;

import com.android.linkboost.multi.AccCallback;
import com.android.linkboost.multi.AccPluginManager;
import com.android.linkboost.multi.AccProxyPlugin;
import com.android.linkboost.multi.MeasureCallback;
import com.android.linkboost.multi.MpAccErrorCode;
import com.android.linkboost.multi.PathDetail;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.models.SummaryInfo;
import com.android.linkboost.multi.report.SummaryInfoController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.AccFailTask;
import unnamed.SummaryInfoTask;
import unnamed.MeasureEventTask;
import unnamed.ProtoSchema;
import unnamed.AccSuccessTask;
import unnamed.MeasureStateTask;

public class CallbackManager {
    /**
     * Copy-on-write lists let the notify loops iterate a snapshot while other threads register or
     * unregister, with no locking and no ConcurrentModificationException.
     */
    public static final List<AccCallback> accCallbacks = new CopyOnWriteArrayList<>();
    public static final List<MeasureCallback> measureCallbacks = new CopyOnWriteArrayList<>();

    /**
     * The cached pool creates threads on demand and reuses idle ones, and imposes no order between
     * tasks, even for two events sent to the same listener.
     */
    public static final Executor executor = Executors.newCachedThreadPool();

    /**
     * 注册加速回调接口
     */
    public static void registerAccCallback(AccCallback accCallback) {
        // Duplicates are detected with equals, so a listener registered twice is notified once,
        // and a single unregister removes it.
        if (!accCallbacks.contains(accCallback)) {
            accCallbacks.add(accCallback);
        }
    }

    /**
     * 取消注册加速回调接口
     */
    public static void unregisterAccCallback(AccCallback accCallback) {
        // Removing a listener that is not registered has no effect. Tasks already submitted for a
        // removed listener still run.
        accCallbacks.remove(accCallback);
    }

    /**
     * 通知网络状态改变
     */
    public static void notifyNetworkStateChanged(int networkType, boolean networkTypeStatus, String lan) {
        MpAccLog.i("CallbackManager","notifyNetworkStateChanged type:" + networkType+ " available:" + networkTypeStatus + " ip:" + lan);
        for (AccCallback accCallback : accCallbacks) {
            // The lambda captures this call's arguments, so each listener receives these values
            // even if a later event's task runs first.
            executor.execute(()-> accCallback.onNetworkStateChanged(
                networkType,
                networkTypeStatus,
                lan));
        }
    }

    /**
     * 通知摘要信息更新
     */
    public static void notifySummaryInfoUpdate(String jsonSummaryInfo) {
        for (AccCallback accCallback : accCallbacks) {
            executor.execute(new SummaryInfoTask(1, accCallback, jsonSummaryInfo));
        }
    }

    /**
     * Synchronous single-listener form of the summary event. It runs on the caller's thread with
     * no exception handling, so anything the listener throws reaches the caller.
     */
    public static void dispatchSummaryInfoUpdate(AccCallback accCallback, String jsonSummaryInfo) {
        accCallback.onSummaryInfoUpdate(jsonSummaryInfo);
    }

    /**
     * 通知加速数据更新
     */
    public static void notifyAccDataUpdate(long rxBytes, long txBytes, ArrayList<PathDetail> pathDetails) {
        MpAccLog.i("CallbackManager","tRx:" + rxBytes + " tTx:" + txBytes + " pathDetails:" + pathDetails);
        for (AccCallback accCallback : accCallbacks) {
            // The same pathDetails list instance is given to every listener, not a separate copy
            // for each.
            executor.execute(()-> accCallback.onAccDataUpdate(rxBytes, txBytes, pathDetails));
        }
    }

    /**
     * 通知加速失败
     */
    public static void notifyAccFinished(ArrayList<PathDetail> pathDetails, int errorCode, String errorMsg) {
        // Listener tasks are queued first, and the summary update below runs on this thread
        // without waiting for them.
        for (AccCallback accCallback : accCallbacks) {
            executor.execute(new AccFailTask(accCallback, pathDetails, errorCode));
        }

        //将结束的信息补齐到摘要信息当中
        SummaryInfoController summaryInfoController = SummaryInfoController.getInstance();
        long currentTime = System.currentTimeMillis();
        SummaryInfo summaryInfo = summaryInfoController.getSummaryInfo();
        summaryInfo.setErrorCode(errorCode);
        summaryInfo.setEndTime(currentTime);
        // A blank errorMsg leaves any result message recorded earlier in place.
        if (!TextUtils.isEmpty(errorMsg)) {
            summaryInfo.setResultMsg(errorMsg);
        }
        // Any result message, new or earlier, marks the summary as matched. The duration is now
        // minus the start time, e.g. a start of 1000 ms and a current time of 4000 ms give 3000.
        if (!TextUtils.isEmpty(summaryInfo.getResultMsg())) {
            summaryInfo.setMatched(true);
            summaryInfo.setMatchTime(currentTime);
            summaryInfo.setMatchDuration(currentTime - summaryInfo.getStartTime());
        }


        // A VPN-disconnect code closes the summary whatever the message state.
        if (errorCode == MpAccErrorCode.VPN_SERVICE_DISCONNECTED.getValue()) {
            summaryInfoController.finishSummary();
            return;
        }
        // Without a result message the summary is closed as unmatched. With a message and any
        // other code, this method leaves the summary open.
        if (TextUtils.isEmpty(summaryInfo.getResultMsg())) {
            summaryInfo.setMatched(false);
            summaryInfoController.finishSummary();
            return;
        }
    }

    /**
     * Synchronous single-listener form of the failure event. Only the code is forwarded, not the
     * message.
     */
    public static void dispatchAccFail(AccCallback accCallback, ArrayList<PathDetail> pathDetails, int errorCode) {
        accCallback.onAccFail(pathDetails, errorCode);
    }

    /**
     * 通知加速成功
     */
    public static void notifyAccSuccess(ArrayList<PathDetail> pathDetails, String strategyKey, int successCode) {
        for (AccCallback accCallback : accCallbacks) {
            executor.execute(new AccSuccessTask(accCallback, pathDetails, strategyKey, successCode));
        }
        // The proxy is enabled right after the tasks are queued, possibly before any listener has
        // run. If no proxy plugin is installed, only the listeners are told.
        AccProxyPlugin accProxyPlugin = AccPluginManager.getInstance().getAccProxyPlugin();
        if (accProxyPlugin != null) {
            accProxyPlugin.enableProxy(true);
        }
    }

    public static void dispatchAccSuccess(AccCallback accCallback, ArrayList<PathDetail> pathDetails, String param, int errorCode) {
        accCallback .onAccSuccess(pathDetails, param, errorCode);
    }

    /**
     * 注册测速回调
     */
    public static void registerMeasureCallback(MeasureCallback measureCallback) {
        if (!measureCallbacks.contains(measureCallback)) {
            measureCallbacks.add(measureCallback);
        }
    }

    /**
     * 取消注册测速回调
     */
    public static void unregisterMeasureCallback(MeasureCallback measureCallback) {
        measureCallbacks.remove(measureCallback);
    }

    /**
     * 通知开始加速钩子触发
     */
    public static void notifyStartMpAcc(int param) {
        // The event is logged before queuing. Each notify method builds its MeasureEventTask with
        // a different trailing number, 0 here.
        ProtoSchema.logValue("notifyStartMpAcc:", param, "CallbackManager");
        for (MeasureCallback measureCallback : measureCallbacks) {
            executor.execute(new MeasureEventTask(measureCallback, param, 0));
        }
    }

    public static void dispatchStartMpAcc(MeasureCallback measureCallback, int param) {
        measureCallback.onStartMpAcc(param);
    }

    /**
     * 通知qos钩子触发
     */
    public static void notifyStartQos(int param) {
        ProtoSchema.logValue("notifyStartQos:", param, "CallbackManager");
        for (MeasureCallback measureCallback : measureCallbacks) {
            executor.execute(new MeasureEventTask(measureCallback, param, 4));
        }
    }

    public static void dispatchStartQos(MeasureCallback measureCallback, int param) {
        measureCallback.onStartQos(param);
    }

    /**
     * 通知停止加速钩子触发
     */
    public static void notifyStopMpAcc(int param, String resultJson) {
        SummaryInfoController summaryInfoController = SummaryInfoController.getInstance();
        ProtoSchema.logValue("notifyStopMpAcc:", param, "CallbackManager");
        for (MeasureCallback measureCallback : measureCallbacks) {
            executor.execute(new MeasureEventTask(measureCallback, param, 2));
        }
        //记录事件日志
        SummaryInfo.EventInfo event = new SummaryInfo.EventInfo();
        // Stop events are offset by 1000 in the event log, e.g. param 3 is stored as code 1003,
        // whereas notifyAccException stores its code unchanged.
        event.setCode(param + 1000);
        event.setMessage("notifyStopMpAcc: " + resultJson);
        summaryInfoController.addEvent(event);
    }

    public static void dispatchStopMpAcc(MeasureCallback measureCallback, int param) {
        measureCallback.onStopMpAcc(param);
    }

    /**
     * 通知无策略
     */
    public static void notifyNoPolicy(int param) {
        MpAccLog.i("CallbackManager","notifyNoPolicy");
        for (MeasureCallback measureCallback : measureCallbacks) {
            executor.execute(new MeasureEventTask(measureCallback, param, 3));
        }
    }

    public static void dispatchNoPolicy(MeasureCallback measureCallback, int param) {
        measureCallback.onNoPolicy(param);
    }

    /**
     * 通知加速异常
     */
    public static void notifyAccException(int param, String resultJson) {
        MpAccLog.i("CallbackManager","notifyAccException: " + param);
        SummaryInfoController summaryInfoController = SummaryInfoController.getInstance();
        for (MeasureCallback measureCallback : measureCallbacks) {
            executor.execute(new MeasureEventTask(measureCallback, param, 1));
        }
        //记录事件日志
        SummaryInfo.EventInfo event = new SummaryInfo.EventInfo();
        event.setCode(param);
        event.setMessage("onAccException: " + resultJson);
        summaryInfoController.addEvent(event);

        //设置加速异常
        summaryInfoController.getSummaryInfo().setExceptionCode(param);

        AccProxyPlugin accProxyPlugin = AccPluginManager.getInstance().getAccProxyPlugin();
        if (accProxyPlugin != null) {
            // An exception turns the proxy off. In this class, notifyAccSuccess and
            // notifyAccStateChanged are the methods that turn it back on.
            accProxyPlugin.enableProxy(false);
        }
    }

    public static void dispatchAccException(MeasureCallback measureCallback, int errorCode) {
        measureCallback.onAccException(errorCode);
    }

    /**
     * 加速状态变化
     */
    public static void notifyAccStateChanged(int param, int status) {
        MpAccLog.i("CallbackManager","notifyAccStateChanged:" + param + " code:" + status);

        for (MeasureCallback measureCallback : measureCallbacks) {
            executor.execute(new MeasureStateTask(measureCallback, param, status,0));
        }
        AccProxyPlugin accProxyPlugin = AccPluginManager.getInstance().getAccProxyPlugin();
        if (accProxyPlugin != null) {
            // Only state value 1 enables the proxy, and every other value disables it.
            accProxyPlugin.enableProxy(param == 1);
        }
    }

    /**
     * Synchronous form that runs on the caller's thread, so exceptions from the listener reach the
     * caller.
     */
    public static void dispatchAccStateChanged(MeasureCallback measureCallback, int param, int param2) {
        measureCallback.onAccStateChanged(param, param2);
    }

    /**
     * 通知探测服务器更新
     */
    public static void notifyDetectServerUpdate(int param, String ip, int param2) {
        MpAccLog.i("CallbackManager","notifyDetectServerUpdate: type:" + param + " ip:" + ip + " code:" + param2);
        for (MeasureCallback measureCallback : measureCallbacks) {
            // Like the network-state and data updates, this event is delivered by a lambda, so it
            // has no dispatch counterpart.
            executor.execute(()-> measureCallback.onDetectServerUpdate(param, ip, param2));
        }
    }

    /**
     * 通知rtt变化
     */
    public static void notifyRttChanged(int param, int param2) {
        // RTT updates are neither logged nor recorded in the summary.
        for (MeasureCallback measureCallback : measureCallbacks) {
            executor.execute(new MeasureStateTask(measureCallback, param, param2, 1));
        }
    }

    public static void dispatchRttChanged(MeasureCallback measureCallback, int param, int param2) {
        measureCallback.onRttChanged(param, param2);
    }
}
