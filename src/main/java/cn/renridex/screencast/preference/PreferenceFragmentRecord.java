/*
 * Sets up the recording settings: the duration summary and, on Android O and later, a storage
 * access framework folder option. That option counts as on whenever a URI is stored under the
 * saf_uri key. Below O the option is hidden and the custom folder row is disabled. toggleSaf
 * either asks the hosting SettingsActivity to open its folder chooser or removes the stored URI.
 * onResume derives the checkbox and the folder summary from that key again, so a change made to
 * the key while the fragment was paused shows up on return. updateSummary gives the folder row the
 * stored URI or a default DCIM subfolder.
 */
package cn.renridex.screencast.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.StringRes;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import cn.renridex.screencast.R;

import java.io.File;

import unnamed.SafToggleListener;
import unnamed.DelegatingCallback;

public final class PreferenceFragmentRecord extends PreferenceFragmentBase {

    // Entry points used by the listener classes
    public static boolean callOpenSafChooser(PreferenceFragmentRecord fragment, Preference customDirPreference) {
        return fragment.openSafChooser(customDirPreference);
    }

    public static boolean callToggleSaf(PreferenceFragmentRecord fragment, SharedPreferences prefs,
            CheckBoxPreference useSaf, Preference customDir) {
        return fragment.toggleSaf(prefs, useSaf, customDir);
    }

    @Override
    public @StringRes int getTitleRes() {
        return R.string.pref_activity_header_record;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_record, rootKey);
        Context ctx;
        if ((ctx = getCtx()) == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Preference customDir = findPreference(getString(R.string.pref_custom_dir_key));
        CheckBoxPreference useSaf = findPreference(getString(R.string.use_saf_key));

        // Both rows must exist; otherwise no listeners are attached and even the duration summary
        // below is skipped.
        if (customDir == null || useSaf == null) {
            return;
        }
        // Below O the checkbox is hidden as well as disabled, while the folder row stays visible
        // but cannot be clicked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            useSaf.setEnabled(false);
            useSaf.setVisible(false);
            customDir.setEnabled(false);
        } else {
            useSaf.setOnPreferenceClickListener(new SafToggleListener(this, prefs, useSaf));
            customDir.setOnPreferenceClickListener(new DelegatingCallback(14, this));
        }
        // Only the duration summary is set here; the folder summary is set in onResume.
        updateSummary(getString(R.string.record_duration_key));
    }

    @Override
    public void onResume() {
        super.onResume();
        Context ctx = getCtx();
        if (ctx == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        CheckBoxPreference useSaf;
        if ((useSaf = findPreference(getString(R.string.use_saf_key))) != null) {
            // The checkbox state comes from whether a URI is stored, not from the checkbox's own
            // saved value.
            useSaf.setChecked(prefs.getString(getString(R.string.saf_uri_key), null) != null);
            updateSummary(getString(R.string.pref_custom_dir_key));
        }
    }

    @Override
    public void updateSummary(String key) {
        // Every other key falls through to the base class; only the folder row gets a custom
        // summary.
        if (!getString(R.string.pref_custom_dir_key).equals(key)) {
            super.updateSummary(key);
            return;
        }
        Context ctx = getCtx();
        Preference pref;
        if (ctx == null || (pref = findPreference(key)) == null) {
            return;
        }
        // A stored URI takes priority as the summary, and it is only read from O on, where the
        // option can be turned on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            String uri = prefs.getString(getString(R.string.saf_uri_key), null);
            if (uri != null) {
                pref.setSummary(uri);
                return;
            }
        }
        // From Q the summary is a path relative to DCIM, such as DCIM/ followed by the folder
        // name; before Q it is the absolute path of that folder inside the public external DCIM
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pref.setSummary(Environment.DIRECTORY_DCIM + "/" + "LarixScreencaster");
        } else {
            pref.setSummary(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "LarixScreencaster").getAbsolutePath());
        }
    }

    private boolean toggleSaf(SharedPreferences prefs, CheckBoxPreference useSaf, Preference customDir) {
        // With no URI stored, the click asks the activity to open its folder chooser. With a URI
        // stored, it removes the URI and at once clears the box and resets the folder summary to
        // the default.
        if (prefs.getString(getString(R.string.saf_uri_key), null) == null) {
            SettingsActivity act;
            // The host is cast to SettingsActivity; getActivity returns null when the fragment is
            // detached, and then nothing happens.
            if ((act = (SettingsActivity) getActivity()) != null) {
                act.openFolderChooserDialogSAF();
            }
        } else {
            prefs.edit().remove(getString(R.string.saf_uri_key)).apply();
            useSaf.setChecked(false);
            updateSummary(getString(R.string.pref_custom_dir_key));
        }
        return false;
    }

    private boolean openSafChooser(Preference customDirPreference) {
        SettingsActivity act;
        if ((act = (SettingsActivity) getActivity()) != null) {
            act.openFolderChooserDialogSAF();
        }
        return false;
    }

}
