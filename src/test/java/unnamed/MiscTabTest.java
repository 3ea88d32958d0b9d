/*
 * Robolectric test of the home screen's misc tab, driven by clicks on its views. The same profile
 * header opens login while no profile is set and profile editing once `UserManager` holds one. The
 * about row opens its screen, and the invite row shows `InvitationDialog` in the full-screen
 * container.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.AboutActivity;
import com.vallenix.ape.zebritz.activity.EditProfileActivity;
import com.vallenix.ape.zebritz.activity.HomeActivity;
import com.vallenix.ape.zebritz.activity.LoginActivity;
import com.vallenix.ape.zebritz.data.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The misc tab's profile header (login, then the profile once there is one), about and
 * invite.
 */
public class MiscTabTest extends AppTestBase {

    @Test
    public void headerAboutAndInvite() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_misc).performClick();
        // Before any profile exists, the header offers the account button and a click leads to
        // login.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_to_account).getVisibility());
        home.findViewById(R.id.profile_container).performClick();
        assertStarted(home, LoginActivity.class);
        Profile profile = new Profile();
        profile.name = "小明";
        // Setting the profile through the shared manager is enough to refresh the open tab: the
        // nickname and the hidden account button are checked without reopening it.
        UserManager.getInstance().setProfile(profile);
        assertEquals("小明", ((TextView) home.findViewById(R.id.text_nick_name)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.btn_to_account).getVisibility());
        home.findViewById(R.id.profile_container).performClick();
        assertStarted(home, EditProfileActivity.class);

        home.findViewById(R.id.about_container).performClick();
        assertStarted(home, AboutActivity.class);
        home.findViewById(R.id.view_invite).performClick();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.full_container)
                instanceof InvitationDialog);
    }

    /**
     * Each call consumes one intent from the activity's started queue. The checks must therefore
     * follow the clicks one for one, or the next call would see a stale or missing intent.
     */
    private static Intent assertStarted(HomeActivity home, Class<?> screen) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
