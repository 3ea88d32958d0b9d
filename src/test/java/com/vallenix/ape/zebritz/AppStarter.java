/*
 * One Robolectric run that drives the app from its launcher entry to a settled screen and records
 * it. startServer brings the server up once per class before the test touches the Application, and
 * stopServer stops it afterwards. start resolves the launcher activity through the PackageManager.
 * It then advances the main looper in 1 s steps, launching the first started intent that targets
 * the app's own package, for at most five hops. After about 2 s more of looper time interleaved
 * with real sleeps, it collects the shown texts and renders the decor view at the configured
 * display size.
 */
package com.vallenix.ape.zebritz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The start command (README "Start"), not a test: the stand-in server comes up, Robolectric
 * boots the Application named in the manifest, then the MAIN/LAUNCHER activity is launched as a
 * launcher does; the 1 s splash runs, the activity it starts is launched in turn, and the screen
 * reached is printed (class and visible texts) and saved as target/start.png. It asserts nothing.
 * Run alone: {@code mvn -B -q test -Dtest=AppStarter -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStarter {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the Application boots, so the host table it builds points at the stand-in.
        server = StandInServer.start();
        // The addresses are read back from system properties and print as null if they were not
        // set.
        System.out.println("stand-in server: " + System.getProperty("zebritz.server")
                + " (https), " + System.getProperty("zebritz.server.http") + " (http)");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // Limiting the query to the app's own package keeps other launchers out; the first match
        // is taken, and an empty list throws IndexOutOfBoundsException.
        launch.setPackage(app.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        String launcher = launchers.get(0).activityInfo.name;
        // The explicit component is what launch() later loads by class name.
        launch.setClassName(app, launcher);
        System.out.println("launcher activity: " + launcher);

        Activity activity = launch(launch);
        // The splash waits 1 s, then starts the next screen and finishes; follow each start of
        // one of the app's screens. Others (the system's permission prompt) are only printed.
        for (int i = 0; i < 5; i++) {
            // Each pass advances the main looper's clock by 1 s, enough for a start delayed by 1 s
            // to fire.
            runMainLooper(Duration.ofMillis(1000));
            Intent next = null;
            // Drains every start the current activity recorded in this pass, printing each one.
            for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
                    started = shadowOf(activity).getNextStartedActivity()) {
                System.out.println(activity.getClass().getSimpleName() + " started " + started);
                // Only the first intent with an explicit component in the app's package is
                // followed; implicit intents have no component and are only printed.
                if (next == null && started.getComponent() != null
                        && app.getPackageName().equals(started.getComponent().getPackageName())) {
                    next = started;
                }
            }
            if (next == null) {
                // No app screen was started in this pass, so the current activity is the one
                // reached.
                break;
            }
            activity = launch(next);
        }
        // Let the screen's first requests to the stand-in come back.
        for (int i = 0; i < 20; i++) {
            // The real sleep lets background threads finish their network calls, then the looper
            // runs what they posted; 20 rounds give about 2 s.
            Thread.sleep(100);
            runMainLooper(Duration.ofMillis(100));
        }

        System.out.println("screen: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("visible texts: " + texts);

        // Follows the @Config qualifiers: 360 × 640 dp at xhdpi (2×) gives 720 × 1280 px.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out the decor at full display size before drawing makes the bitmap
        // match it even if no layout pass has run.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if the target folder does not
        // exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + width + "x" + height + ")");
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component naming an Activity subclass; otherwise getComponent is null
        // or asSubclass throws ClassCastException.
        Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity returned is
        // resumed and shown.
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    private static void runMainLooper(Duration duration) {
        // Advances the paused main looper's clock by the duration and runs every task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false if this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and blank ones dropped; the list follows depth-first view order.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
