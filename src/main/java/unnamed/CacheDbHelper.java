/*
 * Opens the cache database at version 1 and creates its three tables, which all use the COLUMNS
 * layout. onCreate runs when the file is first made.
 */
package unnamed;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens tough_cache.db, FiCacheProvider's file for the tables tbvc, cache and appcache. */
public class CacheDbHelper extends SQLiteOpenHelper {
    /** The columns every FiCacheProvider table has. */
    public static final String COLUMNS = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, data TEXT, time INTEGER)";

    public CacheDbHelper(Context context) {
        // Passes no error handler, so SQLiteOpenHelper uses the platform's default corruption
        // handling.
        this(context, null);
    }

    public CacheDbHelper(Context context, DatabaseErrorHandler errorHandler) {
        // Default cursor factory, version 1. While the version stays 1, onUpgrade is never called.
        super(context, "tough_cache.db", null, 1, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run without error on a file that already has the
        // tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbvc" + COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS cache" + COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS appcache" + COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
