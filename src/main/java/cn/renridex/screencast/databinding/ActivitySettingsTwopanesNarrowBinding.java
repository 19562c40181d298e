/*
 * Holds typed references to the activity_settings_twopanes_narrow layout, whose LinearLayout root
 * contains two FrameLayout containers. Either inflate overload reads the layout and passes the
 * root to bind. bind looks up both containers by ID and throws, naming the missing ID, if either
 * is absent, so a returned binding never carries a null container.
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

public final class ActivitySettingsTwopanesNarrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout settings;

  @NonNull
  public final FrameLayout settingsNavigate;

  /**
   * Private, so an instance exists only after bind has found both containers.
   */
  private ActivitySettingsTwopanesNarrowBinding(@NonNull LinearLayout rootView,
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
  public static ActivitySettingsTwopanesNarrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsTwopanesNarrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout params apply to the root. Attach stays false, and
    // the addView below adds the root once, when asked.
    View root = inflater.inflate(R.layout.activity_settings_twopanes_narrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsTwopanesNarrowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which goes into the error message.
    int id;
    missingId: {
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

      // This cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivitySettingsTwopanesNarrowBinding((LinearLayout) rootView, settings,
          settingsNavigate);
    }
    // id still holds the ID tried last, so the message names the first failed lookup. For example,
    // settings_navigate is named when settings was found and it was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
