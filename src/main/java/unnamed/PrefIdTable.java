/*
 * Stores preference-style string values keyed by an integer id plus a string key, in a table whose
 * primary key is (id, key). Reads go through queryValue, which selects the value column for one id
 * and key and parses it into the requested type, falling back to the default when the result is
 * null. Writes go through the nested IdEditor. getEditor opens a transaction and binds the editor
 * to an id, each put or remove becomes a REPLACE or DELETE for that id, and commit ends the
 * transaction and unbinds the editor. Every getEditor call reuses the same editor instance.
 */
package unnamed;

import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;
import java.util.Set;

public class PrefIdTable extends DbTable {
	public PrefIdTable(DbHelper database, int version, String tableName, int tableVersion) {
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

	private static final String[][] columns = { { "id", "INTEGER", "NOT NULL" }, { "key", "TEXT", "NOT NULL" },
			{ "value", "TEXT", "NOT NULL" } };
	/**
	 * Filled in the static block from the first entry of each column definition, giving id, key,
	 * value in that order; rowFormatter writes values in the same order.
	 */
	private static final String[] columnNames = new String[columns.length];
	static {
		for (int i = 0; i < columns.length; i++) {
			columnNames[i] = columns[i][0];
		}
	}
	private static final String[] keyColumns = { "id", "key" };
	protected Stringifier<IndexedKeyValue> rowFormatter = new Stringifier<IndexedKeyValue>() {

		@Override
		public String format(IndexedKeyValue object) {
			// Example: index 3, key it's and value x give "3, 'it''s','x'", to which buildReplace
			// appends the timestamp.
			return String.format("%d, '%s','%s'", object.getIndex(), quoteEscape(object.getKey()),
					quoteEscape(object.getValue()));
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
	protected RowMapper<IndexedKeyValue> entryReader = new RowMapper<IndexedKeyValue>() {

		@Override
		public IndexedKeyValue mapRow(Cursor cursor) throws Exception {
			return readEntry(cursor);
		}

		public IndexedKeyValue readEntry(Cursor cursor) throws Exception {
			// Reads columns by position, so the select must list id, key and value in that order,
			// as buildSelectWhere does through getColumnList.
			return new IndexedKeyValue(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
		}
	};

	private void replaceRow(IndexedKeyValue entry) {
		String sql = buildReplace(entry, rowFormatter);
		Logger.debug("PrefIdTable", sql);
		execute(sql);
	}

	public int getInt(int id, String key, int defValue) {
		String value = queryValue(id, key);
		if (value != null) {
			try {
				// A stored value that is not an integer is logged, and defValue is returned.
				return Integer.parseInt(value);
			} catch (Exception e) {
				Logger.error("PrefIdTable", e);
			}
		}
		return defValue;
	}

	public boolean getBoolean(int id, String key, boolean defValue) {
		String value = queryValue(id, key);
		if (value != null) {
			// Any text other than "true" (case ignored) reads as false, not as defValue.
			return Boolean.parseBoolean(value);
		}
		return defValue;
	}

	private String queryValue(int id, String key) {
		String selectStr = buildSelectColumns("value", idKeyWhereClause());
		Logger.debug("PrefIdTable", selectStr + " " + id + ":" + key);
		return queryOne(selectStr, stringReader, id, key);
	}

	/**
	 * Every entry stored under one id, in no particular order.
	 */
	public List<IndexedKeyValue> getEntries(int id) {
		String selectStr = buildSelectWhere(idWhereClause());
		Logger.debug("PrefIdTable", selectStr + " " + id);
		return queryList(selectStr, entryReader, id);
	}

	private void deleteEntry(int id, String key) {
		String sql = buildDeleteWhere(idKeyWhereClause());
		Logger.debug("PrefIdTable", sql + " " + id + ":" + key);
		execute(sql, id, key);
	}

	private void deleteById(int id) {
		String sql = buildDeleteWhere(idWhereClause());
		Logger.debug("PrefIdTable", sql + " " + id);
		execute(sql, id);
	}

	private static String idWhereClause() {
		return String.format("%s=?", "id");
	}

	private static String idKeyWhereClause() {
		return String.format("%s=? AND %s=?", "id", "key");
	}

	/**
	 * One editor per table: getEditor rebinds its rowId on each call and commit resets it.
	 */
	private IdEditor editor = new PrefIdTableEditor(this);

	/**
	 * The transaction opened here stays open until commit on the returned editor ends it.
	 */
	public SharedPreferences.Editor getEditor(int id) {
		beginTransaction();
		return editor.withId(id);
	}

	class IdEditor implements SharedPreferences.Editor {
		/**
		 * -1 marks the editor as unbound, and every write method does nothing in that state;
		 * passing -1 as an id therefore leaves it unbound.
		 */
		private int rowId = -1;

		private SharedPreferences.Editor withId(int id) {
			rowId = id;
			return this;
		}

		@Override
		public SharedPreferences.Editor putString(String key, String value) {
			if (rowId != -1) {
				// A null value deletes the entry rather than storing it, because the value column
				// is NOT NULL.
				if (value != null) {
					replaceRow(new IndexedKeyValue(rowId, key, value));
				} else {
					deleteEntry(rowId, key);
				}
			}
			return this;
		}

		@Override
		public SharedPreferences.Editor putStringSet(String key, Set<String> value) {
			if (rowId == -1) {
				return this;
			}
			return null;
		}

		@Override
		public SharedPreferences.Editor putInt(String key, int value) {
			if (rowId != -1) {
				replaceRow(new IndexedKeyValue(rowId, key, value));
			}
			return this;
		}

		@Override
		public SharedPreferences.Editor putLong(String key, long value) {
			if (rowId != -1) {
				replaceRow(new IndexedKeyValue(rowId, key, value));
			}
			return this;
		}

		@Override
		public SharedPreferences.Editor putFloat(String key, float value) {
			return null;
		}

		@Override
		public SharedPreferences.Editor putBoolean(String key, boolean value) {
			if (rowId != -1) {
				replaceRow(new IndexedKeyValue(rowId, key, value));
			}
			return this;
		}

		@Override
		public SharedPreferences.Editor remove(String key) {
			if (rowId != -1) {
				deleteEntry(rowId, key);
			}
			return this;
		}

		@Override
		public SharedPreferences.Editor clear() {
			// Removes only this id's rows, not the whole table.
			if (rowId != -1) {
				deleteById(rowId);
			}
			return this;
		}

		@Override
		public boolean commit() {
			endTransaction(true);
			// Reset after the transaction ends, so later writes on this instance are ignored until
			// getEditor binds an id again.
			rowId = -1;
			return true;
		}

		@Override
		public void apply() {

		}
	}
}
