/*
 * Wraps MpAccClient, which accelerates this app's traffic over several network links, behind
 * static state shared by the Companion methods. init sets the SDK data key from a device-info JSON
 * and obtains the client. prepare passes an activity to MpAccClient.prepare and returns its
 * Intent. registerListener stores the listener, start registers accCallback and starts
 * acceleration with a fixed config, and stop reverses that. accCallback forwards three of its
 * events to whichever listener is registered at that moment. Every measureCallback method does
 * nothing.
 */
package cn.renridex.tencent_vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.linkboost.multi.AccCallback;
import com.android.linkboost.multi.AccConfig;
import com.android.linkboost.multi.MeasureCallback;
import com.android.linkboost.multi.MpAccClient;
import com.android.linkboost.multi.PathDetail;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class TencentVpnUtils {
    public static final Companion Companion = new Companion();
    /**
     * Holds one listener at a time: registerListener replaces it, and setting null stops
     * forwarding.
     */
    private static VpnStateListener vpnStateListener;
    /**
     * Together with client, this flag decides whether init does anything on a repeat call.
     */
    private static boolean isInitVpnSuccess;
    private static MpAccClient client;
    public static final String TAG = "Tencent_Vpn";
    private static final AccCallback accCallback = new AccCallback() {
        @Override
        public void onAccFail(ArrayList<String> fallbackAppList, int errorCode) {
            // The field is read once into a local, so a registerListener(null) between the check
            // and the call cannot cause a NullPointerException.
            VpnStateListener vpnStateListener = TencentVpnUtils.vpnStateListener;
            if (vpnStateListener != null) {
                vpnStateListener.onAccFail(fallbackAppList, errorCode);
            }
        }

        @Override
        public void onAccSuccess(ArrayList<String> fallbackAppList, String sdkInfo, int errorCode) {
            VpnStateListener vpnStateListener = TencentVpnUtils.vpnStateListener;
            if (vpnStateListener != null) {
                vpnStateListener.onAccSuccess(fallbackAppList, sdkInfo, errorCode);
            }
        }

        @Override
        public void onAccDataUpdate(long rxBytes, long txBytes, ArrayList<PathDetail> paths) {
            VpnStateListener vpnStateListener = TencentVpnUtils.vpnStateListener;
            if (vpnStateListener != null) {
                vpnStateListener.onAccDataUpdate(rxBytes, txBytes, paths);
            }
        }

        @Override
        public void onNetworkStateChanged(int state, boolean available, String device) {
        }

        @Override
        public void onSummaryInfoUpdate(String summary) {
        }
    };
    private static final MeasureCallback measureCallback = new MeasureCallback() {
        @Override
        public void onRttChanged(int id, int rtt) {
        }

        @Override
        public void onStartQos(int id) {

        }

        @Override
        public void onStopMpAcc(int id) {
        }

        @Override
        public void onNoPolicy(int id) {
        }

        @Override
        public void onAccException(int id) {
        }

        @Override
        public void onStartMpAcc(int id) {
        }

        @Override
        public void onDetectServerUpdate(int id, String server, int port) {
        }

        @Override
        public void onAccStateChanged(int id, int state) {
        }
    };

    public static final class Companion {
        /**
         * Labels the same network type codes used as keys in start's priority map; unknown codes
         * give an empty string.
         */
        public final String getNetName(int type) {
            switch(type) {
                case 0 : return "5G";
                case 1 : return "W1";
                case 9 : return "以";
                case 101 : return "W2";
                default : return "";
            }
        }

        public final void init(Context context, String deviceInfo) {
            // Once a call has obtained the client, later calls return at once and keep the first
            // data key and client.
            if (TencentVpnUtils.isInitVpnSuccess && TencentVpnUtils.client != null) {
                return;
            }
            // A null deviceInfo skips the data key but still obtains the client.
            if (deviceInfo != null) {
                try {
                    // Needs both "deviceId" and "dataKey". If either is missing, the exception
                    // returns before the client is created, so start and stop then skip their
                    // client calls.
                    MpAccClient.setDataKey(new JSONObject(deviceInfo).get("deviceId").toString(), new JSONObject(deviceInfo).get("dataKey").toString());
                    TencentVpnUtils.isInitVpnSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            TencentVpnUtils.isInitVpnSuccess = true;
            TencentVpnUtils.client = MpAccClient.getInstance(context);
        }

        public final Intent prepare(Activity context) {
            // A null activity returns null without calling the SDK.
            if (context == null) {
                return null;
            }
            return MpAccClient.prepare(context);
        }

        public final void registerListener(VpnStateListener listener) {
            TencentVpnUtils.vpnStateListener = listener;
        }

        public final void start(Context context) {
            try {
                if (TencentVpnUtils.client != null) {
                    // Registering before startAcc lets accCallback receive events raised once
                    // acceleration begins.
                    TencentVpnUtils.client.registerAccCallback(TencentVpnUtils.accCallback);
                }
                AccConfig accConfig = new AccConfig();
                // Keys are the type codes that getNetName labels. The map is 9→10, 0→20, 1→30,
                // 101→40.
                HashMap<Integer, Integer> priority = new HashMap<>();
                priority.put(9, 10);
                priority.put(0, 20);
                priority.put(1, 30);
                priority.put(101, 40);
                accConfig.setPriority(priority);
                accConfig.setAccMode(1);
                accConfig.setPingInterval(1);
                accConfig.setInt("MaxRttDisableAggregation", 1000);
                accConfig.setInt("MaxRttThreshold", 2000);
                // The plugin is referenced by its class name as a string, so renaming or moving
                // that class means updating this value.
                accConfig.addNetworkPlugin("cn.renridex.tencent_vpn.MpNetworkPluginImpl");
                accConfig.setAccLinks(7);
                // Only this app's own traffic goes through the accelerator
                ArrayList<String> whiteList = new ArrayList<>();
                whiteList.add(context.getApplicationInfo().packageName);
                // The whitelist holds only this app's package name, read from the context passed
                // to start.
                accConfig.setWhiteList(whiteList, 0);
                if (TencentVpnUtils.client != null) {
                    TencentVpnUtils.client.startAcc(accConfig);
                }
            } catch (Throwable thrown) {
                // sneakyThrow throws the original Throwable itself; this throw is never reached
                // and only lets the catch block end.
                throw sneakyThrow(thrown);
            }
        }

        public final void stop() {
            try {
                if (TencentVpnUtils.client != null) {
                    // Acceleration is stopped before accCallback is removed, the reverse of
                    // start's order.
                    TencentVpnUtils.client.stopAcc();
                    TencentVpnUtils.client.unregisterAccCallback(TencentVpnUtils.accCallback);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        private Companion() {
        }

        // Rethrows any exception from the SDK calls without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to the type parameter is unchecked and erased at run time. The original
            // Throwable is therefore thrown as is, checked or not, without wrapping.
            throw (T) thrown;
        }
    }

    /**
     * Implementations receive the same arguments that the SDK passes to accCallback, and only
     * while registered through registerListener.
     */
    public interface VpnStateListener {
        void onAccDataUpdate(long rxBytes, long txBytes, ArrayList<PathDetail> paths);

        void onAccFail(ArrayList<String> fallbackAppList, int errorCode);

        void onAccSuccess(ArrayList<String> fallbackAppList, String sdkInfo, int errorCode);
    }

}
