/*
 * Singleton that keeps the latest server version info, cached in memory and in AppSettings, and
 * decides whether to prompt for an update. checkForUpdate asks the server when forced, when the
 * last check is over a day old, or when no info is stored. On a non-null reply it stores the info,
 * records the check time and sends "new_version" and/or "force_update" local broadcasts.
 * hasNewVersion, needForceUpdate and shouldShowUpdateDialog compare the running version with
 * currentVersion and minVersion. A persisted ignored-version string can suppress the dialog, and
 * it is cleared when the server's current version changes.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.vallenix.ape.zebritz.api.PlanetApi;
import com.vallenix.ape.zebritz.data.VersionInfo;

public class VersionChecker {
    private static VersionChecker sInstance;

    private VersionChecker() {
    }

    public static VersionChecker getInstance() {
        if (sInstance == null) {
            synchronized (VersionChecker.class) {
                if (sInstance == null) {
                    sInstance = new VersionChecker();
                }
            }
        }
        return sInstance;
    }

    private VersionInfo versionInfo;

    /**
     * Loaded from AppSettings on first read. If nothing is stored it stays null, and each call
     * reads the settings again.
     */
    public VersionInfo getVersionInfo() {
        if (versionInfo == null) {
            versionInfo = AppSettings.getInstance().getVersionInfo();
        }
        return versionInfo;
    }

    /**
     * Passing null clears the persisted info as well as the in-memory copy.
     */
    public synchronized void setVersionInfo(@Nullable VersionInfo info) {
        versionInfo = info;
        if (versionInfo == null) {
            AppSettings.getInstance().clearVersionInfo();
        } else {
            AppSettings.getInstance().setVersionInfo(versionInfo);
        }
    }

    public void openDownloadPage() {
        VersionInfo info = getVersionInfo();
        if (info != null) {
            // Opens info.url from the current activity. Does nothing when no info is stored.
            PkNavigator.navigateToUrl(ActivityStack.getCurrent().getActivity(), info.url);
        }
    }

    public void checkForUpdate(boolean force) {
        final long now = System.currentTimeMillis();
        long lastCheckTime = AppSettings.getInstance().getLastTimeCheckUpdate();

        // 距上次检查超过一天才重新请求
        if (force
                || TimeUtils.isOutOfRange(lastCheckTime, now, 86400000L)
                || getVersionInfo() == null) {
            // A missing stored info also triggers a request, so a device with nothing stored asks
            // on every call whatever the time.
            PlanetApi.buildGetLatestVersionCall().enqueue(new ApiCallback<VersionInfo>() {
                @Override
                public void onSuccess(@Nullable VersionInfo info) {
                    // A null reply changes nothing, not even the last check time, so the next call
                    // asks again.
                    super.onSuccess(info);
                    if (info != null) {
                        // Read before setVersionInfo below, so this still holds the previously
                        // stored info.
                        VersionInfo oldVersionInfo = getVersionInfo();
                        // 如果之前的版本信息，跟最新获得的版本信息不一致，忽略版本清空
                        if (oldVersionInfo != null
                                && !oldVersionInfo.currentVersion.equals(info.currentVersion)) {
                            setIgnoredVersion("");
                        }
                        // Stored before broadcasting, because sendUpdateBroadcasts reads it back
                        // through getVersionInfo.
                        setVersionInfo(info);

                        // update last check time
                        AppSettings.getInstance().setLastTimeCheckUpdate(System.currentTimeMillis());

                        // send broadcasts
                        sendUpdateBroadcasts();
                    }
                }
            });
        }
    }

    private void sendUpdateBroadcasts() {
        // Both broadcasts can fire for the same reply when the app is also below minVersion.
        if (hasNewVersion()) {
            IntentWrapper intentWrapper = new IntentWrapper("new_version");
            LocalBroadcastManager.getInstance(AppContext.getContext())
                    .sendBroadcast(intentWrapper.getIntent());
        }

        if (needForceUpdate()) {
            IntentWrapper intentWrapper = new IntentWrapper("force_update");
            LocalBroadcastManager.getInstance(AppContext.getContext())
                    .sendBroadcast(intentWrapper.getIntent());
        }
    }

    public boolean hasNewVersion() {
        VersionInfo info = getVersionInfo();
        // Hyphen suffixes are ignored. For example, app "1.2.0" against current "1.3" compares to
        // -1, so the result is true.
        return info != null && VersionComparator.compareVersions(AppVersionInfo.getVersionName(), info.currentVersion, false) < 0;
    }

    public boolean needForceUpdate() {
        VersionInfo info = getVersionInfo();
        return info != null && VersionComparator.compareVersions(AppVersionInfo.getVersionName(), info.minVersion, false) < 0;
    }

    public boolean shouldShowUpdateDialog() {
        VersionInfo info = getVersionInfo();
        if (info == null
                || !hasNewVersion()) {
            return false;
        }
        // desc is parsed as an integer whose low bit suppresses the dialog: "3" gives 3 & 1 = 1,
        // so it returns false. A non-numeric desc is logged and then ignored.
        if (!StringUtils.isEmpty(info.desc)) {
            try {
                int flag = Integer.valueOf(info.desc);
                if ((flag & 1) == 1) {
                    return false;
                }
            } catch (Throwable e) {
                Logger.error(this, e);
            }
        }
        String appVersion = AppVersionInfo.getVersionName();
        // At or below minVersion (<= includes equality), the dialog is always shown and the
        // ignored version is not consulted.
        if (VersionComparator.compareVersions(appVersion, info.minVersion, false) <= 0) {
            return true;
        }
        String ignored = getIgnoredVersion();
        // Shown unless the stored ignored string equals the running app's version name.
        return StringUtils.isEmpty(ignored) || !appVersion.equals(ignored);

    }

    /**
     * In-memory copy of the persisted value, read lazily by getIgnoredVersion.
     */
    private String ignoredVersion;

    private String getIgnoredVersion() {
        if (ignoredVersion == null) {
            ignoredVersion = AppSettings.getInstance().getUpdateDialogShownVersion();
        }
        return ignoredVersion;
    }

    public void setIgnoredVersion(String ignoredVersion) {
        this.ignoredVersion = ignoredVersion;
        // Written through to AppSettings so it survives restarts.
        AppSettings.getInstance().setUpdateDialogShownVersion(ignoredVersion);
    }
}
