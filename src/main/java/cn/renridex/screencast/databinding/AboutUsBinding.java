/*
 * Ties the about_us layout to typed fields so callers can reach its views without repeated
 * lookups. Either inflate method builds the view tree from R.layout.about_us and passes its root
 * to bind. bind finds four AppCompatTextView children by ID and stores them with the root
 * LinearLayout, which getRoot returns. If any of the four IDs is absent, bind throws a
 * NullPointerException instead of returning, so every instance it creates holds all four views.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

public final class AboutUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView company;

  @NonNull
  public final AppCompatTextView privacyPolicy;

  @NonNull
  public final AppCompatTextView promo;

  @NonNull
  public final AppCompatTextView version;

  private AboutUsBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView company,
      @NonNull AppCompatTextView privacyPolicy, @NonNull AppCompatTextView promo,
      @NonNull AppCompatTextView version) {
    this.rootView = rootView;
    this.company = company;
    this.privacyPolicy = privacyPolicy;
    this.promo = promo;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutUsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params while attachment is
    // left to addView below. This way inflate returns the layout's own root, not the parent, and
    // that root is what bind needs.
    View root = inflater.inflate(R.layout.about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutUsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each ID is stored in id before its lookup, so a break out of this block leaves id at the
    // first view that was not found, and the message below can name it.
    missingId: {
      id = R.id.company;
      AppCompatTextView company = ViewBindings.findChildViewById(rootView, id);
      if (company == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      AppCompatTextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.promo;
      AppCompatTextView promo = ViewBindings.findChildViewById(rootView, id);
      if (promo == null) {
        break missingId;
      }

      id = R.id.version;
      AppCompatTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      return new AboutUsBinding((LinearLayout) rootView, company, privacyPolicy, promo, version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
