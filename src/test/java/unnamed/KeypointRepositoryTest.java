package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vallenix.ape.zebritz.data.Keypoint;
import com.vallenix.ape.zebritz.data.account.User;
import com.vallenix.ape.zebritz.keypoint.KeypointInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The mission map's lock state, built from the keypoints data and the current user's stats. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeypointRepositoryTest {

    @Before
    public void setUp() {
        StateTestSupport.start();
    }

    private static User user(int id) {
        return JsonUtils.fromJson("{\"id\":" + id + "}", User.class);
    }

    private static void pass(int keypointId) {
        KeypointStatStore.getInstance().updateMaxScore(keypointId,
                KeypointRepository.getKeypointInfo(keypointId).keypoint.scores.get(0));
    }

    @Test
    public void passedMissionsUnlockNextMissionThenNextStage() {
        Keypoint firstLevel = KeypointRepository.getKeypoints().get(0);
        int stage1 = firstLevel.subKeypoints.get(0).id;
        int stage2 = firstLevel.subKeypoints.get(1).id;
        UserManager.getInstance().setUser(user(1));

        KeypointInfo stage = KeypointRepository.getKeypointInfo(stage1);
        KeypointInfo m1 = stage.subKeypointInfos.get(0);
        KeypointInfo m2 = stage.subKeypointInfos.get(1);
        assertTrue(KeypointRepository.getKeypointInfo(firstLevel.id).unlocked);
        assertTrue(m1.unlocked);
        assertFalse(m2.unlocked);
        assertSame(stage, m1.parent);
        assertSame(m2, m1.next);
        assertEquals(3, m1.depth);
        assertEquals(1, KeypointRepository.getById(stage2).stageIndex);
        assertNull(KeypointRepository.getKeypointInfo(-5));

        pass(m1.keypoint.id);
        // Same user: the same nodes come back, so state set on them by one screen is seen by the next.
        assertSame(m2, KeypointRepository.getById(m2.keypoint.id));

        // Another user has its own progress; switching back rebuilds from the stored stats.
        UserManager.getInstance().setUser(user(2));
        KeypointInfo otherM2 = KeypointRepository.getKeypointInfo(m2.keypoint.id);
        assertFalse(otherM2.unlocked);
        UserManager.getInstance().setUser(user(1));
        m2 = KeypointRepository.getKeypointInfo(m2.keypoint.id);
        assertTrue(m2.unlocked);
        assertFalse(m2.next.unlocked);
        assertFalse(KeypointRepository.getKeypointInfo(stage2).unlocked);

        for (KeypointInfo mission : KeypointRepository.getKeypointInfo(stage1).subKeypointInfos) {
            pass(mission.keypoint.id);
        }
        UserManager.getInstance().setUser(user(2));
        UserManager.getInstance().setUser(user(1));
        stage = KeypointRepository.getKeypointInfo(stage1);
        assertTrue(stage.isPassed());
        KeypointInfo next = KeypointRepository.getKeypointInfo(stage2);
        assertTrue(next.unlocked);
        assertTrue(next.subKeypointInfos.get(0).unlocked);
        assertFalse(next.subKeypointInfos.get(1).unlocked);
        assertFalse(next.isPassed());
        assertEquals(1, stage.getStars());
    }
}
