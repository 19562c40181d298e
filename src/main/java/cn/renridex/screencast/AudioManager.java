package cn.renridex.screencast;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import androidx.preference.PreferenceManager;

import unnamed.AudioConfig;

/**
 * 简单的音频管理器
 * 负责保存音频模式偏好设置到 SharedPreferences
 */
public class AudioManager {

    private static final String TAG = "AudioManager";
    
    // 用于保存音频模式偏好的 SharedPreferences key
    private static final String AUDIO_MODE_KEY = "audio_mode";
    
    // 音频模式常量
    public static final int AUDIO_MODE_MIC = 1;     // 麦克风音频
    public static final int AUDIO_MODE_DEVICE = 2;  // 设备音频（媒体可捕获）
    
    private Context context;
    private SharedPreferences preferences;
    
    /**
     * Reads and writes the app's default SharedPreferences, so the mode stored here is shared with
     * anything else using that store.
     */
    public AudioManager(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    /**
     * 获取当前的音频模式
     * @return 音频模式常量
     */
    public int getAudioMode() {
        // 默认使用设备音频模式
        return preferences.getInt(AUDIO_MODE_KEY, AUDIO_MODE_DEVICE);
    }
    
    /**
     * 设置音频模式
     * @param mode 音频模式常量
     */
    public void setAudioMode(int mode) {
        preferences.edit()
                .putInt(AUDIO_MODE_KEY, mode)
                .apply();
    }
    
    /**
     * 创建适当的 AudioConfig
     * @return 根据当前偏好设置配置的 AudioConfig
     */
    public AudioConfig createAudioConfig() {
        AudioConfig audioConfig = new AudioConfig();
        
        // 设置音频参数
        audioConfig.channelCount = 1;  // 单声道
        audioConfig.sampleRate = 44100;  // 44.1kHz
        // The config is always 44100 Hz, mono, 128000 bit/s whatever the stored mode.
        audioConfig.profile = 1;
        audioConfig.bitRate = 128000;
        
        int mode = getAudioMode();
        
        // Only audioSource depends on the mode; any stored value other than 1 or 2 gets the
        // microphone's source.
        switch (mode) {
            case AUDIO_MODE_MIC:
                // Microphone mode
                audioConfig.audioSource = MediaRecorder.AudioSource.CAMCORDER;
                break;
            case AUDIO_MODE_DEVICE:
                // Device audio mode
                audioConfig.audioSource = MediaRecorder.AudioSource.DEFAULT;
                break;
            default:
                // 默认为麦克风输入
                audioConfig.audioSource = MediaRecorder.AudioSource.CAMCORDER;
                break;
        }
        
        return audioConfig;
    }
    
    /**
     * 根据音频模式创建 AudioPlaybackCaptureConfiguration
     * @param mediaProjection 用于音频捕获的 MediaProjection 实例
     * @return AudioPlaybackCaptureConfiguration，如果不需要则返回 null
     */
    public AudioPlaybackCaptureConfiguration createPlaybackCaptureConfig(
            MediaProjection mediaProjection) {
        
        // Playback capture needs Android 10 (Q) or later; older devices always get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        
        int mode = getAudioMode();
        
        // Only device mode builds a capture config. Any exception while building also yields null,
        // so callers must treat null as "no playback capture".
        if (mode == AUDIO_MODE_DEVICE) {
            try {
                return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                        .build();
            } catch (Exception e) {
                return null;
            }
        }
        
        return null;
    }
    
    /**
     * 检查音频是否应该启用
     * @return 如果音频捕获已启用则返回 true
     */
    public boolean isAudioEnabled() {
        // Both defined modes count as enabled; only a stored 0 returns false.
        int mode = getAudioMode();
        // 模式 0 表示音频录制已禁用
        return mode != 0;
    }
    
    /**
     * 根据模式值获取音频模式的人类可读字符串
     * @param mode 音频模式值
     * @return 表示该模式的字符串
     */
    public String getModeString(int mode) {
        switch (mode) {
            case AUDIO_MODE_MIC:
                return "话筒";
            case AUDIO_MODE_DEVICE:
                return "设备";
            default:
                return "未知";
        }
    }
    
    /**
     * 获取音频模式的人类可读描述
     * @return 表示当前音频模式的字符串
     */
    public String getAudioModeDescription() {
        int mode = getAudioMode();
        // Any value other than 1 or 2, including 0 and unknown values, is described as disabled.
        switch (mode) {
            case AUDIO_MODE_MIC:
                return "仅录制话筒声音";
            case AUDIO_MODE_DEVICE:
                return "仅录制设备音频（媒体声音）";
            default:
                return "音频录制已禁用";
        }
    }
}
