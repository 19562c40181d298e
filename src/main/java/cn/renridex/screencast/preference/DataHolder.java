/*
 * Process-wide store that lets one activity put an object under a string key and another get or
 * remove it; entries stay until removed, and get returns null for unknown keys.
 */
package cn.renridex.screencast.preference;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple carrier object to shuttle objects between activities.
 */
public final class DataHolder {
    public static final String EDITED_CONNECTION = "edited_connection";

    private static final DataHolder holder = new DataHolder();

    private final Map<String, Object> data = new HashMap<>();

    public static DataHolder getInstance() {
        return holder;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public void put(String key, Object o) {
        data.put(key, o);
    }

    public Object remove(String key) {
        return data.remove(key);
    }
}
