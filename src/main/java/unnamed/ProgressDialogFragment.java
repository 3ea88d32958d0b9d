/*
 * Shows a modal progress dialog with a loading message. createDialog builds a Dialog with the
 * theme from getThemeResId, inflates the progress layout and puts getLoadingMessage into its
 * ProgressView. Subclasses override those two methods to change the theme or the text.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zensazo.android.common.progress.ui.ProgressView;

public class ProgressDialogFragment extends BaseDialogFragment implements
        BasePage {

    @Override
    protected Dialog createDialog(Bundle args) {
        Dialog dialog = new Dialog(getActivity(), getThemeResId());
        View content = LayoutInflater.from(getActivity()).inflate(
                AppResources2.LayoutRes.ytkprogress_dialog, null);
        dialog.setContentView(content);
        dialog.setCancelable(isCancelable());
        // The back press follows isCancelable, but touches outside the dialog never dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        ProgressView progressView = (ProgressView) dialog.findViewById(AppResources2.IdRes.ytkprogress_view);
        String loadingMessage = getLoadingMessage();
        progressView.setMessage(loadingMessage);
        return dialog;
    }

    @Override
    protected int getThemeResId() {
        return AppResources2.StyleRes.YtkProgress_Theme_Dialog;
    }

    protected String getLoadingMessage() {
        return getString(AppResources2.StringRes.ytkprogress_loading);
    }


}
