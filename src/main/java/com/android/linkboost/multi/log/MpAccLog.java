/*
 * Routes log lines from Java code and from the native layer to an optional log plugin and an
 * optional app callback, and sets up native logging and crash reporting. Every entry point funnels
 * into onLogInfoUpdate, which drops empty messages and writes to whichever sinks are set, on the
 * caller's thread. The native logger receives the level that is current when it is registered, so
 * setLogLevel has to run before initNativeLogger to take effect there.
 */
package com.android.linkboost.multi.log;

import android.text.TextUtils;

import com.android.linkboost.multi.AccPluginManager;
import com.android.linkboost.multi.CrashReportPlugin;
import com.android.linkboost.multi.LogInfoCallback;
import com.android.linkboost.multi.LogPlugin;
import com.android.linkboost.multi.acc.MpNativeInterface;
import com.android.linkboost.multi.register.MpAccRegister;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.CallbackRouter;
import unnamed.LogTask;

public class MpAccLog {
    private static final String TAG = "[MPACC]";

    // MpAcc日志级别
    private static final int PANIC = 0;
    private static final int FATAL = 1;
    private static final int ERROR = 2;
    private static final int WARN = 3;
    private static final int INFO = 4;
    private static final int DEBUG = 5;
    private static final int TRACE = 6;

    public static boolean logEnable = true;
    private static final String GO_LOG = "GoLog";
    /**
     * Read once when the native callback is registered, and later changes are not pushed to native
     * code from this class.
     */
    public static int logLevel = INFO;

    private static LogInfoCallback logInfoCallback;

    private static final Executor executors = Executors.newCachedThreadPool();
    /**
     * The manager is captured when the class loads, but the plugins are fetched on every call, so
     * plugins installed later are still used.
     */
    private static final AccPluginManager sAccPluginManager = AccPluginManager.getInstance();

    /**
     * 初始化一下acc底层的日志打印器
     */
    public static void initNativeLogger() {
        // 注册native的日志打印回调
        MpNativeInterface.registerLogCallback(new CallbackRouter(3), logLevel);
    }

    public static void initLogService() {
        // 在线程池中初始化native日志
        executors.execute(new LogTask(1));
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void setLogLevel(int level) {
        // Out-of-range levels fall back to INFO: 9 and -1 both become 4, while values 0 to 6 are
        // kept.
        MpAccLog.logLevel = level < PANIC || level > TRACE ? INFO : level;
    }

    public static void setLogInfoCallback(LogInfoCallback logInfoCallback) {
        MpAccLog.logInfoCallback = logInfoCallback;
    }

    public static void e(String str, String message) {
        // A null error message is dropped here, and an empty one is dropped later in
        // onLogInfoUpdate.
        if (message == null) {
            return;
        }
        onLogInfoUpdate(str, message);
    }

    public static void w(String str, String message) {
        onLogInfoUpdate(str, message);
    }

    public static void i(String str, String message) {
        onLogInfoUpdate(str, message);
    }

    public static void d(String str, String message) {
        onLogInfoUpdate(str, message);
    }

    public static void initCrashReport() {
        CrashReportPlugin crashReportPlugin = sAccPluginManager.getCrashReportPlugin();
        // Without a crash plugin this call does nothing.
        if (crashReportPlugin != null) {
            crashReportPlugin.initCrashReport(MpAccRegister.appContext, "2.9.3");
        }
    }

    // native日志回调入口
    public static void writeGoLog(String message) {
        // All native lines share the GoLog tag.
        onLogInfoUpdate(GO_LOG, message);
    }

    public static void onLogInfoUpdate(String str, String message) {
        // TextUtils.isEmpty treats null and empty alike, so neither reaches a sink. The plugin is
        // written before the callback.
        if (!TextUtils.isEmpty(message)) {
            LogPlugin logPlugin = sAccPluginManager.getLogPlugin();
            if (logPlugin != null) {
                logPlugin.writeLog(str, message);
            }
            if (logInfoCallback != null) {
                logInfoCallback.onLogInfoUpdate(str, message);
            }
        }
    }
}
