/*
 * Holds the activity_start layout, whose root LinearLayout is itself the cameraPreview view, so
 * both fields point at one object. inflate reads the layout, and bind builds the holder without
 * any child lookup.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.renridex.screencast.R;

public final class ActivityStartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cameraPreview;

  private ActivityStartBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cameraPreview) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only sets layout params here; addView attaches the root when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartBinding bind(@NonNull View rootView) {
    // This explicit check keeps a null argument from passing through the casts below, despite the
    // @NonNull annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is reused as cameraPreview; a root that is not a LinearLayout throws
    // ClassCastException here.
    LinearLayout cameraPreview = (LinearLayout) rootView;

    return new ActivityStartBinding((LinearLayout) rootView, cameraPreview);
  }
}
