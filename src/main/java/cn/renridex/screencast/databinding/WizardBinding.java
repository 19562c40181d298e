/*
 * Holds typed references to the views the wizard layout must contain, so callers read fields
 * instead of searching by id. Both inflate overloads pass the inflated root to bind. bind looks up
 * each required id under the root in a fixed order, then either builds the binding with one
 * constructor call or throws naming the first id it could not find. The root is a FrameLayout that
 * also serves as frameContainer, so the binding holds the root plus every other view found beneath
 * it.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public final class WizardBinding implements ViewBinding {
  /**
   * Returned by getRoot and typed as FrameLayout because bind casts the root to that class before
   * storing it here.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final AppCompatTextView cdnLabel;

  @NonNull
  public final AppCompatSpinner cdnSpinner;

  @NonNull
  public final RelativeLayout cdnWrapper;

  @NonNull
  public final AppCompatEditText connMaxbw;

  @NonNull
  public final AppCompatEditText connName;

  @NonNull
  public final AppCompatEditText connPassphrase;

  @NonNull
  public final AppCompatEditText connPassword;

  @NonNull
  public final AppCompatEditText connStreamid;

  @NonNull
  public final AppCompatEditText connUri;

  @NonNull
  public final AppCompatEditText connUsername;

  @NonNull
  public final LinearLayout dialogButtonsWrapper;

  @NonNull
  public final AppCompatTextView docsLink;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final AppCompatTextView latencyLabel;

  @NonNull
  public final AppCompatSpinner latencySpinner;

  @NonNull
  public final RelativeLayout latencyWrapper;

  @NonNull
  public final LinearLayout linksWrapper;

  @NonNull
  public final TextInputLayout maxbwWrapper;

  @NonNull
  public final TextInputLayout nameWrapper;

  @NonNull
  public final TextInputLayout passphraseWrapper;

  @NonNull
  public final TextInputLayout passwordWrapper;

  @NonNull
  public final AppCompatTextView pbkeylenLabel;

  @NonNull
  public final AppCompatSpinner pbkeylenSpinner;

  @NonNull
  public final RelativeLayout pbkeylenWrapper;

  @NonNull
  public final AppCompatTextView ristprofileLabel;

  @NonNull
  public final AppCompatSpinner ristprofileSpinner;

  @NonNull
  public final RelativeLayout ristprofileWrapper;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final TextInputLayout streamidWrapper;

  @NonNull
  public final AppCompatTextView tutorialLink;

  @NonNull
  public final TextInputLayout urlWrapper;

  @NonNull
  public final TextInputLayout usernameWrapper;

  @NonNull
  public final MaterialTextView wizardHint;

  /**
   * Private, so instances come only from bind, which has already checked that no argument is null.
   * The parameter order must stay in step with the call in bind: many arguments share a type, so a
   * swap would still compile and silently wire the wrong view to a field.
   */
  private WizardBinding(@NonNull FrameLayout rootView, @NonNull AppCompatButton cancelButton,
      @NonNull AppCompatTextView cdnLabel, @NonNull AppCompatSpinner cdnSpinner,
      @NonNull RelativeLayout cdnWrapper, @NonNull AppCompatEditText connMaxbw,
      @NonNull AppCompatEditText connName, @NonNull AppCompatEditText connPassphrase,
      @NonNull AppCompatEditText connPassword, @NonNull AppCompatEditText connStreamid,
      @NonNull AppCompatEditText connUri, @NonNull AppCompatEditText connUsername,
      @NonNull LinearLayout dialogButtonsWrapper, @NonNull AppCompatTextView docsLink,
      @NonNull FrameLayout frameContainer, @NonNull AppCompatTextView latencyLabel,
      @NonNull AppCompatSpinner latencySpinner, @NonNull RelativeLayout latencyWrapper,
      @NonNull LinearLayout linksWrapper, @NonNull TextInputLayout maxbwWrapper,
      @NonNull TextInputLayout nameWrapper, @NonNull TextInputLayout passphraseWrapper,
      @NonNull TextInputLayout passwordWrapper, @NonNull AppCompatTextView pbkeylenLabel,
      @NonNull AppCompatSpinner pbkeylenSpinner, @NonNull RelativeLayout pbkeylenWrapper,
      @NonNull AppCompatTextView ristprofileLabel, @NonNull AppCompatSpinner ristprofileSpinner,
      @NonNull RelativeLayout ristprofileWrapper, @NonNull AppCompatButton saveButton,
      @NonNull TextInputLayout streamidWrapper, @NonNull AppCompatTextView tutorialLink,
      @NonNull TextInputLayout urlWrapper, @NonNull TextInputLayout usernameWrapper,
      @NonNull MaterialTextView wizardHint) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.cdnLabel = cdnLabel;
    this.cdnSpinner = cdnSpinner;
    this.cdnWrapper = cdnWrapper;
    this.connMaxbw = connMaxbw;
    this.connName = connName;
    this.connPassphrase = connPassphrase;
    this.connPassword = connPassword;
    this.connStreamid = connStreamid;
    this.connUri = connUri;
    this.connUsername = connUsername;
    this.dialogButtonsWrapper = dialogButtonsWrapper;
    this.docsLink = docsLink;
    this.frameContainer = frameContainer;
    this.latencyLabel = latencyLabel;
    this.latencySpinner = latencySpinner;
    this.latencyWrapper = latencyWrapper;
    this.linksWrapper = linksWrapper;
    this.maxbwWrapper = maxbwWrapper;
    this.nameWrapper = nameWrapper;
    this.passphraseWrapper = passphraseWrapper;
    this.passwordWrapper = passwordWrapper;
    this.pbkeylenLabel = pbkeylenLabel;
    this.pbkeylenSpinner = pbkeylenSpinner;
    this.pbkeylenWrapper = pbkeylenWrapper;
    this.ristprofileLabel = ristprofileLabel;
    this.ristprofileSpinner = ristprofileSpinner;
    this.ristprofileWrapper = ristprofileWrapper;
    this.saveButton = saveButton;
    this.streamidWrapper = streamidWrapper;
    this.tutorialLink = tutorialLink;
    this.urlWrapper = urlWrapper;
    this.usernameWrapper = usernameWrapper;
    this.wizardHint = wizardHint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout params from a container are not applied to the root. Use
    // the three-argument overload when the view will sit in a known ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is never told to attach here. parent only supplies layout params for the root,
    // and attaching is done explicitly below if requested.
    View root = inflater.inflate(R.layout.wizard, parent, false);
    // attachToParent true with a null parent fails on addView with a NullPointerException, so
    // callers that attach must pass a container.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if a required view is missing the exception is thrown
    // while the root is already inside parent.
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere, as long as it is a FrameLayout with every required
   * child id beneath it. The fields point at those existing views.
   */
  @NonNull
  public static WizardBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // The success path returns from inside this labeled block, so reaching the code after it
    // always means some lookup broke out, with id still set to the view that was missing.
    missingId: {
      id = R.id.cancel_button;
      // findChildViewById is generic, so the type comes from the declared variable. A view that
      // has this id but a different class throws ClassCastException here, not the missing-view
      // error.
      AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of the ids, not in layout order. If several views are
      // absent, the exception names whichever comes first alphabetically: with both conn_name and
      // save_button missing, it reports conn_name.
      id = R.id.cdn_label;
      AppCompatTextView cdnLabel = ViewBindings.findChildViewById(rootView, id);
      if (cdnLabel == null) {
        break missingId;
      }

      id = R.id.cdn_spinner;
      AppCompatSpinner cdnSpinner = ViewBindings.findChildViewById(rootView, id);
      if (cdnSpinner == null) {
        break missingId;
      }

      id = R.id.cdn_wrapper;
      RelativeLayout cdnWrapper = ViewBindings.findChildViewById(rootView, id);
      if (cdnWrapper == null) {
        break missingId;
      }

      id = R.id.conn_maxbw;
      AppCompatEditText connMaxbw = ViewBindings.findChildViewById(rootView, id);
      if (connMaxbw == null) {
        break missingId;
      }

      id = R.id.conn_name;
      AppCompatEditText connName = ViewBindings.findChildViewById(rootView, id);
      if (connName == null) {
        break missingId;
      }

      id = R.id.conn_passphrase;
      AppCompatEditText connPassphrase = ViewBindings.findChildViewById(rootView, id);
      if (connPassphrase == null) {
        break missingId;
      }

      id = R.id.conn_password;
      AppCompatEditText connPassword = ViewBindings.findChildViewById(rootView, id);
      if (connPassword == null) {
        break missingId;
      }

      id = R.id.conn_streamid;
      AppCompatEditText connStreamid = ViewBindings.findChildViewById(rootView, id);
      if (connStreamid == null) {
        break missingId;
      }

      id = R.id.conn_uri;
      AppCompatEditText connUri = ViewBindings.findChildViewById(rootView, id);
      if (connUri == null) {
        break missingId;
      }

      id = R.id.conn_username;
      AppCompatEditText connUsername = ViewBindings.findChildViewById(rootView, id);
      if (connUsername == null) {
        break missingId;
      }

      // Container views are looked up the same way as leaf views. Finding one does not narrow
      // later searches, which all start again from rootView.
      id = R.id.dialog_buttons_wrapper;
      LinearLayout dialogButtonsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonsWrapper == null) {
        break missingId;
      }

      id = R.id.docs_link;
      AppCompatTextView docsLink = ViewBindings.findChildViewById(rootView, id);
      if (docsLink == null) {
        break missingId;
      }

      // No lookup or null check here, because the container is the root itself, placed in its
      // alphabetical position. A root that is not a FrameLayout fails this cast with
      // ClassCastException, and at that point id still holds R.id.docs_link even though that view
      // was found.
      FrameLayout frameContainer = (FrameLayout) rootView;

      id = R.id.latency_label;
      AppCompatTextView latencyLabel = ViewBindings.findChildViewById(rootView, id);
      if (latencyLabel == null) {
        break missingId;
      }

      id = R.id.latency_spinner;
      AppCompatSpinner latencySpinner = ViewBindings.findChildViewById(rootView, id);
      if (latencySpinner == null) {
        break missingId;
      }

      id = R.id.latency_wrapper;
      RelativeLayout latencyWrapper = ViewBindings.findChildViewById(rootView, id);
      if (latencyWrapper == null) {
        break missingId;
      }

      id = R.id.links_wrapper;
      LinearLayout linksWrapper = ViewBindings.findChildViewById(rootView, id);
      if (linksWrapper == null) {
        break missingId;
      }

      // The wrappers are found as separate views with their own ids, not through the edit texts
      // found earlier, so each must be present under the root in its own right.
      id = R.id.maxbw_wrapper;
      TextInputLayout maxbwWrapper = ViewBindings.findChildViewById(rootView, id);
      if (maxbwWrapper == null) {
        break missingId;
      }

      id = R.id.name_wrapper;
      TextInputLayout nameWrapper = ViewBindings.findChildViewById(rootView, id);
      if (nameWrapper == null) {
        break missingId;
      }

      id = R.id.passphrase_wrapper;
      TextInputLayout passphraseWrapper = ViewBindings.findChildViewById(rootView, id);
      if (passphraseWrapper == null) {
        break missingId;
      }

      id = R.id.password_wrapper;
      TextInputLayout passwordWrapper = ViewBindings.findChildViewById(rootView, id);
      if (passwordWrapper == null) {
        break missingId;
      }

      id = R.id.pbkeylen_label;
      AppCompatTextView pbkeylenLabel = ViewBindings.findChildViewById(rootView, id);
      if (pbkeylenLabel == null) {
        break missingId;
      }

      id = R.id.pbkeylen_spinner;
      AppCompatSpinner pbkeylenSpinner = ViewBindings.findChildViewById(rootView, id);
      if (pbkeylenSpinner == null) {
        break missingId;
      }

      id = R.id.pbkeylen_wrapper;
      RelativeLayout pbkeylenWrapper = ViewBindings.findChildViewById(rootView, id);
      if (pbkeylenWrapper == null) {
        break missingId;
      }

      id = R.id.ristprofile_label;
      AppCompatTextView ristprofileLabel = ViewBindings.findChildViewById(rootView, id);
      if (ristprofileLabel == null) {
        break missingId;
      }

      id = R.id.ristprofile_spinner;
      AppCompatSpinner ristprofileSpinner = ViewBindings.findChildViewById(rootView, id);
      if (ristprofileSpinner == null) {
        break missingId;
      }

      id = R.id.ristprofile_wrapper;
      RelativeLayout ristprofileWrapper = ViewBindings.findChildViewById(rootView, id);
      if (ristprofileWrapper == null) {
        break missingId;
      }

      id = R.id.save_button;
      AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.streamid_wrapper;
      TextInputLayout streamidWrapper = ViewBindings.findChildViewById(rootView, id);
      if (streamidWrapper == null) {
        break missingId;
      }

      id = R.id.tutorial_link;
      AppCompatTextView tutorialLink = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLink == null) {
        break missingId;
      }

      id = R.id.url_wrapper;
      TextInputLayout urlWrapper = ViewBindings.findChildViewById(rootView, id);
      if (urlWrapper == null) {
        break missingId;
      }

      id = R.id.username_wrapper;
      TextInputLayout usernameWrapper = ViewBindings.findChildViewById(rootView, id);
      if (usernameWrapper == null) {
        break missingId;
      }

      // This is the last lookup. Only when it succeeds does control reach the constructor, so
      // every field of a returned binding is non-null.
      id = R.id.wizard_hint;
      MaterialTextView wizardHint = ViewBindings.findChildViewById(rootView, id);
      if (wizardHint == null) {
        break missingId;
      }

      // The root is cast again for the rootView slot, so rootView and frameContainer end up as the
      // same object.
      return new WizardBinding((FrameLayout) rootView, cancelButton, cdnLabel, cdnSpinner,
          cdnWrapper, connMaxbw, connName, connPassphrase, connPassword, connStreamid, connUri,
          connUsername, dialogButtonsWrapper, docsLink, frameContainer, latencyLabel, latencySpinner,
          latencyWrapper, linksWrapper, maxbwWrapper, nameWrapper, passphraseWrapper, passwordWrapper,
          pbkeylenLabel, pbkeylenSpinner, pbkeylenWrapper, ristprofileLabel, ristprofileSpinner,
          ristprofileWrapper, saveButton, streamidWrapper, tutorialLink, urlWrapper, usernameWrapper,
          wizardHint);
    }
    // Turns the numeric id left by the failed lookup into its resource name in package:type/entry
    // form. For a missing wizard_hint, the message ends in :id/wizard_hint.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the only place the failing id is reported. No binding object exists at this
    // point, because the constructor was never reached.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
