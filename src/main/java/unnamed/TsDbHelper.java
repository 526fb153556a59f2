package unnamed;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens tough_ts.db, FiCacheProvider's file for the tables srecord and brecord. */
public class TsDbHelper extends SQLiteOpenHelper {
    public TsDbHelper(Context context) {
        this(context, null);
    }

    public TsDbHelper(Context context, DatabaseErrorHandler errorHandler) {
        // Version 1. Upgrading does nothing, so raising the version keeps the existing tables as
        // they are.
        super(context, "tough_ts.db", null, 1, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables use CacheDbHelper's column list, so a change there changes both.
        db.execSQL("CREATE TABLE IF NOT EXISTS srecord" + CacheDbHelper.COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS brecord" + CacheDbHelper.COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
