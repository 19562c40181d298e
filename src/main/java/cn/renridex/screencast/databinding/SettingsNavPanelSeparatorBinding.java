/*
 * Holds the settings_nav_panel_separator layout. The binding exposes only the root, typed as a
 * plain View. inflate reads the layout, and bind wraps it without any child lookup.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.renridex.screencast.R;

public final class SettingsNavPanelSeparatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SettingsNavPanelSeparatorBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsNavPanelSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsNavPanelSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params; attaching is done separately by addView when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.settings_nav_panel_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsNavPanelSeparatorBinding bind(@NonNull View rootView) {
    // Without this check, a null would be stored as the root unnoticed, since nothing below
    // dereferences it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No cast is needed because the root field is a plain View, so any root type is accepted.
    return new SettingsNavPanelSeparatorBinding(rootView);
  }
}
