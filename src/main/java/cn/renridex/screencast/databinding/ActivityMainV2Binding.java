/*
 * Binds the views of the activity_main_v2 layout to typed, final fields, so callers reach each
 * widget without repeating id lookups. Either inflate overload builds the view tree from
 * R.layout.activity_main_v2 and hands its root to bind. bind looks up forty-four child ids in a
 * fixed order, stops at the first one that is absent and reports it by resource name. When
 * construction succeeds, every field holds a non-null view from the one tree kept in rootView. If
 * that tree is replaced, the fields keep pointing at the old views, so a new binding has to be
 * built for the new tree.
 */
package cn.renridex.screencast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renridex.screencast.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. The constructor is
 * private, so instances come only from bind, either called directly or through inflate.
 */
public final class ActivityMainV2Binding implements ViewBinding {
  /**
   * Unlike the widget fields, this one is private and exposed only through getRoot. It is the view
   * that bind was given, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionBar;

  @NonNull
  public final TextView appName;

  @NonNull
  public final ConstraintLayout audioLayout;

  /**
   * Bound from R.id.bitrate_1_5m. Field names follow the ids with the underscores dropped and the
   * next character capitalized, so bitrate_1_5m becomes bitrate15m; search the layout by the id,
   * not by the field name.
   */
  @NonNull
  public final RadioButton bitrate15m;

  @NonNull
  public final RadioButton bitrate3m;

  @NonNull
  public final RadioButton bitrate5m;

  @NonNull
  public final RadioGroup bitrateEdit;

  @NonNull
  public final ConstraintLayout bitrateLayout;

  @NonNull
  public final AppCompatImageButton btnCapture;

  @NonNull
  public final LinearLayout btnCaptureWrap;

  @NonNull
  public final AppCompatButton btnSettings;

  /**
   * Only the container view is held here, so the fragment inside it has to be reached through a
   * FragmentManager, not through this field. The same holds for orgCodeFragment and tvuFragment.
   */
  @NonNull
  public final FragmentContainerView cameraNoFragment;

  @NonNull
  public final TextView companyName;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView label3;

  @NonNull
  public final TextView label4;

  @NonNull
  public final TextView label5;

  @NonNull
  public final TextView label6;

  @NonNull
  public final RadioGroup latency;

  /**
   * Bound from R.id.latency_0_5s: the underscore between the digits is dropped, so nothing in the
   * layout is named latency05s.
   */
  @NonNull
  public final RadioButton latency05s;

  @NonNull
  public final RadioButton latency2s;

  @NonNull
  public final RadioButton latency5s;

  @NonNull
  public final ConstraintLayout latencyLayout;

  @NonNull
  public final ConstraintLayout liveControl;

  @NonNull
  public final TextView liveStatus;

  @NonNull
  public final FragmentContainerView orgCodeFragment;

  @NonNull
  public final TextView orgName;

  /**
   * Typed as the platform android.widget.Switch, so casting it to an AppCompat or Material switch
   * class would fail. The same holds for prefRotate.
   */
  @NonNull
  public final Switch prefMp4rec;

  @NonNull
  public final Switch prefRotate;

  @NonNull
  public final RadioGroup prefSize;

  @NonNull
  public final ConstraintLayout recordLayout;

  @NonNull
  public final ConstraintLayout resolutionLayout;

  @NonNull
  public final ConstraintLayout rotateLayout;

  /**
   * R.id.settings is also looked up by the two settings bindings, where it is a FrameLayout. Each
   * binding searches only under its own root, so the same id yields a ConstraintLayout here.
   */
  @NonNull
  public final ConstraintLayout settings;

  @NonNull
  public final RadioButton sizeLandscape;

  @NonNull
  public final RadioButton sizePortrait;

  @NonNull
  public final RadioButton soundMedia;

  @NonNull
  public final RadioButton soundMic;

  @NonNull
  public final RadioGroup soundSettings;

  @NonNull
  public final FragmentContainerView tvuFragment;

  @NonNull
  public final ConstraintLayout usage;

  @NonNull
  public final TextView version;

  private ActivityMainV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionBar, @NonNull TextView appName,
      @NonNull ConstraintLayout audioLayout, @NonNull RadioButton bitrate15m,
      @NonNull RadioButton bitrate3m, @NonNull RadioButton bitrate5m,
      @NonNull RadioGroup bitrateEdit, @NonNull ConstraintLayout bitrateLayout,
      @NonNull AppCompatImageButton btnCapture, @NonNull LinearLayout btnCaptureWrap,
      @NonNull AppCompatButton btnSettings, @NonNull FragmentContainerView cameraNoFragment,
      @NonNull TextView companyName, @NonNull ConstraintLayout footer, @NonNull TextView label1,
      @NonNull TextView label2, @NonNull TextView label3, @NonNull TextView label4,
      @NonNull TextView label5, @NonNull TextView label6, @NonNull RadioGroup latency,
      @NonNull RadioButton latency05s, @NonNull RadioButton latency2s,
      @NonNull RadioButton latency5s, @NonNull ConstraintLayout latencyLayout,
      @NonNull ConstraintLayout liveControl, @NonNull TextView liveStatus,
      @NonNull FragmentContainerView orgCodeFragment, @NonNull TextView orgName,
      @NonNull Switch prefMp4rec, @NonNull Switch prefRotate, @NonNull RadioGroup prefSize,
      @NonNull ConstraintLayout recordLayout, @NonNull ConstraintLayout resolutionLayout,
      @NonNull ConstraintLayout rotateLayout, @NonNull ConstraintLayout settings,
      @NonNull RadioButton sizeLandscape, @NonNull RadioButton sizePortrait,
      @NonNull RadioButton soundMedia, @NonNull RadioButton soundMic,
      @NonNull RadioGroup soundSettings, @NonNull FragmentContainerView tvuFragment,
      @NonNull ConstraintLayout usage, @NonNull TextView version) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.appName = appName;
    this.audioLayout = audioLayout;
    this.bitrate15m = bitrate15m;
    this.bitrate3m = bitrate3m;
    this.bitrate5m = bitrate5m;
    this.bitrateEdit = bitrateEdit;
    this.bitrateLayout = bitrateLayout;
    this.btnCapture = btnCapture;
    this.btnCaptureWrap = btnCaptureWrap;
    this.btnSettings = btnSettings;
    this.cameraNoFragment = cameraNoFragment;
    this.companyName = companyName;
    this.footer = footer;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.label4 = label4;
    this.label5 = label5;
    this.label6 = label6;
    this.latency = latency;
    this.latency05s = latency05s;
    this.latency2s = latency2s;
    this.latency5s = latency5s;
    this.latencyLayout = latencyLayout;
    this.liveControl = liveControl;
    this.liveStatus = liveStatus;
    this.orgCodeFragment = orgCodeFragment;
    this.orgName = orgName;
    this.prefMp4rec = prefMp4rec;
    this.prefRotate = prefRotate;
    this.prefSize = prefSize;
    this.recordLayout = recordLayout;
    this.resolutionLayout = resolutionLayout;
    this.rotateLayout = rotateLayout;
    this.settings = settings;
    this.sizeLandscape = sizeLandscape;
    this.sizePortrait = sizePortrait;
    this.soundMedia = soundMedia;
    this.soundMic = soundMic;
    this.soundSettings = soundSettings;
    this.tvuFragment = tvuFragment;
    this.usage = usage;
    this.version = version;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, even when attaching. parent still supplies LayoutParams for the root,
    // and the inflated root itself comes back rather than parent, which bind needs as its starting
    // point.
    View root = inflater.inflate(R.layout.activity_main_v2, parent, false);
    if (attachToParent) {
      // Adding the view here, after inflation, gives the same tree as attaching during inflation,
      // while root still refers to the inflated view.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainV2Binding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so when a break leaves the block it still holds the id
    // that failed.
    int id;
    // Every failed lookup breaks out of this labeled block, and falling past the block is the only
    // path to the exception. When every view is found, the method returns from inside the block.
    missingId: {
      // The lookups run in this order, so when several ids are absent only the first is named. For
      // example, if action_bar and app_name are both missing, the message names action_bar.
      id = R.id.action_bar;
      // findChildViewById returns null instead of throwing when the id is absent, and the check
      // below turns that null into a break.
      ConstraintLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.audio_layout;
      ConstraintLayout audioLayout = ViewBindings.findChildViewById(rootView, id);
      if (audioLayout == null) {
        break missingId;
      }

      id = R.id.bitrate_1_5m;
      RadioButton bitrate15m = ViewBindings.findChildViewById(rootView, id);
      if (bitrate15m == null) {
        break missingId;
      }

      id = R.id.bitrate_3m;
      RadioButton bitrate3m = ViewBindings.findChildViewById(rootView, id);
      if (bitrate3m == null) {
        break missingId;
      }

      id = R.id.bitrate_5m;
      RadioButton bitrate5m = ViewBindings.findChildViewById(rootView, id);
      if (bitrate5m == null) {
        break missingId;
      }

      id = R.id.bitrate_edit;
      RadioGroup bitrateEdit = ViewBindings.findChildViewById(rootView, id);
      if (bitrateEdit == null) {
        break missingId;
      }

      id = R.id.bitrate_layout;
      ConstraintLayout bitrateLayout = ViewBindings.findChildViewById(rootView, id);
      if (bitrateLayout == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      AppCompatImageButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_capture_wrap;
      LinearLayout btnCaptureWrap = ViewBindings.findChildViewById(rootView, id);
      if (btnCaptureWrap == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      AppCompatButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.camera_no_fragment;
      FragmentContainerView cameraNoFragment = ViewBindings.findChildViewById(rootView, id);
      if (cameraNoFragment == null) {
        break missingId;
      }

      id = R.id.company_name;
      TextView companyName = ViewBindings.findChildViewById(rootView, id);
      if (companyName == null) {
        break missingId;
      }

      id = R.id.footer;
      ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.label_1;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label_2;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.label_3;
      TextView label3 = ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.label_4;
      TextView label4 = ViewBindings.findChildViewById(rootView, id);
      if (label4 == null) {
        break missingId;
      }

      id = R.id.label_5;
      TextView label5 = ViewBindings.findChildViewById(rootView, id);
      if (label5 == null) {
        break missingId;
      }

      id = R.id.label_6;
      TextView label6 = ViewBindings.findChildViewById(rootView, id);
      if (label6 == null) {
        break missingId;
      }

      id = R.id.latency;
      RadioGroup latency = ViewBindings.findChildViewById(rootView, id);
      if (latency == null) {
        break missingId;
      }

      id = R.id.latency_0_5s;
      RadioButton latency05s = ViewBindings.findChildViewById(rootView, id);
      if (latency05s == null) {
        break missingId;
      }

      id = R.id.latency_2s;
      RadioButton latency2s = ViewBindings.findChildViewById(rootView, id);
      if (latency2s == null) {
        break missingId;
      }

      id = R.id.latency_5s;
      RadioButton latency5s = ViewBindings.findChildViewById(rootView, id);
      if (latency5s == null) {
        break missingId;
      }

      id = R.id.latency_layout;
      ConstraintLayout latencyLayout = ViewBindings.findChildViewById(rootView, id);
      if (latencyLayout == null) {
        break missingId;
      }

      id = R.id.live_control;
      ConstraintLayout liveControl = ViewBindings.findChildViewById(rootView, id);
      if (liveControl == null) {
        break missingId;
      }

      id = R.id.live_status;
      TextView liveStatus = ViewBindings.findChildViewById(rootView, id);
      if (liveStatus == null) {
        break missingId;
      }

      id = R.id.org_code_fragment;
      FragmentContainerView orgCodeFragment = ViewBindings.findChildViewById(rootView, id);
      if (orgCodeFragment == null) {
        break missingId;
      }

      id = R.id.org_name;
      TextView orgName = ViewBindings.findChildViewById(rootView, id);
      if (orgName == null) {
        break missingId;
      }

      id = R.id.pref_mp4rec;
      Switch prefMp4rec = ViewBindings.findChildViewById(rootView, id);
      if (prefMp4rec == null) {
        break missingId;
      }

      id = R.id.pref_rotate;
      Switch prefRotate = ViewBindings.findChildViewById(rootView, id);
      if (prefRotate == null) {
        break missingId;
      }

      id = R.id.pref_size;
      RadioGroup prefSize = ViewBindings.findChildViewById(rootView, id);
      if (prefSize == null) {
        break missingId;
      }

      id = R.id.record_layout;
      ConstraintLayout recordLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordLayout == null) {
        break missingId;
      }

      id = R.id.resolution_layout;
      ConstraintLayout resolutionLayout = ViewBindings.findChildViewById(rootView, id);
      if (resolutionLayout == null) {
        break missingId;
      }

      id = R.id.rotate_layout;
      ConstraintLayout rotateLayout = ViewBindings.findChildViewById(rootView, id);
      if (rotateLayout == null) {
        break missingId;
      }

      id = R.id.settings;
      ConstraintLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.size_landscape;
      RadioButton sizeLandscape = ViewBindings.findChildViewById(rootView, id);
      if (sizeLandscape == null) {
        break missingId;
      }

      id = R.id.size_portrait;
      RadioButton sizePortrait = ViewBindings.findChildViewById(rootView, id);
      if (sizePortrait == null) {
        break missingId;
      }

      id = R.id.sound_media;
      RadioButton soundMedia = ViewBindings.findChildViewById(rootView, id);
      if (soundMedia == null) {
        break missingId;
      }

      id = R.id.sound_mic;
      RadioButton soundMic = ViewBindings.findChildViewById(rootView, id);
      if (soundMic == null) {
        break missingId;
      }

      id = R.id.sound_settings;
      RadioGroup soundSettings = ViewBindings.findChildViewById(rootView, id);
      if (soundSettings == null) {
        break missingId;
      }

      id = R.id.tvu_fragment;
      FragmentContainerView tvuFragment = ViewBindings.findChildViewById(rootView, id);
      if (tvuFragment == null) {
        break missingId;
      }

      id = R.id.usage;
      ConstraintLayout usage = ViewBindings.findChildViewById(rootView, id);
      if (usage == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Reached only when all forty-four lookups have found a view. Up to here rootView has not
      // been checked to be a ConstraintLayout.
      return new ActivityMainV2Binding((ConstraintLayout) rootView, actionBar, appName,
          audioLayout, bitrate15m, bitrate3m, bitrate5m, bitrateEdit, bitrateLayout, btnCapture,
          btnCaptureWrap, btnSettings, cameraNoFragment, companyName, footer, label1, label2,
          label3, label4, label5, label6, latency, latency05s, latency2s, latency5s, latencyLayout,
          liveControl, liveStatus, orgCodeFragment, orgName, prefMp4rec, prefRotate, prefSize,
          recordLayout, resolutionLayout, rotateLayout, settings, sizeLandscape, sizePortrait,
          soundMedia, soundMic, soundSettings, tvuFragment, usage, version);
    }
    // getResourceName returns the full package:type/entry form, for example
    // cn.renridex.screencast:id/footer when the footer lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, which is the type a caller has to expect
    // when a view is missing. Nothing is returned on this path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
