package unnamed;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test-only start of the state layer. Until the app's own Application compiles, a test gives
 * AppContext the test Application the way ZebritzApplicationLike.onCreate does. Robolectric keeps
 * static fields from test to test, so the singletons are dropped first: that is also how a test
 * stands for a new process over the same database.
 */
final class StateTestSupport {

    private static final Class<?>[] SINGLETONS = {
            AppDatabase.class, DbNetworkStore.class, AppSettings.class, TimeSyncStore.class,
            UserManager.class, KeypointStatStore.class, UserStatePrefs.class, AppConfig.class,
    };

    private StateTestSupport() {
    }

    static void start() {
        AppContext.init(RuntimeEnvironment.getApplication());
        restartProcess();
    }

    /**
     * Closes the open databases and drops every singleton, as a process restart does; the
     * database files stay.
     */
    static void restartProcess() {
        try {
            for (Class<?> clazz : new Class<?>[]{AppDatabase.class, DbNetworkStore.class}) {
                Object manager = getStatic(clazz, "instance");
                if (manager != null) {
                    for (DbTable table : ((DatabaseManager) manager).getTables()) {
                        Field database = DbTable.class.getDeclaredField("database");
                        database.setAccessible(true);
                        ((DbHelper) database.get(table)).close();
                    }
                }
            }
            for (Class<?> clazz : SINGLETONS) {
                setStatic(clazz, "instance", null);
            }
            setStatic(KeypointRepository.class, "keypointInfosById", null);
            setStatic(KeypointRepository.class, "listening", false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object getStatic(Class<?> clazz, String name) throws ReflectiveOperationException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws ReflectiveOperationException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
