/*
 * Holds the fragment_camera_no layout, a ConstraintLayout root with one AppCompatSpinner. inflate
 * reads the layout, and bind finds the spinner by ID. If the spinner is absent, bind throws with
 * the ID's resource name, so the holder never carries a null spinner.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

public final class FragmentCameraNoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatSpinner cameraNoSpinner;

  /**
   * Private; bind is the only caller and passes the spinner only once it is found.
   */
  private FragmentCameraNoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSpinner cameraNoSpinner) {
    this.rootView = rootView;
    this.cameraNoSpinner = cameraNoSpinner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraNoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraNoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent argument shapes the root's layout params while attach stays false; the addView
    // below attaches the root when requested.
    View root = inflater.inflate(R.layout.fragment_camera_no, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraNoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which goes into the error message.
    int id;
    missingId: {
      id = R.id.camera_no_spinner;
      // The search covers the views inside rootView, so the spinner must be nested in the inflated
      // root.
      AppCompatSpinner cameraNoSpinner = ViewBindings.findChildViewById(rootView, id);
      if (cameraNoSpinner == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentCameraNoBinding((ConstraintLayout) rootView, cameraNoSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
