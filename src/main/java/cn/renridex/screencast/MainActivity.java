/*
 * Main screen of a screen-casting app: the user picks casting options, then a start request passes
 * through the overlay, microphone and storage permission steps and the system screen-capture
 * consent before the bound StreamerService is asked to cast to the saved connections. Options are
 * radio groups and switches whose checked view ids are saved in the default shared preferences and
 * posted to a shared CommonViewModel. That model's observers stop a running cast when an option
 * changes. The service is started in onCreate, bound between onStart and onStop, and reports back
 * through the Listener callbacks. updateButtons redraws the controls from the service's broadcast
 * state, and a floating window service shows the recording status while the activity is stopped
 * during a cast.
 */
package cn.renridex.screencast;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import cn.renridex.screencast.databinding.ActivityMainV2Binding;
import cn.renridex.screencast.fragment.CameraNoSpinnerFragment;
import cn.renridex.screencast.fragment.OrgCodeFragment;
import cn.renridex.screencast.fragment.TvuFragment;
import cn.renridex.screencast.listener.ScreenListener;
import cn.renridex.screencast.preference.SettingsActivity;
import cn.renridex.screencast.upgrade.custom.CustomUpdatePrompter;
import cn.renridex.screencast.utils.PrivacyPolicyUtils;
import cn.renridex.screencast.viewmodels.CommonViewModel;
import cn.renridex.tencent_vpn.OkHttpUtils;

import com.blankj.utilcode.util.SPStaticUtils;
import com.xuexiang.xupdate.XUpdate;

import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import unnamed.AudioConfig;
import unnamed.StreamType;
import unnamed.VideoConfig;
import unnamed.Resolution;

@RuntimePermissions
public final class MainActivity extends AppCompatActivity implements StreamerService.Listener {
    private static final String TAG = "StreamerActivity";
    /**
     * Preference keys for the options panel. Radio-group keys store the checked view id as an int,
     * and switch keys store a boolean.
     */
    private static final String KEY_LATENCY = "latency";
    private static final String KEY_SOUND_SETTINGS = "sound_settings";
    private static final String KEY_BITRATE_EDIT = "bitrate_edit";
    private static final String KEY_PREF_ROTATE = "pref_rotate";
    private static final String KEY_PREF_SIZE = "pref_size";
    private static final String KEY_PREF_MP4REC = "pref_mp4rec";
    /**
     * Request code for the activity's own RECORD_AUDIO request. onRequestPermissionsResult handles
     * this code itself and passes every other code to the generated dispatcher.
     */
    private static final int PERMISSION_REQUEST_AUDIO = 3001;
    static final int REQUEST_MEDIA_PROJECTION = 1;
    /**
     * Bound to the main looper and handed to the service through getHandler, so anything posted to
     * it runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Last toast shown, kept so the next showToast can cancel it and only one message is on screen
     * at a time.
     */
    private Toast mToast;
    /**
     * Set when the binding connects and cleared when it disconnects. Clicks and callbacks can
     * arrive before binding, so callers check it for null.
     */
    private StreamerService mService;
    private Intent mServiceIntent;
    private ServiceConnection mServiceConnection;
    private CommonViewModel commonViewModel;
    private TextView mOrgName;
    private ActivityMainV2Binding binding;
    private ScreenListener screenListener;    // 监听屏幕
    private AudioManager audioManager;   // 音频管理器
    protected CameraNoSpinnerFragment cameraNoFragment;
    protected TvuFragment tvuFragment;
    protected OrgCodeFragment orgCodeFragment;
    /**
     * Cached result of Settings.canDrawOverlays, refreshed in onStart and after the overlay
     * settings screen returns. onStop shows the floating window only when it is true.
     */
    private boolean isFloatingWindowEnabled = false;
    private static final int REQUEST_OVERLAY_PERMISSION = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The audio request made from the permission dialog uses this code and is answered here. A
        // grant continues the start flow; a denial or an empty result array, as when the request
        // is interrupted, ends it with a toast.
        if (requestCode == PERMISSION_REQUEST_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedWithOriginalPermissionFlow();
            } else {
                showToast("录音权限被拒绝，无法开始屏传");
            }
        } else {
            // Codes from the annotated launch methods belong to the generated
            // PermissionsDispatcher, which calls back the matching @NeedsPermission,
            // @OnPermissionDenied or @OnNeverAskAgain method.
            MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }

    /**
     * First step of the start flow. Without overlay rights the flow waits on the explanation
     * dialog and the system settings screen, and onActivityResult resumes it. With them it moves
     * straight to the audio step.
     */
    private void checkAndRequestOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
        } else {
            requestAudioPermission();
        }
    }

    private void requestOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            // Opens the system overlay settings page for this package. The answer comes back to
            // onActivityResult under REQUEST_OVERLAY_PERMISSION.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
        }
    }

    private void requestAudioPermission() {
        // Skips the explanation dialog when the microphone is already granted. Otherwise
        // PrivacyPolicyUtils gets the chance to gate the dialog before the system prompt is shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            proceedWithOriginalPermissionFlow();
        } else {
            PrivacyPolicyUtils.checkPrivacyPolicyBeforePermission(this, this::showAudioPermissionDialog);
        }
    }

    private void proceedWithOriginalPermissionFlow() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SettingsUtils.audioOn(this);
        // Above Android P only RECORD_AUDIO is checked. On P and below, an enabled MP4 recording
        // preference also requires WRITE_EXTERNAL_STORAGE. Every branch ends in
        // requestMediaProjection once the dispatcher finds the permissions granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            MainActivityPermissionsDispatcher.launchAudioWithPermissionCheck(this);
        } else if (pref.getBoolean(getString(R.string.pref_mp4rec_key),
                Boolean.parseBoolean(getString(R.string.pref_mp4rec_default)))) {
            MainActivityPermissionsDispatcher.launchAudioRecordWithPermissionCheck(this);
        } else {
            MainActivityPermissionsDispatcher.launchAudioWithPermissionCheck(this);
        }
    }

    private void requestMediaProjection() {
        // The consent result is handed to the service, so asking for consent without a bound
        // service would be wasted.
        if (mService == null) {
            showToast(R.string.service_not_ready);
            return;
        }
        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The system consent screen returns its result code and token Intent to onActivityResult,
        // where both are passed on to startScreenCast.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    private void showOverlayPermissionDialog() {
        // Cancel does nothing, so a declined explanation ends the start flow without opening
        // settings.
        new AlertDialog.Builder(this)
                .setTitle("浮窗权限说明")
                .setMessage("为了在后台显示录制状态浮窗，需要授予应用悬浮窗权限（显示在其它应用的上层）。点击确定前往设置页面授权。")
                .setPositiveButton("确定", this::onOverlayDialogConfirmed)
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Run on every onStart because the user can grant or revoke overlay rights in system settings
     * while the activity is in the background.
     */
    private void checkOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            isFloatingWindowEnabled = false;
        } else {
            isFloatingWindowEnabled = true;
        }
    }

    private void showAudioPermissionDialog() {
        // Not cancelable, so the user must press either grant, which shows the system prompt, or
        // cancel, which ends the flow.
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_audio_title)
                .setMessage(R.string.permission_audio_message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_grant, this::onAudioPermissionDialogConfirmed)
                .setNegativeButton(R.string.dialog_cancel_button, MainActivity::onAudioDialogNoOp)
                .show();
    }

    private void showFloatingWindow() {
        // Starts the floating window service, then sends ACTION_SHOW as a second start command.
        // Without overlay rights it opens the settings page instead.
        if (isFloatingWindowEnabled) {
            Intent floatingIntent = new Intent(this, FloatingWindowService.class);
            startService(floatingIntent);

            Intent showFloatingIntent = new Intent(this, FloatingWindowService.class);
            showFloatingIntent.setAction(FloatingWindowService.ACTION_SHOW);
            startService(showFloatingIntent);
        } else {
            requestOverlayPermission();
        }
    }

    /**
     * Sent from onStart so the floating window goes away whenever this screen is visible again.
     */
    private void hideFloatingWindow() {
        Intent hideFloatingIntent = new Intent(this, FloatingWindowService.class);
        hideFloatingIntent.setAction(FloatingWindowService.ACTION_HIDE);
        startService(hideFloatingIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's quit result closes this activity as well.
        if (requestCode == SettingsActivity.OPEN_SETTINGS) {
            if (resultCode == SettingsActivity.RESULT_QUIT)
                finish();
        } else if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // Checks run in order: a foreground-running service, user consent, an active network,
            // and at least one saved connection. The first failure shows a toast and drops the
            // consent token.
            if (mService == null || !mService.isRunningForeground()) {
                showToast(R.string.service_not_ready);
                return;
            }
            if (resultCode != RESULT_OK) {
                showToast(R.string.projection_cancelled);
                return;
            }
            if (!isConnected()) {
                showToast(R.string.not_connected);
                return;
            }
            // Shown before the metrics are read, because an empty list means no organisation code
            // has been scanned yet.
            List<Connection> connections = SettingsUtils.connections();
            if (connections.isEmpty()) {
                showToast("请先扫描机构码");
                return;
            }
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            int fps;
            String defFps = getString(R.string.fps_default_value);
            String pref_fps_key = getString(R.string.pref_fps_key);
            // The fps preference may have been saved as a string or as an int. If it is an int,
            // getString throws ClassCastException and the int read is used, with the default
            // string parsed as its fallback.
            try {
                fps = Integer.parseInt(pref.getString(pref_fps_key, defFps));
            } catch (ClassCastException e) {
                fps = pref.getInt(pref_fps_key, Integer.parseInt(defFps));
            }
            VideoConfig video = new VideoConfig();
            video.resolution = getSize(dm.widthPixels, dm.heightPixels);
            video.bitRate = SettingsUtils.videoBitRate(this);
            video.mimeType = SettingsUtils.videoType(this);
            AudioConfig audio = SettingsUtils.audioConfig(this);
            // HEVC is only warned about, not blocked. Each RTMP connection shows its warning, and
            // each toast replaces the previous one, so the cast still starts with HEVC.
            if ("video/hevc".equals(video.mimeType)) {
                for (Connection connection : connections) {
                    if (SettingsUtils.UriResult.isRtmp(Uri.parse(connection.url).getScheme())) {
                        showToast(String.format(getString(R.string.hevc_over_rtmp_warning),
                                connection.name));
                    }
                }
            }
            mService.startScreenCast(resultCode, data, dm.densityDpi, connections,
                    audio, video, StreamType.AUDIO_VIDEO, fps);
            // Redraws the buttons right after the cast is requested so the controls lock and the
            // capture button turns into stop.
            updateButtons();
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (Settings.canDrawOverlays(this)) {
                isFloatingWindowEnabled = true;
                showToast("浮窗权限已授予");
                requestAudioPermission();
            } else {
                isFloatingWindowEnabled = false;
                showToast("浮窗权限被拒绝，无法显示录制浮窗");
            }
        }
    }

    /**
     * Orders the display sides, then picks a shape from the saved size radio id. Example: a
     * 1080x2400 display gives 1920x1080 in landscape, because each side is capped at 1920 and
     * 1080. Portrait returns 1080x2400 with no cap.
     */
    private Resolution getSize(int w, int h) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean landscape = pref.getInt(KEY_PREF_SIZE, R.id.size_portrait) == R.id.size_landscape;
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        if (landscape) {
            return new Resolution(Math.min(longSide, 1920), Math.min(shortSide, 1080));
        }
        return new Resolution(shortSide, longSide);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainV2Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The service is started explicitly here because onStart binds with flags 0, which does
        // not create the service. Starting it also lets it outlive the binding during a cast.
        mServiceIntent = new Intent(getApplicationContext(), StreamerService.class);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = ((StreamerService.LocalBinder) service).getService();
                mService.setListener(MainActivity.this);
                updateButtons();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                updateButtons();
            }
        };
        // From Android O a background start must use startForegroundService, and the service must
        // then go foreground itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(mServiceIntent);
        } else {
            ContextCompat.startForegroundService(this, mServiceIntent);
        }
        // Fragments are added only on a first creation. After recreation the FragmentManager
        // restores them, so they are found again by the same tags used when adding.
        if (savedInstanceState == null) {
            cameraNoFragment = new CameraNoSpinnerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.camera_no_fragment, cameraNoFragment, "camera_no_fragment").commit();
            tvuFragment = new TvuFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tvu_fragment, tvuFragment, "tvu_fragment").commit();
            orgCodeFragment = new OrgCodeFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.org_code_fragment, orgCodeFragment, "org_code_fragment").commit();
        } else {
            cameraNoFragment = (CameraNoSpinnerFragment) getSupportFragmentManager().findFragmentByTag("camera_no_fragment");
            tvuFragment = (TvuFragment) getSupportFragmentManager().findFragmentByTag("tvu_fragment");
            orgCodeFragment = (OrgCodeFragment) getSupportFragmentManager().findFragmentByTag("org_code_fragment");
        }
        // Created before initUI, which reads and may reset its audio mode.
        audioManager = new AudioManager(this);
        initUI();
        // Obtained after initUI, so the option listeners guard against a null model.
        commonViewModel = new ViewModelProvider(this).get(CommonViewModel.class);
        subscribe();
        checkUpgrade();
        screenListener = new ScreenListener(this);
        // Turning the screen off stops any running cast. Screen-on and unlock events are ignored.
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            public void onScreenOn() {
            }

            public void onScreenOff() {
                if (mService != null) {
                    mService.stopScreenCast();
                }
            }

            public void onUserPresent() {
            }
        });
        // Each non-empty organisation name posted to the model triggers a device registration
        // request. The saved name triggers one at startup as well.
        commonViewModel.getOrgName().observe(this, this::onOrgCodeReceived);
        if (!TextUtils.isEmpty(SPStaticUtils.getString("org_name"))) {
            OkHttpUtils.Companion.request(this, SPStaticUtils.getString("org_name"), onRegisterResultListener);
        }
    }

    private void initUI() {
        // Each restore below reads the saved value and falls back to the default if it was stored
        // with another type. In that case the default is also written back, so the error does not
        // recur.
        binding.orgName.setText(SPStaticUtils.getString("org_name"));
        binding.version.setText("v_4.0.4");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            binding.prefSize.check(pref.getInt(KEY_PREF_SIZE, R.id.size_portrait));
        } catch (ClassCastException e) {
            pref.edit().putInt(KEY_PREF_SIZE, R.id.size_portrait).apply();
            binding.prefSize.check(R.id.size_portrait);
        }
        try {
            binding.bitrateEdit.check(pref.getInt(KEY_BITRATE_EDIT, R.id.bitrate_1_5m));
        } catch (ClassCastException e) {
            pref.edit().putInt(KEY_BITRATE_EDIT, R.id.bitrate_1_5m).apply();
            binding.bitrateEdit.check(R.id.bitrate_1_5m);
        }
        try {
            binding.prefRotate.setChecked(pref.getBoolean(KEY_PREF_ROTATE, false));
        } catch (ClassCastException e) {
            pref.edit().putBoolean(KEY_PREF_ROTATE, false).apply();
            binding.prefRotate.setChecked(false);
        }
        // The sound group is restored from the audio manager's live mode rather than from
        // preferences.
        int mode = audioManager.getAudioMode();
        int defaultId;
        // The microphone mode maps to the microphone button and the device mode to the media
        // button. Any other mode is forced to the device mode. The saved sound setting is always
        // replaced by the audio manager's current mode.
        switch (mode) {
            case AudioManager.AUDIO_MODE_MIC:
                defaultId = R.id.sound_mic;
                break;
            case AudioManager.AUDIO_MODE_DEVICE:
                defaultId = R.id.sound_media;
                break;
            default:
                defaultId = R.id.sound_media;
                audioManager.setAudioMode(AudioManager.AUDIO_MODE_DEVICE);
                break;
        }
        binding.soundSettings.check(defaultId);
        pref.edit().putInt(KEY_SOUND_SETTINGS, defaultId).apply();
        try {
            binding.latency.check(pref.getInt(KEY_LATENCY, R.id.latency_2s));
        } catch (ClassCastException e) {
            pref.edit().putInt(KEY_LATENCY, R.id.latency_2s).apply();
            binding.latency.check(R.id.latency_2s);
        }
        try {
            binding.prefMp4rec.setChecked(pref.getBoolean(KEY_PREF_MP4REC, false));
        } catch (ClassCastException e) {
            pref.edit().putBoolean(KEY_PREF_MP4REC, false).apply();
            binding.prefMp4rec.setChecked(false);
        }
        // Listeners are attached only after every initial check() and setChecked(), so restoring
        // the saved state does not re-save it or post to the view model.
        binding.prefSize.setOnCheckedChangeListener((group, checkedId) -> onResolutionChecked(pref, group, checkedId));
        binding.bitrateEdit.setOnCheckedChangeListener((group, checkedId) -> onBitrateChecked(pref, group, checkedId));
        binding.prefRotate.setOnCheckedChangeListener((buttonView, isChecked) -> onRotateChecked(pref, buttonView, isChecked));
        binding.soundSettings.setOnCheckedChangeListener((group, checkedId) -> onSoundSettingsChecked(pref, group, checkedId));
        binding.latency.setOnCheckedChangeListener((group, checkedId) -> onLatencyChecked(pref, group, checkedId));
        binding.prefMp4rec.setOnCheckedChangeListener((buttonView, isChecked) -> onMp4RecChecked(pref, buttonView, isChecked));
        setupFooterLinks();
    }

    private void setupFooterLinks() {
        // Each label is padded with one space on both sides. The spans leave out the spaces: with
        // 6-character labels, the contact link covers offsets 1 to 5 and the privacy link covers 7
        // to 11.
        String contactUsText = " 联系我们 ";
        String privacyPolicyText = " 隐私政策 ";
        SpannableString spannableString = new SpannableString(contactUsText + privacyPolicyText);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openUrl(getString(R.string.contact_us_url));
            }
        }, 1, contactUsText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openUrl(getString(R.string.privacy_policy_url));
            }
        }, contactUsText.length() + 1, contactUsText.length() + privacyPolicyText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.companyName.setText(spannableString);
        binding.companyName.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openUrl(String url) {
        // Any failure, such as no app being able to handle the link, ends in a toast instead of a
        // crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            showToast("无法打开链接");
        }
    }

    /**
     * Option changes arrive here as strings of view ids or audio modes. The values are not read;
     * any change stops a running cast, which keeps the settings it started with, and redraws the
     * buttons.
     */
    private void subscribe() {
        commonViewModel.getOrgName().observe(this, this::onOrgNameChanged);
        commonViewModel.audioSettings.observe(this, this::onAudioSettingsChanged);
        commonViewModel.videoResolution.observe(this, this::onResolutionChanged);
        commonViewModel.videoBitrate.observe(this, this::onBitrateChanged);
        commonViewModel.latencySettings.observe(this, this::onLatencyChanged);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flags 0 only attaches to the service started in onCreate. The connection callbacks set
        // mService and redraw the buttons.
        bindService(mServiceIntent, mServiceConnection, 0);
        checkOverlayPermission();
        hideFloatingWindow();
    }

    @Override
    public void onStop() {
        // The listener is cleared before unbinding so the service does not call back into a
        // stopped activity. mService itself keeps its reference.
        super.onStop();
        if (mService != null) {
            mService.setListener(null);
        }
        unbindService(mServiceConnection);
        // A cast can keep running after the activity stops, so its status moves to the floating
        // window when overlay rights allow.
        if (isFloatingWindowEnabled && mService != null && mService.isBroadcastOn()) {
            showFloatingWindow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        screenListener.end();
        // The service is stopped only when it is not broadcasting, so a running cast continues
        // after this activity is destroyed.
        if (mService != null && !mService.isBroadcastOn()) {
            stopService(mServiceIntent);
        }
    }

    private boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Both overloads cancel the previous toast first, so rapid messages replace one another
     * instead of queueing.
     */
    private void showToast(@StringRes int message) {
        if (mToast != null)
            mToast.cancel();
        mToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        mToast.show();
    }

    private void showToast(String message) {
        if (mToast != null)
            mToast.cancel();
        mToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * Each launch method runs only when the generated dispatcher finds its permissions granted.
     * All of them end in the same consent request.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void launchAudio() {
        requestMediaProjection();
    }

    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void launchAudioRecord() {
        requestMediaProjection();
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void launchRecord() {
        requestMediaProjection();
    }

    /**
     * Denial handlers for the generated dispatcher. Each permission set has its own message for a
     * plain denial and for a "never ask again" denial.
     */
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    public void onDeniedAudio() {
        showToast(R.string.mic_denied);
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    public void onNeverAskAgainAudio() {
        showToast(R.string.mic_permanently_denied);
    }

    @OnPermissionDenied({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void onDeniedAudioRecord() {
        showToast(R.string.permission_denied);
    }

    @OnNeverAskAgain({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void onNeverAskAgainAudioRecord() {
        showToast(R.string.permission_permanently_denied);
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onDeniedRecord() {
        showToast(R.string.storage_denied);
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onNeverAskAgainRecord() {
        showToast(R.string.storage_permanently_denied);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The TOGGLE_RECORDING action acts like a press of the capture button. It stops through
        // the confirmation dialog, or starts through the full permission flow. It is ignored while
        // the service is not bound.
        if (intent != null && "TOGGLE_RECORDING".equals(intent.getAction())) {
            if (mService != null) {
                if (mService.isBroadcastOn()) {
                    onStopClick();
                } else {
                    onStartClick();
                }
            }
        }
    }

    public void onStartClick() {
        // A count of zero means no organisation code has been scanned, so there is nothing to cast
        // to.
        long count = SettingsUtils.count();
        if (count == 0) {
            showToast("请先扫描机构码");
        } else {
            checkAndRequestOverlayPermission();
        }
    }

    /**
     * Stopping needs confirmation. Only the positive button calls stopScreenCast.
     */
    public void onStopClick() {
        if (mService != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title)
                    .setMessage(R.string.stop_connecting)
                    .setNegativeButton(R.string.dialog_cancel_button, MainActivity::onDialogNoOp)
                    .setPositiveButton(R.string.dialog_confirm_button, this::onStopConfirmed)
                    .show();
        }
    }

    public void onSettingsClick() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // The result arrives in onActivityResult, where RESULT_QUIT also finishes this activity.
        startActivityForResult(intent, SettingsActivity.OPEN_SETTINGS);
    }

    private void updateButtons() {
        // Without a service only the capture button is disabled. The settings button and option
        // controls keep their current state.
        if (mService == null) {
            binding.btnCapture.setEnabled(false);
            binding.btnCapture.setBackgroundResource(R.drawable.button_white);
            binding.btnCapture.setImageResource(R.drawable.btn_capture_active);
            binding.btnCapture.setOnClickListener(null);
        } else {
            binding.btnCapture.setEnabled(true);
            // While broadcasting, the capture button becomes stop, settings and every option
            // control are locked, the fragments' switch and scan controls are disabled, and
            // isLiveOn is set for observers of the view model. The else branch undoes each of
            // these steps.
            if (mService.isBroadcastOn()) {
                binding.btnSettings.setEnabled(false);
                binding.btnSettings.setOnClickListener(null);
                binding.btnCapture.setBackgroundResource(R.drawable.button_red);
                binding.btnCapture.setImageResource(R.drawable.btn_capture);
                binding.btnCapture.setOnClickListener(this::onStopCaptureClick);
                binding.liveStatus.setText(R.string.stop_live);
                commonViewModel.isLiveOn.setValue(true);
                for (int i = 0; i < binding.prefSize.getChildCount(); i++)
                    binding.prefSize.getChildAt(i).setEnabled(false);
                for (int i = 0; i < binding.bitrateEdit.getChildCount(); i++)
                    binding.bitrateEdit.getChildAt(i).setEnabled(false);
                binding.prefRotate.setEnabled(false);
                for (int i = 0; i < binding.soundSettings.getChildCount(); i++)
                    binding.soundSettings.getChildAt(i).setEnabled(false);
                for (int i = 0; i < binding.latency.getChildCount(); i++)
                    binding.latency.getChildAt(i).setEnabled(false);
                binding.prefMp4rec.setEnabled(false);
                if (tvuFragment != null) {
                    tvuFragment.setSwitchEnabled(false);
                }
                if (orgCodeFragment != null) {
                    orgCodeFragment.setScanEnabled(false);
                }
                // Sent on every redraw, whether or not the floating window is shown.
                updateFloatingWindowStatus(true);
            } else {
                binding.btnSettings.setEnabled(true);
                binding.btnSettings.setOnClickListener(this::onSettingsButtonClick);
                binding.btnCapture.setBackgroundResource(R.drawable.button_white);
                binding.btnCapture.setImageResource(R.drawable.btn_capture_active);
                binding.btnCapture.setOnClickListener(this::onStartCaptureClick);
                binding.liveStatus.setText(R.string.start_live);
                commonViewModel.isLiveOn.setValue(false);
                for (int i = 0; i < binding.prefSize.getChildCount(); i++)
                    binding.prefSize.getChildAt(i).setEnabled(true);
                for (int i = 0; i < binding.bitrateEdit.getChildCount(); i++)
                    binding.bitrateEdit.getChildAt(i).setEnabled(true);
                binding.prefRotate.setEnabled(true);
                for (int i = 0; i < binding.soundSettings.getChildCount(); i++)
                    binding.soundSettings.getChildAt(i).setEnabled(true);
                for (int i = 0; i < binding.latency.getChildCount(); i++)
                    binding.latency.getChildAt(i).setEnabled(true);
                binding.prefMp4rec.setEnabled(true);
                if (tvuFragment != null) {
                    tvuFragment.setSwitchEnabled(true);
                }
                if (orgCodeFragment != null) {
                    orgCodeFragment.setScanEnabled(true);
                }
                updateFloatingWindowStatus(false);
            }
        }
    }

    private void updateFloatingWindowStatus(boolean isOn) {
        // Tells the floating window service whether a cast is running. The state is passed as the
        // EXTRA_IS_RECORDING extra on an ACTION_UPDATE_STATUS command.
        Intent intent = new Intent(this, FloatingWindowService.class);
        intent.setAction(FloatingWindowService.ACTION_UPDATE_STATUS);
        intent.putExtra(FloatingWindowService.EXTRA_IS_RECORDING, isOn);
        startService(intent);
    }

    private void onSettingsButtonClick(View v) {
        onSettingsClick();
    }

    private void onStartCaptureClick(View v) {
        onStartClick();
    }

    private static void onDialogNoOp(DialogInterface dialog, int which) {
    }

    private void onStopCaptureClick(View v) {
        onStopClick();
    }

    public void checkUpgrade() {
        // The update address can be overridden by the saved "update_url" value.
        // CustomUpdatePrompter decides how a found update is presented.
        XUpdate.newBuild(this)
                .updateUrl(SPStaticUtils.getString("update_url", "https://media.vendor.example/app/update.screencaster/android"))
                .updatePrompter(new CustomUpdatePrompter())
                .update();
    }

    @Override
    public void onScreenCastStop() {
        // Called by the service when a cast ends, including stops started from the screen-off
        // listener or an option change.
        updateButtons();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    private static void onAudioDialogNoOp(DialogInterface dialog, int which) {
    }

    private void onOverlayDialogConfirmed(DialogInterface dialog, int which) {
        requestOverlayPermission();
    }

    private void onAudioPermissionDialogConfirmed(DialogInterface dialog, int which) {
        // The result returns to onRequestPermissionsResult under PERMISSION_REQUEST_AUDIO, which
        // continues the start flow on a grant.
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                PERMISSION_REQUEST_AUDIO);
    }

    private void onStopConfirmed(DialogInterface dialog, int which) {
        // Only reachable from the stop dialog, which onStopClick shows only while mService is
        // non-null.
        mService.stopScreenCast();
    }

    private void onMp4RecChecked(SharedPreferences pref, CompoundButton buttonView, boolean isChecked) {
        pref.edit().putBoolean(KEY_PREF_MP4REC, isChecked).apply();
    }

    /**
     * Each radio handler saves the checked view id, then posts it as a string so the view model's
     * observers react. The null check covers the window before commonViewModel is assigned in
     * onCreate.
     */
    private void onLatencyChecked(SharedPreferences pref, RadioGroup group, int checkedId) {
        pref.edit().putInt(KEY_LATENCY, checkedId).apply();
        if (commonViewModel != null) {
            commonViewModel.latencySettings.postValue(String.valueOf(checkedId));
        }
    }

    private void onBitrateChecked(SharedPreferences pref, RadioGroup group, int checkedId) {
        pref.edit().putInt(KEY_BITRATE_EDIT, checkedId).apply();
        if (commonViewModel != null) {
            commonViewModel.videoBitrate.postValue(String.valueOf(checkedId));
        }
    }

    private void onResolutionChecked(SharedPreferences pref, RadioGroup group, int checkedId) {
        pref.edit().putInt(KEY_PREF_SIZE, checkedId).apply();
        if (commonViewModel != null) {
            commonViewModel.videoResolution.postValue(String.valueOf(checkedId));
        }
    }

    /**
     * Callbacks are wrapped in runOnUiThread because LiveData.setValue must run on the main thread
     * and the request's callback thread is not assumed.
     */
    private final OkHttpUtils.OnRegisterResultListener onRegisterResultListener = new OkHttpUtils.OnRegisterResultListener() {
        @Override
        public void onFailed(@NonNull String msg) {
            runOnUiThread(() -> Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onSuccess(@NonNull String deviceInfo) {
            runOnUiThread(() -> commonViewModel.deviceInfo.setValue(deviceInfo));
        }
    };

    private void onOrgCodeReceived(String orgCode) {
        // Empty names, such as a cleared organisation, send no registration request.
        if (!TextUtils.isEmpty(orgCode)) {
            OkHttpUtils.Companion.request(MainActivity.this, orgCode, onRegisterResultListener);
        }
    }

    private void onOrgNameChanged(String orgName) {
        binding.orgName.setText(orgName);
    }

    /**
     * Each of these observers stops a running cast after an option change, so the next start uses
     * the new setting. They do nothing while the service is unbound.
     */
    private void onAudioSettingsChanged(String mode) {
        if (mService != null) {
            if (mService.isBroadcastOn()) {
                mService.stopScreenCast();
            }
            updateButtons();
        }
    }

    private void onResolutionChanged(String checkedId) {
        if (mService != null) {
            if (mService.isBroadcastOn()) {
                mService.stopScreenCast();
            }
            updateButtons();
        }
    }

    private void onBitrateChanged(String checkedId) {
        if (mService != null) {
            if (mService.isBroadcastOn()) {
                mService.stopScreenCast();
            }
            updateButtons();
        }
    }

    private void onLatencyChanged(String checkedId) {
        if (mService != null) {
            if (mService.isBroadcastOn()) {
                mService.stopScreenCast();
            }
            updateButtons();
        }
    }

    private void onSoundSettingsChecked(SharedPreferences pref, RadioGroup group, int checkedId) {
        pref.edit().putInt(KEY_SOUND_SETTINGS, checkedId).apply();
        // Any button other than the microphone maps to the device mode. This matches the mapping
        // in initUI.
        int type = checkedId == R.id.sound_mic ? AudioManager.AUDIO_MODE_MIC : AudioManager.AUDIO_MODE_DEVICE;
        audioManager.setAudioMode(type);
        if (commonViewModel != null) {
            // Posts the audio mode constant, not the view id as the other radio handlers do.
            commonViewModel.audioSettings.postValue(String.valueOf(type));
        }
    }

    /**
     * Rotation and MP4 recording are only saved. They do not post to the view model, so changing
     * them does not stop a running cast.
     */
    private static void onRotateChecked(SharedPreferences pref, CompoundButton buttonView, boolean isChecked) {
        pref.edit().putBoolean(KEY_PREF_ROTATE, isChecked).apply();
    }

}
