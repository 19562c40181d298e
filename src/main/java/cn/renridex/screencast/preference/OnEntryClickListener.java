package cn.renridex.screencast.preference;

/**
 * Receives long clicks on a ConnectionPreference entry.
 */
interface OnEntryClickListener {
    /**
     * Called with the non-null key of the long-pressed entry.
     */
    void onEntryLongClick(String entryKey);
}
