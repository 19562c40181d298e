/*
 * Lists every stored Connection record, sorted by name, as entries that open the connection
 * editor, followed by an add entry and a delete-multiple entry. The list is rebuilt in onResume,
 * so coming back from another screen shows current names and deletions. Clicking a connection
 * stores its id in DataHolder for the editor to read, and clicking add starts the connection
 * wizard.
 */
package cn.renridex.screencast.preference;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import cn.renridex.screencast.Connection;
import cn.renridex.screencast.R;

import com.orm.SugarRecord;

import java.util.List;

public final class PreferenceFragmentConnectionManager extends PreferenceFragmentBase {
    private final String TAG = "ConnectionManager";
    private static final String KEY_ADD = "add_connection";
    private final Preference.OnPreferenceClickListener mClickListener = this::handleConnectionClick;

    @Override @StringRes
    public int getTitleRes() {
        return R.string.pref_activity_header_connection_manager;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Only creates the root screen; entries are added in onResume.
        setPreferencesFromResource(R.xml.pref_dummy, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceGroup ps = getPreferenceScreen();
        // Cleared first so repeated resumes do not duplicate entries.
        ps.removeAll();
        Context ctx = getCtx();
        if (ctx == null) return;
        // Null selection arguments match every record, and "name ASC" sorts them by name.
        List<Connection> connections = SugarRecord.find(Connection.class, null, null, null, "name ASC", null);
        for (Connection connection: connections) {
    		Preference connectionPreference = getPreferenceManager().createPreferenceScreen(ctx);
            connectionPreference.setFragment(PreferenceFragmentConnectionEditor.class.getName());
            connectionPreference.setTitle(connection.name);
            // The record id, as a string, becomes the key that the click handler hands to the
            // editor.
            connectionPreference.setKey(Long.toString(connection.getId()));
            connectionPreference.setPersistent(false);
            connectionPreference.setOnPreferenceClickListener(mClickListener);
            ps.addPreference(connectionPreference);
        }
        Preference pref = new Preference(ctx);
        pref.setTitle(getString(R.string.pref_add_connection_title));
        pref.setKey(KEY_ADD);
        pref.setOnPreferenceClickListener(mClickListener);
        pref.setPersistent(false);
        ps.addPreference(pref);
        Preference deleteMultiple = getPreferenceManager().createPreferenceScreen(ctx);
        deleteMultiple.setFragment(PreferenceFragmentDeleteMultiple.class.getName());
        deleteMultiple.setTitle(getString(R.string.delete_multiple));
        deleteMultiple.setPersistent(false);
        // Disabled when there are no connections to delete.
        deleteMultiple.setEnabled(connections.size() > 0);
        ps.addPreference(deleteMultiple);
    }

    private boolean handleConnectionClick(Preference preference) {
        boolean isHandled = false;
        String key = preference.getKey();
        if (key == null) return false;
        if (key.equals(KEY_ADD)) {
            openConnectionWizard();
            // True consumes the click, since the add entry has no fragment to open.
            isHandled = true;
        } else {
        	DataHolder dataHolder = DataHolder.getInstance();
        	// The listener returns false here so the click is not consumed and the preference
        	// still opens the editor set by setFragment. The id must be stored before that happens,
        	// since the editor reads it in onCreatePreferences.
        	dataHolder.put(DataHolder.EDITED_CONNECTION, key);
        }
        return isHandled;
    }
}
