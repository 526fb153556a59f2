/*
 * Opens or creates pool.db at schema version 1 and, only when the file is first created, makes its
 * two tables from the column list shared with CacheDbHelper.
 */
package unnamed;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens pool.db, FiCacheProvider's file for the tables td_parse and preparse_cache. */
public class PoolDbHelper extends SQLiteOpenHelper {
    public PoolDbHelper(Context context) {
        this(context, null);
    }

    public PoolDbHelper(Context context, DatabaseErrorHandler errorHandler) {
        super(context, "pool.db", null, 1, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run without error even if the tables are already
        // there.
        db.execSQL("CREATE TABLE IF NOT EXISTS td_parse" + CacheDbHelper.COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS preparse_cache" + CacheDbHelper.COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
