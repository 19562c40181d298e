/*
 * Holds the settings_nav_panel_item layout, a LinearLayout root with one TextView,
 * navigationItemText. inflate reads the layout and adds it to the parent if asked. bind then finds
 * the TextView by ID and throws with its resource name if the view is missing.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

public final class SettingsNavPanelItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navigationItemText;

  /**
   * Private, so the TextView reference always comes from a successful lookup in bind.
   */
  private SettingsNavPanelItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView navigationItemText) {
    this.rootView = rootView;
    this.navigationItemText = navigationItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsNavPanelItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsNavPanelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout params here; the addView below attaches the root
    // when asked.
    View root = inflater.inflate(R.layout.settings_nav_panel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsNavPanelItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which goes into the error message.
    int id;
    missingId: {
      id = R.id.navigation_item_text;
      // The search covers the views inside rootView, so the TextView must be nested in the root.
      TextView navigationItemText = ViewBindings.findChildViewById(rootView, id);
      if (navigationItemText == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a LinearLayout.
      return new SettingsNavPanelItemBinding((LinearLayout) rootView, navigationItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
