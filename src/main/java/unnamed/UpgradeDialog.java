/*
 * Reads every text and behaviour from its arguments through isForced, so missing arguments give a
 * normal, dismissable update prompt with no change log.
 */
package unnamed;

/**
 * 新版本提示。参数 "UpgradeDialog.forced"：强制更新时没有“忽略”按钮，返回键和点击按钮都关不掉；
 * "UpgradeDialog.change_log"：更新内容。“立即更新”打开下载页，“忽略此版本”记下当前版本，
 * 同一个新版本不再提示（VersionChecker.shouldShowUpdateDialog）。
 */
public class UpgradeDialog extends ConfirmDialog {

    private boolean isForced() {
        return getArguments() != null && getArguments().getBoolean("UpgradeDialog.forced", false);
    }

    @Override
    protected String getTitle() {
        return isForced() ? "请更新到新版本" : "发现新版本";
    }

    @Override
    protected String getDescription() {
        return getArguments() != null ? getArguments().getString("UpgradeDialog.change_log") : null;
    }

    @Override
    protected String getPositiveText() {
        return "立即更新";
    }

    @Override
    protected String getNegativeText() {
        // A null negative text is how forced mode drops the ignore button.
        return isForced() ? null : "忽略此版本";
    }

    @Override
    protected boolean isCancelableDialog() {
        return !isForced();
    }

    @Override
    protected boolean canDismiss() {
        // Forced mode also keeps the buttons from dismissing, so the dialog stays after the
        // download page opens.
        return !isForced();
    }

    @Override
    protected void onPositiveClick() {
        VersionChecker.getInstance().openDownloadPage();
        super.onPositiveClick();
    }

    @Override
    protected void onNegativeClick() {
        // The ignore is written before the parent's negative handling runs.
        VersionChecker.getInstance().setIgnoredVersion(AppVersionInfo.getVersionName());
        super.onNegativeClick();
    }
}
