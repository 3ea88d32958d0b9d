/*
 * Keeps a database's tables by name and hands them out with a type check. A subclass names the
 * database and lists its TableInfo entries; init passes the manager to a TableCreator, which
 * builds each table and registers it here. getPrefs and getIndexedPrefs are typed lookups for
 * tables described by prefTableInfo and indexedPrefTableInfo.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class DatabaseManager {
    /**
     * Keyed by table name; registering a second table with the same name replaces the first.
     */
    private Map<String, DbTable> tables;

    public DatabaseManager() {
        tables = new HashMap<String, DbTable>();
    }

    /**
     * Must run before any getTable call, since until then the map is empty and every lookup
     * throws.
     */
    protected void init() {
        TableCreator tableCreator = createTableCreator();
        tableCreator.createTables(this);
    }

    protected TableCreator createTableCreator() {
        return new TableCreator();
    }

    protected abstract String getDatabaseName();

    protected abstract TableInfo[] getTableInfos();

    public Collection<DbTable> getTables() {
        return tables.values();
    }

    public <T extends DbTable> T getTable(String tableName, Class<T> clazz) {
        DbTable t = tables.get(tableName);
        if (t == null) {
            throw new RuntimeException("no table: " + tableName);
        }
        // Fails when the stored table is not an instance of clazz, so a lookup with the wrong type
        // throws here rather than at the caller's cast.
        if (!clazz.isAssignableFrom(t.getClass())) {
            throw new RuntimeException("class not match: " + tableName);
        }
        return (T) tables.get(tableName);
    }

    public void registerTable(DbTable dbTable) {
        tables.put(dbTable.getTableName(), dbTable);
    }

    public static TableInfo prefTableInfo(String prefId, int version) {
        return new TableInfo(PrefTable.class, 0, prefId, version);
    }

    public static TableInfo indexedPrefTableInfo(String tableName, int version) {
        return new TableInfo(PrefIdTable.class, 0, tableName, version);
    }

    public PrefTable getPrefs(String prefId) {
        return getTable(prefId, PrefTable.class);
    }

    public PrefIdTable getIndexedPrefs(String tableName) {
        return getTable(tableName, PrefIdTable.class);
    }
}
