/*
 * Shows a draggable overlay with a record toggle, an elapsed-time readout and a close button, and
 * is controlled by intents delivered to onStartCommand. The show and hide actions attach or detach
 * the view, and the status action feeds updateRecordingStatus. That method sets isRecording and
 * startTime, swaps the icon, and starts or stops a once-a-second main-thread runnable that redraws
 * the time. The toggle does not change state itself: it starts MainActivity, and the new state
 * comes back through ACTION_UPDATE_STATUS. Without overlay permission the service stops in
 * onCreate before any window exists.
 */
package cn.renridex.screencast;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * 浮动窗口服务
 * 提供在应用外显示录屏控制按钮的功能
 */
public class FloatingWindowService extends Service {

    /**
     * Action strings dispatched in onStartCommand; any other action is ignored.
     */
    public static final String ACTION_SHOW = "cn.renridex.screencast.SHOW_FLOATING_WINDOW";
    public static final String ACTION_HIDE = "cn.renridex.screencast.HIDE_FLOATING_WINDOW";
    public static final String ACTION_UPDATE_STATUS = "cn.renridex.screencast.UPDATE_FLOATING_STATUS";
    
    /**
     * Boolean extra read with ACTION_UPDATE_STATUS; when it is missing the value is false, which
     * is treated as stopped.
     */
    public static final String EXTRA_IS_RECORDING = "is_recording";

    private static final String TAG = "FloatingWindowService";

    private WindowManager windowManager;
    private View floatingView;
    private WindowManager.LayoutParams params;
    
    // UI组件
    private ImageButton toggleButton;
    private TextView timeCodeText;
    private ImageButton closeButton;
    
    // 状态
    private boolean isRecording = false;
    private Handler timeHandler;
    private Runnable timeRunnable;
    /**
     * Wall-clock start of the current recording in ms. 0 means not started, so repeated
     * "recording" updates keep the original start time.
     */
    private long startTime = 0;
    
    // 拖拽相关变量
    private float initialX, initialY, initialTouchX, initialTouchY;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null leaves the service started-only; no client can bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Without the permission, windowManager stays null, so showFloatingWindow returns early
        // and onDestroy finds no view to remove.
        if (!Settings.canDrawOverlays(this)) {
            stopSelf();
            return;
        }
        
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Uses the main looper so the timer runnable updates views on the UI thread.
        timeHandler = new Handler(Looper.getMainLooper());
        
        // The view is built but not attached; addView happens only on ACTION_SHOW.
        createFloatingWindow();
        setupTimeUpdater();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // 移除Handler回调
        if (timeHandler != null && timeRunnable != null) {
            // Drops any pending tick so the runnable cannot touch the views that are nulled below.
            timeHandler.removeCallbacks(timeRunnable);
        }
        
        hideFloatingWindow();
        floatingView = null;
        toggleButton = null;
        timeCodeText = null;
        closeButton = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_SHOW.equals(action)) {
                showFloatingWindow();
            } else if (ACTION_HIDE.equals(action)) {
                hideFloatingWindow();
            } else if (ACTION_UPDATE_STATUS.equals(action)) {
                boolean recording = intent.getBooleanExtra(EXTRA_IS_RECORDING, false);
                updateRecordingStatus(recording);
            }
        }
        // If the system restarts the service it may deliver a null intent. That is skipped here,
        // so the window is recreated in onCreate but stays hidden until the next ACTION_SHOW.
        return START_STICKY;
    }

    private void createFloatingWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the view is attached through WindowManager, not to a
        // view hierarchy.
        floatingView = inflater.inflate(R.layout.floating_window_layout, null);
        
        // 查找UI组件
        toggleButton = floatingView.findViewById(R.id.btn_toggle_recording);
        timeCodeText = floatingView.findViewById(R.id.tv_timecode);
        closeButton = floatingView.findViewById(R.id.btn_close);

        // 设置窗口参数
        int layoutParamsType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
                
        // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath; TRANSLUCENT allows
        // transparent parts of the layout.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With TOP | START gravity, x and y are pixel offsets from the top-left corner, starting
        // at 100, 100.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 100;
        params.y = 100;

        // 设置点击监听器
        toggleButton.setOnClickListener(this::onToggleClick);
        closeButton.setOnClickListener(this::onCloseClick);

        // 设置拖拽功能
        setupDragFunctionality();
        
        // 初始化状态
        updateRecordingStatus(false);
    }

    private void setupDragFunctionality() {
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the window and finger positions at touch-down. Returning true
                        // here is needed to receive the MOVE events that follow.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // New position is the start position plus the finger's travel: starting at
                        // x=100 with the finger moving from 300 to 350 gives x=150.
                        params.x = (int) (initialX + (event.getRawX() - initialTouchX));
                        params.y = (int) (initialY + (event.getRawY() - initialTouchY));
                        windowManager.updateViewLayout(floatingView, params);
                        return true;

                    // UP, CANCEL and other events are not consumed; the window stays where the
                    // last MOVE put it.
                    default:
                        return false;
                }
            }
        });
    }

    private void setupTimeUpdater() {
        timeRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself every second for as long as it is scheduled; only a
                // stop update and onDestroy remove it.
                if (isRecording && startTime > 0) {
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    updateTimeCode(elapsedTime);
                }
                timeHandler.postDelayed(this, 1000); // 每秒更新一次
            }
        };
    }

    private void showFloatingWindow() {
        // Without overlay permission onCreate set no window manager and the service is stopping.
        if (windowManager == null) {
            return;
        }
        if (floatingView == null) {
            createFloatingWindow();
        }
        
        // A null parent means the view is not attached, which prevents a second addView of the
        // same view.
        if (floatingView != null && floatingView.getParent() == null) {
            try {
                windowManager.addView(floatingView, params);
            } catch (Exception e) {
                // 如果添加失败，尝试重新创建视图
                createFloatingWindow();
                // The view was just recreated, which also resets the position to 100, 100 and the
                // status to not recording. If this second add fails, the exception propagates.
                if (floatingView != null && floatingView.getParent() == null) {
                    windowManager.addView(floatingView, params);
                }
            }
        }
    }

    private void hideFloatingWindow() {
        // Removes only an attached view, so repeated hides do nothing and onDestroy is harmless
        // when no window was created.
        if (floatingView != null && floatingView.getParent() != null) {
            windowManager.removeView(floatingView);
        }
    }

    private void updateRecordingStatus(boolean recording) {
        // The flag is stored even when the views do not exist yet or anymore.
        isRecording = recording;
        
        if (toggleButton == null || timeCodeText == null) {
            return;
        }
        
        if (recording) {
            // startTime is set only on the first "recording" update, so later ones keep the clock
            // running.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            // 切换为停止图标
            toggleButton.setImageResource(R.drawable.ic_stop);
            toggleButton.setContentDescription(getString(R.string.floating_window_stop));
            // 启动定时器
            if (timeHandler != null && timeRunnable != null) {
                timeHandler.removeCallbacks(timeRunnable);
                // Removing before posting keeps a single tick loop when "recording" arrives more
                // than once.
                timeHandler.post(timeRunnable);
            }
        } else {
            // Clearing startTime makes the next "recording" update start counting from zero.
            startTime = 0;
            // 切换为开始图标
            toggleButton.setImageResource(R.drawable.ic_play_arrow);
            toggleButton.setContentDescription(getString(R.string.floating_window_start));
            // 重置时间码
            timeCodeText.setText(getString(R.string.floating_window_time_format));
            // 停止定时器
            if (timeHandler != null && timeRunnable != null) {
                timeHandler.removeCallbacks(timeRunnable);
            }
        }
    }

    private void updateTimeCode(long elapsedTimeMs) {
        // For 3,725,000 ms: 1 hour, 125,000 ms remain, giving 2 minutes, then 5 seconds, so the
        // text is "01:02:05". Hours are not capped and grow past two digits.
        long hours = elapsedTimeMs / (1000 * 60 * 60);
        long minutes = (elapsedTimeMs % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (elapsedTimeMs % (1000 * 60)) / 1000;
        
        String timeCode = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        timeCodeText.setText(timeCode);
    }

    private void onToggleClick(View view) {
        // 启动主Activity来切换录屏状态
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity is expected to act on this action. SINGLE_TOP reuses an existing top
        // instance, and NEW_TASK is needed to start an activity from a service context.
        intent.setAction("TOGGLE_RECORDING");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Only detaches the view; the service and its timer keep running, and ACTION_SHOW attaches the
     * same view again.
     */
    private void onCloseClick(View view) {
        // 关闭浮动窗口
        hideFloatingWindow();
    }
}
