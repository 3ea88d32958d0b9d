package unnamed;

import com.vallenix.ape.zebritz.data.UserKeypointStat;

import java.util.List;

/**
 * KeypointStatStore under the names the login flow uses.
 */
public class KeypointStore {

    private static KeypointStore instance;

    public static KeypointStore getInstance() {
        if (instance == null) {
            synchronized (KeypointStore.class) {
                if (instance == null) {
                    instance = new KeypointStore();
                }
            }
        }
        return instance;
    }

    private KeypointStore() {
    }

    /**
     * Every stat stored for the current user.
     */
    public List<UserKeypointStat> getKeypointStats() {
        return KeypointStatStore.getInstance().getAllStats();
    }

    public void saveKeypointStats(List<UserKeypointStat> stats) {
        KeypointStatStore.getInstance().loadStats(stats);
    }
}
