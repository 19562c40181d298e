/*
 * Builds an editing screen for one stored Connection record, chosen by the id that DataHolder
 * holds under EDITED_CONNECTION. onCreatePreferences loads the record and, only if it is found,
 * addPreferences adds fields that depend on the URL's scheme: login fields for RTSP, or for RTMP
 * with stored credentials, then SRT settings, a RIST profile list, and a delete entry. Every field
 * edit goes through handlePreferenceChange, which trims, checks, writes to mConnection, saves it
 * at once and refreshes the field's summary. Deletion passes through a confirmation dialog before
 * confirmDelete removes the record and the stored id.
 */
package cn.renridex.screencast.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import cn.renridex.screencast.Connection;
import cn.renridex.screencast.R;
import cn.renridex.screencast.SettingsUtils;

import com.orm.SugarRecord;

import java.util.Arrays;

import unnamed.Priority;

public final class PreferenceFragmentConnectionEditor extends PreferenceFragmentBase {
    private final String TAG = "ConnectionEditor";
    /**
     * These keys identify the generated preferences; handlePreferenceChange and findPreference
     * look fields up by them, so each must stay distinct.
     */
    private final String KEY_NAME = "name";
    private final String KEY_URL = "url";
    private final String KEY_DELETE = "delete";
    private final String KEY_USERNAME = "username";
    private final String KEY_PASSWORD = "password";
    private final String KEY_PASSPHRASE = "passphrase";
    private final String KEY_PBKEYLEN = "pbkeylen";
    private final String KEY_LATENCY = "latency";
    private final String KEY_MAXBW = "maxbw";
    private final String KEY_STREAMID = "streamid";
    private final String KEY_RIST_PROFILE = "rist_profile";
    private final String KEY_AUTH_HINT = "auth_hint";
    /**
     * One listener instance is shared by every field, and the handler dispatches on the preference
     * key.
     */
    private final Preference.OnPreferenceChangeListener mChangeListener = this::handlePreferenceChange;
    private final Preference.OnPreferenceClickListener mClickListener = this::handleDeleteClick;
    /**
     * Set in onCreatePreferences; the other methods use it without a null check, which works
     * because fields are only added after the lookup succeeded.
     */
    private Connection mConnection;

    @Override @StringRes
    public int getTitleRes() {
        return R.string.pref_activity_header_connection_editor;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The resource only supplies a root screen; its contents are cleared at once and rebuilt
        // in code.
        setPreferencesFromResource(R.xml.pref_dummy, rootKey);
        PreferenceScreen ps = getPreferenceScreen();
        ps.removeAll();
        DataHolder dh = DataHolder.getInstance();
        // The id arrives as a String key from the manager screen and is parsed to a long before
        // the lookup, e.g. "42" becomes 42L.
        String id = (String) dh.get(DataHolder.EDITED_CONNECTION);
        if (id != null) {
            if ((mConnection = SugarRecord.findById(Connection.class, Long.parseLong(id))) != null) {
                addPreferences(ps);
            }
        }
        // With no id or no matching record there is nothing to edit, so the hosting activity is
        // closed instead of showing an empty screen.
        if ((id == null) || (mConnection == null)) {
            Activity activity = getActivity();
            if (activity != null) activity.finish();
        }
    }

    private void addPreferences(@NonNull PreferenceScreen ps) {
        Context ctx = getCtx();
        if (ctx == null) return;
        // Parsed once here to decide which protocol-specific fields are added below.
        SettingsUtils.UriResult uriResult = SettingsUtils.parseUrl(ctx, mConnection.url);

        EditTextPreference name = new EditTextPreference(ctx);
        name.setKey(KEY_NAME);
        // Non-persistent fields keep nothing in SharedPreferences; the Connection record is the
        // only store, written in handlePreferenceChange.
        name.setPersistent(false);
        name.setOnPreferenceChangeListener(mChangeListener);
        // The name serves as the title, which leaves the summary free for the CDN type set below.
        name.setTitle(mConnection.name);
        name.setText(mConnection.name);
        ps.addPreference(name);

        EditTextPreference url = new EditTextPreference(ctx);
        url.setKey(KEY_URL);
        url.setPersistent(false);
        // Bind listeners run when the edit dialog's EditText is created and set its keyboard type.
        url.setOnBindEditTextListener(PreferenceFragmentConnectionEditor::setUriInputType);
        url.setOnPreferenceChangeListener(mChangeListener);
        url.setTitle(R.string.connection_url);
        url.setText(mConnection.url);
        url.setSummary(mConnection.url);
        ps.addPreference(url);

        // auth is used as an index into Priority.values(); the name summary shows the type only
        // when it is not DEFAULT.
        if (Priority.values()[mConnection.auth] != Priority.DEFAULT) {
            name.setSummary(String.format(getString(R.string.cdn_type), Priority.values()[mConnection.auth]));
        }

        // RTSP always shows login fields; RTMP shows them only when both username and password are
        // non-empty, and otherwise gets the hint below instead.
        boolean showAuthSettings = false;
        if (uriResult.isRtsp()) {
            showAuthSettings = true;
        } else if (uriResult.isRtmp()) {
            if (mConnection.username != null && !mConnection.username.isEmpty() &&
                    mConnection.password != null && !mConnection.password.isEmpty()) {
                showAuthSettings = true;
            }
        }

        if (showAuthSettings) {
            EditTextPreference user = new EditTextPreference(ctx);
            user.setKey(KEY_USERNAME);
            user.setPersistent(false);
            user.setOnPreferenceChangeListener(mChangeListener);
            user.setTitle(R.string.connection_login);
            if (mConnection.username != null) {
                user.setText(mConnection.username);
                user.setSummary(mConnection.username);
            }
            ps.addPreference(user);

            EditTextPreference pass = new EditTextPreference(ctx);
            pass.setKey(KEY_PASSWORD);
            pass.setPersistent(false);
            pass.setOnBindEditTextListener(PreferenceFragmentConnectionEditor::setPasswordInputType);
            pass.setOnPreferenceChangeListener(mChangeListener);
            pass.setTitle(R.string.connection_password);
            if (mConnection.password != null) {
                pass.setText(mConnection.password);
                // Each character becomes '*', so the summary reveals the length but not the text,
                // e.g. "abc" shows "***".
                pass.setSummary(mConnection.password.replaceAll(".", "*"));
            }
            ps.addPreference(pass);
        }

        Preference auth_hint = new Preference(ctx);
        auth_hint.setKey(KEY_AUTH_HINT);
        auth_hint.setPersistent(false);
        auth_hint.setSummary(R.string.rtmp_auth_hint);
        // Added for every scheme but visible only for RTMP without login fields, so a later URL
        // change can find it by key and make it visible.
        auth_hint.setVisible((uriResult.isRtmp() && !showAuthSettings));
        ps.addPreference(auth_hint);

        if (uriResult.isSrt()) {
            EditTextPreference passphrase = new EditTextPreference(ctx);
            passphrase.setKey(KEY_PASSPHRASE);
            passphrase.setPersistent(false);
            passphrase.setOnBindEditTextListener(PreferenceFragmentConnectionEditor::setPassphraseInputType);
            passphrase.setOnPreferenceChangeListener(mChangeListener);
            passphrase.setTitle(R.string.passphrase);
            if (mConnection.passphrase != null) {
                passphrase.setText(mConnection.passphrase);
                passphrase.setSummary(mConnection.passphrase.replaceAll(".", "*"));
            }
            ps.addPreference(passphrase);

            ListPreference keylen = new ListPreference(ctx);
            keylen.setKey(KEY_PBKEYLEN);
            keylen.setPersistent(false);
            keylen.setOnPreferenceChangeListener(mChangeListener);
            keylen.setTitle(R.string.pbkeylen);
            keylen.setEntryValues(R.array.pbkeylen_values);
            keylen.setEntries(R.array.pbkeylen_entries);
            // For a pbkeylen outside these values indexOf returns -1, setValueIndex(-1) fails on
            // the entry array, and the catch selects index 0; for example 24 gives index 1.
            Integer[] keylenValues = new Integer[] { 16, 24, 32 };
            try {
                keylen.setValueIndex(Arrays.asList(keylenValues).indexOf(mConnection.pbkeylen));
            } catch (ArrayIndexOutOfBoundsException e) {
                keylen.setValueIndex(0);
            }
            // getEntry returns the label of the selected value, not the raw number.
            keylen.setSummary(keylen.getEntry());
            ps.addPreference(keylen);

            EditTextPreference latency = new EditTextPreference(ctx);
            latency.setKey(KEY_LATENCY);
            latency.setPersistent(false);
            latency.setOnBindEditTextListener(PreferenceFragmentConnectionEditor::setNumberInputType);
            latency.setOnPreferenceChangeListener(mChangeListener);
            latency.setTitle(R.string.latency);
            ps.addPreference(latency);
            // Text and summary are filled only after the field is added, because
            // updateLatencyPreference finds it by key on the screen.
            updateLatencyPreference(ps);

            EditTextPreference maxbw = new EditTextPreference(ctx);
            maxbw.setKey(KEY_MAXBW);
            maxbw.setPersistent(false);
            // Signed input is needed because -1 is a meaningful max bandwidth value.
            maxbw.setOnBindEditTextListener(PreferenceFragmentConnectionEditor::setSignedNumberInputType);
            maxbw.setOnPreferenceChangeListener(mChangeListener);
            maxbw.setTitle(R.string.maxbw);
            ps.addPreference(maxbw);
            // Filled after adding for the same reason as latency above.
            updateMaxbwPreference(ps);

            EditTextPreference streamid = new EditTextPreference(ctx);
            streamid.setKey(KEY_STREAMID);
            streamid.setPersistent(false);
            streamid.setOnPreferenceChangeListener(mChangeListener);
            streamid.setTitle(R.string.streamid);
            if (mConnection.streamid != null) {
                streamid.setText(mConnection.streamid);
                streamid.setSummary(mConnection.streamid);
            }
            ps.addPreference(streamid);
        }

        if (uriResult.isRist()) {
            ListPreference rist_profile = new ListPreference(ctx);
            rist_profile.setKey(KEY_RIST_PROFILE);
            rist_profile.setPersistent(false);
            rist_profile.setOnPreferenceChangeListener(mChangeListener);
            rist_profile.setTitle(R.string.rist_profile);
            rist_profile.setEntryValues(R.array.rist_profile_values);
            rist_profile.setEntries(R.array.rist_profile_entries);
            // ristProfile is used directly as a position in rist_profile_values. Values must
            // therefore match their index, as the summary update in the change listener also
            // assumes.
            rist_profile.setValueIndex(mConnection.ristProfile);
            rist_profile.setSummary(rist_profile.getEntry());
            ps.addPreference(rist_profile);
        }

        // The title embeds the current name; handlePreferenceChange retitles it whenever the name
        // changes.
        Preference delete = new Preference(ctx);
        delete.setKey(KEY_DELETE);
        delete.setPersistent(false);
        delete.setTitle(String.format(getString(R.string.delete_connection), mConnection.name));
        delete.setOnPreferenceClickListener(mClickListener);
        ps.addPreference(delete);
    }

    /**
     * The click only opens a yes/no dialog; the record is removed solely in confirmDelete. True
     * consumes the click.
     */
    private boolean handleDeleteClick(Preference p) {
        Context ctx = getCtx();
        if (ctx == null) return false;

        if (KEY_DELETE.equals(p.getKey())) {
            showDialog(new AlertDialog.Builder(ctx)
                    .setTitle(R.string.delete_connection_cnf_title)
                    .setMessage(String.format(getString(R.string.delete_connection_cnf_text), mConnection.name))
                    .setPositiveButton(android.R.string.yes, this::confirmDelete)
                    .setNegativeButton(android.R.string.no, null)
                    .setCancelable(true));
            return true;
        }
        return false;
    }

    @SuppressWarnings("unused")
    private void confirmDelete(DialogInterface dialog, int whichButton) {
        DataHolder dataHolder = DataHolder.getInstance();
        // With the id gone, an editor opened again finds no id and closes itself in
        // onCreatePreferences.
        dataHolder.remove(DataHolder.EDITED_CONNECTION);
        mConnection.delete();
        Activity activity = getActivity();
        if (activity != null) {
            // Going back leaves the editor for a record that no longer exists.
            activity.onBackPressed();
        }
    }

    private static void setUriInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    private static void setPasswordInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private static void setPassphraseInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Unsigned keyboard, so a negative latency cannot be typed.
     */
    private static void setNumberInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private static void setSignedNumberInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    private boolean handlePreferenceChange(Preference preference, Object newValue) {
        // Every field here, the list fields included, delivers its new value as a String.
        String value = (String) newValue;
        switch (preference.getKey()) {
            case KEY_NAME:
            case KEY_URL:
            case KEY_USERNAME:
            case KEY_PASSWORD:
            case KEY_PASSPHRASE:
            case KEY_STREAMID:
                // Free-text fields are trimmed, so input of only spaces counts as empty below;
                // numeric and list values are used as given.
                value = value.trim();
        }

        PreferenceScreen ps = getPreferenceScreen();

        // An empty value clears or resets a field instead of storing "". Keys with no case here,
        // such as name and URL, reject it by returning false, which leaves the field unchanged.
        if (value.isEmpty()) {
            switch (preference.getKey()) {
                case KEY_USERNAME:
                case KEY_PASSWORD:
                    // Credentials may only be cleared for RTSP
                    Uri uri = Uri.parse(mConnection.url);
                    if (!SettingsUtils.UriResult.isRtsp(uri.getScheme())) {
                        showToast(getString(R.string.rtmp_auth_hint));
                        // Returning false rejects the change, so the field keeps its old text.
                        return false;
                    }

                    if (KEY_USERNAME.equals(preference.getKey())) {
                        mConnection.username = null;
                        ps.findPreference(KEY_USERNAME).setSummary("");
                    } else {
                        mConnection.password = null;
                        ps.findPreference(KEY_PASSWORD).setSummary("");
                    }
                    mConnection.save();
                    return true;
                case KEY_PASSPHRASE:
                    mConnection.passphrase = null;
                    ps.findPreference(KEY_PASSPHRASE).setSummary("");
                    mConnection.save();
                    return true;
                case KEY_LATENCY:
                    // 0 is the value that updateLatencyPreference shows as the default label.
                    mConnection.latency = 0;
                    updateLatencyPreference(ps);
                    mConnection.save();
                    return true;
                case KEY_MAXBW:
                    // An empty max bandwidth resets to 1000000, the same value used for numbers
                    // below -1.
                    mConnection.maxbw = 1000000;
                    updateMaxbwPreference(ps);
                    mConnection.save();
                    return true;
                case KEY_STREAMID:
                    mConnection.streamid = null;
                    ps.findPreference(KEY_STREAMID).setSummary("");
                    mConnection.save();
                    return true;
            }
            return false;
        }

        switch (preference.getKey()) {
            case KEY_NAME:
                mConnection.name = value;
                ps.findPreference(KEY_NAME).setTitle(mConnection.name);
                ps.findPreference(KEY_DELETE).setTitle(String.format(getString(R.string.delete_connection), mConnection.name));
                mConnection.save();
                break;
            case KEY_URL:
                Context ctx = getCtx();
                if (ctx == null) break;
                // The new text is checked; if parsing fails, the error is shown and the summary
                // shows the rejected text, while mConnection.url and the record stay as they were.
                SettingsUtils.UriResult uriResult = SettingsUtils.parseUrl(ctx, value);
                if (uriResult.uri == null) {
                    showToast(uriResult.error);
                    ps.findPreference(KEY_URL).setSummary(value);
                    break;
                }
                // An RTSP URL resets auth to 0, which also changes the name summary rebuilt at the
                // end.
                if (uriResult.isRtsp()) {
                    mConnection.auth = 0;
                }
                // For RTMP with an auth other than 1, 3 or 4, the login fields are removed and the
                // stored credentials cleared, and the hint is shown. The null checks cover screens
                // built without those fields.
                if (uriResult.isRtmp() && mConnection.auth != 1 && mConnection.auth != 3 &&
                        mConnection.auth != 4) {
                    Preference user = ps.findPreference(KEY_USERNAME);
                    Preference pass = ps.findPreference(KEY_PASSWORD);
                    if (user != null) {
                        ps.removePreference(user);
                        mConnection.username = null;
                    }
                    if (pass != null) {
                        ps.removePreference(pass);
                        mConnection.password = null;
                    }
                    Preference authHint = ps.findPreference(KEY_AUTH_HINT);
                    authHint.setVisible(true);
                }
                // pbkeylen is kept to 16, 24 or 32, falling back to 16, which matches the choices
                // of the key length list.
                if (mConnection.pbkeylen != 16 && mConnection.pbkeylen != 24 && mConnection.pbkeylen != 32) mConnection.pbkeylen = 16;
                // The stored value is uriResult.uri from the parser, not the raw typed text.
                mConnection.url = uriResult.uri;
                ps.findPreference(KEY_URL).setSummary(mConnection.url);
                mConnection.save();
                break;
            case KEY_USERNAME:
                mConnection.username = value;
                ps.findPreference(KEY_USERNAME).setSummary(mConnection.username);
                mConnection.save();
                break;
            case KEY_PASSWORD:
                mConnection.password = value;
                ps.findPreference(KEY_PASSWORD).setSummary(mConnection.password.replaceAll(".", "*"));
                mConnection.save();
                break;
            case KEY_PASSPHRASE:
                // SRT passphrases must have 10 to 79 characters; e.g. nine characters shows the
                // too-short message and nothing is stored.
                if (value.length() < 10) {
                    showToast(getString(R.string.passphrase_too_short));
                    break;
                }
                if (value.length() > 79) {
                    showToast(getString(R.string.passphrase_too_long));
                    break;
                }
                mConnection.passphrase = value;
                ps.findPreference(KEY_PASSPHRASE).setSummary(mConnection.passphrase.replaceAll(".", "*"));
                mConnection.save();
                break;
            case KEY_PBKEYLEN:
                mConnection.pbkeylen = Integer.parseInt(value);
                // The summary shows the raw number, while the screen built in addPreferences shows
                // the entry label.
                ps.findPreference(KEY_PBKEYLEN).setSummary(Integer.toString(mConnection.pbkeylen));
                mConnection.save();
                break;
            case KEY_LATENCY:
                try {
                    // Non-numeric text, or a number outside int range, throws
                    // NumberFormatException, which is swallowed so the stored latency stays as it
                    // was.
                    mConnection.latency = Integer.parseInt(value);
                    updateLatencyPreference(ps);
                    mConnection.save();
                } catch (NumberFormatException ignored) {
                }
                break;
            case KEY_MAXBW:
                try {
                    int maxbw = Integer.parseInt(value);
                    // 0 and -1 stay as the special values that updateMaxbwPreference labels;
                    // anything below -1 becomes 1000000, e.g. -5 stores 1000000 while 500 stays
                    // 500.
                    mConnection.maxbw =  maxbw < -1 ? 1000000 : maxbw;
                    updateMaxbwPreference(ps);
                    mConnection.save();
                } catch (NumberFormatException ignored) {
                }
                break;
            case KEY_STREAMID:
                // Stream ids longer than 512 characters are not stored.
                if (value.length() > 512) {
                    showToast(getString(R.string.streamid_too_long));
                    break;
                }
                mConnection.streamid = value;
                ps.findPreference(KEY_STREAMID).setSummary(mConnection.streamid);
                mConnection.save();
                break;
            case KEY_RIST_PROFILE:
                mConnection.ristProfile = Integer.parseInt(value);
                String[] entries = getResources().getStringArray(R.array.rist_profile_entries);
                // The parsed value indexes the entries array directly, e.g. value "1" picks the
                // second label.
                ps.findPreference(KEY_RIST_PROFILE).setSummary(entries[mConnection.ristProfile]);
                mConnection.save();
                break;
        }

        // The name summary is rebuilt after every change because a URL change can reset auth.
        String summary = "";
        // auth again indexes Priority.values(); DEFAULT leaves the name summary empty.
        if (Priority.values()[mConnection.auth] != Priority.DEFAULT) {
            summary = String.format(getString(R.string.cdn_type), Priority.values()[mConnection.auth]);
        }
        ps.findPreference(KEY_NAME).setSummary(summary);

        // Returning true lets the field itself take the new value as its text or selection.
        return true;
    }

    /**
     * Writes latency into both the dialog text and the summary; 0 is summarised with the default
     * label.
     */
    private void updateLatencyPreference(@NonNull PreferenceScreen ps) {
        EditTextPreference editTextPreference = ps.findPreference(KEY_LATENCY);
        editTextPreference.setText(Integer.toString(mConnection.latency));
        editTextPreference.setSummary(mConnection.latency == 0 ? getString(R.string.use_default) : Integer.toString(mConnection.latency));
    }

    private void updateMaxbwPreference(@NonNull PreferenceScreen ps) {
        String summary;
        // 0 and -1 get descriptive labels; any other value, e.g. 2000000, is shown as its number.
        switch (mConnection.maxbw) {
            case 0:
                summary = getString(R.string.srt_maxbw_relative);
                break;
            case -1:
                summary = getString(R.string.srt_maxbw_infinite);
                break;
            default:
                summary = Integer.toString(mConnection.maxbw);
        }
        EditTextPreference editTextPreference = ps.findPreference(KEY_MAXBW);
        editTextPreference.setText(Integer.toString(mConnection.maxbw));
        editTextPreference.setSummary(summary);
    }
}
