/*
 * Hosts the settings screens, showing one preference section at a time in R.id.settings and, when
 * R.bool.has_two_panes is true, a navigation panel in R.id.settings_navigate. On first creation a
 * root fragment goes in without a back-stack entry; in two-pane mode the connection section is
 * then pushed on top, so the stack holds exactly one entry. Later section changes from goTo and
 * from preference clicks push further entries. Back and up handling look at the layout mode and
 * the stack depth to choose between popping and finishing. A save folder picked through the
 * storage access framework is kept in default shared preferences.
 */
package cn.renridex.screencast.preference;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import cn.renridex.screencast.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SettingsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Section codes; HEADERS lists them in order, and makeFragment turns each one into its
     * fragment.
     */
    public static final int CONNECTIONS = 0;
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;
    public static final int RECORDING = 3;
    public static final int HELP = 4;
    public static final int[] HEADERS = { CONNECTIONS, VIDEO, AUDIO, RECORDING, HELP };
    /**
     * Read-only map from each section code to the string resource of its header title; put or
     * remove on it throws UnsupportedOperationException.
     */
    public static final Map<Integer, Integer> HEADERS_MAP = createHeadersMap();
    public static final int OPEN_SETTINGS = 201;
    public static final int RESULT_QUIT = 202;
    /**
     * Request code that ties onActivityResult to the folder picker started in
     * openFolderChooserDialogSAF.
     */
    private static final int CHOOSE_SAVE_FOLDER_SAF = 101;
    private static final String TAG = "SettingsActivity";

    private static Map<Integer, Integer> createHeadersMap() {
        HashMap<Integer, Integer> headersMap = new HashMap<>();
        headersMap.put(CONNECTIONS, R.string.pref_fragment_header_connection);
        headersMap.put(VIDEO, R.string.pref_fragment_header_video);
        headersMap.put(AUDIO, R.string.pref_fragment_header_audio);
        headersMap.put(RECORDING, R.string.pref_fragment_header_mp4rec);
        headersMap.put(HELP, R.string.pref_fragment_header_help_and_support);

        return Collections.unmodifiableMap(headersMap);
    }

    /**
     * Codes 0 to 3 each pick their own section; every other value, HELP included, falls to the
     * support fragment, so an unknown code such as 99 shows help rather than failing.
     */
    private Fragment makeFragment(int fragmentCode) {
        Fragment fragment;
        switch (fragmentCode) {
            case CONNECTIONS:
                fragment = new PreferenceFragmentConnection();
                break;
            case VIDEO:
                fragment = new PreferenceFragmentVideo();
                break;
            case AUDIO:
                fragment = new PreferenceFragmentAudio();
                break;
            case RECORDING:
                fragment = new PreferenceFragmentRecord();
                break;
            default:
                fragment = new PreferenceFragmentSupport();
                break;
        }
        return fragment;
    }

    /**
     * One pane: a pushed section is popped first, and only when nothing can be popped does it fall
     * back to onBackPressed and the default up handling.
     */
    private boolean onSupportNavigateUp_OnePane() {
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Two panes: the bottom entry is the section beside the navigation panel, so with one entry or
     * none left the activity finishes instead of popping back to the bare root fragment.
     */
    private boolean onSupportNavigateUp_TwoPane() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            return fragmentManager.popBackStackImmediate();
        } else {
            finish();
            return super.onSupportNavigateUp();
        }
    }

    public void goTo(int fragmentCode) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Clear the whole back stack before showing the chosen section
        FragmentManager.BackStackEntry bottomEntry = fragmentManager.getBackStackEntryAt(0);
        // Popping inclusively by the bottom entry's id removes that entry and all entries above
        // it; this expects at least one entry on the stack. The pop is queued before the replace
        // below, so it runs first.
        fragmentManager.popBackStack(bottomEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Fragment fragment = makeFragment(fragmentCode);

        // The new section is pushed with its own entry, which leaves exactly one entry, the state
        // the two-pane back and up checks rely on.
        fragmentManager.beginTransaction()
                .replace(R.id.settings, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * ACTION_OPEN_DOCUMENT_TREE lets the user pick a directory; the result comes back to
     * onActivityResult under CHOOSE_SAVE_FOLDER_SAF.
     */
    @TargetApi(21)
    public void openFolderChooserDialogSAF() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, CHOOSE_SAVE_FOLDER_SAF);
    }

    @Override
    @TargetApi(21)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHOOSE_SAVE_FOLDER_SAF) {
            // A cancelled picker leaves the stored folder as it was.
            if (resultCode == RESULT_OK) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(this);
                // An OK result with no tree URI clears the stored folder rather than keeping an
                // older one.
                if (data == null || data.getData() == null) {
                    sharedPreferences
                            .edit()
                            .remove(getString(R.string.saf_uri_key))
                            .apply();
                } else {
                    Uri mediaUri = data.getData();
                    // Only the read and write grant bits returned with the result are kept for
                    // takePersistableUriPermission; flags carrying both grants plus other bits
                    // give READ | WRITE.
                    int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        // Persisting the grant keeps access to the folder across restarts; the URI
                        // is saved only after this call succeeds.
                        getContentResolver().takePersistableUriPermission(mediaUri, takeFlags);
                        sharedPreferences
                                .edit()
                                .putString(getString(R.string.saf_uri_key), mediaUri.toString())
                                .apply();
                    } catch (SecurityException e) {
                        // If the grant cannot be persisted, the user is told and any saved URI is
                        // removed, so the preference does not keep a folder the app holds no
                        // lasting access to.
                        Toast.makeText(this, R.string.saf_permission_failed,
                                Toast.LENGTH_LONG).show();
                        sharedPreferences
                                .edit()
                                .remove(getString(R.string.saf_uri_key))
                                .apply();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In two panes a single entry is the section beside the navigation panel; popping it would
        // leave only the root fragment there, so the activity finishes instead.
        if (getResources().getBoolean(R.bool.has_two_panes)
                && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        boolean hasTwoPanes = getResources().getBoolean(R.bool.has_two_panes);
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Only a fresh start builds the stack; after recreation the fragment manager restores the
        // fragments itself, so adding them again would stack duplicates.
        if (savedInstanceState == null) {
            // The root fragment gets no back-stack entry, so it is what remains once every section
            // is popped.
            Fragment rootFragment = new PreferenceFragmentRoot();
            fragmentManager.beginTransaction()
                    .replace(R.id.settings, rootFragment)
                    .commit();
            if (hasTwoPanes) {
                Fragment connections = new PreferenceFragmentConnection();
                fragmentManager.beginTransaction()
                        .replace(R.id.settings, connections)
                        .addToBackStack(null)
                        .commit();
            }
        } else {
            // A restored state with an empty stack, such as a one-pane root recreated in a
            // two-pane layout, gets the connection section so the detail side is not left empty.
            if (hasTwoPanes && fragmentManager.getBackStackEntryCount() == 0) {
                Fragment connections = new PreferenceFragmentConnection();
                fragmentManager.beginTransaction()
                        .replace(R.id.settings, connections)
                        .addToBackStack(null)
                        .commit();
            }
        }

        // The navigation panel is replaced on every creation, recreation included, and never goes
        // on the back stack.
        if (hasTwoPanes) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_navigate, new SettingNavPanelFragment())
                    .commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // The preference supplies the class name of the section to open and its arguments; the
        // caller becomes the new fragment's target.
        final Bundle args = pref.getExtras();
        Fragment fragment =
                getSupportFragmentManager().getFragmentFactory().instantiate(
                        getClassLoader(),
                        pref.getFragment()
                );
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, fragment)
                .addToBackStack(null)
                .commit();
        // True tells the preference library that this activity handled the navigation.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        boolean hasTwoPanes = getResources()
                .getBoolean(R.bool.has_two_panes);

        return hasTwoPanes ? onSupportNavigateUp_TwoPane() : onSupportNavigateUp_OnePane();
    }
}
