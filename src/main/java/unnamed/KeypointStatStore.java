/*
 * Caches the current user's best score per keypoint in memory, backed by the keypoint PrefIdTable
 * of AppDatabase. Through the IndexedPrefHelper base, each score is stored under keypoint_stat.
 * plus the keypoint id and indexed by the user id from getIndexKey. getStat reads the cache first,
 * then the table; updateMaxScore and loadStats write to both.
 */
package unnamed;

import com.vallenix.ape.zebritz.data.UserKeypointStat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeypointStatStore extends IndexedPrefHelper {

    private static KeypointStatStore instance;
    public static KeypointStatStore getInstance() {
        if (instance == null) {
            synchronized (KeypointStatStore.class) {
                if (instance == null) {
                    instance = new KeypointStatStore();
                }
            }
        }
        return instance;
    }

    /**
     * Read on every indexed access, so reads and writes follow whichever user UserManager reports
     * at that moment.
     */
    @Override
    protected int getIndexKey() {
        return UserManager.getInstance().getUserId();
    }

    private PrefIdTable getPrefs() {
        return AppDatabase.getInstance().getKeypointPrefs();
    }

    /**
     * Keyed by keypoint id only, not by user: entries read for one user stay until clearCache or
     * loadStats empties the map.
     */
    private Map<Integer, UserKeypointStat> statsByKeypointId;

    private KeypointStatStore() {
        statsByKeypointId = new HashMap<Integer, UserKeypointStat>();
    }

    public void clearCache() {
        statsByKeypointId.clear();
    }

    public UserKeypointStat getStat(int keypointId) {
        UserKeypointStat stat = statsByKeypointId.get(keypointId);
        if (stat == null) {
            // -1 marks an absent key. Nothing is cached and null is returned, so a later call
            // checks the table again. A stored score of -1 reads the same as no score.
            int maxScore = getIndexedInt(getPrefs(), "keypoint_stat." + keypointId, -1);
            if (maxScore == -1) {
                return null;
            } else {
                stat = new UserKeypointStat();
                stat.keypointId = keypointId;
                stat.userId = getIndexKey();
                stat.maxScore = maxScore;
                statsByKeypointId.put(keypointId, stat);
            }
        }
        return stat;
    }

    /**
     * Creates the stat when none is cached or stored; otherwise it changes the cached object in
     * place, so anyone holding that object sees the new score. The score is then saved
     * unconditionally, even if it is lower than before.
     */
    public void updateMaxScore(int keypointId, int maxScore) {
        UserKeypointStat stat = getStat(keypointId);
        if (stat == null) {
            stat = new UserKeypointStat();
            stat.keypointId = keypointId;
            stat.userId = getIndexKey();
            stat.maxScore = maxScore;
            statsByKeypointId.put(keypointId, stat);
        } else {
            stat.maxScore = maxScore;
        }
        saveMaxScore(keypointId, maxScore);
    }

    private void saveMaxScore(int keypointId, int maxScore) {
        setIndexedInt(getPrefs(), "keypoint_stat." + keypointId, maxScore);
    }

    public List<UserKeypointStat> getAllStats() {
        // Every score stored for the current user is read into the cache first, so the list
        // covers prefs as well as stats updated or loaded in this process.
        for (IndexedKeyValue entry : getPrefs().getEntries(getIndexKey())) {
            if (entry.getKey().startsWith("keypoint_stat.")) {
                try {
                    getStat(Integer.parseInt(entry.getKey().substring("keypoint_stat.".length())));
                } catch (NumberFormatException e) {
                    Logger.error(this, e);
                }
            }
        }
        return new ArrayList<UserKeypointStat>(statsByKeypointId.values());
    }

    /**
     * Replaces the cache with the given stats and saves each score. Scores already stored for
     * keypoints not in the collection stay in the table and come back through getStat and
     * getAllStats.
     */
    public void loadStats(Collection<UserKeypointStat> stats) {
        statsByKeypointId.clear();
        for (UserKeypointStat stat : stats) {
            statsByKeypointId.put(stat.keypointId, stat);
            saveMaxScore(stat.keypointId, stat.maxScore);
        }
    }

}
