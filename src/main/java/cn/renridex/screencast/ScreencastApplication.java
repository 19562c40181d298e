/*
 * Sets up process-wide state when the app starts. On Android P or later, a process other than the
 * main one gets its own WebView data directory. The code then starts the Sugar database, points
 * the default preferences at a fixed file, and writes default recording settings if none are
 * stored yet. Last, it configures the update checker. onTerminate shuts the database down again.
 */
package cn.renridex.screencast;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import cn.renridex.screencast.upgrade.custom.CustomUpdateParser;
import cn.renridex.screencast.upgrade.http.OKHttpUpdateHttpService;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.orm.SugarContext;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.utils.UpdateUtils;

public class ScreencastApplication extends Application {
    //初始化XUpdate更新配置
    private void initUpdate(){
        // Prints to standard output, so the value shows in logcat rather than through a tagged
        // logger.
        System.out.println("version_code:"+UpdateUtils.getVersionCode(this));
        XUpdate.get()
                .debug(true)
                .isWifiOnly(false)                                              //不限制只在wifi下检查版本更新
                .isGet(true)                                                    //默认设置使用get请求检查版本
                .isAutoMode(false)                                                               //默认设置非自动模式，可根据具体使用配置
                .param("versionCode", UpdateUtils.getVersionCode(this))   //设置默认公共请求参数
                .param("appKey", getPackageName())
                .supportSilentInstall(true)         //设置默认支持静默安装
                .setIUpdateHttpService(new OKHttpUpdateHttpService())           //设置网络请求服务
                .setIUpdateParser(new CustomUpdateParser())                     //设置版本信息解析器
                .init(this);//这个必须初始化

    }
    @Override
    public void onCreate() {
        super.onCreate();
        try{
            final String processName;
            // getProcessName only exists from API 28, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = getProcessName();
                if (processName != null && !getPackageName().equals(processName)) {
                    // Android P rejects a WebView data directory shared between processes, and the
                    // suffix must be set before that process uses any WebView.
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        }catch(Exception e) {
        }

        // A database init failure stops app start, unlike the WebView step.
        SugarContext.init(getApplicationContext());
        // Must run before any SPStaticUtils read. The name matches PreferenceManager's default
        // file, so both read the same store.
        SPStaticUtils.setDefaultSPUtils(SPUtils.getInstance(AppUtils.getAppPackageName()+"_preferences"));
        String video_codec = SPStaticUtils.getString("video_codec","");
        // Only an empty codec counts as a first run, and then all four keys are overwritten
        // together.
        if(video_codec.isEmpty()){
            // 视频压缩格式
            SPStaticUtils.put("video_codec","video/avc");
            // 码率
            SPStaticUtils.put("bitrate_edit","1500");
            // 录屏时候是否有声音
            SPStaticUtils.put("sound_settings","no_sound");
            // 分辨率大小 高度
            SPStaticUtils.put("pref_size","720");
        }

        // 初始化后台升级
        initUpdate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try{
            // Android calls onTerminate only on emulators, so this cleanup cannot be relied on for
            // real devices.
            SugarContext.terminate();
        }catch(Exception e){
        }
    }
}
