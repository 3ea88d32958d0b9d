/*
 * Plain value class whose four final fields are set once in the constructor and read through
 * getters; it does no checking, so a null class or name or a duplicate id passes straight through.
 */
package unnamed;

/**
 * Describes one table of a DatabaseManager: the DbTable class to instantiate, its id, its name
 * and the version at which it was last changed. Immutable.
 */
public class TableInfo {
    private final Class<? extends DbTable> tableClass;
    private final int id;
    private final String tableName;
    private final int version;

    public TableInfo(Class<? extends DbTable> tableClass, int id, String tableName, int version) {
        this.tableClass = tableClass;
        this.id = id;
        this.tableName = tableName;
        this.version = version;
    }

    public Class<? extends DbTable> getTableClass() {
        return tableClass;
    }

    public int getId() {
        return id;
    }

    public String getTableName() {
        return tableName;
    }

    public int getVersion() {
        return version;
    }
}
