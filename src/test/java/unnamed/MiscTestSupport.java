package unnamed;

import java.lang.reflect.Field;

/**
 * Test-only: drops the static state the misc screens keep in memory (version info, promotions,
 * the music flag, the push registration, the last ping, the game screen), as a new process does. Robolectric keeps
 * static fields from test to test.
 */
final class MiscTestSupport {

    private MiscTestSupport() {
    }

    static void newProcess() {
        set(VersionChecker.class, "sInstance", null);
        set(SoundManager.class, "sInstance", null);
        set(DialogQueue.class, "instance", null);
        set(PromotionHelper.class, "promotions", null);
        set(PromotionHelper.class, "hasNewPromotion", false);
        set(PromotionHelper.class, "loaded", false);
        set(PromotionHelper.class, "lastFetchTime", 0L);
        set(PushRegistrar.class, "registered", false);
        set(PingScheduler.class, "lastPingTime", 0L);
        // No game screen in a new process.
        set(org.cocos2dx.cpp.AppActivity.class, "current", null);
        set(org.cocos2dx.cpp.AppActivity.class, "showing", false);
    }

    private static void set(Class<?> clazz, String name, Object value) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
