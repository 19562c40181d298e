/*
 * Reads the stream settings from the default shared preferences and the connections from their
 * table, and checks a connection URL by its scheme, host, port and user info. The grove methods
 * write the same settings and connections as JSON query parameters of a link, which DeepLink
 * parses back. A setting round-trips only if it appears both in these GROVE key lists and in
 * DeepLink's accepted values. Two of the settings, the bit rate and the latency, may hold a view
 * id from the main screen instead of a value.
 */
package cn.renridex.screencast;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.orm.SugarRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import unnamed.AudioConfig;

/** Reads the stored stream settings and connections, and checks the URLs of connections. */
public final class SettingsUtils {
    /** The settings that a grove link carries: each section's preference keys. */
    static final int[] GROVE_VIDEO_KEYS = {R.string.video_codec_key, R.string.size_key, R.string.bitrate_key,
            R.string.adaptive_bitrate_key, R.string.pref_fps_key};
    /**
     * Together with the video keys these cover the keys that DeepLink's VALUES accepts, grouped as
     * DeepLink's sections are.
     */
    static final int[] GROVE_AUDIO_KEYS = {R.string.pref_audio_key, R.string.sound_key, R.string.sample_rate_key,
            R.string.channel_count_key, R.string.pref_audio_bitrate_key};
    static final int[] GROVE_RECORD_KEYS = {R.string.pref_mp4rec_key, R.string.record_duration_key};

    private SettingsUtils() {
    }

    /**
     * The outcome of parseUrl: uri is set only on success, and error only on failure. scheme and
     * host are filled in either way and may be null.
     */
    public static final class UriResult {
        public String uri;
        public String error;
        public String host;
        public String scheme;

        /**
         * The comparison ignores case, so "RTMPS" counts too; a null scheme gives false in every
         * check.
         */
        public static boolean isRtmp(String scheme) {
            return "rtmp".equalsIgnoreCase(scheme) || "rtmps".equalsIgnoreCase(scheme);
        }

        public static boolean isRtsp(String scheme) {
            return "rtsp".equalsIgnoreCase(scheme) || "rtsps".equalsIgnoreCase(scheme);
        }

        public static boolean isSrt(String scheme) {
            return "srt".equalsIgnoreCase(scheme);
        }

        public static boolean isRist(String scheme) {
            return "rist".equalsIgnoreCase(scheme);
        }

        public static boolean isSupported(String scheme) {
            return isRtmp(scheme) || isRtsp(scheme) || isSrt(scheme) || isRist(scheme);
        }

        public boolean isRtmp() {
            return isRtmp(scheme);
        }

        public boolean isRtsp() {
            return isRtsp(scheme);
        }

        public boolean isSrt() {
            return isSrt(scheme);
        }

        public boolean isRist() {
            return isRist(scheme);
        }
    }

    /** Checks a connection URL: on success uri holds it, else error says what is wrong. */
    public static UriResult parseUrl(Context context, String url) {
        UriResult result = new UriResult();
        Uri uri = Uri.parse(url == null ? "" : url.trim());
        result.scheme = uri.getScheme();
        result.host = uri.getHost();
        if (url == null || url.trim().isEmpty()) {
            result.error = context.getString(R.string.no_uri);
        } else if (result.scheme == null) {
            result.error = context.getString(R.string.no_scheme);
        } else if (!UriResult.isSupported(result.scheme)) {
            result.error = context.getString(R.string.unsupported_scheme);
        } else if (result.host == null || result.host.isEmpty()) {
            result.error = context.getString(R.string.no_host);
        } else if (uri.getPort() == -1 && (result.isSrt() || result.isRist())) {
            result.error = context.getString(R.string.no_port);
        } else if (uri.getUserInfo() != null) {
            result.error = context.getString(R.string.userinfo_found);
        } else {
            result.uri = uri.toString();
        }
        return result;
    }

    /**
     * Every stored connection, active or not.
     */
    public static long count() {
        return SugarRecord.count(Connection.class);
    }

    /** The active connections, the ones a cast goes to. */
    public static List<Connection> connections() {
        // The table stores the boolean as 1, hence the string "1".
        return SugarRecord.find(Connection.class, "active = ?", "1");
    }

    public static boolean audioOn(Context context) {
        return new AudioManager(context).isAudioEnabled();
    }

    public static AudioConfig audioConfig(Context context) {
        return new AudioManager(context).createAudioConfig();
    }

    public static String videoType(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // "video/avc" when no codec has been chosen.
        return prefs.getString(context.getString(R.string.video_codec_key), "video/avc");
    }

    /** The bit rate in bit/s: the main screen's choice, else the kbit/s of the video settings. */
    public static int videoBitRate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // "bitrate_edit" holds the id of a choice on the main screen. If the stored value is
            // not an int, getInt throws and the kbit/s string of the video settings is used
            // instead: "2500" gives 2500000.
            int id = prefs.getInt("bitrate_edit", R.id.bitrate_1_5m);
            if (id == R.id.bitrate_3m) {
                return 3000000;
            }
            // Any id other than the 3 and 5 Mbit/s choices, and an unset key, give 1500000.
            return id == R.id.bitrate_5m ? 5000000 : 1500000;
        } catch (ClassCastException e) {
            String kbps = prefs.getString(context.getString(R.string.bitrate_key), context.getString(R.string.bitrate_default));
            return Integer.parseInt(kbps) * 1000;
        }
    }

    public static void groveVideoConfig(Context context, Uri.Builder builder) {
        groveConfig(context, builder, "video", GROVE_VIDEO_KEYS);
    }

    public static void groveAudioConfig(Context context, Uri.Builder builder) {
        groveConfig(context, builder, "audio", GROVE_AUDIO_KEYS);
    }

    public static void groveRecordConfig(Context context, Uri.Builder builder) {
        groveConfig(context, builder, "record", GROVE_RECORD_KEYS);
    }

    /** Appends the stored values of the keys as one JSON parameter; unset keys are left out. */
    private static void groveConfig(Context context, Uri.Builder builder, String name, int[] keys) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject json = new JSONObject();
        try {
            for (int key : keys) {
                // Values keep their stored types, so booleans go out as JSON booleans and strings
                // as strings, which are the only types DeepLink's check accepts.
                Object value = prefs.getAll().get(context.getString(key));
                if (value != null) {
                    json.put(context.getString(key), value);
                }
            }
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one, so callers need no try.
            throw new IllegalStateException(e);
        }
        // The parameter is appended even when no key is set, as "{}", which DeepLink imports as a
        // section with no values.
        builder.appendQueryParameter(name, json.toString());
    }

    /** Appends a connection as one JSON "conn" parameter. */
    public static void connToGrove(Connection connection, Uri.Builder builder) {
        // Writes the fields that DeepLink reads back for a connection. putOpt skips nulls, so
        // missing credentials are left out and parse back as null.
        JSONObject json = new JSONObject();
        try {
            json.put("name", connection.name).put("url", connection.url).put("active", connection.active)
                    .put("auth", connection.auth).put("pbkeylen", connection.pbkeylen)
                    .put("latency", connection.latency).put("maxbw", connection.maxbw)
                    .put("ristProfile", connection.ristProfile);
            json.putOpt("username", connection.username).putOpt("password", connection.password)
                    .putOpt("passphrase", connection.passphrase).putOpt("streamid", connection.streamid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        builder.appendQueryParameter("conn", json.toString());
    }

}
