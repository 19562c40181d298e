/*
 * Ties the activity_export_grove layout to typed fields: two Buttons, a ListView, a TextView and
 * an ImageView under a ConstraintLayout root. inflate builds the view tree from the layout
 * resource and always hands the inflated root to bind, which looks up the five children in a fixed
 * order and builds the binding from them. A caller can also call bind directly on a view that was
 * inflated elsewhere. getRoot gives back the ConstraintLayout, for example to set as the
 * activity's content view. A missing child stops bind with a NullPointerException, so no partly
 * filled binding is ever returned.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

public final class ActivityExportGroveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final ListView itemsTable;

  @NonNull
  public final TextView linkText;

  @NonNull
  public final ImageView qrImage;

  private ActivityExportGroveBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCopy,
      @NonNull Button btnShare, @NonNull ListView itemsTable, @NonNull TextView linkText,
      @NonNull ImageView qrImage) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnShare = btnShare;
    this.itemsTable = itemsTable;
    this.linkText = linkText;
    this.qrImage = qrImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExportGroveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExportGroveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachment happens separately below so that
    // root stays the inflated layout itself rather than the parent.
    View root = inflater.inflate(R.layout.activity_export_grove, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExportGroveBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups run in this order, and the first one that returns null jumps past the
    // constructor call with id still holding that view's ID.
    missingId: {
      id = R.id.btn_copy;
      Button btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btn_share;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.items_table;
      ListView itemsTable = ViewBindings.findChildViewById(rootView, id);
      if (itemsTable == null) {
        break missingId;
      }

      id = R.id.link_text;
      TextView linkText = ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      id = R.id.qr_image;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; binding a view of another type fails here
      // with ClassCastException once all five lookups succeed.
      return new ActivityExportGroveBinding((ConstraintLayout) rootView, btnCopy, btnShare,
          itemsTable, linkText, qrImage);
    }
    // getResourceName returns the full "package:type/entry" name, so the exception names the
    // missing view rather than giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
