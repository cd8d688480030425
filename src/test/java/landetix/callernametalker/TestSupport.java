/*
 * Static helpers shared by the tests. prefs returns the default SharedPreferences that both the
 * app and the tests read. idleUntil alternates main-looper idling with short sleeps, so results
 * posted from background threads get delivered. contact registers a provider under the contacts
 * authority that answers phone lookups from a static map, which contact clears on each call.
 */
package landetix.callernametalker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Helpers the tests share: the app's preferences, waiting on pool threads, and a contacts book. */
final class TestSupport {
    private TestSupport() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds; pool threads (AsyncTask, HTTP) go on meanwhile. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // There is a 10-second deadline. It is checked after the condition, so a condition that
        // becomes true on the final idle still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The 20 ms pause gives background threads time to post before the looper is idled
            // again.
            Thread.sleep(20);
        }
    }

    /** Installs a contacts provider whose phone lookup knows the given number and name. */
    static void contact(String number, String name) {
        // Clearing the map leaves only this one number known to the provider.
        Contacts.names.clear();
        Contacts.names.put(number, name);
        // Registering under ContactsContract.AUTHORITY sends the resolver's contacts queries, such
        // as phone lookups, to this class.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    public static class Contacts extends ContentProvider {
        static final Map<String, String> names = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor always has the single DISPLAY_NAME column, whatever projection is asked
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // A phone lookup URI ends with the number, so the key must match it exactly; for
            // example, "+15550100" matches only that same string.
            String name = names.get(uri.getLastPathSegment());
            if (name != null) {
                // An unknown number gives an empty cursor, not null.
                cursor.addRow(new Object[]{name});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write methods change nothing: insert returns null, and delete and update report
            // 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
