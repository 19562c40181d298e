// Stand-in for the multipath acceleration SDK, whose native core no registry serves.
package com.android.linkboost.multi;

import java.util.ArrayList;

/** What MpAccClient reports about a run of the acceleration. */
public interface AccCallback {
    void onAccFail(ArrayList<String> fallbackAppList, int errorCode);

    void onAccSuccess(ArrayList<String> fallbackAppList, String sdkInfo, int errorCode);

    void onAccDataUpdate(long rxBytes, long txBytes, ArrayList<PathDetail> paths);

    void onNetworkStateChanged(int state, boolean available, String device);

    void onSummaryInfoUpdate(String summary);
}
