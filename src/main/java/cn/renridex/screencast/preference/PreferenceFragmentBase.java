package cn.renridex.screencast.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import cn.renridex.screencast.R;

/**
 * A {@link PreferenceFragmentCompat} that defines the base functionality
 * all of the other fragments rely on.
 */
public abstract class PreferenceFragmentBase extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    protected static final String TAG = "Settings";

    protected AlertDialog mAlert;
    protected Toast mToast;

    private void dismissDialog() {
        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
        }
    }

    private void dismissToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * Null while the fragment is detached, so callers check before use.
     */
    public Context getCtx() {
        return getContext();
    }

    @StringRes
    public int getTitleRes() {
        return R.string.title_activity_settings;
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause and registered after super.onResume, so changes are
        // handled only while resumed.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();

        dismissDialog();
        dismissToast();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // Set the activity title
        if (getActivity() instanceof SettingsActivity) {
            // The title is set only when hosted by SettingsActivity.
            getActivity().setTitle(getTitleRes());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Default implementation: Update summary
        updateSummary(key);
    }

    public void openConnectionWizard() {
        // Only extra-large screen layouts choose the tablet class. Large and smaller screens open
        // the plain wizard.
        final boolean isTablet = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        final Class<?> clazz = isTablet ? ConnectionWizardTablet.class : ConnectionWizard.class;
        final Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }

    public void openLink(@StringRes int resId) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(resId))));
        } catch (ActivityNotFoundException e) {
            // Shown when no app can open the link.
            showToast(getString(R.string.no_browser));
        }
    }

    public void quitApp() {
        final Activity activity = getActivity();
        // Only a SettingsActivity host gets RESULT_QUIT and is finished. Other hosts are left
        // untouched.
        if (activity instanceof SettingsActivity) {
            activity.setResult(SettingsActivity.RESULT_QUIT);
            activity.finish();
        }
    }

    public void showDialog(AlertDialog.Builder builder) {
        final Activity activity = getActivity();
        // No dialog is shown for a missing or finishing activity. Any previous dialog is dismissed
        // first, so only one is tracked.
        if (activity != null && !activity.isFinishing()) {
            dismissDialog();
            mAlert = builder.show();
        }
    }

    /**
     * Show a generic message to the user.
     *
     * @param message The message to show.
     */
    public void showToast(String message) {
        final Context ctx = getCtx();
        if (ctx != null) {
            showToast(Toast.makeText(ctx, message, Toast.LENGTH_LONG));
        }
    }

    public void updateSummary(String key) {
        if (key != null) {
            updateSummary(findPreference(key));
        }
    }

    /**
     * Updates a preference summary when it's a {@link ListPreference} or
     * an {@link EditTextPreference} to its selected/entered text.
     *
     * @param pref The preference to update.
     */
    public void updateSummary(Preference pref) {
        if (pref != null) {
            if (pref instanceof ListPreference) {
                // Set value of selected list item
                ListPreference lpref = (ListPreference) pref;
                // The summary shows the entry label, not the stored value.
                pref.setSummary(lpref.getEntry());
            } else if (pref instanceof EditTextPreference) {
                // Set value of text field
                EditTextPreference epref = (EditTextPreference) pref;
                pref.setSummary(epref.getText());
            }
            // Default implementation does not update summary for other types.
        }
    }

    public void showToast(Toast toast) {
        final Activity activity = getActivity();
        // Same rule as showDialog: skipped for a missing or finishing activity, and the previous
        // toast is cancelled first.
        if (activity != null && !activity.isFinishing()) {
            // dismiss any previous toast
            dismissToast();

            mToast = toast;
            mToast.show();
        }
    }
}
