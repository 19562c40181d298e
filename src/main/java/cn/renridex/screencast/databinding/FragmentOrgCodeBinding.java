/*
 * Holds the fragment_org_code layout, a ConstraintLayout root with an AppCompatImageButton,
 * btnScan, and a TextView, version. Either inflate overload ends in bind, which looks up btn_scan
 * and then version. The first missing view stops the lookups and is named in a
 * NullPointerException; otherwise the private constructor stores both views.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

public final class FragmentOrgCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnScan;

  @NonNull
  public final TextView version;

  private FragmentOrgCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnScan, @NonNull TextView version) {
    this.rootView = rootView;
    this.btnScan = btnScan;
    this.version = version;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrgCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and false, the root is returned detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrgCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false, so the root is added only through the addView below.
    View root = inflater.inflate(R.layout.fragment_org_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrgCodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which goes into the error message.
    int id;
    missingId: {
      id = R.id.btn_scan;
      AppCompatImageButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      // This line runs only after btn_scan was found, so a failure past this point names version.
      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentOrgCodeBinding((ConstraintLayout) rootView, btnScan, version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
