/*
 * Stand-in for SnappyDB's native library (libsnappydb-native), which is built for Android devices
 * only and cannot load on the JVM. This Robolectric shadow of the real DBImpl, registered for the
 * whole app in src/test/resources/robolectric.properties, implements in plain Java only the native
 * methods that KeyValueDb's calls reach, over a sorted map of keys to stored bytes for each
 * database path. DBImpl's own Java layer (its argument checks and Kryo serialization) runs as is.
 */
package com.snappydb.internal;

import com.snappydb.SnappydbException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@Implements(DBImpl.class)
public class ShadowDBImpl {

    private static final Map<String, TreeMap<String, byte[]>> databases = new HashMap<>();

    private TreeMap<String, byte[]> store;

    @Implementation
    protected void __open(String dbPath) {
        synchronized (databases) {
            store = databases.computeIfAbsent(dbPath, path -> new TreeMap<>());
        }
    }

    @Implementation
    protected void __put(String key, byte[] value) {
        synchronized (store) {
            store.put(key, value.clone());
        }
    }

    @Implementation
    protected byte[] __getBytes(String key) throws SnappydbException {
        byte[] value;
        synchronized (store) {
            value = store.get(key);
        }
        if (value == null) {
            throw new SnappydbException("Failed to get a byte array: NotFound: " + key);
        }
        return value.clone();
    }

    @Implementation
    protected void __del(String key) {
        synchronized (store) {
            store.remove(key);
        }
    }

    @Implementation
    protected String[] __findKeys(String prefix, int offset, int limit) {
        synchronized (store) {
            return store.tailMap(prefix).keySet().stream()
                    .takeWhile(key -> key.startsWith(prefix))
                    .skip(offset)
                    .limit(limit)
                    .toArray(String[]::new);
        }
    }
}
