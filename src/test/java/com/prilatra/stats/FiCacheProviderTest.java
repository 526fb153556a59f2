/*
 * Exercises FiCacheProvider through the application's ContentResolver. getUri turns an int code
 * into a provider Uri, and rows hold name, data and time columns. For codes 5, 6 and 11, every
 * operation is refused, giving null or -1.
 */
package com.prilatra.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Fi cache provider as the manifest declares it, reached through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class FiCacheProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Builds a cache row with a fixed time of 1, since the tests only read data back.
     */
    private static ContentValues row(String name, String data) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("data", data);
        values.put("time", 1L);
        return values;
    }

    @Test
    public void insertsAndQueriesARow() {
        Uri cache = FiCacheProvider.getUri(context, 3);
        // insert returns the same Uri it was given, not a row-specific one.
        assertEquals(cache, resolver.insert(cache, row("pkg.a", "{\"x\":1}")));
        // The selection name=? with the argument pkg.a finds the one inserted row, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = resolver.query(cache, new String[]{"data"}, "name=?", new String[]{"pkg.a"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("{\"x\":1}", cursor.getString(0));
            assertEquals(1, cursor.getCount());
        }
        // delete returns the number of rows removed, 1 here, which leaves the table empty again.
        assertEquals(1, resolver.delete(cache, "name=?", new String[]{"pkg.a"}));
    }

    @Test
    public void codesWithoutATableAreRefused() {
        // Each of these codes gives null from insert and query, and -1 from update and delete.
        for (int code : new int[]{5, 6, 11}) {
            Uri uri = FiCacheProvider.getUri(context, code);
            assertNull(resolver.insert(uri, row("a", "b")));
            assertNull(resolver.query(uri, null, null, null, null));
            assertEquals(-1, resolver.update(uri, row("a", "b"), null, null));
            assertEquals(-1, resolver.delete(uri, null, null));
        }
    }
}
