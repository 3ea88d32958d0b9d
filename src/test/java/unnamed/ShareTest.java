package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.CombatReportActivity;
import com.vallenix.ape.zebritz.activity.HomeActivity;
import com.vallenix.ape.zebritz.activity.MissionReportActivity;
import com.vallenix.ape.zebritz.activity.WebActivity;
import com.vallenix.ape.zebritz.keypoint.KeypointInfo;
import com.vallenix.ape.zebritz.data.question.BlankfillingQuestion;
import com.vallenix.ape.zebritz.data.question.Question;
import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;
import com.zensazo.tutor.WBShareActivity;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing a result card from the report screens (the combat and the mission played through the
 * engine stand-in) to the channels' stand-in apps, and a web page's link.
 */
public class ShareTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        WXAPIFactory.setWXAppInstalled(false);
        WXAPIFactory.clearLastReq();
        Tencent.setQQInstalled(false);
        Tencent.clearLastShares();
    }

    @Test
    public void wonCombatCardGoesToWeChatFriendsAsAnImageAndIsSavedToPictures() throws Exception {
        installWeChat();
        CombatReportActivity report = playCombat();
        report.findViewById(R.id.button_share).performClick();
        idle();
        assertNotNull(shareFragment(report));
        // The card shows the engine's three question pictures, in two columns.
        assertEquals(2, ((ViewGroup) report.findViewById(R.id.snapshot_container_1)).getChildCount());
        assertEquals(1, ((ViewGroup) report.findViewById(R.id.snapshot_container_2)).getChildCount());

        report.findViewById(R.id.wechat_container).performClick();
        SendMessageToWX.Req req = WXAPIFactory.getLastReq();
        // The friend-chat scene, as opposed to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        String card = ((WXImageObject) req.message.mediaObject).imagePath;
        assertCard(new File(card), true);
        assertNotNull(req.message.thumbData);
        // The page closes after the share.
        idle();
        // The share page's view is gone once the close has run.
        assertNull(shareFragment(report));

        // Reopens the page and taps save. Exactly one file must land in Pictures, with the same
        // size as the card that was shared.
        report.findViewById(R.id.button_share).performClick();
        idle();
        report.findViewById(R.id.copy_container).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles();
        assertEquals(1, pictures.length);
        assertArrayEquals(dimensions(new File(card)), dimensions(pictures[0]));
    }

    @Test
    public void weiboComposerGetsTheCardAndWeiboAnswerClosesItsPage() throws Exception {
        install("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
        CombatReportActivity report = playCombat();
        report.findViewById(R.id.button_share).performClick();
        idle();
        report.findViewById(R.id.weibo_container).performClick();
        Intent post = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, post.getAction());
        assertEquals(new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"),
                post.getComponent());
        // The post text carries the account mention alongside the card.
        assertTrue(post.getStringExtra(Intent.EXTRA_TEXT).contains("@星河算术"));
        // The card is passed to Weibo as a stream Uri whose path is the file itself.
        assertCard(new File(((Uri) post.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()), true);

        // Weibo answers the share (here: cancelled) by starting WBShareActivity, which then closes.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WBShareActivity.class)
                .putExtra("_weibo_resp_errcode", 1);
        // An answer carrying the error code finishes the activity, whatever the code is.
        assertTrue(Robolectric.buildActivity(WBShareActivity.class, answer).setup().get().isFinishing());
        Intent noAnswer = new Intent(RuntimeEnvironment.getApplication(), WBShareActivity.class);
        // With no answer extra, the activity stays open.
        assertFalse(Robolectric.buildActivity(WBShareActivity.class, noAnswer).setup().get().isFinishing());
    }

    @Test
    public void passedMissionCardNeedsWeChatInstalledThenGoesToWeChatFriends() throws Exception {
        MissionReportActivity report = playMission();
        report.findViewById(R.id.button_share).performClick();
        idle();
        report.findViewById(R.id.wechat_container).performClick();
        // Without WeChat the tap only shows a toast: no request is sent and the page stays open.
        assertEquals("没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.getLastReq());
        assertNotNull(shareFragment(report));

        // Back closes the share page first.
        report.onBackPressed();
        idle();
        assertNull(shareFragment(report));
        installWeChat();
        report.findViewById(R.id.button_share).performClick();
        idle();
        report.findViewById(R.id.wechat_container).performClick();
        // A mission card is laid out in one column.
        assertCard(new File(((WXImageObject) WXAPIFactory.getLastReq().message.mediaObject).imagePath), false);
    }

    @Test
    public void cardWithoutQuestionPicturesIsSharedFromAPageRestoredAfterRotation() throws Exception {
        installWeChat();
        // A report that no game scene led to: no question picture was ever saved.
        KeypointInfo mission = KeypointRepository.getKeypointInfo(101).subKeypointInfos.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionReportActivity.class)
                .putExtra(MissionReportActivity.KEY_KEYPOINT_ID, mission.keypoint.id)
                .putExtra("MissionReportActivity.score", 20).putExtra("MissionReportActivity.stars", 3);
        ActivityController<MissionReportActivity> controller = Robolectric.buildActivity(MissionReportActivity.class, intent).setup();
        controller.get().findViewById(R.id.button_share).performClick();
        idle();
        // Recreating the activity stands in for a rotation. Back then closes the restored share
        // page and does not finish the report.
        MissionReportActivity report = controller.recreate().get();
        report.onBackPressed();
        idle();
        assertNull(shareFragment(report));
        assertFalse(report.isFinishing());

        report.findViewById(R.id.button_share).performClick();
        idle();
        report.findViewById(R.id.wechat_container).performClick();
        // A request still goes out, so the card renders with no snapshots.
        assertNotNull(WXAPIFactory.getLastReq());
    }

    @Test
    public void qzoneGetsTheUrlOfTheUploadedCard() throws Exception {
        install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        Tencent.setQQInstalled(true);
        CombatReportActivity report = playCombat();
        report.findViewById(R.id.button_share).performClick();
        idle();

        report.findViewById(R.id.qzone_container).performClick();
        // The card is uploaded before QQ is called, so the test waits for the recorded share.
        AppTestBase.await(() -> Tencent.getLastQzoneShare() != null);
        String url = Tencent.getLastQzoneShare().getString("targetUrl");
        assertTrue(url, url.startsWith("http://" + System.getProperty("zebritz.server.http") + "/android/ape/images/"));
        // The same uploaded URL serves as both the link and the image.
        assertEquals(url, Tencent.getLastQzoneShare().getStringArrayList("imageUrl").get(0));
        // The stand-in serves the card it was sent.
        byte[] uploaded = bytes(new URL(url).openStream());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, options);
        // Only the bounds are decoded; the served bytes must be the 750 px card.
        assertEquals(750, options.outWidth);
        idle();
        assertNull(shareFragment(report));
    }

    @Test
    public void webPageShareShowsItsChannelsAndSharesTheLink() throws Exception {
        install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        Tencent.setQQInstalled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("WebActivity.url", "http://page.example/contest")
                .putExtra("WebActivity.title", "口算比赛")
                .putExtra("WebActivity.desc", "全国小朋友一起来")
                .putExtra("WebActivity.share", true);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        web.findViewById(R.id.image_share).performClick();
        idle();
        // A web page offers all six channels, including save.
        for (int id : new int[]{R.id.qq_container, R.id.qzone_container, R.id.wechat_container,
                R.id.wechat_timeline_container, R.id.weibo_container, R.id.copy_container}) {
            assertTrue(web.findViewById(id).isShown());
        }
        web.findViewById(R.id.qq_container).performClick();
        assertEquals("http://page.example/contest", Tencent.getLastQQShare().getString("targetUrl"));
        assertEquals("口算比赛", Tencent.getLastQQShare().getString("title"));
        // The app name is sent with the page's url and title.
        assertEquals("斑马速算", Tencent.getLastQQShare().getString("appName"));
        idle();
        // After the share the page's views are removed, so the lookup returns null.
        assertNull(web.findViewById(R.id.qq_container));
    }

    @Test
    public void inviteFromTheMiscTabSendsTheAppLinkToWeChat() throws Exception {
        installWeChat();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_misc).performClick();
        idle();

        home.findViewById(R.id.view_invite).performClick();
        idle();
        // An invitation has no picture to save.
        assertFalse(home.findViewById(R.id.copy_container).isShown());
        home.findViewById(R.id.wechat_container).performClick();
        SendMessageToWX.Req req = WXAPIFactory.getLastReq();
        assertEquals("http://www.mathapp.example?keyFrom=share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        idle();
        assertNull(home.findViewById(R.id.wechat_container));
    }

    /** A combat won 2:1 (odd question ids are the player's), played from the match screen. */
    private CombatReportActivity playCombat() {
        // The opponent message as the match socket would deliver it, parsed with the app's JSON
        // helper.
        MatchWebSocketContext.PKInfoMessage opponent = JsonUtils.fromJson("{type:3,composeType:2,pkId:'pk-share',"
                + "userId:2,avatarId:'',name:'小红',graduationYear:2022,provinceId:11}",
                MatchWebSocketContext.PKInfoMessage.class);
        List<Question> questions = new ArrayList<Question>();
        // Ids 101, 102 and 103; by the rule above, two go to the player and one to the opponent.
        for (int id : new int[]{101, 102, 103}) {
            BlankfillingQuestion question = new BlankfillingQuestion();
            question.id = id;
            question.type = 1;
            questions.add(question);
        }
        // A bare activity stands in as the launcher; startGame queues the game screen, and
        // playGame takes it from there.
        Activity matchScreen = Robolectric.buildActivity(Activity.class).setup().get();
        PkNavigator.startGame(matchScreen, true, opponent, questions);
        return Robolectric.buildActivity(CombatReportActivity.class, playGame()).setup().get();
    }

    /** The first mission, played with every answer right, from the stage screen. */
    private MissionReportActivity playMission() {
        // The first sub-keypoint of the first keypoint is used as the stage whose first mission is
        // played.
        int stage = KeypointRepository.getKeypoints().get(0).subKeypoints.get(0).id;
        KeypointInfo mission = KeypointRepository.getKeypointInfo(stage).subKeypointInfos.get(0);
        Activity stageScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // The mission's outcome is not checked here, so the callback does nothing.
        PkNavigator.startMission(stageScreen, mission, false, new PkNavigator.MissionCallback() {
            @Override
            public void onMissionFinished(boolean success) {
            }
        });
        return Robolectric.buildActivity(MissionReportActivity.class, playGame()).setup().get();
    }

    /** The game screen plays the scene through the engine stand-in; its end opens the report. */
    private Intent playGame() {
        // Takes the game screen's intent that startGame queued. Running the scene while idling
        // ends it, which queues the report's intent, and that intent is returned.
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        Robolectric.buildActivity(AppActivity.class, game).setup();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The card as rendered for sharing: a PNG 750 px wide, taller than the question snapshots it
     * holds (the engine stand-in's are 80 px high), in one column or two.
     */
    private static void assertCard(File file, boolean dualColumn) {
        int[] size = dimensions(file);
        // Counts the snapshots the game wrote, which sets the minimum height.
        int snapshots = new File(RuntimeEnvironment.getApplication().getFilesDir(), "QuestionsSnapshot").list().length;
        assertTrue(snapshots > 0);
        assertEquals(750, size[0]);
        // Example with 3 snapshots: two columns give (3 + 1) / 2 = 2 rows, so the height must
        // exceed 160; one column needs more than 240.
        assertTrue(size[1] > (dualColumn ? (snapshots + 1) / 2 : snapshots) * 80);
    }

    private static int[] dimensions(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decodes only the header, which fills in the width and height without loading the pixels.
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The share page is open exactly when this view exists; the result is null after it closes.
     */
    private static View shareFragment(Activity activity) {
        return activity.findViewById(R.id.share_view);
    }

    /** A channel's app, found by the query for apps that take a shared image. */
    private static void install(String packageName, String activityName) {
        ComponentName component = new ComponentName(packageName, activityName);
        // The app finds channels by querying for ACTION_SEND with an image type, so the filter
        // must match that query.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The type is a constant, so a parse failure can only be a test bug and is turned into
            // an error.
            throw new AssertionError(e);
        }
        // Registers the activity first, because the intent filter is attached to a registered
        // component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static void installWeChat() {
        install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        WXAPIFactory.setWXAppInstalled(true);
        // WeChat's share path also checks the reported API support, not just whether the app is
        // installed.
        WXAPIFactory.setWXAppSupportAPI(0x21020001);
    }

    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies until read reports the end of the stream, then closes the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void idle() {
        // Runs every task queued on the main thread, including fragment commits and posted closes.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
