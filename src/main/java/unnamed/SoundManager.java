/*
 * Lazily created singleton that owns a SoundPool of seven short effects and a looping MediaPlayer
 * for background music. The constructor builds the pool, registers a load listener, and then
 * starts loading all seven samples. Effects play only after all seven loads have reported back and
 * music is enabled. The music flag starts from AppSettings and is written back whenever it
 * changes. Background music is created by playBgm, paused and resumed around activity pauses, and
 * fully released by stopBgm.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.vallenix.ape.zebritz.R;

public class SoundManager {
    /**
     * Read from persisted settings when the instance is created, before the constructor body runs.
     */
    private boolean musicEnabled = AppSettings.getInstance().isSoundEnabled();
    private static SoundManager sInstance;
    public static SoundManager getInstance() {
        if (sInstance == null) {
            synchronized (SoundManager.class) {
                if (sInstance == null) {
                    sInstance = new SoundManager();
                }
            }
        }
        return sInstance;
    }

    private SoundPool soundPool;
    private MediaPlayer bgmPlayer;

    /**
     * Counts load callbacks and is compared against 7, the number of load calls below. Adding a
     * sound means raising that number. The load status is not checked, so a failed load still
     * counts.
     */
    private int loadedSoundCount;
    private boolean soundsLoaded;

    private int buttonSound;
    private int matchSound;
    private int countdownSound;
    private int startSound;
    private int successSound;
    private int unlockSound;
    private int celebrateSound;

    private SoundManager() {
        initSoundPool();
        // The listener is registered before any load call, so no completion is missed.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Logger.warn(SoundManager.this, "onLoadComplete " + sampleId);
                loadedSoundCount++;
                // 所有音效加载完成
                if (loadedSoundCount == 7) {
                    soundsLoaded = true;
                }
                // 如果已经开启音乐，当音效加载完成后即可播放bgm
                if (musicEnabled && soundsLoaded) {
                    // Starts music once loading completes. playBgm does nothing when a player
                    // already exists.
                    playBgm();
                }
            }
        });
        // 加载音效
        buttonSound = soundPool.load(AppContext.getContext(), R.raw.button, 1);
        matchSound = soundPool.load(AppContext.getContext(), R.raw.match, 1);
        countdownSound = soundPool.load(AppContext.getContext(), R.raw.countdown, 1);
        startSound = soundPool.load(AppContext.getContext(), R.raw.start, 1);
        successSound = soundPool.load(AppContext.getContext(), R.raw.success, 1);
        unlockSound = soundPool.load(AppContext.getContext(), R.raw.unlock, 1);
        celebrateSound = soundPool.load(AppContext.getContext(), R.raw.celebrate, 1);
    }

    private void initSoundPool() {
        // API 21 and later use the AudioAttributes builder. Older versions use the deprecated
        // constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buildSoundPoolWithAttributes();
        } else {
            createLegacySoundPool();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void buildSoundPoolWithAttributes() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // At most five effect streams play at once.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(5)
                .build();
    }

    @SuppressWarnings("deprecation")
    private void createLegacySoundPool() {
        // Five streams on the music stream; the final argument is the sample-rate quality, set to
        // 0.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        // Persisted, so the next construction starts with the same flag.
        AppSettings.getInstance().setSoundEnabled(enabled);
        if (enabled) {
            playBgm();
        } else {
            stopBgm();
        }
    }

    public void playBgm() {
        // A player that exists (playing, or paused with the screen) is kept rather than doubled.
        if (musicEnabled && bgmPlayer == null) {
            // MediaPlayer.create returns null when the player cannot be prepared. Nothing then
            // plays, and the next call tries again.
            bgmPlayer = MediaPlayer.create(AppContext.getContext(), R.raw.bgm);
            if (bgmPlayer != null) {
                bgmPlayer.setLooping(true);
                bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        Logger.debug(this, "player loop");
                    }
                });
                bgmPlayer.start();
            }
        }
    }

    public void stopBgm() {
        if (bgmPlayer != null) {
            // The player is stopped, reset, released and set to null, so the next playBgm builds a
            // fresh one.
            bgmPlayer.stop();
            bgmPlayer.reset();
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    public void pauseBgm() {
        if (bgmPlayer != null) {
            // Pausing keeps the player, so playBgm will not create a second one and resumeBgm can
            // restart it.
            bgmPlayer.pause();
        }
    }

    public void resumeBgm() {
        if (bgmPlayer != null) {
            bgmPlayer.start();
        }
    }

    private void playSound(int sound) {
        if (musicEnabled && soundsLoaded) {
            // Plays at full volume on both channels, priority 1, no repeat (loop 0) and normal
            // rate.
            soundPool.play(sound, 1f, 1f, 1, 0, 1f);
        }
    }

    public static void playButtonSound() {
        // The first call creates the singleton, which starts loading. Calls made before all seven
        // sounds load are silently dropped.
        getInstance().playSound(getInstance().buttonSound);
    }

    public static void playMatchSound() {
        getInstance().playSound(getInstance().matchSound);
    }

    public static void playCountdownSound() {
        getInstance().playSound(getInstance().countdownSound);
    }

    public static void playStartSound() {
        getInstance().playSound(getInstance().startSound);
    }

    public static void playSuccessSound() {
        getInstance().playSound(getInstance().successSound);
    }

    public static void playUnlockSound() {
        getInstance().playSound(getInstance().unlockSound);
    }

    public static void playCelebrateSound() {
        getInstance().playSound(getInstance().celebrateSound);
    }
}
