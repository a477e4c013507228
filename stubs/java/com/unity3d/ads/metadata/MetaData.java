// Stand-in for Unity Ads' MetaData: commit() keeps the values set, readable through getCommitted.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaData {
    private static final Map<String, Object> COMMITTED = new ConcurrentHashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) { }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void commit() {
        COMMITTED.putAll(values);
    }

    /** The last committed value for the key, or null. */
    public static Object getCommitted(String key) {
        return COMMITTED.get(key);
    }
}
