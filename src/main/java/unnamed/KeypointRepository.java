package unnamed;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.data.Keypoint;
import com.vallenix.ape.zebritz.keypoint.KeypointInfo;
import com.vallenix.ape.zebritz.data.UserKeypointStat;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keypoints parsed lazily from raw JSON resources and cached in static fields.
 */
public class KeypointRepository {

    private static List<Keypoint> keypoints;

    public static List<Keypoint> getKeypoints() {
        if (keypoints == null) {
            try {
                String json = StreamUtils.readToString(AppContext.getResources().openRawResource(R.raw.keypoints));
                keypoints = JsonUtils.fromJson(json, new TypeToken<List<Keypoint>>() {
                });
            } catch (IOException e) {
                // On a read failure this returns null and caches nothing, so the next call tries
                // again.
                Logger.error(KeypointRepository.class, e);
            }
        }
        return keypoints;
    }

    private static List<Keypoint> keypoints130;
    private static List<Keypoint> loadKeypoints130() {
        if (keypoints130 == null) {
            try {
                String json = StreamUtils.readToString(AppContext.getResources().openRawResource(R.raw.keypoints_1_3_0));
                keypoints130 = JsonUtils.fromJson(json, new TypeToken<List<Keypoint>>() {
                });
            } catch (IOException e) {
                Logger.error(KeypointRepository.class, e);
            }
        }
        return keypoints130;
    }

    private static Map<Integer, Keypoint> keypointsById;
    /**
     * Built from keypoints_1_3_0, not the resource getKeypoints reads. With duplicate ids, the
     * later entry wins.
     */
    public static Map<Integer, Keypoint> getKeypointMap() {
        if (keypointsById != null) {
            return keypointsById;
        }
        List<Keypoint> list = loadKeypoints130();
        if (list == null) {
            return null;
        }
        keypointsById = new HashMap<Integer, Keypoint>();
        for (Keypoint keypoint : list) {
            keypointsById.put(keypoint.id, keypoint);
        }
        return keypointsById;
    }

    private static Map<Integer, KeypointInfo> keypointInfosById;
    private static int keypointInfosUserId;
    private static boolean listening;

    /**
     * The tree node of a level, stage or mission id, or null for an unknown id. The tree is built
     * once from getKeypoints() and the current user's stats, and the same nodes are returned until
     * the user changes, so flags set on them are seen by every caller.
     */
    public static synchronized KeypointInfo getKeypointInfo(int id) {
        if (!listening) {
            UserManager.getInstance().addListener(userChangeListener);
            listening = true;
        }
        if (keypointInfosById == null) {
            List<Keypoint> levels = getKeypoints();
            if (levels == null) {
                return null;
            }
            keypointInfosUserId = UserManager.getInstance().getUserId();
            keypointInfosById = buildKeypointInfos(levels);
        }
        return keypointInfosById.get(id);
    }

    /**
     * Drops the tree, so the next lookup builds it again from the stats now stored (after they
     * were fetched from the server).
     */
    public static synchronized void reload() {
        keypointInfosById = null;
    }

    /**
     * Same as getKeypointInfo.
     */
    public static KeypointInfo getById(int id) {
        return getKeypointInfo(id);
    }

    /**
     * Another user's progress needs another tree; it is built on the next lookup.
     */
    private static UserManager.UserChangeListener userChangeListener = new UserManager.UserChangeListener() {
        @Override
        public void onUserChanged() {
            synchronized (KeypointRepository.class) {
                if (keypointInfosById != null && UserManager.getInstance().getUserId() != keypointInfosUserId) {
                    keypointInfosById = null;
                }
            }
        }
    };

    /**
     * Depth 1 nodes are levels, 2 stages, 3 missions. The first level is open; a passed mission
     * opens the next mission in the tree, with its stage and level. A level whose own unlock test
     * passed is opened, and a stage whose own score passed is force-passed.
     */
    private static Map<Integer, KeypointInfo> buildKeypointInfos(List<Keypoint> levels) {
        Map<Integer, KeypointInfo> infos = new HashMap<Integer, KeypointInfo>();
        List<KeypointInfo> levelInfos = createKeypointInfos(levels, null, 1, new int[]{0}, infos);

        if (!levelInfos.isEmpty()) {
            levelInfos.get(0).unlock();
        }
        for (KeypointInfo level : levelInfos) {
            if (level.isActuallyPassed()) {
                level.unlock();
            }
            for (KeypointInfo stage : level.subKeypointInfos) {
                if (stage.isActuallyPassed()) {
                    stage.forcePass();
                    unlockNextInTree(stage, false);
                }
                for (KeypointInfo mission : stage.subKeypointInfos) {
                    if (mission.isPassed()) {
                        unlockNextInTree(mission, false);
                    }
                }
            }
        }
        return infos;
    }

    private static List<KeypointInfo> createKeypointInfos(List<Keypoint> keypoints, KeypointInfo parent, int depth,
                                                          int[] stageCounter, Map<Integer, KeypointInfo> infos) {
        List<KeypointInfo> result = new ArrayList<KeypointInfo>();
        if (keypoints == null) {
            return result;
        }
        KeypointInfo previous = null;
        for (Keypoint keypoint : keypoints) {
            KeypointInfo info = new KeypointInfo();
            info.keypoint = keypoint;
            info.depth = depth;
            info.level = depth < 3;
            info.parent = parent;
            if (depth == 2) {
                info.stageIndex = stageCounter[0]++;
            } else if (depth == 3) {
                info.stageIndex = parent.stageIndex;
            }
            UserKeypointStat stat = KeypointStatStore.getInstance().getStat(keypoint.id);
            info.maxScore = stat != null ? stat.maxScore : 0;
            if (previous != null) {
                previous.next = info;
            }
            previous = info;
            infos.put(keypoint.id, info);
            result.add(info);
            info.subKeypointInfos = createKeypointInfos(keypoint.subKeypoints, info, depth + 1, stageCounter, infos);
        }
        return result;
    }

    /**
     * Opens the next mission in the tree with its stage and level; with needsAnimation those that
     * were locked are marked to play their unlock animations. unlock() opens downwards only, so
     * the stage and level above the next mission are opened too.
     */
    static void unlockNextInTree(KeypointInfo info, boolean needsAnimation) {
        KeypointInfo next = info.getNextInTree();
        if (next == null) {
            return;
        }
        next.unlock(needsAnimation);
        for (KeypointInfo ancestor = next.parent; ancestor != null; ancestor = ancestor.parent) {
            ancestor.unlock(needsAnimation);
        }
    }
}
