/*
 * Checks that ReadXPromoData reads cross-promotion credentials from another app's content provider
 * once, and gets null when no such provider exists. A test provider registered under that other
 * app's authority serves its stored strings as cursor rows and empties itself on delete, so a
 * second read finds nothing. setUp starts UnityPlayerActivity before each test, so every read runs
 * with that activity up.
 */
package com.meldelix.livepoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadXPromoDataTest {

    /** The other app's provider, holding the rows it stored. */
    public static class XPromoProvider extends ContentProvider {
        /**
         * Static, so strings the test adds are seen by the provider instance Robolectric builds;
         * delete empties it.
         */
        static final List<String> credentials = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each stored string becomes one row with the same fixed timestamp text; with nothing
            // stored the cursor is empty but still has both columns.
            MatrixCursor rows = new MatrixCursor(new String[] {"xpromo_timestamp", "xpromo_credentials"});
            for (String row : credentials) {
                rows.addRow(new Object[] {"1700000000", row});
            }
            return rows;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Ignores the selection, clears every row and returns how many there were, so a read
            // that follows finds an empty cursor.
            int deleted = credentials.size();
            credentials.clear();
            return deleted;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    @Test
    public void credentialsAreReadOnceFromTheOtherAppsProvider() {
        // Registers the provider under the other app's authority; the last test leaves this out,
        // so nothing answers that authority there.
        Robolectric.setupContentProvider(XPromoProvider.class, "com.meldelix.livepoker.xpromo.XPromoContentProvider");
        XPromoProvider.credentials.add("{\"zid\":\"42\"}");

        // The first read returns the stored string unchanged; the second, after the rows are gone,
        // must return null.
        assertEquals("{\"zid\":\"42\"}", ReadXPromoData.readXPromoCredentials());
        assertNull(ReadXPromoData.readXPromoCredentials());
    }

    @Test
    public void withoutTheOtherAppThereAreNoCredentials() {
        // With no provider registered the read is expected to return null rather than throw.
        assertNull(ReadXPromoData.readXPromoCredentials());
    }
}
