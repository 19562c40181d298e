/*
 * Reads a settings link whose query holds JSON parameters named "video", "audio" and "record",
 * plus any number of "conn" parameters, then imports what passed the checks. One shared instance
 * keeps the state between calls. The expected order is reset, then parseDeepLink, then
 * getImportConfirmationBody for the dialog, then importSettings, then getImportResultBody. Each
 * section is all or nothing: one bad key drops the whole section and records an error for it. Any
 * recorded error makes importSettings write nothing at all.
 */
package cn.renridex.screencast;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.Utils;
import com.orm.SugarRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads a settings link ("grove") that ExportGroveActivity writes, and imports what it holds. */
public final class DeepLink {
    /**
     * A single instance, so the parsed link survives between the confirmation dialog and the
     * import that follows it.
     */
    private static final DeepLink INSTANCE = new DeepLink();
    /** Each setting a link may carry, with the array of the values it may take (0: a number, -1: a boolean). */
    private static final int[][] VALUES = {
            {R.string.video_codec_key, R.array.video_codec_values}, {R.string.size_key, R.array.size_values},
            {R.string.bitrate_key, 0}, {R.string.adaptive_bitrate_key, R.array.adaptive_bitrate_values},
            {R.string.pref_fps_key, R.array.fps_values}, {R.string.pref_audio_key, -1},
            {R.string.sound_key, R.array.sound_values}, {R.string.sample_rate_key, R.array.sample_rate_values},
            {R.string.channel_count_key, R.array.channel_count_values},
            {R.string.pref_audio_bitrate_key, R.array.audio_bitrate_values}, {R.string.pref_mp4rec_key, -1},
            {R.string.record_duration_key, R.array.record_duration_values}};
    /**
     * Index i of SECTIONS matches index i of SECTION_NAMES and SECTION_ERRORS, so the three arrays
     * must be reordered together.
     */
    private static final String[] SECTIONS = {"video", "audio", "record"};
    private static final int[] SECTION_NAMES = {R.string.settings_imported_video, R.string.settings_imported_audio,
            R.string.settings_imported_record};
    private static final int[] SECTION_ERRORS = {R.string.settings_error_video, R.string.settings_error_audio,
            R.string.settings_error_record};

    /**
     * The accepted values of every section, merged in link order; if a key appeared in two
     * sections, the later section's value would win.
     */
    private final Map<String, Object> settings = new LinkedHashMap<>();
    /**
     * String ids of the accepted sections, in SECTIONS order, which joinSections turns into
     * readable text.
     */
    private final List<Integer> sections = new ArrayList<>();
    private final List<Connection> connections = new ArrayList<>();
    /**
     * String ids of rejected sections and connections; one entry is enough to block
     * importSettings.
     */
    private final List<Integer> errors = new ArrayList<>();
    /**
     * Filled only by importSettings, for getImportResultBody.
     */
    private int newConnections;
    private int updatedConnections;
    private boolean imported;

    private DeepLink() {
    }

    public static DeepLink getInstance() {
        return INSTANCE;
    }

    public boolean isDeepLinkUrl(Context context, Uri uri) {
        return uri != null && context.getString(R.string.deep_link_scheme).equals(uri.getScheme());
    }

    /**
     * The instance is shared, so without this call a new link would add to the settings,
     * connections and errors of the previous one.
     */
    public void reset() {
        settings.clear();
        sections.clear();
        connections.clear();
        errors.clear();
        newConnections = updatedConnections = 0;
        imported = false;
    }

    /**
     * A section whose parameter is missing is skipped without an error; malformed JSON throws out
     * of here and leaves the sections already parsed in place.
     */
    public void parseDeepLink(Uri uri) throws JSONException {
        Context context = Utils.getApp();
        for (int i = 0; i < SECTIONS.length; i++) {
            String param = uri.getQueryParameter(SECTIONS[i]);
            if (param == null) {
                continue;
            }
            JSONObject json = new JSONObject(param);
            // A section given as "{}" passes with no values and is still listed as imported.
            Map<String, Object> values = new LinkedHashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                // For example {"bitrate":"2500","x":1} drops the whole video section, because
                // isValid rejects any key that is not in VALUES.
                if (!isValid(context, key, value)) {
                    values = null;
                    break;
                }
                values.put(key, value);
            }
            if (values == null) {
                errors.add(SECTION_ERRORS[i]);
            } else {
                settings.putAll(values);
                sections.add(SECTION_NAMES[i]);
            }
        }
        for (String param : uri.getQueryParameters("conn")) {
            JSONObject json = new JSONObject(param);
            // Fields missing from the JSON keep the defaults of Connection, so an absent
            // "pbkeylen" stays 16 and an absent "maxbw" stays 1000000.
            Connection connection = new Connection(json.optString("name"), json.optString("url"));
            connection.active = json.optBoolean("active");
            connection.auth = json.optInt("auth");
            connection.pbkeylen = json.optInt("pbkeylen", connection.pbkeylen);
            connection.latency = json.optInt("latency");
            connection.maxbw = json.optInt("maxbw", connection.maxbw);
            connection.ristProfile = json.optInt("ristProfile", connection.ristProfile);
            // The null fallback keeps absent credentials null instead of "", the same as a
            // connection that never had them.
            connection.username = json.optString("username", null);
            connection.password = json.optString("password", null);
            connection.passphrase = json.optString("passphrase", null);
            connection.streamid = json.optString("streamid", "");
            // The URL check is parseUrl's, so a connection saved from here passes the same rules
            // as one typed in.
            if (TextUtils.isEmpty(connection.name)
                    || SettingsUtils.parseUrl(context, connection.url).uri == null) {
                errors.add(R.string.settings_error_connection);
            } else {
                connections.add(connection);
            }
        }
    }

    /**
     * Only the first VALUES entry with this key decides the result. For a -1 entry the value must
     * be a Boolean. For a 0 entry it must be a digit string: "2500" passes, while "2.5" and ""
     * fail. For any other entry it must be one of the strings in that array.
     */
    private static boolean isValid(Context context, String key, Object value) {
        for (int[] entry : VALUES) {
            if (!context.getString(entry[0]).equals(key)) {
                continue;
            }
            if (entry[1] == -1) {
                return value instanceof Boolean;
            }
            if (!(value instanceof String)) {
                return false;
            }
            if (entry[1] == 0) {
                // isDigitsOnly returns true for "", so the separate empty check is what rejects an
                // empty number.
                return TextUtils.isDigitsOnly((String) value) && !((String) value).isEmpty();
            }
            return Arrays.asList(context.getResources().getStringArray(entry[1])).contains(value);
        }
        return false;
    }

    public boolean hasParsedSettings() {
        // Errors alone count, so a link that carries only bad data still gets a dialog that lists
        // what was wrong.
        return !settings.isEmpty() || !connections.isEmpty() || !errors.isEmpty();
    }

    /** What the link holds, as HTML for the confirmation dialog. */
    public String getImportConfirmationBody(Context context) {
        // The body is HTML, so each text taken from the link or from resources is escaped before
        // it is appended; only the <br> and <b> tags are meant as markup.
        StringBuilder body = new StringBuilder(context.getString(R.string.settings_import_body));
        if (!sections.isEmpty()) {
            body.append("<br>").append(TextUtils.htmlEncode(joinSections(context)));
        }
        if (!connections.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (Connection connection : connections) {
                names.add(connection.name);
            }
            body.append("<br>").append(TextUtils.htmlEncode(String.format(
                    context.getString(R.string.settings_import_connections), TextUtils.join(", ", names))));
        }
        if (!errors.isEmpty()) {
            List<String> texts = new ArrayList<>();
            for (int error : errors) {
                texts.add(context.getString(error));
            }
            body.append("<br><b>").append(TextUtils.htmlEncode(String.format(
                    context.getString(R.string.settings_has_errors), TextUtils.join(", ", texts)))).append("</b>");
        }
        return body.toString();
    }

    /** Writes the settings and saves or updates the connections; a link with errors changes nothing. */
    public void importSettings(Context context) {
        // All or nothing: one rejected section or connection leaves both the preferences and the
        // table untouched.
        if (!errors.isEmpty()) {
            return;
        }
        // isValid let only Booleans and Strings through, so the two put methods cover every value.
        // apply() writes the values in the background.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (Map.Entry<String, Object> entry : settings.entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else {
                editor.putString(entry.getKey(), (String) entry.getValue());
            }
        }
        editor.apply();
        for (Connection connection : connections) {
            // A connection of the same name is updated, any other one is added
            List<Connection> same = SugarRecord.find(Connection.class, "name = ?", connection.name);
            boolean wasActive = false;
            if (same.isEmpty()) {
                newConnections++;
            } else {
                // Taking the id of the first row with that name makes save() overwrite that row
                // instead of inserting a new one.
                connection.setId(same.get(0).getId());
                // A connection that is already active stays active and is not checked against the
                // limit.
                wasActive = same.get(0).active;
                updatedConnections++;
            }
            // At most three connections are active
            if (connection.active && !wasActive
                    && SugarRecord.count(Connection.class, "active = ?", new String[]{"1"}) >= 3) {
                // With three active rows already stored, an active connection that is new or was
                // inactive is saved inactive. The count includes the saves made earlier in this
                // loop, so the order of the link decides which connections stay active.
                connection.active = false;
            }
            connection.save();
        }
        imported = true;
    }

    /** What was imported, or "" when nothing was. */
    public String getImportResultBody(Context context) {
        // Also "" when errors blocked the import.
        if (!imported) {
            return "";
        }
        String counts = String.format(context.getString(R.string.settings_imported_new_updated),
                newConnections, updatedConnections);
        // With neither sections nor connections, this branch reports 0 new and 0 updated.
        if (sections.isEmpty()) {
            return String.format(context.getString(R.string.settings_imported_connections), counts);
        }
        if (connections.isEmpty()) {
            return String.format(context.getString(R.string.settings_imported_settings), joinSections(context));
        }
        return String.format(context.getString(R.string.settings_imported_connections_and_settings),
                joinSections(context), counts);
    }

    /**
     * Callers pass only a non-empty section list; three names use the three-name format, two the
     * two-name format, and one is returned as it is.
     */
    private String joinSections(Context context) {
        List<String> names = new ArrayList<>();
        for (int section : sections) {
            names.add(context.getString(section));
        }
        if (names.size() == 3) {
            return String.format(context.getString(R.string.settings_imported_3), names.get(0), names.get(1), names.get(2));
        }
        if (names.size() == 2) {
            return String.format(context.getString(R.string.settings_imported_2), names.get(0), names.get(1));
        }
        return names.get(0);
    }
}
