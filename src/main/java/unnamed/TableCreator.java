/*
 * Builds a DatabaseManager's tables. It opens one DbHelper for the database at the highest version
 * among the manager's TableInfo entries, creates one DbTable per entry by reflection, registers
 * each with the manager, and then calls createTable on every registered table. On upgrade, the
 * helper drops and recreates each table whose version is above the old version and at or below the
 * new one.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.util.Collection;

public class TableCreator {
    public DatabaseManager createTables(final DatabaseManager manager) {
        TableInfo[] tableInfos = manager.getTableInfos();
        if (ArrayUtils.isEmpty(tableInfos)) {
            // A null or empty list fails early, since the version is read from the first entry.
            throw new RuntimeException("at least 1 tableInfo");
        }

        // The highest table version becomes the database version; for example, versions 1, 3 and 2
        // give database version 3.
        int version = tableInfos[0].getVersion();
        for (int i = 1; i < tableInfos.length; i++) {
            TableInfo tableInfo = tableInfos[i];
            if (tableInfo.getVersion() > version) {
                version = tableInfo.getVersion();
            }
        }

        DbHelper dbHelper = new DbHelper(manager.getDatabaseName(), version) {
            @Override
            protected String getLogTag() {
                return String.format("%s(%s)", super.getLogTag(), manager.getDatabaseName());
            }

            @Override
            protected Collection<DbTable> getTables() {
                return manager.getTables();
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                Logger.debug(this, "on upgrade " + oldVersion + " \u2197 " + newVersion);
                for (DbTable dbTable : getTables()) {
                    // Upgrading from 2 to 4 rebuilds a table at version 3 but keeps one at version
                    // 2, because 2 is not above 2; a rebuilt table loses its rows.
                    if (dbTable.getTableVersion() > oldVersion && dbTable.getTableVersion() <= newVersion) {
                        long startTime = System.currentTimeMillis();
                        String dropSql = dbTable.getDropSql();
                        db.execSQL(dropSql);
                        long cost = System.currentTimeMillis() - startTime;
                        Logger.debug(manager.getDatabaseName(),
                                String.format("drop %s cost %d: %s", dbTable.getTableName(), cost, dropSql));
                        db.execSQL(dbTable.getCreateSql());
                        Logger.debug(manager.getDatabaseName(), "re-create " + dbTable.getTableName());
                    }
                }
            }
        };

        // All tables are registered before any createTable call runs.
        for (TableInfo tableInfo : manager.getTableInfos()) {
            DbTable dbTable = createTable(dbHelper, tableInfo);
            // The base createTable throws instead of returning null, so this check matters only
            // for overrides.
            if (dbTable == null) {
                throw new RuntimeException("cannot create table: " + tableInfo.getTableName());
            }
            manager.registerTable(dbTable);
        }

        for (DbTable dbTable : manager.getTables()) {
            dbTable.createTable();
        }

        return manager;
    }

    protected DbTable createTable(DbHelper dbHelper, TableInfo tableInfo) {
        Class<? extends DbTable> dbTableClass = tableInfo.getTableClass();
        try {
            // Each DbTable class needs a constructor taking exactly (DbHelper, int, String, int);
            // any reflection failure becomes a RuntimeException naming the table.
            Constructor<? extends DbTable> constructor = dbTableClass.getDeclaredConstructor(DbHelper.class,
                    int.class, String.class, int.class);
            return constructor.newInstance(dbHelper, tableInfo.getId(), tableInfo.getTableName(), tableInfo.getVersion());
        } catch (Exception e) {
            throw new RuntimeException("cannot instance table: " + tableInfo.getTableName());
        }
    }
}
