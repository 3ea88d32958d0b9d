package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What the start (ZebritzApplicationLike, AppConfigurator) reads: the shipped settings file and
 * the manifest's version, and the prompt counter reset after an upgrade.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartConfigTest {

    @Before
    public void setUp() {
        StateTestSupport.start();
    }

    @Test
    public void settingsFileDrivesTheConfigHolder() {
        assertEquals("online", AppConfig.getInstance().getEnv().getName());
        assertTrue(AppConfig.getInstance().isRelease());
        assertFalse(AppConfig.getInstance().isDebug());
        assertFalse(AppConfig.getInstance().isTestEnvironment());
        // The settings carry no Bugly id, so the start skips Bugly.
        assertTrue(AppConfig.getInstance().isBuglyDisabled());
        assertFalse("tencent".equals(AppVersionInfo.getChannel()));
        assertEquals("1.4.1", AppVersionInfo.getVersionName());
        assertEquals(1040100, StoragePaths.getVersionCode());
    }

    @Test
    public void upgradeResetsThePromptCounter() {
        for (int i = 0; i < 3; i++) {
            PromptCounter.incrementCounter();
        }
        assertTrue(PromptCounter.isThresholdReached());
        // ZebritzApplicationLike.checkUpgrade on a new version code.
        AppSettings.getInstance().setPraisePlayCount(0);
        assertFalse(PromptCounter.isThresholdReached());

        for (int i = 0; i < 3; i++) {
            PromptCounter.incrementCounter();
        }
        PromptCounter.markPromptShown();
        assertFalse(PromptCounter.isThresholdReached());
        PromptCounter.advanceStage();
        for (int i = 0; i < 9; i++) {
            PromptCounter.incrementCounter();
        }
        assertFalse(PromptCounter.isThresholdReached());
        PromptCounter.incrementCounter();
        assertTrue(PromptCounter.isThresholdReached());
    }
}
