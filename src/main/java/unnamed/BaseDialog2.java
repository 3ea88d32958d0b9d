/*
 * Supplies a two-button dialog on top of BaseDialogFragment: createDialog(Bundle) builds a Dialog
 * with the theme from getThemeResId and sets the subclass layout as its content. onDialogCreated
 * then runs the parent hook, bindViews and bindButtons, in that order. Subclasses supply the
 * layout and bind their own views, and may override the button labels and click handlers.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public abstract class BaseDialog2 extends BaseDialogFragment {

	@Override
	protected Dialog createDialog(Bundle bundle) {
		Dialog dialog = createDialog();
		dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResId(), null));
		return dialog;
	}

	@Override
	protected int getThemeResId() {
		return AppResources.StyleRes.YtkFDialog_Theme_Dialog;
	}

	@Override
	protected void onDialogCreated(Dialog dialog) {
		super.onDialogCreated(dialog);
		bindViews(dialog);
		bindButtons(dialog);
	}

	abstract protected int getLayoutResId();
	protected abstract void bindViews(Dialog dialog);
	protected Dialog createDialog() {
		return new Dialog(getActivity(), getThemeResId());
	}

	protected void bindButtons(Dialog dialog) {
		// The layout must hold TextViews with the btn_positive and btn_negative ids, or the cast
		// or the setText call throws.
		TextView positive = (TextView) dialog.findViewById(AppResources.IdRes.btn_positive);
		positive.setText(getPositiveText());
		positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPositiveClick();
			}
		});
		TextView negative = (TextView) dialog.findViewById(AppResources.IdRes.btn_negative);
		negative.setText(getNegativeText());
		negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onNegativeClick();
			}
		});
	}

	protected String getPositiveText() {
		return getString(AppResources.StringRes.ytkfdialog_ok);
	}

	protected String getNegativeText() {
		return getString(AppResources.StringRes.ytkfdialog_cancel);
	}

	protected void onPositiveClick() {
		if (canDismiss()) {
			dismiss();
		}
	}

	/**
	 * Cancellation is reported even when canDismiss returns false and the dialog stays open.
	 */
	protected void onNegativeClick() {
		if (canDismiss()) {
			dismiss();
		}
		notifyCanceled();
	}

	protected boolean canDismiss() {
		return true;
	}
}
