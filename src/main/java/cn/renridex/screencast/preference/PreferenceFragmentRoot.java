/*
 * Top-level settings screen with two click handlers: the about row opens a dialog built from the
 * about_us layout, and the docs row opens the documentation link through an ACTION_VIEW intent.
 * Each row is looked up separately, so a missing row only goes without its listener. Both handlers
 * return true, so the click counts as handled.
 */
package cn.renridex.screencast.preference;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import cn.renridex.screencast.R;

import unnamed.RootClickListener;

/**
 * This fragment shows settings header
 */
public final class PreferenceFragmentRoot extends PreferenceFragmentBase {

    // Entry points used by the listener classes
    public static boolean callHandleAboutClick(PreferenceFragmentRoot fragment, Preference preference) {
        return fragment.handleAboutClick(preference);
    }

    public static boolean callOpenDocs(PreferenceFragmentRoot fragment, Preference preference) {
        return fragment.openDocs(preference);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_root, rootKey);
        Preference about = findPreference(getString(R.string.about_us_key));
        if (about != null) {
            // Both rows use the same listener class, each created with this fragment and a
            // different integer.
            about.setOnPreferenceClickListener(new RootClickListener(this, 0));
        }

        Preference docs = findPreference(getString(R.string.docs_key));
        if (docs != null) {
            docs.setOnPreferenceClickListener(new RootClickListener(this, 1));
        }
    }

    private boolean handleAboutClick(Preference preference) {
        showAboutDialog();
        return true;
    }

    private boolean openDocs(Preference preference) {
        try {
            // If no installed app can handle the view intent, the exception is swallowed and the
            // click does nothing instead of crashing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.docs_link))));
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    @SuppressLint("InflateParams")
    private void showAboutDialog() {
        Context ctx;
        // Without a context no dialog can be built, so the click is ignored.
        if ((ctx = getCtx()) == null) {
            return;
        }
        final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog supplies the container, which is why the
        // inflate lint warning is suppressed.
        View view = inflater.inflate(R.layout.about_us, null);
        TextView tvVersion = view.findViewById(R.id.version);
        // The version shown here is a fixed literal formatted into the version string, not a value
        // read from the build.
        tvVersion.setText(String.format(getString(R.string.version), "4.0.4"));
        TextView tvPromo = view.findViewById(R.id.promo);
        // LinkMovementMethod makes the links in the promo and privacy policy texts respond to
        // taps.
        tvPromo.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tvLink = view.findViewById(R.id.privacy_policy);
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(R.string.app_name).setView(view).setPositiveButton(android.R.string.ok, null).setCancelable(true);
        showDialog(builder);
    }

}
