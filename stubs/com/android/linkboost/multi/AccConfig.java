// Stand-in for the multipath acceleration SDK, whose native core no registry serves: the settings of a
// run, kept as given (the stand-in bonds no paths, so it reads none of them).
package com.android.linkboost.multi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccConfig {
    final Map<String, Integer> ints = new HashMap<>();
    final ArrayList<String> networkPlugins = new ArrayList<>();
    HashMap<Integer, Integer> priority;
    ArrayList<String> whiteList;
    int accMode;
    int pingInterval;
    int accLinks;
    int whiteListMode;

    public void setPriority(HashMap<Integer, Integer> priority) {
        this.priority = priority;
    }

    public void setAccMode(int accMode) {
        this.accMode = accMode;
    }

    public void setPingInterval(int pingInterval) {
        this.pingInterval = pingInterval;
    }

    public void setInt(String key, int value) {
        ints.put(key, value);
    }

    /** Names a plug-in class; the stand-in loads nothing. */
    public void addNetworkPlugin(String className) {
        networkPlugins.add(className);
    }

    public void setAccLinks(int accLinks) {
        this.accLinks = accLinks;
    }

    public void setWhiteList(ArrayList<String> whiteList, int mode) {
        this.whiteList = whiteList;
        this.whiteListMode = mode;
    }
}
