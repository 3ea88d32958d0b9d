/*
 * Keeps string preferences in a table keyed by a single key column, with typed getters and a
 * SharedPreferences.Editor that writes straight to the database. The getters share queryValue,
 * which selects the value for one key and parses it into the requested type. They return the
 * default when the result is null or, for int and long, cannot be parsed. getEditor opens a
 * transaction and hands out one shared editor: puts become REPLACE statements, removals become
 * DELETEs, and commit ends the transaction as successful.
 */
package unnamed;

import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;
import java.util.Set;

public class PrefTable extends DbTable {
	public PrefTable(DbHelper database, int version, String tableName, int tableVersion) {
		super(database, version, tableName, tableVersion);
	}

	protected String[][] getColumns() {
		return columns;
	}

	protected String[] getColumnNames() {
		return columnNames;
	}

	protected String[] getKeyColumns() {
		return keyColumns;
	}

	private static final String[][] columns = { { "key", "TEXT", "NOT NULL" }, { "value", "TEXT", "NOT NULL" } };
	private static final String[] columnNames = new String[columns.length];
	static {
		for (int i = 0; i < columns.length; i++) {
			columnNames[i] = columns[i][0];
		}
	}
	private static final String[] keyColumns = { "key" };
	protected Stringifier<KeyValue> rowFormatter = new Stringifier<KeyValue>() {

		@Override
		public String format(KeyValue object) {
			// Example: key a'b and value x give "'a''b','x'", to which buildReplace appends the
			// timestamp; values follow the key, value order of columnNames.
			return String.format("'%s','%s'", quoteEscape(object.getKey()), quoteEscape(object.getValue()));
		}
	};

	protected RowMapper<String> valueReader = new RowMapper<String>() {

		@Override
		public String mapRow(Cursor cursor) throws Exception {
			return readString(cursor);
		}

		public String readString(Cursor cursor) throws Exception {
			return cursor.getString(0);
		}
	};

	protected RowMapper<String> stringReader = new RowMapper<String>() {

		@Override
		public String mapRow(Cursor cursor) throws Exception {
			return readString(cursor);
		}

		public String readString(Cursor cursor) throws Exception {
			return cursor.getString(0);
		}
	};

	protected RowMapper<KeyValue> entryReader = new RowMapper<KeyValue>() {

		@Override
		public KeyValue mapRow(Cursor cursor) throws Exception {
			return readKeyValue(cursor);
		}

		public KeyValue readKeyValue(Cursor cursor) throws Exception {
			// Positions 0 and 1 follow the key, value order of getColumnList, which buildSelectAll
			// selects.
			return new KeyValue(cursor.getString(0), cursor.getString(1));
		}
	};

	private void replaceRow(KeyValue entry) {
		String sql = buildReplace(entry, rowFormatter);
		Logger.debug("PrefTable", sql);
		execute(sql);
	}

	public String getString(String key, String defValue) {
		String value = queryValue(key);
		if (value != null) {
			return value;
		}
		return defValue;
	}

	public int getInt(String key, int defValue) {
		String value = queryValue(key);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (Exception e) {
				Logger.error("PrefTable", e);
			}
		}
		return defValue;
	}

	public long getLong(String key, long defValue) {
		String value = queryValue(key);
		if (value != null) {
			try {
				return Long.parseLong(value);
			} catch (Exception e) {
				Logger.error("PrefTable", e);
			}
		}
		return defValue;
	}

	public boolean getBoolean(String key, boolean defValue) {
		String value = queryValue(key);
		if (value != null) {
			// Any text other than "true" (case ignored) reads as false, not as defValue.
			return Boolean.parseBoolean(value);
		}
		return defValue;
	}

	private String queryValue(String key) {
		String selectStr = buildSelectColumns("value", keyWhereClause());
		Logger.debug("PrefTable", selectStr + " " + key);
		return queryOne(selectStr, stringReader, key);
	}

	public List<KeyValue> getAllEntries() {
		// Rows older than getMaxAgeMillis are left out only when a subclass returns a positive
		// age.
		return queryList(buildSelectAll(), entryReader);
	}

	public boolean containsKey(String key) {
		String countSql = buildCount(keyWhereClause());
		Logger.debug("PrefTable", countSql + " " + key);
		// The count passes through the same age filter, so with a positive max age an expired row
		// reports as absent.
		return queryCount(countSql, key) > 0;
	}

	private void deleteKey(String key) {
		String sql = buildDeleteWhere(keyWhereClause());
		Logger.debug("PrefTable", sql + " " + key);
		execute(sql, key);
	}

	private static String keyWhereClause() {
		// Gives "key=?", which takes one bound argument.
		return buildKeyWhere(keyColumns);
	}

	private SharedPreferences.Editor editor = new SharedPreferences.Editor() {

		@Override
		public SharedPreferences.Editor putString(String key, String value) {
			// A null value deletes the key instead, because the value column is NOT NULL.
			if (value != null) {
				replaceRow(new KeyValue(key, value));
			} else {
				deleteKey(key);
			}
			return this;
		}

		@Override
		public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
			return null;
		}

		@Override
		public SharedPreferences.Editor putInt(String key, int value) {
			replaceRow(new KeyValue(key, value));
			return this;
		}

		@Override
		public SharedPreferences.Editor putLong(String key, long value) {
			replaceRow(new KeyValue(key, value));
			return this;
		}

		@Override
		public SharedPreferences.Editor putFloat(String key, float value) {
			return null;
		}

		@Override
		public SharedPreferences.Editor putBoolean(String key, boolean value) {
			replaceRow(new KeyValue(key, value));
			return this;
		}

		@Override
		public SharedPreferences.Editor remove(String key) {
			deleteKey(key);
			return this;
		}

		@Override
		public SharedPreferences.Editor clear() {
			// Empties the whole table, not a single key.
			clearTable();
			return this;
		}

		@Override
		public boolean commit() {
			endTransaction(true);
			return true;
		}

		@Override
		public void apply() {
		}

	};

	/**
	 * The transaction stays open until commit on the returned editor; the editor holds no per-call
	 * state, and each call returns the same instance.
	 */
	public SharedPreferences.Editor getEditor() {
		beginTransaction();
		return editor;
	}
}
