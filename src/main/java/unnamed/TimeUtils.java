package unnamed;

/**
 * 公共类
 */
public abstract class TimeUtils {

    public static long timeDiff(long from, long to) {
        return Math.abs(to - from);
    }

    /**
     * The difference is absolute, so a timestamp in the future also counts as elapsed.
     */
    public static long elapsedSince(long timestamp) {
        return timeDiff(timestamp, System.currentTimeMillis());
    }

    public static boolean isElapsedOver(long timestamp, long delta) {
        return elapsedSince(timestamp) > delta;
    }

    /**
     * @param delta 请确认能保证 timeDiff 方法中 减法没有溢出
     * @return 任一时间为 0 或两者相差超过 delta 时返回 true
     */
    public static boolean isOutOfRange(long at, long after, long delta) {
        return at == 0 || after == 0 || timeDiff(at, after) > delta;
    }

}
