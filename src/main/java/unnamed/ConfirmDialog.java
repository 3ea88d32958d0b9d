/*
 * A two-button confirm dialog built on CommonDialog. It supplies the layout, the theme and a
 * centered description, and grabs both buttons once the dialog exists. When themed, it picks each
 * button's background by whether the other button has text.
 */
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import com.vallenix.ape.zebritz.R;

public class ConfirmDialog extends CommonDialog {
	private View negativeButton;
	private View positiveButton;

	@Override
	protected int getLayoutResId() {
		return R.layout.dialog_confirm;
	}

	@Override
	protected int getThemeResId() {
		return R.style.Theme_AppCompat_Dialog;
	}

	@Override
	protected int getDescGravity() {
		return Gravity.CENTER;
	}

	@Override
	protected void onDialogCreated(Dialog dialog) {
		super.onDialogCreated(dialog);
		negativeButton = dialog.findViewById(R.id.btn_negative);
		positiveButton = dialog.findViewById(R.id.btn_positive);
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		// A button whose partner has no text gets the all-round selector. When both have text, the
		// negative button takes the right-hand shape and the positive the left.
		if(getPositiveText() == null) {
			getThemePlugin().setBackground(negativeButton, R.drawable.ytkui_selector_common_dialog_btn);
		} else {
			getThemePlugin().setBackground(negativeButton, R.drawable.ytkui_selector_common_dialog_btn_right);
		}

		if(getNegativeText() == null) {
			getThemePlugin().setBackground(positiveButton, R.drawable.ytkui_selector_common_dialog_btn);
		} else {
			getThemePlugin().setBackground(positiveButton, R.drawable.ytkui_selector_common_dialog_btn_left);
		}
	}
}
