package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.AboutActivity;
import com.vallenix.ape.zebritz.activity.EditProfileActivity;
import com.vallenix.ape.zebritz.activity.HomeActivity;
import com.vallenix.ape.zebritz.activity.LoginActivity;
import com.vallenix.ape.zebritz.activity.WebActivity;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.Promotion;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import standin.StandInServer;

/**
 * J16: the misc tab's profile header (login, then the profile once there is one), the pending
 * promotion with its red dots (cleared by a tap, which opens its page), about and invite.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscTabTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        // No newer version: the only red dots are the promotion's.
        server.setLatestVersion("1.4.1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        StateTestSupport.start();
        // A version another test fetched is not this process's.
        Field versionChecker = VersionChecker.class.getDeclaredField("sInstance");
        versionChecker.setAccessible(true);
        versionChecker.set(null, null);
        for (String name : new String[]{"promotions", "loaded"}) {
            Field field = PromotionHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @Test
    public void headerPromotionAboutAndInvite() {
        Promotion promotion = new Promotion();
        promotion.switchKey = "Zebritz";
        promotion.title = "暑期挑战赛";
        promotion.webUrl = "http://127.0.0.1/promotion";
        AppSettings.getInstance().setPromotions(Collections.singletonList(promotion));
        AppSettings.getInstance().setPromotionNew(true);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_misc).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.image_misc_red_dot).getVisibility());

        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_to_account).getVisibility());
        home.findViewById(R.id.profile_container).performClick();
        assertStarted(home, LoginActivity.class);
        Profile profile = new Profile();
        profile.name = "小明";
        UserManager.getInstance().setProfile(profile);
        assertEquals("小明", ((TextView) home.findViewById(R.id.text_nick_name)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.btn_to_account).getVisibility());
        home.findViewById(R.id.profile_container).performClick();
        assertStarted(home, EditProfileActivity.class);

        assertEquals("暑期挑战赛", ((TextView) home.findViewById(R.id.text_promotion_title)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.image_promotion_red_dot).getVisibility());
        home.findViewById(R.id.promotion_container).performClick();
        assertEquals("http://127.0.0.1/promotion",
                assertStarted(home, WebActivity.class).getStringExtra("WebActivity.url"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.image_promotion_red_dot).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.image_misc_red_dot).getVisibility());

        home.findViewById(R.id.about_container).performClick();
        assertStarted(home, AboutActivity.class);
        home.findViewById(R.id.view_invite).performClick();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.full_container)
                instanceof InvitationDialog);
    }

    private static Intent assertStarted(HomeActivity home, Class<?> screen) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
