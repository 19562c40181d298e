/*
 * Wraps the spinner_dropdown_style layout, whose root is itself a TextView, so getRoot and
 * tvSpinnerStyle return the same view. Both inflate overloads end in bind, which does the null
 * check and the cast.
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

public final class SpinnerDropdownStyleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvSpinnerStyle;

  private SpinnerDropdownStyleBinding(@NonNull TextView rootView,
      @NonNull TextView tvSpinnerStyle) {
    this.rootView = rootView;
    this.tvSpinnerStyle = tvSpinnerStyle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build layout params for parent. Any
    // attaching is done on the next line, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.spinner_dropdown_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownStyleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails this cast with ClassCastException.
    TextView tvSpinnerStyle = (TextView) rootView;

    return new SpinnerDropdownStyleBinding((TextView) rootView, tvSpinnerStyle);
  }
}
