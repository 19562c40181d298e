/*
 * Lists every saved Connection record as an unchecked checkbox ordered by name, followed by a mark
 * toggle row and a delete row, and deletes the checked records after a confirmation dialog.
 * loadConnections builds the screen and resets the two counters. Checkbox changes then move
 * mCheckedNum up or down, and the mark row compares it with mConnNum to decide whether to check
 * every row or clear every row. A confirmed deletion removes each checked record from the database
 * and calls loadConnections again. That call rebuilds the list or, when no records remain, pops
 * this fragment off the back stack.
 */
package cn.renridex.screencast.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import cn.renridex.screencast.Connection;
import cn.renridex.screencast.R;

import com.orm.SugarRecord;

import java.util.List;

import unnamed.DialogClickListener;
import unnamed.DeleteMultipleListener;

public final class PreferenceFragmentDeleteMultiple extends PreferenceFragmentBase {

    /**
     * Keys of the two action rows. Checkbox rows are keyed by the decimal record id instead, and
     * that key is how the delete loop finds the record to remove.
     */
    private final static String KEY_DELETE = "delete_connections";
    private final static String KEY_MARK = "mark_connections";

    /**
     * Number of checkbox rows built by the last loadConnections.
     */
    private long mConnNum;
    /**
     * Running count of checked rows, adjusted per change event rather than recounted, so it
     * matches the screen only while every check change goes through onCheckedChanged or the mark
     * row.
     */
    private long mCheckedNum;

    /**
     * Two separate instances of the same listener type: the click one is attached to the mark and
     * delete rows, the change one to each checkbox.
     */
    private final Preference.OnPreferenceClickListener mClickListener = new DeleteMultipleListener(this);
    private final Preference.OnPreferenceChangeListener mChangeListener = new DeleteMultipleListener(this);

    // Entry points used by the listener classes
    public static void callRemoveCheckedConnections(PreferenceFragmentDeleteMultiple fragment, DialogInterface dialog, int item) {
        fragment.removeCheckedConnections(dialog, item);
    }

    public static boolean callHandlePreferenceClick(PreferenceFragmentDeleteMultiple fragment, Preference preference) {
        return fragment.handlePreferenceClick(preference);
    }

    public static boolean callOnCheckedChanged(PreferenceFragmentDeleteMultiple fragment, Preference preference, Object newValue) {
        return fragment.onCheckedChanged(preference, newValue);
    }

    @Override
    public @StringRes int getTitleRes() {
        return R.string.pref_activity_header_connection_manager;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen starts from a resource, and loadConnections then clears it and fills it in
        // code.
        addPreferencesFromResource(R.xml.pref_dummy);
        loadConnections();
    }

    private boolean onCheckedChanged(Preference preference, Object newValue) {
        // A row without a key is refused; in androidx a false result from a change listener keeps
        // the checkbox from taking the new value, so the count stays in step.
        if (preference.getKey() == null) {
            return false;
        }
        // The new value is the state being set, so true adds one and false subtracts one; with 2
        // of 3 checked, unchecking one gives 1, and the mark row goes back to reading mark all.
        mCheckedNum += ((Boolean) newValue) ? 1 : -1;
        setMarkTitle();
        return true;
    }

    private void removeCheckedConnections(DialogInterface dialog, int item) {
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference preference = getPreferenceScreen().getPreference(i);
            // Only checkbox rows carry record ids; the mark and delete rows are plain Preferences
            // and are skipped, so Long.parseLong only sees the numeric keys set in
            // loadConnections.
            if (preference instanceof CheckBoxPreference) {
                CheckBoxPreference cp = (CheckBoxPreference) preference;
                if (cp.isChecked()) {
                    SugarRecord.findById(Connection.class, Long.parseLong(cp.getKey())).delete();
                }
            }
        }
        // Reloading from the database rebuilds the rows and sets the counters to the remaining
        // count and zero, or leaves the screen if nothing is left.
        loadConnections();
    }

    private boolean handlePreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (KEY_DELETE.equals(key)) {
            Context ctx;
            // No dialog is shown without a context or while no row is checked, so the confirmation
            // only appears when there is something to delete.
            if ((ctx = getCtx()) == null || mCheckedNum <= 0) {
                return false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                    .setTitle(R.string.delete_connections_cnf_title)
                    .setMessage(R.string.delete_connections_cnf_text)
                    .setPositiveButton(android.R.string.yes, new DialogClickListener(this,1))
                    .setNegativeButton(android.R.string.no, null)
                    .setCancelable(true);
            showDialog(builder);
        } else if (KEY_MARK.equals(key)) {
            // Any state short of all checked makes the click check everything; only when all are
            // checked does it clear everything. With 3 rows and 1 checked, a click gives 3
            // checked, and a second click gives 0.
            boolean checked = mCheckedNum != mConnNum;
            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                Preference pref = getPreferenceScreen().getPreference(i);
                if (pref instanceof CheckBoxPreference) {
                    CheckBoxPreference cp = (CheckBoxPreference) pref;
                    // setChecked does not go through the change listener, so the count is assigned
                    // once after the loop rather than adjusted per row.
                    cp.setChecked(checked);
                }
            }
            mCheckedNum = checked ? mConnNum : 0;
            setMarkTitle();
        }
        return false;
    }

    private void loadConnections() {
        Context ctx;
        if ((ctx = getCtx()) == null) {
            return;
        }
        PreferenceGroup screen = getPreferenceScreen();
        // Clearing first keeps a reload after deletion from adding the rows twice.
        screen.removeAll();

        List<Connection> connList = SugarRecord.find(Connection.class, null, null, null,
                "name ASC", null);

        // With no records there is nothing to manage, so the screen pops itself off the back stack
        // and returns before the counters are touched.
        if (connList.size() == 0) {
            FragmentActivity activity;
            if ((activity = getActivity()) != null) {
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
            return;
        }

        for (Connection conn : connList) {
            CheckBoxPreference cp = new CheckBoxPreference(ctx);
            cp.setTitle(conn.name);
            // The record id as a string is the key that removeCheckedConnections parses back into
            // an id.
            cp.setKey(Long.toString(conn.getId()));
            cp.setSummary(conn.url);
            cp.setChecked(false);
            // Not persistent, so check states are never written to shared preferences and every
            // load starts with all boxes clear.
            cp.setPersistent(false);
            cp.setOnPreferenceChangeListener(mChangeListener);
            screen.addPreference(cp);
        }

        Preference mark = new Preference(ctx);
        mark.setTitle(getString(R.string.mark_all));
        mark.setKey(KEY_MARK);
        mark.setOnPreferenceClickListener(mClickListener);
        mark.setPersistent(false);
        screen.addPreference(mark);

        Preference delete = new Preference(ctx);
        delete.setTitle(getString(R.string.delete));
        delete.setKey(KEY_DELETE);
        delete.setOnPreferenceClickListener(mClickListener);
        delete.setPersistent(false);
        screen.addPreference(delete);

        // mCheckedNum starts at zero because every box was just created unchecked.
        mConnNum = connList.size();
        mCheckedNum = 0;
    }

    private void setMarkTitle() {
        Preference pref;
        if ((pref = getPreferenceScreen().findPreference(KEY_MARK)) != null) {
            // The title reads unmark all only when the checked count equals the row count; any
            // lower count shows mark all.
            pref.setTitle(mCheckedNum == mConnNum ? R.string.unmark_all : R.string.mark_all);
        }
    }

}
