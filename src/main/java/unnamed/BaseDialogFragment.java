/*
 * Fixes the order of dialog setup so subclasses only supply the pieces. They may replace
 * createDialog or the theme, decide whether the dialog can be cancelled, and finish their views in
 * onDialogCreated once the bound fields are filled. delegate is set only when the activity is a
 * YtkActivity.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zensazo.android.common.base.activity.YtkActivity;
import com.zensazo.android.common.theme.ThemePlugin;

/**
 * 对话框的基类。onCreateDialog 依次：createDialog 创建对话框，按 isCancelableDialog 设置可否取消，
 * 注入带绑定注解的字段（包括父类的私有字段），调用 onDialogCreated，最后在开启主题时 applyTheme。
 */
public abstract class BaseDialogFragment extends DialogFragment implements Themeable {

    /**
     * The host activity's helper; button clicks are broadcast through it (sendBroadcast).
     */
    protected FragmentDelegateBase delegate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() instanceof YtkActivity) {
            // Stays null under any other activity, so subclasses must check it before
            // broadcasting.
            delegate = ((YtkActivity) getActivity()).getHelper();
        }
        Dialog dialog = createDialog(savedInstanceState);
        setCancelable(isCancelableDialog());
        // Injection must follow createDialog because the views are looked up in the dialog.
        ViewInjector.inject(this, dialog);
        onDialogCreated(dialog);
        if (isThemeEnabled()) {
            applyTheme();
        }
        return dialog;
    }

    protected Dialog createDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getThemeResId());
    }

    protected int getThemeResId() {
        return AppResources.StyleRes.YtkFDialog_Theme_Dialog;
    }

    /**
     * Runs after the fields are bound and before the theme is applied.
     */
    protected void onDialogCreated(Dialog dialog) {
    }

    protected boolean isCancelableDialog() {
        return true;
    }

    /**
     * Tells the dialog it was cancelled (the same onCancel that back or an outside tap gives),
     * without dismissing it.
     */
    protected void notifyCanceled() {
        // getDialog is null before onCreateDialog and after the dialog is gone, so call this only
        // while the dialog exists.
        onCancel(getDialog());
    }

    protected ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

    @Override
    public boolean isThemeEnabled() {
        return ThemeUtils.isThemeable(getActivity());
    }

    @Override
    public void applyTheme() {
    }
}
