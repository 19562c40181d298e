/*
 * Checkbox preference that reports long presses on its row to the listener given at construction,
 * passing along its own key.
 */
package cn.renridex.screencast.preference;

import android.content.Context;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

class ConnectionPreference extends CheckBoxPreference {
    private final OnEntryClickListener mOnEntryClickListener;

    public ConnectionPreference(Context context, OnEntryClickListener listener) {
        super(context);
        mOnEntryClickListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Attached on every bind because the row view can be reused; a press is reported only when
        // both the key and the listener are set.
        holder.itemView.setOnLongClickListener(v -> {
            final String key = getKey();
            if (key != null && mOnEntryClickListener != null) {
                mOnEntryClickListener.onEntryLongClick(key);
            }

            // the long click is always consumed
            return true;
        });
    }
}
