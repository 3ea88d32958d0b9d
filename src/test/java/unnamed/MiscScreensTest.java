/*
 * Tests the misc tab's screens under Robolectric. Each test first sets up server data or the local
 * stores (UserManager, TimeSyncStore, VersionChecker), then builds the activity. Work posted to
 * the main thread runs by idling the main looper. Answers from the server arrive off the main
 * thread and are polled with AppTestBase.await. Dialogs are found by fragment tag and started
 * screens by draining the shadow's queue of started intents, through the helpers at the end; the
 * text and json helpers only read views and parse bodies.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.AboutActivity;
import com.vallenix.ape.zebritz.activity.FeedbackActivity;
import com.vallenix.ape.zebritz.activity.HomeActivity;
import com.vallenix.ape.zebritz.activity.WebActivity;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.account.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

/**
 * The misc tab's screens, booted from the app's own Application, against the stand-in:
 * feedback, the version check with its dialogs, promotions and the music switch, keep-alive,
 * about, the web page and the grade-up prompt.
 */
public class MiscScreensTest extends AppTestBase {

    @Test
    public void feedbackRejectsEmptyAndLongTextThenPostsWithDeviceInfoAsAGuest() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText edit = feedback.findViewById(R.id.edit_feedback);
        View submit = feedback.findViewById(R.id.button_submit);

        // Whitespace alone counts as empty, so the empty-content dialog is shown.
        edit.setText("   ");
        submit.performClick();
        assertTrue(dialog(feedback, "EmptyContentDialog") instanceof FeedbackActivity.EmptyContentDialog);

        StringBuilder text = new StringBuilder();
        // 501 characters is long enough to bring up the over-limit dialog.
        for (int i = 0; i < 501; i++) {
            text.append('题');
        }
        edit.setText(text);
        submit.performClick();
        assertTrue(dialog(feedback, "OverLimitDialog") instanceof FeedbackActivity.OverLimitDialog);
        // Neither rejected text reached the server.
        assertTrue(server.getFeedbacks().isEmpty());

        // No account yet: a guest account is made first, then the text goes up.
        edit.setText("第三关太难了");
        submit.performClick();
        AppTestBase.await(() -> server.getFeedbacks().size() == 1);
        // The body is JSON whose deviceInfo is itself a JSON string, with another JSON string
        // nested in phoneInfo, so each level is parsed in turn.
        JsonObject sent = json(server.getFeedbacks().get(0));
        assertEquals("第三关太难了", sent.get("content").getAsString());
        assertTrue(UserManager.getInstance().isTrialUser());
        JsonObject device = json(sent.get("deviceInfo").getAsString());
        // The user id is repeated inside deviceInfo and must match the top-level one.
        assertEquals(sent.get("userId").getAsInt(), device.get("userId").getAsInt());
        JsonObject phone = json(device.get("phoneInfo").getAsString());
        assertEquals(Build.MODEL, phone.get("MODEL").getAsString());
        assertEquals(AppVersionInfo.getVersionName(), phone.get("VERSION").getAsString());

        // Thanks, and the form closes a second later.
        AppTestBase.await(() -> {
            // Each poll advances the main looper 100 ms so the delayed close can run; await
            // repeats until the activity is finishing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return feedback.isFinishing();
        });
    }

    @Test
    public void newerVersionGivesTheRedDotThenTheUpdateDialogWhichCanIgnoreIt() throws Exception {
        server.setLatestVersion("9.0.0");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View miscDot = home.findViewById(R.id.image_misc_red_dot);
        // Nothing known yet: the first resume asks planet apps/latest.
        AppTestBase.await(() -> miscDot.getVisibility() == View.VISIBLE);

        // On the second resume the newer version is known, so the update dialog appears. It can be
        // cancelled and shows the ignore button.
        controller.pause().resume();
        DialogFragment upgrade = (DialogFragment) dialog(home, "UpgradeDialog");
        assertTrue(upgrade.isCancelable());
        View ignore = upgrade.getDialog().findViewById(R.id.btn_negative);
        assertEquals(View.VISIBLE, ignore.getVisibility());
        ignore.performClick();
        // Idling lets the dismissal's fragment removal commit before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("UpgradeDialog"));

        // This version is ignored: no dialog on the next resume, the dot stays.
        controller.pause().resume();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("UpgradeDialog"));
        assertEquals(View.VISIBLE, miscDot.getVisibility());
    }

    @Test
    public void minimumVersionAboveTheAppsForcesTheUpdateDialog() throws Exception {
        server.setLatestVersion("9.0.0");
        // A minimum of 9.0.0 forces the update. The dialog appears without a second resume, cannot
        // be cancelled and has no ignore button.
        server.setMinVersion("9.0.0");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppTestBase.await(() -> home.getSupportFragmentManager().findFragmentByTag("UpgradeDialog") != null);

        DialogFragment upgrade = (DialogFragment) dialog(home, "UpgradeDialog");
        assertFalse(upgrade.isCancelable());
        assertEquals(View.GONE, upgrade.getDialog().findViewById(R.id.btn_negative).getVisibility());
        // Download opens the url the server named, and the dialog stays.
        upgrade.getDialog().findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/9.0.0"));
        // After the download intent, the forced dialog is still attached.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("UpgradeDialog"));
    }

    @Test
    public void activePromotionSetsTheMiscDotAClickClearsItAndTheMusicSwitchPersists() throws Exception {
        server.addPromotion("Zebritz", "口算挑战周", "每天十题，连胜得徽章", "http://127.0.0.1:1/promotion");
        // A non-trial user 3 is set before Home is built.
        UserManager.getInstance().setUser(JsonUtils.fromJson("{\"id\":3,\"trial\":false}", User.class));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View miscDot = home.findViewById(R.id.image_misc_red_dot);
        AppTestBase.await(() -> miscDot.getVisibility() == View.VISIBLE);

        // The tab switch is posted, so the main looper is idled before reading the promotion
        // views.
        home.findViewById(R.id.tab_misc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View promotion = home.findViewById(R.id.promotion_container);
        assertEquals(View.VISIBLE, promotion.getVisibility());
        assertEquals("每天十题，连胜得徽章", text(home, R.id.text_promotion_desc));
        promotion.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the promotion clears the dot; assertNotEquals accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, miscDot.getVisibility());
        // nextStarted skips any other started intents to find the WebActivity one carrying the
        // promotion's url and text.
        Intent page = nextStarted(home, WebActivity.class);
        assertEquals("http://127.0.0.1:1/promotion", page.getStringExtra("WebActivity.url"));
        assertEquals("每天十题，连胜得徽章", page.getStringExtra("WebActivity.desc"));

        CompoundButton music = home.findViewById(R.id.switch_music);
        // Music starts switched on, and one click turns it off in SoundManager.
        assertTrue(music.isChecked());
        music.performClick();
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        // A new process reads it back off.
        AppTestBase.newProcess();
        assertFalse(SoundManager.getInstance().isMusicEnabled());
    }

    @Test
    public void resumePingsPlanetSixtySecondsApartAndSyncsTheClock() throws Exception {
        // The local clock is an hour behind the server's.
        TimeSyncStore.getInstance().setTimeDelta(-3600000L);

        // No user yet: nothing is sent.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // The sleep gives a background send time to happen, and idling runs anything posted back.
        // With no user yet, there are still zero pings.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.getPingCount());

        UserManager.getInstance().setTrialUser(JsonUtils.fromJson("{\"id\":7,\"trial\":true}", User.class));
        // With a user set, pause then resume sends the first ping.
        screen.pause().resume();
        AppTestBase.await(() -> server.getPingCount() == 1);
        // The answer's Date header sets the offset that the rank label and the PK hours read.
        AppTestBase.await(() -> Math.abs(TimeSyncStore.getInstance().getTimeDelta()) < 20000L);

        // Within 60 s of the last ping, a resume sends none.
        screen.pause().resume();
        // A second resume right away sends nothing, so the count stays at 1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getPingCount());
    }

    @Test
    public void aboutShowsTheVersionAndANewerOneWhoseRowOpensTheDownloadPageAndFeedback() throws Exception {
        server.setLatestVersion("9.0.0");
        // The check finishes before About is built, so About already knows of the newer version
        // when it draws.
        VersionChecker.getInstance().checkForUpdate(true);
        AppTestBase.await(() -> VersionChecker.getInstance().hasNewVersion());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(AppVersionInfo.getVersionName(), text(about, R.id.text_version));
        assertEquals("升级到新版本", text(about, R.id.text_upgrade_info));
        // The red dot sits at the right of the upgrade row's label.
        assertNotNull(((TextView) about.findViewById(R.id.text_upgrade)).getCompoundDrawables()[2]);

        about.findViewById(R.id.upgrade_container).performClick();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/9.0.0"));
        about.findViewById(R.id.view_feedback).performClick();
        // nextStarted throws AssertionError when no intent for FeedbackActivity was started.
        nextStarted(about, FeedbackActivity.class);
    }

    @Test
    public void webPageShowsItsTitleAndTheLoadingDialogWhileThePageLoads() {
        // A data: url gives the WebView a page without any network.
        String url = "data:text/html,<h1>口算挑战周</h1>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("WebActivity.url", url).putExtra("WebActivity.title", "口算挑战周")
                .putExtra("WebActivity.desc", "每天十题").putExtra("WebActivity.share", true);
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity web = controller.get();
        assertEquals("口算挑战周", text(web, R.id.text_title));
        assertEquals(View.VISIBLE, web.findViewById(R.id.image_share).getVisibility());
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page callbacks are called directly. Start must show the dialog tagged LoginPage, and
        // finish lets it go.
        client.onPageStarted(webView, url, null);
        assertTrue(dialog(web, "LoginPage") instanceof LoginPage);
        client.onPageFinished(webView, url);
        // A loading page goes 50 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // After 50 ms of main-looper time the loading dialog's fragment is gone.
        assertNull(dialog(web, "LoginPage"));

        // Recreated, the page keeps what the intent gave it.
        controller.recreate();
        assertEquals("口算挑战周", text(controller.get(), R.id.text_title));
        assertEquals(url, shadowOf((WebView) controller.get().findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void gradeUpDialogShowsOnceOnTheMissionTabInTheFirstWeekOfSeptember() throws Exception {
        // Offline: no answer's Date header moves the clock back while Home runs.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Calendar september = Calendar.getInstance();
        // Noon on 3 September of the current year; the delta set below makes server time read as
        // that day.
        september.set(september.get(Calendar.YEAR), Calendar.SEPTEMBER, 3, 12, 0);
        // The server's clock says 3 September.
        TimeSyncStore.getInstance().setTimeDelta(september.getTimeInMillis() - System.currentTimeMillis());
        UserManager.getInstance().setUser(JsonUtils.fromJson("{\"id\":5,\"trial\":false}", User.class));
        Profile profile = new Profile();
        profile.name = "小明";
        // Graduation four years after this September. The dialog turns that into the grade label
        // checked below.
        profile.graduationYear = september.get(Calendar.YEAR) + 4;
        UserManager.getInstance().setProfile(profile);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Building Home alone, with no resume cycle, is enough for the dialog to show.
        GradeUpDialog grow = (GradeUpDialog) dialog(home, "GradeUpDialog");
        assertEquals("恭喜你升入三年级", ((TextView) grow.getDialog().findViewById(R.id.text_grade)).getText().toString());
        grow.getDialog().findViewById(R.id.button_ok).performClick();
        assertNull(dialog(home, "GradeUpDialog"));

        // Same grade: not again, on this Home nor on a new one.
        controller.pause().resume();
        assertNull(dialog(home, "GradeUpDialog"));
        // Destroying this Home and building a new one checks that the shown grade is remembered
        // beyond a single activity.
        controller.pause().stop().destroy();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(dialog(again, "GradeUpDialog"));
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text as a String; a view of another type throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper first so pending fragment transactions commit. Returns null when no
     * fragment has the tag.
     */
    private static Object dialog(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Pops started intents until one names the target class. The intents passed over are consumed
     * and won't be seen by later calls. Throws AssertionError when the queue runs out first.
     */
    private static Intent nextStarted(Activity activity, Class<?> target) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + target.getSimpleName());
    }

    private static JsonObject json(String text) {
        // Parses text into a JSON object; text whose top level is not an object throws rather than
        // returning null.
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
