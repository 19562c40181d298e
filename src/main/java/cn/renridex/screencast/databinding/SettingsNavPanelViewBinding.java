/*
 * Holds the settings_nav_panel_view layout, a ScrollView root containing a LinearLayout,
 * navigationList. inflate reads the layout, and bind looks up navigationList by ID. If the list is
 * absent, bind throws a NullPointerException carrying the ID's resource name, so the holder never
 * stores a null list.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

public final class SettingsNavPanelViewBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout navigationList;

  /**
   * Private; bind calls it only after the lookup succeeds.
   */
  private SettingsNavPanelViewBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout navigationList) {
    this.rootView = rootView;
    this.navigationList = navigationList;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsNavPanelViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsNavPanelViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false for the inflater, and the addView below attaches the root when
    // attachToParent is true, so the root is added only once.
    View root = inflater.inflate(R.layout.settings_nav_panel_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsNavPanelViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which goes into the error message.
    int id;
    missingId: {
      id = R.id.navigation_list;
      LinearLayout navigationList = ViewBindings.findChildViewById(rootView, id);
      if (navigationList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ScrollView.
      return new SettingsNavPanelViewBinding((ScrollView) rootView, navigationList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
