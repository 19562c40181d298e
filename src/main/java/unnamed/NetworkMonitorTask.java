/*
 * Runs one of three background jobs, chosen by mode, on a shared target. Mode 0 is a polling loop
 * that watches the active network; when its reading of connectivity changes, it schedules a mode-1
 * task on the main looper two seconds later. Mode 1 checks the network once and may request a
 * network using the stored request and callback. Any other mode drains a WorkScheduler's tasks and
 * logs their timing when FINE logging is on.
 */
package unnamed;

import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

public final class NetworkMonitorTask implements Runnable {
    /**
     * The value 0 or 1 picks one job and any other value picks the task-draining loop; target must
     * be of the type that job casts it to.
     */
    public final int mode;
    public final Object target;

    public NetworkMonitorTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                // Polls the connection state once a second while monitoring is on
                NetworkState networkState = (NetworkState) obj;
                // Lowers this thread to background priority 10 and names it; the loop keeps
                // running until started is cleared.
                android.os.Process.setThreadPriority(10);
                Thread.currentThread().setName("Thread-connManager");
                while (networkState.started) {
                    try {
                        NetworkInfo activeNetworkInfo = networkState.connectivityManager.getActiveNetworkInfo();
                        // stopping stays true only for a connected network of type 1, Wi-Fi;
                        // connected tells whether mobile data is on.
                        boolean stopping = true;
                        boolean connected = false;
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            // From API 26 the data-enabled flag is read directly; earlier versions
                            // need SIM state 5 (ready) and a data state other than 0
                            // (disconnected).
                            if (Build.VERSION.SDK_INT >= 26) {
                                connected = networkState.telephonyManager.isDataEnabled();
                            } else if (networkState.telephonyManager.getSimState() == 5 && networkState.telephonyManager.getDataState() != 0) {
                                connected = true;
                            }
                            if (activeNetworkInfo.getType() != 1) {
                                stopping = false;
                            }
                        } else {
                            stopping = false;
                        }
                        // A change in either flag since the last poll sets failed. For example,
                        // stored values false/true and a new reading of false/false set it. An
                        // unchanged poll leaves failed as it was.
                        if (!(networkState.connected == connected && networkState.stopping == stopping)) {
                            networkState.failed = true;
                            networkState.connected = connected;
                            networkState.stopping = stopping;
                        }
                        if (networkState.failed) {
                            try {
                                // The callback is dropped before mode 1 may request it again; an
                                // exception, such as the one thrown when the callback is not
                                // registered, is printed and ignored.
                                networkState.connectivityManager.unregisterNetworkCallback(networkState.callback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The handler and the mode-1 task are created once and reused, so
                            // removeCallbacks cancels any pending post and several changes within
                            // two seconds collapse into one run.
                            if (networkState.handler == null) {
                                networkState.handler = new Handler(Looper.getMainLooper());
                            }
                            Handler handler = networkState.handler;
                            if (networkState.listener == null) {
                                networkState.listener = new NetworkMonitorTask(1, networkState);
                            }
                            NetworkMonitorTask runnable = networkState.listener;
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 2000);
                            networkState.failed = false;
                        }
                        Thread.sleep(1000);
                    } catch (Exception e2) {
                        // Any failure in a poll, an interrupted sleep included, backs off for five
                        // seconds instead of one; an interruption during that back-off is printed
                        // and the loop goes on.
                        e2.getMessage();
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }
                    }
                }
                return;
            case 1:
                // This runs on the main looper and does nothing unless a connectivity manager
                // exists and some network is connected or connecting.
                NetworkState networkState2 = (NetworkState) obj;
                if (networkState2.connectivityManager != null) {
                    NetworkInfo activeNetworkInfo2 = networkState2.connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo2 != null && activeNetworkInfo2.isConnectedOrConnecting()) {
                        // Type 0 is a mobile network, and this branch never requests a network.
                        if (activeNetworkInfo2.getType() == 0) {
                            if (networkState2.registered) {
                                int i2 = networkState2.attempts;
                                if (i2 == 0) {
                                    networkState2.attempts = 0;
                                    return;
                                } else {
                                    networkState2.attempts = i2 + 1;
                                    return;
                                }
                            }
                            return;
                        }
                        // A request is made only when state is 0 and leaves state at 0; any other
                        // value is incremented instead and makes no request.
                        int i3 = networkState2.state;
                        if (i3 == 0) {
                            networkState2.connectivityManager.requestNetwork(networkState2.networkRequest, networkState2.callback);
                            // registered records that the callback was requested, and the
                            // mobile-network branch above checks it.
                            networkState2.registered = true;
                            networkState2.state = 0;
                            return;
                        }
                        networkState2.state = i3 + 1;
                        return;
                    }
                    return;
                }
                return;
            default:
                // Runs queued tasks until none is left
                while (true) {
                    // Each pass takes the next task while holding the scheduler's lock; a null
                    // result ends the loop and the run.
                    WorkScheduler scheduler = (WorkScheduler) obj;
                    WorkTask task;
                    synchronized (scheduler) {
                        task = scheduler.awaitTaskToRun();
                    }
                    if (task == null) {
                        return;
                    }
                    WorkQueue queue = task.queue;
                    Preconditions.checkNotNull(queue);
                    WorkScheduler runner = (WorkScheduler) obj;
                    // The start time is read only when FINE logging is on; otherwise -1 marks it
                    // unused.
                    boolean isLoggable = WorkScheduler.logger.isLoggable(Level.FINE);
                    long j;
                    if (isLoggable) {
                        VariantHolder backend = queue.runner.backend;
                        j = System.nanoTime();
                        ThreadContextKt.logTask(task, queue, "starting");
                    } else {
                        j = -1;
                    }
                    try {
                        WorkScheduler.runTask(runner, task);
                    } catch (Throwable th) {
                        // When a task throws, this runnable is handed to the executor so another
                        // thread keeps draining, and then the throwable is rethrown, ending this
                        // loop; the finally logs the elapsed time as the exception leaves.
                        try {
                            ((ThreadPoolExecutor) runner.backend.executor).execute(this);
                            throw th;
                        } finally {
                            if (isLoggable) {
                                VariantHolder failedBackend = queue.runner.backend;
                                ThreadContextKt.logTask(task, queue, "failed a run in ".concat(ThreadContextKt.formatDuration(System.nanoTime() - j)));
                            }
                        }
                    }
                    // A successful run logs "finished run in" with the formatted nanosecond
                    // difference, then the loop fetches the next task.
                    if (isLoggable) {
                        VariantHolder finishedBackend = queue.runner.backend;
                        ThreadContextKt.logTask(task, queue, "finished run in ".concat(ThreadContextKt.formatDuration(System.nanoTime() - j)));
                    }
                }
        }
    }
}
