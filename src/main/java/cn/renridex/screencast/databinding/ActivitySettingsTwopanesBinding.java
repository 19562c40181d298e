/*
 * Binds the activity_settings_twopanes layout to two FrameLayout fields, settings and
 * settingsNavigate, under a LinearLayout root. Both inflate overloads inflate
 * R.layout.activity_settings_twopanes and pass its root to bind. bind looks up settings first and
 * then settings_navigate, and names the first missing id in a NullPointerException.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

public final class ActivitySettingsTwopanesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout settings;

  /**
   * Bound from R.id.settings_navigate. The one-pane binding has no such field.
   */
  @NonNull
  public final FrameLayout settingsNavigate;

  private ActivitySettingsTwopanesBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout settings, @NonNull FrameLayout settingsNavigate) {
    this.rootView = rootView;
    this.settings = settings;
    this.settingsNavigate = settingsNavigate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsTwopanesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsTwopanesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflated root, not parent, reaches bind; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings_twopanes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsTwopanesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // settings is checked first, so if both ids are missing, the message names settings.
      id = R.id.settings;
      FrameLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_navigate;
      FrameLayout settingsNavigate = ViewBindings.findChildViewById(rootView, id);
      if (settingsNavigate == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new ActivitySettingsTwopanesBinding((LinearLayout) rootView, settings,
          settingsNavigate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
