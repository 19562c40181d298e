/*
 * Holds the import_grove layout, a LinearLayout root with an EditText, editUrl, and a TextView,
 * textAbout. inflate reads the layout, and bind fetches editUrl and then textAbout by ID. The
 * first absent view aborts with a NullPointerException naming its resource, so a returned binding
 * holds both views.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

public final class ImportGroveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editUrl;

  @NonNull
  public final TextView textAbout;

  /**
   * Reachable only from bind, which passes views it has already checked for null.
   */
  private ImportGroveBinding(@NonNull LinearLayout rootView, @NonNull EditText editUrl,
      @NonNull TextView textAbout) {
    this.rootView = rootView;
    this.editUrl = editUrl;
    this.textAbout = textAbout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportGroveBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root, inflated with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportGroveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; the addView call below does it when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.import_grove, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportGroveBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID, which goes into the error message.
    int id;
    missingId: {
      id = R.id.editUrl;
      EditText editUrl = ViewBindings.findChildViewById(rootView, id);
      if (editUrl == null) {
        break missingId;
      }

      id = R.id.textAbout;
      TextView textAbout = ViewBindings.findChildViewById(rootView, id);
      if (textAbout == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new ImportGroveBinding((LinearLayout) rootView, editUrl, textAbout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
