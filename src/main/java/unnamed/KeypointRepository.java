package unnamed;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.data.Keypoint;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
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
                String ret = StreamUtils.readToString(AppContext.getResources().openRawResource(R.raw.keypoints));
                keypoints = JsonUtils.fromJson(ret, new TypeToken<List<Keypoint>>() {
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
                String ret = StreamUtils.readToString(AppContext.getResources().openRawResource(R.raw.keypoints_1_3_0));
                keypoints130 = JsonUtils.fromJson(ret, new TypeToken<List<Keypoint>>() {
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

}
