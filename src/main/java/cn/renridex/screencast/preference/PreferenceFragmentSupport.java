/*
 * Help and support screen that wires three rows (docs, reset and about) to one handler class,
 * using indexes 0, 1 and 2, and only when all three rows exist. The docs row opens the
 * documentation link externally. The about row shows the about_us layout with the build's version
 * name. The reset row asks for confirmation first. The reset dialog's positive button gets a
 * listener built with this fragment and the context. resetAppSettings then clears the default
 * shared preferences synchronously and calls quitApp.
 */
package cn.renridex.screencast.preference;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import cn.renridex.screencast.BuildConfig;
import cn.renridex.screencast.R;

import unnamed.PreferenceClickHandler;
import unnamed.GroveImportClickListener;

public final class PreferenceFragmentSupport extends PreferenceFragmentBase {

    // Entry points used by the listener classes
    public static boolean callOpenDocsLink(PreferenceFragmentSupport fragment, Preference preference) {
        return fragment.openDocsLink(preference);
    }

    public static boolean callShowResetConfirm(PreferenceFragmentSupport fragment, Preference preference) {
        return fragment.showResetConfirm(preference);
    }

    public static void callResetAppSettings(PreferenceFragmentSupport fragment, Context ctx, DialogInterface dialog, int which) {
        fragment.resetAppSettings(ctx, dialog, which);
    }

    public static boolean callShowAboutFromClick(PreferenceFragmentSupport fragment, Preference preference) {
        return fragment.showAboutFromClick(preference);
    }

    @Override
    public @StringRes int getTitleRes() {
        return R.string.pref_fragment_header_help_and_support;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_support, rootKey);
        Preference docs = findPreference(getString(R.string.docs_key));
        Preference reset = findPreference(getString(R.string.reset_app_settings_key));
        Preference about = findPreference(getString(R.string.about_us_key));
        // If any of the three rows is missing, none of them are wired and all three stay inert.
        if (docs == null || reset == null || about == null) {
            return;
        }
        docs.setOnPreferenceClickListener(new PreferenceClickHandler(this, 0));
        reset.setOnPreferenceClickListener(new PreferenceClickHandler(this, 1));
        about.setOnPreferenceClickListener(new PreferenceClickHandler(this, 2));
    }

    private boolean openDocsLink(Preference preference) {
        try {
            // If no installed app can handle the view intent, the exception is swallowed and the
            // click does nothing instead of crashing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.docs_link))));
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    private boolean showResetConfirm(Preference preference) {
        Context ctx = getCtx();
        // Only the positive button carries a listener; cancel, back or tapping outside just closes
        // the dialog with the settings untouched.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(R.string.reset_app_settings)
                .setMessage(R.string.reset_app_settings_info)
                .setPositiveButton(android.R.string.ok, new GroveImportClickListener(2, this, ctx))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true);
        showDialog(builder);
        return true;
    }

    private void resetAppSettings(Context ctx, DialogInterface dialog, int which) {
        // commit writes synchronously, so the cleared settings are on disk before quitApp runs;
        // apply would only queue the write in the background.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
        quitApp();
    }

    private boolean showAboutFromClick(Preference preference) {
        showAboutDialog();
        return true;
    }

    @SuppressLint("InflateParams")
    private void showAboutDialog() {
        final Context ctx;
        // Without a context no dialog can be built, so the click is ignored while still reported
        // as handled.
        if ((ctx = getCtx()) == null) {
            return;
        }
        final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog supplies the container, which is why the
        // inflate lint warning is suppressed.
        final View view = inflater.inflate(R.layout.about_us, null);
        TextView tvVersion = view.findViewById(R.id.version);
        // The version name and code are both passed. String.format ignores arguments beyond the
        // placeholders in the pattern.
        tvVersion.setText(String.format(getString(R.string.version), BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        final TextView tvPromo = view.findViewById(R.id.promo);
        // LinkMovementMethod makes the links in these texts respond to taps.
        tvPromo.setMovementMethod(LinkMovementMethod.getInstance());
        final TextView tvLink = view.findViewById(R.id.privacy_policy);
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(R.string.app_name)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(true);
        showDialog(builder);
    }

}
