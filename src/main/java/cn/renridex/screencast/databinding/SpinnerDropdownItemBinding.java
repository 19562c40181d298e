/*
 * Holds the spinner_dropdown_item layout, whose root is a single TextView that also serves as
 * tvSpinnerItem, so both fields hold the same object. bind does no ID lookup; it only checks for
 * null and casts.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.renridex.screencast.R;

public final class SpinnerDropdownItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvSpinnerItem;

  private SpinnerDropdownItemBinding(@NonNull TextView rootView, @NonNull TextView tvSpinnerItem) {
    this.rootView = rootView;
    this.tvSpinnerItem = tvSpinnerItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root layout params; addView attaches the root only when requested.
    View root = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownItemBinding bind(@NonNull View rootView) {
    // Throws on a null argument, which the casts below would otherwise pass through without error.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the item view; a root that is not a TextView throws ClassCastException
    // here.
    TextView tvSpinnerItem = (TextView) rootView;

    return new SpinnerDropdownItemBinding((TextView) rootView, tvSpinnerItem);
  }
}
