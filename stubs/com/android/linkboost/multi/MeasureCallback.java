// Stand-in for the multipath acceleration SDK, whose native core no registry serves.
package com.android.linkboost.multi;

public interface MeasureCallback {
    void onRttChanged(int id, int rtt);

    void onStartQos(int id);

    void onStopMpAcc(int id);

    void onNoPolicy(int id);

    void onAccException(int id);

    void onStartMpAcc(int id);

    void onDetectServerUpdate(int id, String server, int port);

    void onAccStateChanged(int id, int state);
}
