/*
 * Holds the floating_window_layout views in one typed object: a RelativeLayout root with two
 * ImageButtons, a LinearLayout and a TextView. inflate reads the layout and hands the root to
 * bind. bind resolves the four views in a fixed order and stops at the first absent one, throwing
 * a NullPointerException that names its resource ID. Only when all four resolve is the private
 * constructor called.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

public final class FloatingWindowLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnToggleRecording;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final TextView tvTimecode;

  /**
   * Takes views that are already resolved; callers reach it only through bind, so no field is
   * null.
   */
  private FloatingWindowLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnClose, @NonNull ImageButton btnToggleRecording,
      @NonNull LinearLayout mainContent, @NonNull TextView tvTimecode) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnToggleRecording = btnToggleRecording;
    this.mainContent = mainContent;
    this.tvTimecode = tvTimecode;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingWindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached variant: with no parent, the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingWindowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, so the root is added at most once, by the
    // addView below.
    View root = inflater.inflate(R.layout.floating_window_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingWindowLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which goes into the error message.
    int id;
    missingId: {
      // Lookup order matters only for the message: if btn_close and main_content were both
      // missing, btn_close is reported.
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_toggle_recording;
      ImageButton btnToggleRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleRecording == null) {
        break missingId;
      }

      id = R.id.main_content;
      LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.tv_timecode;
      TextView tvTimecode = ViewBindings.findChildViewById(rootView, id);
      if (tvTimecode == null) {
        break missingId;
      }

      return new FloatingWindowLayoutBinding((RelativeLayout) rootView, btnClose,
          btnToggleRecording, mainContent, tvTimecode);
    }
    // getResourceName turns the int ID into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
