// Stand-in for the XUpdate library, which no registry serves: one update check. It asks the update
// URL through the registered IUpdateHttpService with the global parameters, parses the answer with the
// registered IUpdateParser, and prompts only for a version above the app's; the download goes through
// the same service and the APK is handed to the installer.
package com.xuexiang.xupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.AppUtils;
import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.OnFileDownloadListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;
import com.xuexiang.xupdate.proxy.IUpdateProxy;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.io.File;

public class UpdateManager implements IUpdateProxy {
    private final Context mContext;
    private final String mUpdateUrl;
    private final IUpdatePrompter mPrompter;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mDownloadUrl;

    UpdateManager(Builder builder) {
        mContext = builder.context;
        mUpdateUrl = builder.updateUrl;
        mPrompter = builder.prompter;
    }

    public void update() {
        XUpdate xUpdate = XUpdate.get();
        IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String result) {
                mMainHandler.post(() -> onChecked(result));
            }

            @Override
            public void onError(Throwable throwable) {
                // Only logs the failure, whereas XUpdate hands check errors to its failure
                // listener.
                XUpdate.log("update check failed: " + throwable);
            }
        };
        // Sends the check at once, without the network test or the Wi-Fi-only test that XUpdate
        // makes before checking.
        if (xUpdate.mIsGet) {
            xUpdate.mIUpdateHttpService.asyncGet(mUpdateUrl, xUpdate.mParams, callback);
        } else {
            xUpdate.mIUpdateHttpService.asyncPost(mUpdateUrl, xUpdate.mParams, callback);
        }
    }

    private void onChecked(String result) {
        UpdateEntity entity;
        try {
            // Always parses with the synchronous parseJson(String): unlike XUpdate, this stub
            // never asks isAsyncParser or uses the callback form.
            entity = XUpdate.get().mIUpdateParser.parseJson(result);
        } catch (Exception e) {
            XUpdate.log("update answer not understood: " + e);
            return;
        }
        if (entity != null && entity.isHasUpdate() && entity.getVersionCode() > UpdateUtils.getVersionCode(mContext)) {
            mPrompter.showPrompt(entity, this, new PromptEntity());
        }
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void startDownload(UpdateEntity updateEntity, OnFileDownloadListener listener) {
        mDownloadUrl = updateEntity.getDownloadUrl();
        File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
        String fileName = "update_" + updateEntity.getVersionName() + ".apk";
        XUpdate.get().mIUpdateHttpService.download(mDownloadUrl, dir.getPath(), fileName,
                new IUpdateHttpService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        mMainHandler.post(listener::onStart);
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        mMainHandler.post(() -> listener.onProgress(progress, total));
                    }

                    @Override
                    public void onSuccess(File file) {
                        mMainHandler.post(() -> {
                            if (listener.onCompleted(file)) {
                                AppUtils.installApp(file);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mMainHandler.post(() -> listener.onError(throwable));
                    }
                });
    }

    @Override
    public void cancelDownload() {
        if (mDownloadUrl != null) {
            XUpdate.get().mIUpdateHttpService.cancelDownload(mDownloadUrl);
        }
    }

    public static class Builder {
        final Context context;
        String updateUrl;
        IUpdatePrompter prompter;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder updatePrompter(IUpdatePrompter prompter) {
            this.prompter = prompter;
            return this;
        }

        public void update() {
            new UpdateManager(this).update();
        }
    }
}
