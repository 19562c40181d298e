/*
 * Runnable that performs one of two requests when run, chosen by the constructor that built it.
 * The first constructor sets kind 0, and run then calls requestDeviceInfo with the context, name,
 * preferences and result listener. The second sets kind 1, and run then starts UrlViewModel's
 * init-urls request with the view model, code, toast view model and context. The two uses share
 * fields, so target and listener hold different types for each kind.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.renridex.screencast.viewmodels.ToastViewModel;
import cn.renridex.screencast.viewmodels.UrlViewModel;
import cn.renridex.tencent_vpn.OkHttpUtils;

public final class RegistrationTask implements Runnable {
    public final int kind;
    public final Context context;
    public final Object listener;
    public final String orgName;
    public final Object target;

    public RegistrationTask(Context context, String orgName, SharedPreferences preferences, OkHttpUtils.OnRegisterResultListener listener) {
        this.kind = 0;
        this.context = context;
        this.orgName = orgName;
        this.target = preferences;
        this.listener = listener;
    }

    /**
     * orgCode is stored in orgName and the toast view model in listener, so the casts in run's
     * default branch match.
     */
    public RegistrationTask(UrlViewModel urlViewModel, String orgCode, ToastViewModel toastViewModel, Context context) {
        this.kind = 1;
        this.target = urlViewModel;
        this.orgName = orgCode;
        this.listener = toastViewModel;
        this.context = context;
    }

    @Override
    public final void run() {
        // Only kind 0 takes the device-info path; 1, and any other value, runs the URL request.
        switch (this.kind) {
            case 0:
                OkHttpUtils.Companion.requestDeviceInfo(this.context, this.orgName, (SharedPreferences) this.target, (OkHttpUtils.OnRegisterResultListener) this.listener);
                return;
            default:
                UrlViewModel.runInitUrlsRequest((UrlViewModel) this.target, this.orgName, (ToastViewModel) this.listener, this.context);
                return;
        }
    }
}
