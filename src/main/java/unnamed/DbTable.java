/*
 * Base for a table reached through DbHelper. Subclasses supply column definitions, column names
 * and key columns, and this class turns them into CREATE, DROP, DELETE, REPLACE, SELECT and COUNT
 * statements built as formatted strings. Each table gets an extra _updated_time INTEGER column,
 * which buildReplace stamps with the current time. When getMaxAgeMillis is positive, the select
 * and count builders leave out rows older than that age. Statements run through the DbHelper with
 * bound arguments passed as varargs, and beginTransaction and endTransaction wrap work on the
 * writable database.
 */
package unnamed;

import java.util.List;

/**
 * Base Table object the client should extend.<br>
 * Provides over-ridable methods to: Create Table SQL, Drop Table SQL, Select All
 * SQL, Column List
 */
public abstract class DbTable {

	private DbHelper database;
	private final int version;
	private String tableName;
	private int tableVersion;

	@Deprecated
	public DbTable(DbHelper database, int version) {
		this.database = database;
		this.version = version;
	}

	public DbTable(DbHelper database, int version, String tableName, int tableVersion) {
		this(database, version);
		this.tableName = tableName;
		this.tableVersion = tableVersion;
	}

	public String getCreateSql() {
		return String.format("CREATE TABLE IF NOT EXISTS %s (%s)", getTableName(), columnDefinitions());

	}

	/**
	 * Example: columns {id INTEGER NOT NULL} and {key TEXT NOT NULL} with keys {id, key} give "id
	 * INTEGER NOT NULL,key TEXT NOT NULL,_updated_time INTEGER NOT NULL,PRIMARY KEY (id,key)".
	 * Each column row needs at least three entries: name, type and constraint.
	 */
	private String columnDefinitions() {
		StringBuilder columnDefs = new StringBuilder();
		for (String[] column : getColumns()) {
			columnDefs.append(String.format("%s %s %s", column[0], column[1], column[2]));
			columnDefs.append(",");
		}
		// The trailing comma in this format is what separates the timestamp column from the
		// PRIMARY KEY clause.
		columnDefs.append(String.format("%s %s %s,", "_updated_time", "INTEGER", "NOT NULL"));
		String[] keyColumns = getKeyColumns();
		columnDefs.append("PRIMARY KEY (");
		for (int i = 0; i < keyColumns.length; i++) {
			columnDefs.append(keyColumns[i]);
			if (i != keyColumns.length - 1) {
				columnDefs.append(",");
			}
		}
		columnDefs.append(")");

		return columnDefs.toString();
	}

	public String getDropSql() {
		return String.format("DROP TABLE IF EXISTS %s", getTableName());
	}

	protected String getDeleteSql() {
		return String.format("DELETE FROM %s", getTableName());
	}

	public String getTableName() {
		return tableName;
	}

	public int getTableVersion() {
		return tableVersion;
	}

	protected abstract String[][] getColumns();

	protected abstract String[] getColumnNames();

	protected abstract String[] getKeyColumns();

	/**
	 * The formatter must produce values in getColumnList order; the timestamp goes last to match
	 * the appended _updated_time column name.
	 */
	protected <T> String buildReplace(T object, Stringifier<T> fmt) {
		return String.format("REPLACE INTO %s (%s) VALUES (%s)", getTableName(), getColumnList() + ",_updated_time",
				fmt.format(object) + "," + System.currentTimeMillis());
	}

	// Doubles single quotes so a value can be embedded in an SQL string literal
	protected static String quoteEscape(Object value) {
		return value == null ? null : value.toString().replace("'", "''");
	}

	/**
	 * Example: where "key=?", max age 60000 at time T, no orderBy and limit 10 give "SELECT cols
	 * FROM t WHERE key=? AND _updated_time>T-60000 LIMIT 10". A blank where or order clause is
	 * left out, and so is a limit of zero or less.
	 */
	protected String buildSelect(String columns, String whereClause, String orderBy, int limit) {
		StringBuilder builder = new StringBuilder();
		if (StringUtils.isNotBlank(whereClause)) {
			builder.append(" WHERE ").append(whereClause);
		}
		long maxAge = getMaxAgeMillis();
		if (maxAge > 0) {
			// Opens the clause with WHERE when the caller gave no where text, and otherwise joins
			// with AND.
			builder.append(builder.length() == 0 ? " WHERE " : " AND ");
			builder.append("_updated_time").append('>')
					.append(System.currentTimeMillis() - getMaxAgeMillis());
		}
		if (StringUtils.isNotBlank(orderBy)) {
			builder.append(" ORDER BY ").append(orderBy);
		}
		if (limit > 0) {
			builder.append(" LIMIT ").append(limit);
		}
		return String.format("SELECT %s FROM %s%s", columns, getTableName(), builder.toString());
	}

	protected String buildSelectColumns(String columns, String whereClause) {
		return buildSelect(columns, whereClause, null, 0);
	}

	protected String buildSelectOrdered(String whereClause, String orderBy, int limit) {
		return buildSelect(getColumnList(), whereClause, orderBy, limit);
	}

	protected String buildSelectWhere(String whereClause) {
		return buildSelectOrdered(whereClause, null, 0);
	}

	protected String buildSelectAll() {
		return buildSelectWhere(null);
	}

	/**
	 * Zero or a negative value turns off the age filter in buildSelect and buildCount.
	 */
	protected long getMaxAgeMillis() {
		return -1;
	}

	protected String getColumnList() {
		return StringUtils.join(getColumnNames(), ",");
	}

	protected String buildCount(String whereClause) {
		StringBuilder builder = new StringBuilder();
		if (StringUtils.isNotBlank(whereClause)) {
			builder.append(" WHERE ").append(whereClause);
		}
		long maxAge = getMaxAgeMillis();
		if (maxAge > 0) {
			builder.append(builder.length() == 0 ? " WHERE " : " AND ");
			builder.append("_updated_time").append('>')
					.append(System.currentTimeMillis() - getMaxAgeMillis());
		}
		return String.format("SELECT COUNT(*) FROM %s%s", getTableName(), builder.toString());
	}

	/**
	 * Example: ("id", "key") gives "id=? AND key=?", and no columns give an empty string.
	 */
	protected static String buildKeyWhere(String... keyColumns) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < keyColumns.length; i++) {
			if (i > 0) {
				builder.append(" AND ");
			}
			builder.append(keyColumns[i]);
			builder.append("=?");
		}
		return builder.toString();
	}

	protected String buildDeleteWhere(String where) {
		// A blank where clause deletes every row in the table.
		if (StringUtils.isBlank(where)) {
			return getDeleteSql();
		} else {
			return String.format("DELETE FROM %s WHERE %s", getTableName(), where);
		}
	}

	public void createTable() {
		String createSql = getCreateSql();
		Logger.debug(getTableName(), createSql);
		execute(createSql);
	}

	public void clearTable() {
		execute(getDeleteSql());
	}

	protected <T> List<T> queryList(String query, RowMapper<T> mapper, Object... args) {
		return database.queryList(query, mapper, args);
	}

	protected <T> T queryOne(String query, RowMapper<T> mapper, Object... args) {
		return database.queryFirst(query, mapper, args);
	}

	protected int queryCount(String query, Object... args) {
		return database.queryInt(query, args);
	}

	protected void execute(String sql, Object... args) {
		database.execute(sql, args);
	}

	protected void beginTransaction() {
		database.getWritableDatabase().beginTransaction();
	}

	protected void endTransaction(boolean commit) {
		// Errors from ending the transaction are logged and caught here rather than passed to the
		// caller.
		try {
			if (commit) {
				// setTransactionSuccessful has to come before endTransaction; without it the
				// SQLite transaction is rolled back.
				database.getWritableDatabase().setTransactionSuccessful();
			}
			database.getWritableDatabase().endTransaction();
		} catch (Exception e) {
			Logger.error(this, e);
		}
	}
}
