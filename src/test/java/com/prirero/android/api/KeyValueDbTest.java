/*
 * Exercises KeyValueDb after an activity has brought the app up. It covers typed and untyped reads
 * of strings, boxed numbers, Serializable objects and arrays; deleteAll and remove within one
 * namespace; and the exception for a missing key. Two instances whose names share a prefix check
 * that one namespace's keys are neither matched nor wiped by the other.
 */
package com.prirero.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.prirero.android.PrireRoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;

@RunWith(RobolectricTestRunner.class)
public class KeyValueDbTest {

    /**
     * A Serializable type with fields, used to check that an object survives put and a typed get
     * field by field.
     */
    static class Token implements Serializable {
        String value;
        long expiresAt;
    }

    /**
     * "user" is a prefix of "users", so any key matching by prefix alone would spill across these
     * two namespaces and fail the tests below.
     */
    private final KeyValueDb user = new KeyValueDb("user");
    private final KeyValueDb users = new KeyValueDb("users");

    @Before
    public void startApp() {
        // Brings up the application and an activity before any store call.
        Robolectric.buildActivity(PrireRoActivity.class).setup();
    }

    @After
    public void clearWhatWasWritten() throws Exception {
        // Wipes both namespaces after each test, so values written by one test are never read by
        // the next.
        user.deleteAll();
        users.deleteAll();
    }

    @Test
    public void valuesRoundTrip() throws Exception {
        Token token = new Token();
        token.value = "t-1";
        token.expiresAt = 42L;
        user.put("name", "abc");
        user.put("age", 7);
        user.put("token", token);
        user.put("roles", new String[] {"admin", "viewer"});

        assertEquals("abc", user.get("name"));
        // get without a class returns the stored value as it is. With a class the result is typed,
        // here String, and then Integer and Token below.
        assertEquals("abc", user.get("name", String.class));
        assertEquals(Integer.valueOf(7), user.get("age", Integer.class));
        Token read = user.get("token", Token.class);
        assertEquals("t-1", read.value);
        assertEquals(42L, read.expiresAt);
        // Arrays come back through getArray with the element class, keeping order and length.
        assertArrayEquals(new String[] {"admin", "viewer"}, user.getArray("roles", String.class));
    }

    @Test
    public void deleteAllClearsOnlyItsOwnNamespace() throws Exception {
        user.put("a", "1");
        user.put("b", "2");
        users.put("a", "3");

        user.deleteAll();

        // A deleted key reads like a missing one: a typed get throws KeyValueDbException instead
        // of returning null.
        assertThrows(KeyValueDb.KeyValueDbException.class, () -> user.get("a", String.class));
        assertThrows(KeyValueDb.KeyValueDbException.class, () -> user.get("b", String.class));
        // users' key "a" has the same name as a deleted user key and must survive
        // user.deleteAll().
        assertEquals("3", users.get("a", String.class));
    }

    @Test
    public void removeDeletesOneKeyOfTheNamespace() throws Exception {
        user.put("token", "v");
        user.put("other", "w");
        users.put("token", "x");

        user.remove("token");

        assertThrows(KeyValueDb.KeyValueDbException.class, () -> user.get("token", String.class));
        assertEquals("w", user.get("other", String.class));
        // remove drops only that key of that namespace: the sibling key and the same name in users
        // both stay.
        assertEquals("x", users.get("token", String.class));
    }

    @Test
    public void missingKeyThrows() {
        assertThrows(KeyValueDb.KeyValueDbException.class, () -> user.get("missing"));
    }
}
