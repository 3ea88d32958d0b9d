package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.webkit.CookieSyncManager;

/**
 * Test-only parts of the app's start that the account screens need besides the state layer and
 * the network client, as ZebritzApplicationLike and AppConfigurator do them: the WebView cookie
 * sync that a login updates, and the analytics settings (release switch off), since every screen
 * logs its events. The user has granted the permissions the screens ask for on their first resume.
 */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    static void start() {
        shadowOf((Application) AppContext.getContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CookieSyncManager.createInstance(AppContext.getContext());
        setAnalyticsConfig();
    }

    /**
     * AppConfigurator's analytics config, with the release switch off.
     */
    static void setAnalyticsConfig() {
        FrogManager.setConfig(new FrogManager.FrogConfig() {
            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public int getProductId() {
                return 102;
            }

            @Override
            public String getAppVersion() {
                return "test";
            }

            @Override
            public Integer getUserId() {
                return UserManager.getInstance().getUserId();
            }

            @Override
            public boolean isDebug() {
                return true;
            }
        });
    }
}
