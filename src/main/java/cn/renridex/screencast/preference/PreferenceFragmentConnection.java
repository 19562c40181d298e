/*
 * Shows the saved streaming connections as a checkbox list, followed by fixed entries for adding,
 * importing, exporting, managing, multi-deleting and a tutorial link. loadConnections rebuilds the
 * whole list from the database on every resume, and each connection entry is keyed by its database
 * id so toggles can find the record again. Importing goes through several steps: a URL dialog, a
 * confirmation dialog built from the parsed deep link, and a result dialog. DeepLink is a shared
 * singleton that holds the parsed settings between those steps and is reset before parsing and
 * after a successful import.
 */
package cn.renridex.screencast.preference;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import cn.renridex.screencast.Connection;
import cn.renridex.screencast.DeepLink;
import cn.renridex.screencast.ExportGroveActivity;
import cn.renridex.screencast.R;

import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;

import unnamed.ConnectionPreferenceListener;
import unnamed.GroveAboutClickListener;
import unnamed.GroveImportClickListener;

public final class PreferenceFragmentConnection extends PreferenceFragmentBase {
    /**
     * Keys of the fixed action entries; connection entries use numeric id strings, so these names
     * never match a connection key.
     */
    private final static String KEY_ADD = "add_connection";
    private final static String KEY_EXPORT = "export_grove";
    private final static String KEY_IMPORT = "import_grove";
    private final static String KEY_TUTORIAL = "watch_tutorial";

    /**
     * The change and click listeners are two separate ConnectionPreferenceListener instances, both
     * built with this fragment.
     */
    private final Preference.OnPreferenceChangeListener mChangeListener = new ConnectionPreferenceListener(this);


    private final Preference.OnPreferenceClickListener mClickListener = new ConnectionPreferenceListener(this);

    /**
     * Static helper that takes the fragment explicitly. The change listener runs before the
     * checkbox stores its new state, so the first loop counts the old checked set. newValue then
     * adjusts that count. For example, two checked boxes plus a third being checked gives 2+1=3,
     * and checking stops the remaining unchecked ones. Returns true so the checkbox accepts the
     * change.
     */
    public static boolean onConnectionToggled(PreferenceFragmentConnection self,Preference pref,Object newValue){
        String key = pref.getKey();
        if (key == null) return false;

        int totalActive = 0;

        for (int i = 0; i < self.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = self.getPreferenceScreen().getPreference(i);

            if (!(p instanceof CheckBoxPreference)) continue;
            CheckBoxPreference c = (CheckBoxPreference) p;

            if (c.isChecked()) {
                totalActive++;
            }
        }

        boolean active;

        if ((boolean) newValue) {
            active = true;
            totalActive++;
        } else {
            active = false;
            totalActive--;
        }

        // The preference key is the connection id set in loadConnections, so it is parsed back to
        // load and update the record.
        Connection conn = SugarRecord.findById(Connection.class,
                Long.parseLong(pref.getKey()));
        conn.active = active;
        conn.save();

        // At most three connections may be active; disable the remaining unchecked ones
        for(int i = 0; i < self.getPreferenceScreen().getPreferenceCount(); i++){
            Preference p = self.getPreferenceScreen().getPreference(i);
            if(!(p instanceof CheckBoxPreference)) continue;

            CheckBoxPreference c = (CheckBoxPreference) p;
            if (totalActive < 3) {
                c.setEnabled(true);
            } else if (!c.isChecked() && !key.equals(c.getKey())) {
                c.setEnabled(false);
            }
        }



        return true;
    }
    /**
     * Dispatches clicks on the fixed entries by key. It returns false for every key.
     */
    public static boolean onPreferenceClicked(PreferenceFragmentConnection self,Preference pref){
        String key = pref.getKey();

        if (KEY_ADD.equals(key)) {
            self.openConnectionWizard();
        } else if (KEY_IMPORT.equals(key)) {
            self.showImportGrove();
        } else if (KEY_EXPORT.equals(key)) {
            Intent intent= new Intent(self.getCtx(), ExportGroveActivity.class);
            self.startActivity(intent);
        } else if(KEY_TUTORIAL.equals(key)){
            self.openLink(R.string.tutorial_link);
        }
        return false;



    }
    /**
     * Applies the settings DeepLink parsed during importGrove, then reports the outcome and
     * reloads the list.
     */
    public static void confirmGroveImport(PreferenceFragmentConnection self,Context ctx,DialogInterface dialogInterface, int which){
        DeepLink.getInstance().importSettings(ctx);
        self. showGroveImportSuccess();
    }
    /**
     * Reads the URL typed or prefilled in the import dialog's view. Any rejection by importGrove
     * shows the failure dialog.
     */
    public static void importGroveFromDialog(PreferenceFragmentConnection self,View view,DialogInterface dialogInterface, int which){
        TextView url = view.findViewById(R.id.editUrl);
        if (url == null) return;
        Uri uri = Uri.parse(url.getText()
                .toString()
                .trim()
        );
        if (uri == null || !self.importGrove(uri)) {
            self.showGroveImportFailed();
        }

    }
    /**
     * Opens the about URL in whatever app handles ACTION_VIEW. If no app can handle it, the
     * exception is swallowed and nothing happens.
     */
    public static void openGroveAboutLink(PreferenceFragmentConnection self,String url,View view){
        try {
            self.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {

        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The list entries are built in code by loadConnections, which first removes everything in
        // the screen.
        addPreferencesFromResource(R.xml.pref_dummy);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on each resume picks up changes made in the editor, manager or delete screens
        // after returning to this one.
        loadConnections();
    }

    @Override
    @StringRes
    public int getTitleRes() {
        return R.string.pref_activity_header_connections;
    }



    /**
     * Returns true once the confirmation dialog is shown; the import itself only runs when the
     * user confirms. Returns false for a missing context, a non-deep-link URI, a JSON parse error,
     * or when nothing was parsed.
     */
    private boolean importGrove(Uri data) {
        Context ctx = getCtx();
        if (ctx == null) return false;

        if (!DeepLink.getInstance().isDeepLinkUrl(ctx, data)) {
            return false;
        }

        // Clears settings left from an earlier parse so hasParsedSettings reflects only this URI.
        DeepLink.getInstance().reset();

        // Host and path are joined without the scheme; for example host "a" and path "/b" give
        // "a/b". Only URIs whose joined form starts with the configured prefix are parsed.
        String url = data.getHost() + data.getPath();
        //noinspection ConstantConditions
        if (url.startsWith(getString(R.string.deep_link_set_url))) {
            try {
                DeepLink.getInstance().parseDeepLink(data);
            } catch (JSONException e) {
                return false;
            }
        }

        if (!DeepLink.getInstance().hasParsedSettings()) {
            return false;
        }

        // The body is HTML and is rendered into spans for the dialog message.
        String body = DeepLink.getInstance().getImportConfirmationBody(ctx);

        @SuppressWarnings("deprecation")
        Spanned spanned = Html.fromHtml(body);

        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.settings_import_title)
                .setMessage(spanned)
                .setPositiveButton(android.R.string.yes, new GroveImportClickListener(1,this,ctx))
                .setNegativeButton(android.R.string.no, null)
                .setCancelable(true);

        showDialog(dialog);

        return true;
    }

    /**
     * Rebuilds the screen from the database, with connections sorted by name, followed by the
     * fixed entries in a set order.
     */
    private void loadConnections() {
        Context ctx = getCtx();
        if (ctx == null) return;

        PreferenceGroup group = getPreferenceScreen();
        group.removeAll();

        List<Connection> connections = SugarRecord.find(Connection.class, null, null,
                null, "name ASC", null);
        // The active count comes from the database rather than the checkboxes, because the
        // checkboxes are not created yet.
        long totalActive = SugarRecord.count(Connection.class,
                "active=?", new String[]{"1"});

        for (Connection conn : connections) {
            // Tapping the entry's edit target stores the connection in DataHolder for the editor
            // fragment, then swaps the editor in with a back stack entry. Nothing happens if the
            // fragment is detached.
            ConnectionPreference pref = new ConnectionPreference(ctx, s -> {
                FragmentActivity activity = getActivity();

                if (activity != null) {
                    DataHolder.getInstance().put(DataHolder.EDITED_CONNECTION, s);
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.settings, new PreferenceFragmentConnectionEditor())
                            .addToBackStack(null)
                            .commit();
                }
            });
            pref.setTitle(conn.name);
            pref.setKey(Long.toString(conn.getId()));
            pref.setSummary(conn.url);
            pref.setChecked(conn.active);
            // With three or more active, only active connections stay enabled, matching the limit
            // enforced in onConnectionToggled.
            if (totalActive >= 3) {
                pref.setEnabled(conn.active);
            }
            // Not persistent, so checkbox state is never written to shared preferences; the
            // database's active flag is the only source.
            pref.setPersistent(false);
            pref.setOnPreferenceChangeListener(mChangeListener);
            group.addPreference(pref);
        }

        Preference add = new Preference(ctx);
        add.setTitle(getString(R.string.pref_add_connection_title));
        add.setKey(KEY_ADD);
        add.setOnPreferenceClickListener(mClickListener);
        add.setPersistent(false);
        group.addPreference(add);

        Preference importGrove = new Preference(ctx);
        importGrove.setTitle(getString(R.string.import_grove));
        importGrove.setKey(KEY_IMPORT);
        importGrove.setOnPreferenceClickListener(mClickListener);
        importGrove.setPersistent(false);
        group.addPreference(importGrove);

        Preference exportGrove = new Preference(ctx);
        exportGrove.setTitle(getString(R.string.export_grove));
        exportGrove.setKey(KEY_EXPORT);
        exportGrove.setOnPreferenceClickListener(mClickListener);
        exportGrove.setPersistent(false);
        group.addPreference(exportGrove);

        Preference manager = getPreferenceManager().createPreferenceScreen(ctx);
        manager.setFragment(PreferenceFragmentConnectionManager.class.getName());
        manager.setTitle(getString(R.string.pref_connection_manager_title));
        manager.setPersistent(false);
        group.addPreference(manager);

        Preference multiDelete = getPreferenceManager().createPreferenceScreen(ctx);
        multiDelete.setFragment(PreferenceFragmentDeleteMultiple.class.getName());
        multiDelete.setTitle(getString(R.string.delete_multiple));
        multiDelete.setPersistent(false);
        // Multi-delete is disabled when there are no connections to delete.
        multiDelete.setEnabled(connections.size() > 0  );
        group.addPreference(multiDelete);

        Preference watchTutorial = new Preference(ctx);
        watchTutorial.setTitle(getString(R.string.watch_video_tutorial));
        watchTutorial.setKey(KEY_TUTORIAL);
        watchTutorial.setOnPreferenceClickListener(mClickListener);
        watchTutorial.setPersistent(false);
        group.addPreference(watchTutorial);

    }

    private void showGroveImportFailed() {
        showGroveImportResult(getString(R.string.settings_import_failed));
    }

    private void showGroveImportResult(String message) {
        Context ctx = getCtx();
        if (ctx == null) return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.import_grove)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(true);

        showDialog(dialog);
    }

    /**
     * An empty result body is treated as a failure. The list is reloaded so imported connections
     * appear, and DeepLink is reset so its parsed settings are not applied again.
     */
    private void showGroveImportSuccess() {
        Context ctx = getCtx();
        if (ctx == null) return;

        String result = DeepLink.getInstance().getImportResultBody(ctx);
        String message = result.isEmpty() ? getString(R.string.settings_import_failed) : result;

        showGroveImportResult(message);
        loadConnections();

        DeepLink.getInstance().reset();
    }

    private void showImportGrove() {
        Context ctx = getCtx();
        if (ctx == null) return;

        String url = "";

        // Prefill the URL field with a deep link found on the clipboard
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard == null ? null : clipboard.getPrimaryClip();

        if (clipData != null) {

            ClipData.Item item = clipData.getItemAt(0);

            Uri uri = item.getUri();

            if (uri != null &&
                    uri.getScheme() != null &&
                    uri.getScheme().equals("larix")) {
                url = uri.toString();
            } else {
                CharSequence clip = item.getText();

                if (clip != null && clip.length() > 8) {
                    String clipUrl = clip.toString().trim();

                    if (clipUrl.startsWith("larix://")) {
                        url = clipUrl;
                    }
                }
            }

        }

        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressWarnings("ConstantConditions")
        View view = layoutInflater.inflate(R.layout.import_grove, null);
        TextView about = view.findViewById(R.id.textAbout);
        about.setText(R.string.about_grove);
        about.setLinksClickable(true);

        String groveUrl = getString(R.string.grove_about_url);

        if (url.length() > 0) {
            TextView editUrl = view.findViewById(R.id.editUrl);
            editUrl.setText(url);
        }

        // Tapping the about text opens the about URL through GroveAboutClickListener.
        about.setOnClickListener(new GroveAboutClickListener(0,this,groveUrl));

        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.import_grove)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new GroveImportClickListener(0,this,view))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true);

        showDialog(dialog);
    }
}
