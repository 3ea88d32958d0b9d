/*
 * Drives LoginActivity, FeedbackActivity and EditProfileActivity under Robolectric against the
 * test server, and checks ZebritzCookieManager directly. Screens are built with buildActivity and
 * their views are clicked. Outcomes are read from the latest toast, UserManager, KeypointStatStore
 * and the server's recorded requests. Network answers come off the main thread, so those outcomes
 * are polled with AppTestBase.await. The countdown and the delayed close instead run only when the
 * test advances the paused main looper with idleFor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.EditProfileActivity;
import com.vallenix.ape.zebritz.activity.FeedbackActivity;
import com.vallenix.ape.zebritz.activity.LoginActivity;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.network.ZebritzCookieManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * Login by phone and SMS code against the stand-in: the code request, a guest account that sends
 * feedback, its first login (stats uploaded, profile screen opened), a login that the server
 * refuses, and a login with a profile (stored, screen closed after 2 s).
 */
public class LoginTest extends AppTestBase {

    @Test
    public void aCodeIsAskedOnlyForAGoodPhoneAndStartsTheCountdown() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button getCode = login.findViewById(R.id.button_get_vericode);

        ((EditText) login.findViewById(R.id.edit_phone)).setText("1380013800");
        // Ten digits is rejected before any request: the format toast shows and the button stays
        // enabled for another try.
        getCode.performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());

        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800138000");
        // Eleven digits: the button disables at once, before the server has answered.
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        AppTestBase.await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown starts at 60, and each second of main-looper time takes one off, so idling
        // one second shows 59.
        assertEquals("60", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", getCode.getText().toString());
        // Once a code is requested, focus moves to the code field.
        assertTrue(login.findViewById(R.id.edit_vericode).hasFocus());
    }

    @Test
    public void aSessionCookieGoesToItsHostAndItsSubdomainsOnlyUntilItsMaxAge() throws Exception {
        // As a response's Set-Cookie headers are kept and the next request's Cookie is made.
        ZebritzCookieManager.getInstance().put(new URI("https://zebritz.example/"), Collections.singletonMap(
                "Set-Cookie", Arrays.asList("sess=1; Path=/", "short=2; Path=/; Max-Age=1")));
        // A cookie set for zebritz.example is sent to the subdomain api.zebritz.example.
        assertTrue(ZebritzCookieManager.getCookieString("https://api.zebritz.example/pk").contains("short=2"));
        // A cookie is not sent to myzebritz.example, whose name only ends in the same letters, so
        // matching goes by whole domain labels rather than a plain suffix.
        assertEquals("", ZebritzCookieManager.getCookieString("https://myzebritz.example/"));
        // 2.1 s is past short's Max-Age of 1 s, so only sess, which has no Max-Age, is still sent
        // to the host.
        Thread.sleep(2100);
        assertEquals("sess=1", ZebritzCookieManager.getCookieString("https://zebritz.example/"));
    }

    @Test
    public void aGuestIsMadeWhereTheSystemWithholdsThePhoneId() throws Exception {
        // With the phone-state permission denied, feedback must still create a guest account and
        // reach the server.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setReadPhoneStatePermission(false);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("题目太简单了");
        feedback.findViewById(R.id.button_submit).performClick();
        AppTestBase.await(() -> server.getFeedbacks().size() == 1);
        assertTrue(UserManager.getInstance().isTrialUser());
    }

    @Test
    public void aCodeRequestWithoutAnAnswerCanBeSentAgain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button getCode = login.findViewById(R.id.button_get_vericode);
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800138000");
        // With the server stopped, the code request gets no answer. The failure toast must show
        // and the button be enabled again.
        server.stop();
        getCode.performClick();
        AppTestBase.await(() -> "获取验证码失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void aGuestLogsInAsANewUserThenAgainWithItsProfile() throws Exception {
        // A guest account is made when feedback is sent without one.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("题目太简单了");
        feedback.findViewById(R.id.button_submit).performClick();
        AppTestBase.await(() -> server.getFeedbacks().size() == 1);
        assertTrue(UserManager.getInstance().isTrialUser());
        // The guest's id is kept to check later that login creates a different account.
        int trialId = UserManager.getInstance().getTrialUserId();
        // A local best score of 9 for keypoint 7, recorded as the guest. The first login must
        // carry it to the new account.
        KeypointStatStore.getInstance().updateMaxScore(7, 9);

        // A refused code: its toast, and nobody logged in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(login);
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.edit_vericode)).setText("123456");
        // Only the next login call is answered 403, so the second click below reaches the server
        // normally.
        server.failNext("/accounts/android/login", 403);
        login.findViewById(R.id.button_login).performClick();
        AppTestBase.await(() -> "帐号访问过于频繁，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoggedIn());

        // A new user: the guest's stats go to the new account, then the profile screen opens
        // without a way back; whatever it answers closes login.
        login.findViewById(R.id.button_login).performClick();
        // The new-user path ends by starting the profile screen for a result, so polling for that
        // intent waits until the login has finished.
        AppTestBase.await(() -> shadow.peekNextStartedActivityForResult() != null);
        int userId = UserManager.getInstance().getUserId();
        assertTrue(userId != trialId);
        assertFalse(UserManager.getInstance().isTrialUser());
        // The server holds exactly {7: 9} for the new user, and the local store still has the
        // score.
        assertEquals(Collections.singletonMap(7, 9), server.getKeypointStats(userId));
        assertEquals(9, KeypointStatStore.getInstance().getStat(7).maxScore);
        ShadowActivity.IntentForResult profileStep = shadow.getNextStartedActivityForResult();
        // The profile step is started with request code 1002.
        assertEquals(1002, profileStep.requestCode);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, profileStep.intent)
                .setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.image_back).getVisibility());
        // Back is ignored on this first profile step, so the screen stays open.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        // Any result handed back to login, here RESULT_CANCELED, finishes it.
        shadow.receiveResult(profileStep.intent, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());

        // With a profile on the server, the next login stores it and closes 2 s later.
        Profile profile = new Profile();
        profile.name = "小明";
        profile.provinceId = 11;
        AppTestBase.Recorder<Void> put = new AppTestBase.Recorder<Void>();
        // The profile goes to the server straight through the API. The app's local profile stays
        // null until a login fetches it.
        ZebritzApi.buildPutUserProfileCall(profile).enqueue(put);
        assertEquals(200, put.await());
        assertNull(UserManager.getInstance().getProfile());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone field comes back filled with the number from the earlier login.
        assertEquals("13800138000", ((EditText) again.findViewById(R.id.edit_phone)).getText().toString());
        ((EditText) again.findViewById(R.id.edit_vericode)).setText("654321");
        again.findViewById(R.id.button_login).performClick();
        AppTestBase.await(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // The same account is returned, not a new one.
        assertEquals(userId, UserManager.getInstance().getUserId());
        assertEquals("小明", UserManager.getInstance().getProfile().name);
        // Login is not finished at the toast; it finishes after two seconds of main-looper time.
        assertFalse(again.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(again.isFinishing());
    }
}
