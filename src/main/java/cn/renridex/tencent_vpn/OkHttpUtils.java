/*
 * Registers this device with a remote endpoint and hands the server's JSON reply to a listener.
 * request reads the default preferences and starts a RegistrationTask on a new thread.
 * requestDeviceInfo forwards to performRequest, which makes a blocking GET carrying the Android
 * ID, the organisation name and an MD5 signature as query parameters. A reply containing
 * "deviceName" is cached in preferences under "deviceInfo" and passed to onSuccess; any other
 * reply sends its "error" field to onFailed. An exception instead delivers the cached reply, or an
 * empty string, to onSuccess.
 */
package cn.renridex.tencent_vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import unnamed.RegistrationTask;

public final class OkHttpUtils {
    private static final String deviceInfo = "http://203.0.113.10:8808/jh/get/device/info";
    public static final Companion Companion = new Companion();
    /**
     * A single OkHttpClient is shared by every call, so its connection pool is reused across
     * requests.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static final class Companion {
        public static void requestDeviceInfo(Context context, String orgName, SharedPreferences preferences, final OnRegisterResultListener listener) {
            performRequest(context, orgName, preferences, listener);
        }

        private static final void performRequest(Context context, String orgName, SharedPreferences preferences, OnRegisterResultListener listener) {
            try {
                String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                // Request signature: MD5 of the device id plus a shared secret
                String sign = MD5Utils.INSTANCE.encrypt32(androidId + "SIGN_SECRET_PLACEHOLDER");
                // The parameters are joined into the URL without encoding, so an orgName
                // containing '&', '=' or spaces changes the query the server sees.
                Request.Builder builder = new Request.Builder();
                // The address is a setting, so that a run can point it at its own server
                builder.url(preferences.getString("device_info_url", OkHttpUtils.deviceInfo) + "?deviceName=" + androidId + "&remark=" + orgName
                        + "&sign=" + sign);
                String result = null;
                builder.method("GET", null);
                Request request = builder.build();
                // execute() blocks until the response arrives, so this path must run off Android's
                // main thread, where network calls throw NetworkOnMainThreadException.
                ResponseBody body = OkHttpUtils.client.newCall(request).execute().body();
                if (body != null) {
                    result = body.string();
                }
                if (result != null) {
                    // Success is a plain substring test on the raw body. Any reply text containing
                    // "deviceName", for example {"deviceName":"x"}, takes this branch.
                    if (result.contains("deviceName")) {
                        // Cache the device info for use when the server is unreachable
                        if (preferences != null) {
                            preferences.edit().putString("deviceInfo", result).apply();
                        }
                        Objects.toString(new JSONObject(result).get("deviceName"));
                        listener.onSuccess(result);
                        return;
                    }
                    // A reply without "deviceName" must be JSON with an "error" key. Otherwise the
                    // JSONException goes to the catch below, and the listener gets the cached info
                    // through onSuccess instead of onFailed.
                    listener.onFailed(new JSONObject(result).get("error").toString());
                    return;
                }
            } catch (Exception e) {
                // Fall back to the cached device info, or an empty string
                String cached = "";
                if (preferences != null) {
                    String saved = preferences.getString("deviceInfo", "");
                    if (saved != null) {
                        cached = saved;
                    }
                }
                // The fallback reports success even when nothing is cached, so listeners must
                // handle an empty message.
                listener.onSuccess(cached);
            }
        }

        public final void request(Context context, String orgName, final OnRegisterResultListener listener) {
            // The default preferences hold both the optional "device_info_url" override and the
            // cached "deviceInfo", so they are passed along to the task.
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            new Thread(new RegistrationTask(context, orgName, defaultSharedPreferences, listener)).start();
        }

        private Companion() {}
    }

    public interface OnRegisterResultListener {
        void onFailed(String message);

        void onSuccess(String message);
    }
}
