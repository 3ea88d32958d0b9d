/*
 * Process-wide database named ytk_db_network with one preference table, table_pref_common at
 * version 1, supplied through the inherited DatabaseManager hooks. TimeSyncStore reads and writes
 * its keys through getTable.
 */
package unnamed;

public class DbNetworkStore extends DatabaseManager {
    private static volatile DbNetworkStore instance;
    private static TableInfo prefTable = prefTableInfo("table_pref_common", 1);

    private DbNetworkStore() {
        init();
    }

    public static DbNetworkStore getInstance() {
        // Double-checked locking: volatile makes a fully built instance visible to other threads,
        // and the second check stops two threads from each creating one.
        if (instance == null) {
            synchronized (DbNetworkStore.class) {
                if (instance == null) {
                    instance = new DbNetworkStore();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getDatabaseName() {
        return "ytk_db_network";
    }

    @Override
    protected TableInfo[] getTableInfos() {
        return new TableInfo[] {prefTable};
    }

    public PrefTable getTable() {
        return getPrefs(prefTable.getTableName());
    }

}
