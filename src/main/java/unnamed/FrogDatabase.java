/*
 * Process-wide singleton database with one preference-style table, used here to keep a persistent
 * sequence id. getInstance creates it lazily with double-checked locking on the volatile field,
 * and the constructor runs init before the instance is assigned.
 */
package unnamed;

public class FrogDatabase extends DatabaseManager {
    private static volatile FrogDatabase instance;

    private static TableInfo FROG_TABLE_SPEC = new TableInfo(PrefTable.class, 0, "table_frog", 2);

    private FrogDatabase() {
        init();
    }

    public static FrogDatabase getInstance() {
        if (instance == null) {
            synchronized (FrogDatabase.class) {
                if (instance == null) {
                    instance = new FrogDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getDatabaseName() {
        return "ytk_db_frog";
    }

    @Override
    protected TableInfo[] getTableInfos() {
        return new TableInfo[] { FROG_TABLE_SPEC };
    }

    public PrefTable getFrogTable() {
        return getTable(FROG_TABLE_SPEC.getTableName(), PrefTable.class);
    }

    /**
     * Returns 0 until setSeqId has stored a value; setSeqId commits the change at once.
     */
    public long getSeqId() {
        return getFrogTable().getLong("frog.seq.id", 0);
    }

    public void setSeqId(long id) {
        getFrogTable().getEditor().putLong("frog.seq.id", id).commit();
    }
}
