package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vallenix.ape.zebritz.data.UserKeypointStat;
import com.vallenix.ape.zebritz.data.account.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Login over a trial account, in LoginHelper's order: the trial's stored stats are read for the
 * upload, the trial user is cleared, the login user set; stats then belong to the new user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSwitchTest {

    @Before
    public void setUp() {
        StateTestSupport.start();
    }

    @Test
    public void loginOverTrialClearsTrialUserAndStatsCache() {
        final int[] changes = {0};
        UserManager.getInstance().addListener(new UserManager.UserChangeListener() {
            @Override
            public void onUserChanged() {
                changes[0]++;
            }
        });
        // No account: stats are not kept (id -1).
        KeypointStatStore.getInstance().updateMaxScore(10101, 5);
        StateTestSupport.restartProcess();
        assertFalse(UserManager.getInstance().hasUserAccount());
        assertNull(KeypointStatStore.getInstance().getStat(10101));

        UserManager.getInstance().setTrialUser(JsonUtils.fromJson("{\"id\":7,\"trial\":true}", User.class));
        KeypointStatStore.getInstance().updateMaxScore(10101, 15);
        KeypointStatStore.getInstance().updateMaxScore(10102, 9);
        // A restart leaves the stats only in the database; the upload still gets all of them.
        StateTestSupport.restartProcess();
        UserManager.getInstance().addListener(new UserManager.UserChangeListener() {
            @Override
            public void onUserChanged() {
                changes[0]++;
            }
        });
        assertTrue(UserManager.getInstance().isTrialUser());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(7, UserManager.getInstance().getTrialUserId());
        List<UserKeypointStat> stats = KeypointStatStore.getInstance().getAllStats();
        assertEquals(2, stats.size());
        int total = 0;
        for (UserKeypointStat stat : stats) {
            total += stat.maxScore;
        }
        assertEquals(24, total);

        UserManager.getInstance().clearTrialUser();
        UserManager.getInstance().setUser(JsonUtils.fromJson("{\"id\":42,\"phone\":\"13800000000\"}", User.class));
        assertEquals(2, changes[0]);
        assertFalse(UserManager.getInstance().isTrialUser());
        assertEquals(-1, UserManager.getInstance().getTrialUserId());
        assertEquals(42, UserManager.getInstance().getUserId());
        // The trial's cached stat is gone; the new user starts empty until the upload is saved.
        assertNull(KeypointStatStore.getInstance().getStat(10101));
        KeypointStatStore.getInstance().loadStats(stats);
        StateTestSupport.restartProcess();
        assertFalse(UserManager.getInstance().isTrialUser());
        assertEquals(15, KeypointStatStore.getInstance().getStat(10101).maxScore);
    }
}
