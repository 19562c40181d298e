/*
 * Routes preference change and click events for one connection editor to that editor's static
 * handlers. Changes go to handlePreferenceChange and clicks to handleDeleteClick, each with the
 * stored editor, and their boolean results are returned to the preference framework.
 */
package unnamed;

import androidx.preference.Preference;

import cn.renridex.screencast.preference.PreferenceFragmentConnectionEditor;

public final class EditorPreferenceListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final PreferenceFragmentConnectionEditor editor;

    public EditorPreferenceListener(PreferenceFragmentConnectionEditor preferenceFragmentConnectionEditor) {
        this.editor = preferenceFragmentConnectionEditor;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        return PreferenceFragmentConnectionEditor.handlePreferenceChange(this.editor, preference, obj);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return PreferenceFragmentConnectionEditor.handleDeleteClick(this.editor, preference);
    }
}
