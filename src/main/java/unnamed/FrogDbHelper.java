/*
 * Keeps log records in a single SQLite key/value table and hands them back newest first. insert
 * writes or replaces a row stamped with the current time. queryNewest reads up to a limit ordered
 * by that time, delete removes keys in one transaction, and count reports the row total. Every
 * call goes through getWritableDatabase.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A single key/value table; each row also stores its insert time in millis, which queryNewest orders
 * by.
 */
public class FrogDbHelper extends SQLiteOpenHelper {
    public static final String FROG_KV_TABLE_NAME = "frogKeyValueTable";
    public static final String COLUMN_KEY = "_key";
    public static final String COLUMN_VALUE = "_value";
    public static final String COLUMN_TIME = "_time";

    /**
     * Default database file name with schema version 1.
     */
    public FrogDbHelper(Context context) {
        this(context, "frogKeyValueDB", 1);
    }

    public FrogDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Drops any leftover table before creating it; _key is the primary key, which is what lets
        // insert replace rows.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", FROG_KV_TABLE_NAME));
        db.execSQL(String.format("CREATE TABLE %s (%s VARCHAR PRIMARY KEY, %s TEXT, %s BIGINT)",
                FROG_KV_TABLE_NAME, COLUMN_KEY, COLUMN_VALUE, COLUMN_TIME));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * CONFLICT_REPLACE makes a repeated key overwrite the old value and reset its time, so that
     * row moves to the newest position.
     */
    public void insert(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);
        values.put(COLUMN_TIME, System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(FROG_KV_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /*
    * query frog data
    * order time desc
    * limit limit
    * */
    public List<Pair<String, String>> queryNewest(int limit) {
        SQLiteDatabase database = getWritableDatabase();
        List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        Cursor cursor = null;
        try {
            // A null selection means all rows, and the limit is formatted with Locale.US so it
            // uses ASCII digits under any default locale. Example: limit 100 returns the 100 rows
            // with the largest _time, or fewer when the table is smaller; an empty table gives an
            // empty list.
            cursor = database.query(FROG_KV_TABLE_NAME, new String[]{COLUMN_KEY, COLUMN_VALUE},
                    null, null, null, null,
                    String.format(Locale.getDefault(), " %s DESC", COLUMN_TIME),
                    String.format(Locale.US, " %d ", limit));
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
                String value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
                list.add(new Pair<String, String>(key, value));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * All deletes run in one transaction: if any statement throws, endTransaction runs without
     * setTransactionSuccessful and none of them are kept. Absent keys delete nothing, and an empty
     * collection commits an empty transaction.
     */
    public void delete(Collection<String> keys) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String key : keys) {
                db.execSQL(String.format("delete from %s where %s=?", FROG_KV_TABLE_NAME, COLUMN_KEY),
                        new Object[]{key});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int count() {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        int count = 0;
        try {
            // COUNT(*) yields one row; count stays 0 only when that row cannot be read.
            cursor = database.rawQuery("SELECT COUNT(*) FROM " + FROG_KV_TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
