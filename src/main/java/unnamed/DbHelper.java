/*
 * SQLiteOpenHelper base that runs raw SQL with parameters and turns the results into a list, a
 * single object or an int. Object arguments are turned into strings by toStringArgs before they
 * reach SQLite. Every query closes its cursor in a finally block. Row-mapping errors are logged,
 * and execute logs and swallows any failure. onCreate is empty, so this class creates no schema
 * itself.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public abstract class DbHelper extends SQLiteOpenHelper {
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    public DbHelper(String dbName, int dbVersion) {
        // Uses the application context from AppContext and passes null as the cursor factory, so
        // the default factory is used.
        super(AppContext.getContext(), dbName, null, dbVersion);
    }

    // Overridable so each database can tag its own log lines; TableCreator adds the database name.
    protected String getLogTag() {
        return "YtkDbHelper";
    }

    protected abstract Collection<DbTable> getTables();

    public <T> List<T> queryList(String sql, RowMapper<T> rowMapper, Object... params) {
        // Each argument becomes a string; when ArrayUtils reports them empty, the bind arguments
        // are null.
        return queryList(sql, rowMapper, toStringArgs(params));
    }

    public <T> List<T> queryList(String sql, RowMapper<T> rowMapper, String[] params) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Null params run the query with no bind arguments.
            cursor = db.rawQuery(sql, params);
            List<T> list = new ArrayList<T>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A row whose mapper throws or returns null is left out, so the list can be
                    // shorter than the row count; for example, 3 rows with one mapper exception
                    // give 2 items.
                    T t = null;
                    try {
                        t = rowMapper.mapRow(cursor);
                    } catch (Exception e) {
                        Logger.error(getLogTag(), "fail to map row", e);
                    }
                    if (t != null) {
                        list.add(t);
                    }
                }
            }
            // No rows give an empty list, never null.
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public <T> T queryFirst(String sql, RowMapper<T> rowMapper, Object... params) {
        return queryFirst(sql, rowMapper, toStringArgs(params));
    }

    public <T> T queryFirst(String sql, RowMapper<T> rowMapper, String[] params) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.rawQuery(sql, params);
            // Only the first row is read; no rows, or a mapping failure, give null.
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    return rowMapper.mapRow(cursor);
                } catch (Exception e) {
                    Logger.error(getLogTag(), "fail to map row", e);
                    return null;
                }
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String[] toStringArgs(Object... params) {
        String[] strings = null;
        // When ArrayUtils reports params empty, the result is null rather than a zero-length
        // array. Otherwise a null element becomes "null" and 5 becomes "5".
        if (!ArrayUtils.isEmpty(params)) {
            strings = new String[params.length];
            for (int i = 0; i < strings.length; ++i) {
                strings[i] = String.valueOf(params[i]);
            }
        }
        return strings;
    }

    public int queryInt(String sql, Object... params) {
        return queryInt(sql, toStringArgs(params));
    }

    public int queryInt(String sql, String[] params) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.rawQuery(sql, params);
            // Reads column 0 of the first row; no rows give -1, which a caller cannot tell apart
            // from a stored -1.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void execute(String sql, Object... params) {
        execute(sql, toStringArgs(params));
    }

    public void execute(String sql, String[] params) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Null or empty params use the single-argument execSQL, which takes no bind arguments.
            if (ArrayUtils.isEmpty(params)) {
                db.execSQL(sql);
            } else {
                db.execSQL(sql, params);
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so callers get no sign that the statement failed.
            Logger.error(this, e);
        }
    }

}
