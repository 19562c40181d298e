// Stand-in for the XUpdate library, which no registry serves.
package com.xuexiang.xupdate.listener;

import java.io.File;

public interface OnFileDownloadListener {
    void onStart();

    void onProgress(float progress, long total);

    /** Returns true when the library should install the downloaded APK. */
    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
