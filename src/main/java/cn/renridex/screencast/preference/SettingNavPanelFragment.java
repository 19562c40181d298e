/*
 * Navigation panel that builds one clickable row per settings header, each followed by a
 * separator. The rows come from SettingsActivity.HEADERS and HEADERS_MAP. Clicking row i asks the
 * hosting SettingsActivity to go to index i, and any other host ignores the click.
 */
package cn.renridex.screencast.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.renridex.screencast.R;

public class SettingNavPanelFragment extends Fragment {

    private void onItemClick(int idx) {
        FragmentActivity activity = getActivity();
        // The instanceof check also covers a null activity when the fragment is detached.
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).goTo(idx);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_nav_panel_view, container, false);
        LinearLayout listView = view.findViewById(R.id.navigation_list);
        // The row count comes from HEADERS.length while the labels come from HEADERS_MAP at the
        // same index, so the map needs an entry for every index below that length.
        for (int i = 0; i < SettingsActivity.HEADERS.length; i++) {
            // The lambda can only capture an effectively final copy of the loop index.
            final int idx = i;
            View item = inflater.inflate(R.layout.settings_nav_panel_item, listView, false);
            item.setOnClickListener(v -> onItemClick(idx));
            TextView textView = item.findViewById(R.id.navigation_item_text);
            textView.setText(SettingsActivity.HEADERS_MAP.get(i));
            listView.addView(item);
            // A separator is also added after the last row.
            listView.addView(inflater.inflate(R.layout.settings_nav_panel_separator, listView, false));
        }
        return view;
    }

}
