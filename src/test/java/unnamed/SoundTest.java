package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.widget.CompoundButton;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/**
 * Home starts the sounds; once the seven effects have loaded the background music plays,
 * pauses and resumes with the screen (GameActivityHooks, registered by the Application), and the
 * misc tab's music switch stops it and silences the effects.
 */
public class SoundTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        // The framework's media player plays any data source, 10 s long, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void musicFollowsScreensAndSwitch() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        SoundManager sounds = SoundManager.getInstance();
        ShadowSoundPool pool = shadowOf((SoundPool) getField(sounds, "soundPool"));
        assertNull(bgm(sounds));
        int[] effects = {R.raw.button, R.raw.match, R.raw.countdown, R.raw.start, R.raw.success,
                R.raw.unlock, R.raw.celebrate};
        for (int effect : effects) {
            pool.notifyResourceLoaded(effect, true);
        }
        assertTrue(bgm(sounds).isPlaying());

        home.findViewById(R.id.tab_misc).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.button));
        controller.pause();
        assertFalse(bgm(sounds).isPlaying());
        controller.resume();
        assertTrue(bgm(sounds).isPlaying());

        CompoundButton musicSwitch = (CompoundButton) home.findViewById(R.id.switch_music);
        assertTrue(musicSwitch.isChecked());
        musicSwitch.performClick();
        assertNull(bgm(sounds));
        assertFalse(AppSettings.getInstance().isSoundEnabled());
        pool.clearPlayed();
        home.findViewById(R.id.tab_mission).performClick();
        assertFalse(pool.wasResourcePlayed(R.raw.button));
        controller.pause().resume();
        assertNull(bgm(sounds));
    }

    @Test
    public void musicSwitchedOnBeforeTheEffectsLoadStopsWithTheSwitch() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SoundManager sounds = SoundManager.getInstance();
        home.findViewById(R.id.tab_misc).performClick();
        View musicSwitch = home.findViewById(R.id.switch_music);
        musicSwitch.performClick();
        musicSwitch.performClick();
        MediaPlayer first = bgm(sounds);
        ShadowSoundPool pool = shadowOf((SoundPool) getField(sounds, "soundPool"));
        for (int effect : new int[]{R.raw.button, R.raw.match, R.raw.countdown, R.raw.start,
                R.raw.success, R.raw.unlock, R.raw.celebrate}) {
            pool.notifyResourceLoaded(effect, true);
        }
        musicSwitch.performClick();
        assertFalse(shadowOf(first).isReallyPlaying());
    }

    private static MediaPlayer bgm(SoundManager sounds) throws Exception {
        return (MediaPlayer) getField(sounds, "bgmPlayer");
    }

    private static Object getField(SoundManager sounds, String name) throws Exception {
        Field field = SoundManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(sounds);
    }
}
