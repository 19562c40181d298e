/*
 * Ties the activity_main layout to typed fields: two AppCompatButtons and two AppCompatTextViews
 * under a ConstraintLayout root. inflate creates the view tree and passes its root to bind, which
 * finds each child by ID and builds the binding. getRoot returns that root for display. Because
 * bind throws as soon as any ID is missing, the public fields are never null on a returned
 * instance.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnSettings;

  @NonNull
  public final AppCompatButton btnStart;

  @NonNull
  public final AppCompatTextView docsLink;

  @NonNull
  public final AppCompatTextView obsTutorial;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnSettings, @NonNull AppCompatButton btnStart,
      @NonNull AppCompatTextView docsLink, @NonNull AppCompatTextView obsTutorial) {
    this.rootView = rootView;
    this.btnSettings = btnSettings;
    this.btnStart = btnStart;
    this.docsLink = docsLink;
    this.obsTutorial = obsTutorial;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without a parent's layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Breaking out of this labelled block skips the constructor call and goes straight to the
    // error path, with id still set to the first ID that was not found.
    missingId: {
      id = R.id.btn_settings;
      AppCompatButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_start;
      AppCompatButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.docs_link;
      AppCompatTextView docsLink = ViewBindings.findChildViewById(rootView, id);
      if (docsLink == null) {
        break missingId;
      }

      id = R.id.obs_tutorial;
      AppCompatTextView obsTutorial = ViewBindings.findChildViewById(rootView, id);
      if (obsTutorial == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, btnSettings, btnStart, docsLink,
          obsTutorial);
    }
    // The resource name is resolved only on failure, so a successful bind never calls
    // getResources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
