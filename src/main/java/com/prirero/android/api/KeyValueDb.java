/*
 * Stores serializable values in one SnappyDB database shared by every instance, and gives each
 * instance its own namespace by putting the constructor's prefix and a colon in front of every
 * key. Each read, write or delete goes straight to the shared database and wraps SnappydbException
 * in KeyValueDbException, so callers handle a single IOException type. deleteAll finds every key
 * in the namespace and removes them one at a time, logging failures instead of stopping.
 */
package com.prirero.android.api;

import com.annimon.stream.Stream;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.prirero.android.PrireRoApplication;

import java.io.IOException;
import java.io.Serializable;

import timber.log.Timber;

public class KeyValueDb {

    private final String dbNamePrefix;

    /**
     * Static, so every namespace reads and writes the same open database, opened once when the
     * class loads.
     */
    static DB snappyDb;

    /**
     * Extends IOException so callers can handle storage errors together with ordinary I/O errors.
     */
    public static class KeyValueDbException extends IOException {
        public KeyValueDbException(Throwable cause) {
            super(cause);
        }
    }

    public KeyValueDb(String prefix) {
        // With prefix "user", key "token" is stored as "user:token". The colon keeps
        // findKeys("user:") from matching keys of a namespace such as "username".
        dbNamePrefix = prefix + ":";
    }

    static {
        // Open and native-library errors are logged here rather than thrown, so loading the class
        // does not fail.
        try {
            snappyDb = DBFactory.open(PrireRoApplication.getInstance(), "com.prirero.icmga15");
        } catch (SnappydbException e) {
            Timber.e("Unable to open key value db", e);
        } catch (UnsatisfiedLinkError e) {
            Timber.e("Unable to link to library", e);
        }
    }

    public String get(String key) throws KeyValueDbException {
        try {
            return snappyDb.get(dbNamePrefix + key, String.class);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public <T extends Serializable> T get(String key, Class<T> type) throws KeyValueDbException {
        try {
            return snappyDb.get(dbNamePrefix + key, type);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public <T extends Serializable> T[] getArray(String key, Class<T> type) throws KeyValueDbException {
        try {
            return snappyDb.getArray(dbNamePrefix + key, type);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public void put(String key, Serializable value) throws KeyValueDbException {
        try {
            snappyDb.put(dbNamePrefix + key, value);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    public void deleteAll() throws KeyValueDbException {
        try {
            // Stream.ofNullable turns a null key array into an empty stream, so an empty namespace
            // deletes nothing.
            Stream.ofNullable(snappyDb.findKeys(dbNamePrefix))
                    .map(key -> key.substring(dbNamePrefix.length()))
                    .forEach(this::removeSilent);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    /**
     * The key is confined to this namespace like every other key, so deleteAll strips the prefix
     * from the full keys that findKeys gives.
     */
    public void remove(String key) throws KeyValueDbException {
        try {
            snappyDb.del(dbNamePrefix + key);
        } catch (SnappydbException e) {
            throw new KeyValueDbException(e);
        }
    }

    /**
     * Catches and logs the error so that one failed delete does not abort the rest of deleteAll.
     */
    private void removeSilent(String key) {
        try {
            remove(key);
        } catch (KeyValueDbException e) {
            Timber.e("Unable to remove doc: " + key, e);
        }
    }

}
