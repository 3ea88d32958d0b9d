package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.account.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings and the signed-in user are read back by a new process over the same database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsPersistenceTest {

    @Before
    public void setUp() {
        StateTestSupport.start();
    }

    @Test
    public void settingsAndUserSurviveRestart() {
        // Fresh install: defaults.
        assertTrue(AppSettings.getInstance().isSoundEnabled());
        assertFalse(AppSettings.getInstance().isPkGuideShown());
        assertEquals(0, AppSettings.getInstance().getVersion());
        assertFalse(UserManager.getInstance().isLoggedIn());

        AppSettings.getInstance().setSoundEnabled(false);
        AppSettings.getInstance().setPkGuideShown(true);
        AppSettings.getInstance().setVersion(StoragePaths.getVersionCode());
        UserManager.getInstance().setAccount("13800000000");
        UserManager.getInstance().setUser(JsonUtils.fromJson("{\"id\":42,\"phone\":\"13800000000\"}", User.class));
        Profile profile = new Profile();
        profile.name = "小明";
        profile.provinceId = 11;
        UserManager.getInstance().setProfile(profile);

        StateTestSupport.restartProcess();

        assertFalse(AppSettings.getInstance().isSoundEnabled());
        assertFalse(AppSettings.getInstance().isSoundEnabled());
        assertTrue(AppSettings.getInstance().isPkGuideShown());
        assertEquals(1040100, AppSettings.getInstance().getVersion());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(42, UserManager.getInstance().getUserId());
        assertEquals("13800000000", UserManager.getInstance().getPhone());
        assertEquals("小明", UserManager.getInstance().getProfile().name);
        assertEquals("北京", UserManager.getInstance().getProfile().getProvinceName());
        assertTrue(UserManager.getInstance().isUserReady());

        // Logging out is kept too.
        UserManager.getInstance().setUser(null);
        StateTestSupport.restartProcess();
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(-1, UserManager.getInstance().getUserId());
    }
}
