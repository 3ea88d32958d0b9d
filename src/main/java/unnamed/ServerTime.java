package unnamed;

/**
 * TimeSyncStore 的另一个名字：按服务器时间差校正后的当前时间
 */
public class ServerTime {

    private static ServerTime instance;

    public static ServerTime getInstance() {
        if (instance == null) {
            synchronized (ServerTime.class) {
                if (instance == null) {
                    instance = new ServerTime();
                }
            }
        }
        return instance;
    }

    private ServerTime() {
    }

    public long getServerTime() {
        return TimeSyncStore.getInstance().getServerTime();
    }
}
