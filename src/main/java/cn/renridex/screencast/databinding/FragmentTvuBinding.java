/*
 * Holds the fragment_tvu layout: a ConstraintLayout root with a ProgressBar, four TextViews net1Tv
 * to net4Tv, an AppCompatImageView and a LinearLayout. inflate reads the layout and hands its root
 * to bind. bind resolves the seven views one by one, in field order. The first ID that resolves to
 * nothing ends the search and becomes the resource name in a NullPointerException, so a returned
 * binding has every field set.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

public final class FragmentTvuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final TextView net1Tv;

  @NonNull
  public final TextView net2Tv;

  @NonNull
  public final TextView net3Tv;

  @NonNull
  public final TextView net4Tv;

  @NonNull
  public final AppCompatImageView switchTvu;

  @NonNull
  public final LinearLayout tvuStatus;

  /**
   * Private; the seven views arrive from bind already resolved.
   */
  private FragmentTvuBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar loadingBar,
      @NonNull TextView net1Tv, @NonNull TextView net2Tv, @NonNull TextView net3Tv,
      @NonNull TextView net4Tv, @NonNull AppCompatImageView switchTvu,
      @NonNull LinearLayout tvuStatus) {
    this.rootView = rootView;
    this.loadingBar = loadingBar;
    this.net1Tv = net1Tv;
    this.net2Tv = net2Tv;
    this.net3Tv = net3Tv;
    this.net4Tv = net4Tv;
    this.switchTvu = switchTvu;
    this.tvuStatus = tvuStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTvuBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached root with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTvuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is left to addView, so it happens once.
    View root = inflater.inflate(R.layout.fragment_tvu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTvuBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which goes into the error message.
    int id;
    missingId: {
      id = R.id.loadingBar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.net1Tv;
      TextView net1Tv = ViewBindings.findChildViewById(rootView, id);
      if (net1Tv == null) {
        break missingId;
      }

      id = R.id.net2Tv;
      TextView net2Tv = ViewBindings.findChildViewById(rootView, id);
      if (net2Tv == null) {
        break missingId;
      }

      id = R.id.net3Tv;
      TextView net3Tv = ViewBindings.findChildViewById(rootView, id);
      if (net3Tv == null) {
        break missingId;
      }

      id = R.id.net4Tv;
      TextView net4Tv = ViewBindings.findChildViewById(rootView, id);
      if (net4Tv == null) {
        break missingId;
      }

      id = R.id.switch_tvu;
      AppCompatImageView switchTvu = ViewBindings.findChildViewById(rootView, id);
      if (switchTvu == null) {
        break missingId;
      }

      id = R.id.tvu_status;
      LinearLayout tvuStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvuStatus == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentTvuBinding((ConstraintLayout) rootView, loadingBar, net1Tv, net2Tv, net3Tv,
          net4Tv, switchTvu, tvuStatus);
    }
    // id was overwritten before each lookup, so it names the view that failed. For example, if
    // net1Tv and net2Tv resolve but net3Tv does not, net4Tv, switch_tvu and tvu_status are never
    // searched and net3Tv is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
