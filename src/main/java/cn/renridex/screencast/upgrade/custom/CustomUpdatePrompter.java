/*
 * Shows an update dialog built from the UpdateEntity and, when the user accepts, downloads the new
 * version through the update proxy while a horizontal progress dialog tracks it. showPrompt builds
 * a non-cancelable AlertDialog whose positive button calls download, and it adds a negative button
 * only for ignorable versions. download creates the progress dialog up front, shows it in onStart,
 * moves it in onProgress and dismisses it on completion or on error.
 */
package cn.renridex.screencast.upgrade.custom;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.OnFileDownloadListener;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;
import com.xuexiang.xupdate.proxy.IUpdateProxy;

import java.io.File;

/**
 * 版本更新提示框：版本、大小与更新内容；确认后下载并安装
 */
public class CustomUpdatePrompter implements IUpdatePrompter {

    @Override
    public void showPrompt(UpdateEntity updateEntity, IUpdateProxy updateProxy, PromptEntity promptEntity) {
        Context context = updateProxy.getContext();
        // The size is divided by 1024 and printed with one decimal, so a size of 2560 shows as
        // 2.5MB.
        String message = "版本：" + updateEntity.getVersionName()
                + "\n大小：" + String.format("%.1fMB", updateEntity.getSize() / 1024f)
                + "\n\n" + updateEntity.getUpdateContent();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("升级", (dialog, which) -> download(context, updateEntity, updateProxy));
        // 可忽略的版本才能取消
        if (updateEntity.isIgnorable()) {
            // A null listener still lets the button close the dialog, with no further action.
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    private void download(Context context, UpdateEntity updateEntity, IUpdateProxy updateProxy) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle("正在下载");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);
        progress.setCancelable(false);
        // The progress dialog is not cancelable either, so it stays up until onCompleted or
        // onError dismisses it.
        updateProxy.startDownload(updateEntity, new OnFileDownloadListener() {
            @Override
            public void onStart() {
                progress.show();
            }

            @Override
            public void onProgress(float fraction, long total) {
                // The fraction is scaled to the dialog's 0 to 100 range: 0.456 becomes 46.
                progress.setProgress(Math.round(fraction * 100));
            }

            @Override
            public boolean onCompleted(File file) {
                progress.dismiss();
                return true;
            }

            @Override
            public void onError(Throwable throwable) {
                progress.dismiss();
                ToastUtils.showShort("下载失败：" + throwable.getMessage());
            }
        });
    }
}
