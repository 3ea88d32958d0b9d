/*
 * Singleton database that declares three preference tables: one plain table for app-wide values
 * and two indexed tables, one for per-user values and one for keypoint statistics. The base class
 * gets the database name and table list through the two overrides, and init() in the constructor
 * runs before any getter is used. The getters look up table objects by table name.
 */
package unnamed;

public class AppDatabase extends DatabaseManager {

    private static AppDatabase instance = null;

    private static TableInfo commonScope = prefTableInfo("pref_common", 1);
    private static TableInfo userScope = indexedPrefTableInfo("pref_userid", 1);
    private static TableInfo keypointScope = indexedPrefTableInfo("keypoint_stat", 1);

    private AppDatabase() {
        init();
    }

    public static AppDatabase getInstance() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = new AppDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getDatabaseName() {
        return "zebritz_db";
    }

    @Override
    protected TableInfo[] getTableInfos() {
        return new TableInfo[]{
                commonScope,
                userScope,
                keypointScope
        };
    }

    public PrefTable getCommonPrefs() {
        return getPrefs(commonScope.getTableName());
    }

    public PrefIdTable getUserPrefs() {
        return getIndexedPrefs(userScope.getTableName());
    }

    public PrefIdTable getKeypointPrefs() {
        return getIndexedPrefs(keypointScope.getTableName());
    }
}
