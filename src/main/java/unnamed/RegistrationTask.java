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
    public final String url;
    public final Object target;

    public RegistrationTask(Context context, String str, SharedPreferences sharedPreferences, OkHttpUtils.OnRegisterResultListener onRegisterResultListener) {
        this.kind = 0;
        this.context = context;
        this.url = str;
        this.target = sharedPreferences;
        this.listener = onRegisterResultListener;
    }

    public RegistrationTask(UrlViewModel urlViewModel, String str, ToastViewModel toastViewModel, Context context) {
        this.kind = 1;
        this.target = urlViewModel;
        this.url = str;
        this.listener = toastViewModel;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((OkHttpUtils.Companion) null).requestDeviceInfo(this.context, this.url, (SharedPreferences) this.target, (OkHttpUtils.OnRegisterResultListener) this.listener);
                return;
            default:
                UrlViewModel.runInitUrlsRequest((UrlViewModel) this.target, this.url, (ToastViewModel) this.listener, this.context);
                return;
        }
    }
}
