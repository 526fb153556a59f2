package com.prilatra.stats;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import unnamed.AdUtils;
import unnamed.CacheDbHelper;
import unnamed.DbErrorHandler;
import unnamed.PoolDbHelper;
import unnamed.TsDbHelper;

public final class FiCacheProvider extends ContentProvider {
    /**
     * Static monitors handed out by getLock; cacheLock, parseLock and recordLock each guard the
     * codes served by one database helper, so calls to different helpers can run at the same time.
     */
    public static final Object cacheLock = new Object();
    public static final Object parseLock = new Object();
    public static final Object recordLock = new Object();
    public static final Object notificationLock = new Object();
    public static final Object coinRecordLock = new Object();
    public static final Object itemLock = new Object();

    /**
     * Created on first use by getDatabase and kept for the life of this instance; each helper
     * serves the codes that getLock maps to a single lock.
     */
    public PoolDbHelper poolHelper;
    public TsDbHelper tsHelper;
    public CacheDbHelper cacheHelper;

    public String tag = FiCacheProvider.class.getSimpleName();
    public Context context;

    /**
     * Static URIs filled either lazily by getUri or all at once by onCreate; both build them from
     * the same authority, so they end up equal.
     */
    public static Uri baseUri;
    public static Uri parseUri;
    public static Uri clickUri;
    public static Uri cacheUri;
    public static Uri recordUri;
    public static Uri coinRecordUri;
    public static Uri itemUri;
    public static Uri preparseUri;
    public static Uri preparseCacheUri;
    public static Uri behaviorUri;
    public static Uri notificationUri;

    public FiCacheProvider() {
    }

    /**
     * A null or empty URI gives -1 without touching uriMatcher, which stays null until onCreate
     * has run; so does a code with no table.
     */
    public static int getMatchCode(Uri uri) {
        if (uri == null || Uri.EMPTY == uri) {
            return -1;
        } else {
            int code = FiCacheProvider.uriMatcher.match(uri);
            // Codes 5, 6 and 11 match a path but have no table, so they also come back as -1, the
            // same value UriMatcher.NO_MATCH gives.
            return getTableName(code) == null ? -1 : code;
        }
    }

    /**
     * Assigned only in onCreate, so getType and getMatchCode with a non-empty URI need onCreate to
     * have run first.
     */
    public static UriMatcher uriMatcher;

    /**
     * These codes are shared by the matcher, getUri, getTableName, getLock, getDatabase and
     * getType; 8 is not among them, so getUri with 8 gives Uri.EMPTY.
     */
    private static final int PARSE_CODE = 1;

    private static final int CLICK_CODE = 2;

    private static final int CACHE_CODE = 3;

    private static final int RECORD_CODE = 4;

    private static final int COIN_RECORD_CODE = 5;

    private static final int ITEM_CODE = 6;

    private static final int PRE_PARSING_CODE = 7;

    private static final int PRE_CACHE_CODE = 9;

    private static final int BEHAVIOR_CODE = 10;

    private static final int NOTIFICATION_CODE = 11;

    public static Uri getUri(Context context, int code) {
        Uri res = Uri.EMPTY;
        // The context is read only while baseUri is still null, so later calls do not depend on
        // which context is passed.
        if (baseUri == null) {
            String auth = context.getPackageName() + ".FiCacheProvider";
            baseUri = Uri.parse("content://".concat(String.valueOf(auth)));
        }
        if (parseUri == null) {
            parseUri = Uri.withAppendedPath(baseUri, "parse");
        }
        if (clickUri == null) {
            clickUri = Uri.withAppendedPath(baseUri, "click");
        }
        if (cacheUri == null) {
            cacheUri = Uri.withAppendedPath(baseUri, "cache");
        }
        if (recordUri == null) {
            recordUri = Uri.withAppendedPath(baseUri, "record");
        }
        if (coinRecordUri == null) {
            coinRecordUri = Uri.withAppendedPath(baseUri, "coinRecord");
        }
        if (itemUri == null) {
            itemUri = Uri.withAppendedPath(baseUri, "item");
        }
        if (preparseUri == null) {
            preparseUri = Uri.withAppendedPath(baseUri, "preparse");
        }
        if (preparseCacheUri == null) {
            preparseCacheUri = Uri.withAppendedPath(baseUri, "preparsecache");
        }
        if (behaviorUri == null) {
            behaviorUri = Uri.withAppendedPath(baseUri, "behavior");
        }
        if (notificationUri == null) {
            notificationUri = Uri.withAppendedPath(baseUri, "notification");
        }

        switch (code) {
            case PARSE_CODE:
                res = parseUri;
                break;
            case CLICK_CODE:
                res = clickUri;
                break;
            case CACHE_CODE:
                res = cacheUri;
                break;
            case RECORD_CODE:
                res = recordUri;
                break;
            case COIN_RECORD_CODE:
                res = coinRecordUri;
                break;
            case ITEM_CODE:
                res = itemUri;
                break;
            case PRE_PARSING_CODE:
                res = preparseUri;
                break;
            case PRE_CACHE_CODE:
                res = preparseCacheUri;
                break;
            case BEHAVIOR_CODE:
                res = behaviorUri;
                break;
            case NOTIFICATION_CODE:
                res = notificationUri;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Only codes 1, 2, 3, 4, 7, 9 and 10 have a table; any other code yields null, which
     * getMatchCode uses to reject the URI.
     */
    public static String getTableName(int code) {
        String tableName = null;
        switch (code) {
            case CLICK_CODE:
                tableName = "tbvc";
                break;
            case CACHE_CODE:
                tableName = "cache";
                break;
            case RECORD_CODE:
                tableName = "srecord";
                break;
            case PARSE_CODE:
                tableName = "td_parse";
                break;
            case PRE_PARSING_CODE:
                tableName = "appcache";
                break;
            case BEHAVIOR_CODE:
                tableName = "brecord";
                break;
            case PRE_CACHE_CODE:
                tableName = "preparse_cache";
                break;
            default:
                break;
        }
        return tableName;
    }

    // If a database cannot be opened, its file is deleted and opened again.
    private SQLiteDatabase getDatabase(Context context, int code) {
        SQLiteDatabase database = null;
        // Codes without a table fall to default and return null; the CRUD methods never reach that
        // case because getMatchCode has already turned such codes into -1.
        switch (code) {
            case PARSE_CODE:
            case PRE_CACHE_CODE:
                if(poolHelper == null){
                    // On API 14 and later the helper gets a DbErrorHandler; if building it that
                    // way throws anything, the single-argument constructor is used instead.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                        try {
                            poolHelper = new PoolDbHelper(context, new DbErrorHandler());
                        }
                        catch (Throwable ex){
                            poolHelper = new PoolDbHelper(context);
                        }
                    }
                    else {
                        poolHelper = new PoolDbHelper(context);
                    }
                }

                // Only one retry is made: a second failure after the delete is not caught and
                // reaches the caller of the CRUD method, and the delete discards every row stored
                // in that file.
                try {
                    database = poolHelper.getWritableDatabase();
                } catch (Exception exception) {
                    context.deleteDatabase("pool.db");
                    database = poolHelper.getWritableDatabase();
                }
                break;
            case CLICK_CODE:
            case CACHE_CODE:
            case PRE_PARSING_CODE:
                // Same lazy creation, fallback and delete-and-retry as for poolHelper, here for
                // codes 2, 3 and 7.
                if(cacheHelper == null){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                        try {
                            cacheHelper = new CacheDbHelper(context, new DbErrorHandler());
                        }
                        catch (Throwable ex){
                            cacheHelper = new CacheDbHelper(context);
                        }
                    }
                    else {
                        cacheHelper = new CacheDbHelper(context);
                    }
                }

                try {
                    database = cacheHelper.getWritableDatabase();
                } catch (Exception exception) {
                    context.deleteDatabase("tough_cache.db");
                    database = cacheHelper.getWritableDatabase();
                }
                break;
            case RECORD_CODE:
            case BEHAVIOR_CODE:
                // Same pattern again for codes 4 and 10, backed by the file deleted below.
                if(tsHelper == null){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                        try {
                            tsHelper = new TsDbHelper(context, new DbErrorHandler());
                        }
                        catch (Throwable ex){
                            tsHelper = new TsDbHelper(context);
                        }
                    }
                    else {
                        tsHelper = new TsDbHelper(context);
                    }
                }

                try {
                    database = tsHelper.getWritableDatabase();
                } catch (Exception exception) {
                    context.deleteDatabase("tough_ts.db");
                    database = tsHelper.getWritableDatabase();
                }
                break;
            default:
                break;
        }
        return database;
    }

    /**
     * Groups codes exactly as getDatabase groups helpers, so one lock guards each database. An
     * unknown code gives null; the CRUD methods only ask for codes that passed getMatchCode, so
     * they never synchronize on null.
     */
    public static Object getLock(int code) {
        Object lock = null;
        switch (code) {
            case CACHE_CODE:
            case CLICK_CODE:
            case PRE_PARSING_CODE:
                lock = cacheLock;
                break;
            case PARSE_CODE:
            case PRE_CACHE_CODE:
                lock = parseLock;
                break;
            case RECORD_CODE:
            case BEHAVIOR_CODE:
                lock = recordLock;
                break;
            case NOTIFICATION_CODE:
                lock = notificationLock;
                break;
            case COIN_RECORD_CODE:
            case ITEM_CODE:
                lock = coinRecordLock;
                break;
            default:
                break;
        }
        return lock;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = FiCacheProvider.getMatchCode(uri);
        // getMatchCode already gives -1 for anything without a table, so this check turns such
        // URIs into a -1 result before any lock or database is touched; 11 is the largest code.
        if (code <= 0 || code > 11) {
            return -1;
        }
        Object lock = FiCacheProvider.getLock(code);
        synchronized (lock) {
            SQLiteDatabase database = getDatabase(getContext(), code);
            String tableName = FiCacheProvider.getTableName(code);
            // Returns the row count from SQLiteDatabase.delete, computed while the database's lock
            // is held.
            return database.delete(tableName, selection, selectionArgs);
        }
    }

    @Override
    public final String getType(Uri uri) {
        // Answers from the matcher alone, so codes 5, 6 and 11 get a type here even though the
        // other methods reject them; any unmatched URI gets the fallback type.
        switch (uriMatcher.match(uri)) {
            case PARSE_CODE:
                return "vnd.android.cursor.dir/parse";
            case CLICK_CODE:
                return "vnd.android.cursor.dir/click";
            case CACHE_CODE:
                return "vnd.android.cursor.dir/cache";
            case RECORD_CODE:
                return "vnd.android.cursor.dir/record";
            case COIN_RECORD_CODE:
                return "vnd.android.cursor.dir/coinRecord";
            case ITEM_CODE:
                return "vnd.android.cursor.dir/item";
            case PRE_PARSING_CODE:
                return "vnd.android.cursor.dir/preparse";
            case PRE_CACHE_CODE:
                return "vnd.android.cursor.dir/preparseCache";
            case BEHAVIOR_CODE:
                return "vnd.android.cursor.dir/behavior";
            case NOTIFICATION_CODE:
                return "vnd.android.cursor.dir/notification";
            default:
                return "vnd.android.cursor.dir/unkown";
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        int code = FiCacheProvider.getMatchCode(uri);
        // An unknown URI gives null rather than a URI.
        if (code <= 0 || code > 11) {
            return null;
        }
        Object lock = FiCacheProvider.getLock(code);
        synchronized (lock) {
            SQLiteDatabase db = getDatabase(getContext(), code);
            String tableName = FiCacheProvider.getTableName(code);
            // The row id from insert is not used; the caller always gets back the uri it passed
            // in, whether or not a row was added.
            db.insert(tableName, null, values);
        }
        return uri;
    }

    @Override
    public final boolean onCreate() {
        // Stored for AdUtils and used below to derive the authority.
        this.context = getContext();
        if (context != null) {
            AdUtils.initAppContext(context);
        }
        // The authority must equal the one getUri builds, otherwise URIs from getUri would not
        // match the paths registered below.
        String authority = context.getPackageName() + ".FiCacheProvider";
        // Overwrites any URIs getUri built earlier; the values are the same, since both use the
        // same authority.
        baseUri = Uri.parse("content://".concat(String.valueOf(authority)));
        parseUri = Uri.withAppendedPath(baseUri, "parse");
        clickUri = Uri.withAppendedPath(baseUri, "click");
        cacheUri = Uri.withAppendedPath(baseUri, "cache");
        recordUri = Uri.withAppendedPath(baseUri, "record");
        coinRecordUri = Uri.withAppendedPath(baseUri, "coinRecord");
        itemUri = Uri.withAppendedPath(baseUri, "item");
        preparseUri = Uri.withAppendedPath(baseUri, "preparse");
        preparseCacheUri = Uri.withAppendedPath(baseUri, "preparsecache");
        behaviorUri = Uri.withAppendedPath(baseUri, "behavior");
        notificationUri = Uri.withAppendedPath(baseUri, "notification");
        // NO_MATCH makes match return -1 for paths not registered; the static field is set only
        // after all ten paths are added.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "parse", PARSE_CODE);
        matcher.addURI(authority, "click", CLICK_CODE);
        matcher.addURI(authority, "cache", CACHE_CODE);
        matcher.addURI(authority, "record", RECORD_CODE);
        matcher.addURI(authority, "coinRecord", COIN_RECORD_CODE);
        matcher.addURI(authority, "item", ITEM_CODE);
        matcher.addURI(authority, "preparse", PRE_PARSING_CODE);
        matcher.addURI(authority, "preparsecache", PRE_CACHE_CODE);
        matcher.addURI(authority, "behavior", BEHAVIOR_CODE);
        matcher.addURI(authority, "notification", NOTIFICATION_CODE);
        uriMatcher = matcher;
        // Returning true reports that the provider loaded; the databases are not opened until the
        // first request.
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = FiCacheProvider.getMatchCode(uri);
        // Same guard as delete, but an unknown URI gives a null cursor.
        if (code <= 0 || code > 11) {
            return null;
        }
        Object lock = FiCacheProvider.getLock(code);
        synchronized (lock) {
            SQLiteDatabase database = getDatabase(getContext(), code);
            String tableName = FiCacheProvider.getTableName(code);
            // The lock covers only this call; the caller reads the returned cursor after the lock
            // is released. No grouping or having clause is passed.
            return database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = FiCacheProvider.getMatchCode(uri);
        if (code <= 0 || code > 11) {
            // Same guard as delete, so an unknown URI gives -1 instead of a row count.
            return -1;
        }
        Object lock = FiCacheProvider.getLock(code);
        synchronized (lock) {
            SQLiteDatabase database = getDatabase(getContext(), code);
            String table = FiCacheProvider.getTableName(code);
            // Returns the count of rows SQLiteDatabase.update changed.
            return database.update(table, values, selection, selectionArgs);
        }
    }
}
