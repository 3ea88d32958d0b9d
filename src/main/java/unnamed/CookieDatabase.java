/*
 * Opens the network database, db_zebritz_network, holding a single PrefTable named table_cookie,
 * which getCookiePrefs returns for the persistent cookie store.
 */
package unnamed;

public class CookieDatabase extends DatabaseManager {

    /**
     * A single description shared by getTableInfos and getCookiePrefs, so the table is listed and
     * looked up under the same name.
     */
    private static TableInfo cookieTable = new TableInfo(PrefTable.class, 1, "table_cookie", 1);

    private static CookieDatabase instance;
    public static CookieDatabase getInstance() {
        if (instance == null) {
            synchronized (CookieDatabase.class) {
                if (instance == null) {
                    instance = new CookieDatabase();
                }
            }
        }
        return instance;
    }

    private CookieDatabase() {
        init();
    }

    @Override
    protected String getDatabaseName() {
        return "db_zebritz_network";
    }

    @Override
    protected TableInfo[] getTableInfos() {
        return new TableInfo[] { cookieTable };
    }

    public PrefTable getCookiePrefs() {
        return getTable(cookieTable.getTableName(), PrefTable.class);
    }

}
