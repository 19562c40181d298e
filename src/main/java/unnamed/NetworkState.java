/*
 * Plain mutable holder for network monitoring state: connectivity and telephony services, request,
 * listener, callback, handler, worker thread, a state value, an attempt counter and status flags.
 * started is the only volatile field, so it is the only one whose writes are guaranteed visible to
 * other threads.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Handler;
import android.telephony.TelephonyManager;

public final class NetworkState {
    public ConnectivityManager connectivityManager;
    public TelephonyManager telephonyManager;
    public NetworkRequest networkRequest;
    public NetworkMonitorTask listener;
    public NetworkStateCallback callback;
    public Handler handler;
    public Thread worker;
    public int state;
    public int attempts;

    public boolean registered;
    public boolean stopping;
    public boolean failed;
    public boolean connected;
    public volatile boolean started;
}
