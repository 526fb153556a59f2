package unnamed;

import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

/** Handles a corrupt FiCacheProvider database: logs it, then deletes the file as Android's default handler does. */
public class DbErrorHandler implements DatabaseErrorHandler {
    @Override
    public void onCorruption(SQLiteDatabase db) {
        DebugLogger.warn("DbErrorHandler", "corrupt database " + db.getPath());
        // The default handler deletes the file, so the next open runs onCreate and the tables come
        // back empty.
        new DefaultDatabaseErrorHandler().onCorruption(db);
    }
}
