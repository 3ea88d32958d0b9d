/*
 * Shows an alert-style dialog on the ytkfdialog_alert layout, with an optional title, an optional
 * description and two buttons. bindViews reads the four texts from overridable getters and hides
 * each view whose text is null. applyTheme sets backgrounds and colors through the theme plugin. A
 * null positive or negative text hides that button and the middle divider, and the remaining
 * button gets the plain selector instead of its left or right variant. A positive click broadcasts
 * a ButtonClickIntent carrying this fragment's arguments before the base dismissal runs.
 */
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class CommonDialog extends BaseDialog2 {
	protected String getTitle() {
		return null;
	}

	/**
	 * bindViews and applyTheme use these annotated views without null checks.
	 */
	@ViewId(name = "ytkfdialog_container")
	private View container;
	@ViewId(name = "ytkfdialog_title")
	private TextView titleView;
	protected String getDescription() {
		return null;
	}

	@ViewId(name = "ytkfdialog_desc")
	private TextView descView;

	@ViewId(name = "divider_top")
	private View dividerTop;

	@ViewId(name = "divider_middle")
	private View dividerMiddle;
	
	@Override
	protected void onPositiveClick() {
		// The broadcast is sent before super.onPositiveClick, so it goes out even when canDismiss
		// keeps the dialog open.
		ButtonClickIntent intent = new ButtonClickIntent(this);
		intent.setArguments(getArguments());
		delegate.sendBroadcast(intent);
		super.onPositiveClick();
	}

	@ViewId(name = "btn_positive")
	private TextView positiveButton;

	@ViewId(name = "btn_negative")
	private TextView negativeButton;

	protected int getDescColorRes() {
		return AppResources.ColorRes.ytkfdialog_text_00;
	}

	/**
	 * Zero means no custom size, and bindViews then uses getDescSizeRes; any other value is
	 * applied as pixels.
	 */
	protected int getCustomDescSize() {
		return 0;
	}

	protected int getDescGravity() {
		return Gravity.LEFT;
	}

	protected int getDescSizeRes() {
		return AppResources.DimenRes.text_13;
	}

	@Override
	protected int getLayoutResId() {
		return AppResources.LayoutRes.ytkfdialog_alert;
	}

	protected int getButtonSelectorRes() {
		return AppResources.ColorRes.ytkui_selector_text_common_dialog_btn;
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		getThemePlugin().setBackground(container, AppResources.DrawableRes.ytkfdialog_shape_common_bg_noborder);
		getThemePlugin().setTextColor(titleView, AppResources.ColorRes.ytkfdialog_text_00);
		getThemePlugin().setTextColor(descView, getDescColorRes());

		getThemePlugin().setBackgroundDrawable(dividerTop, AppResources.ColorRes.ytkui_div_common_dialog_btn);
		getThemePlugin().setBackgroundDrawable(dividerMiddle, AppResources.ColorRes.ytkui_div_common_dialog_btn);
		// With no positive button, the negative button sits alone in the row and gets the plain
		// selector rather than the _left variant; the positive button below mirrors this choice.
		if (getPositiveText() == null) {
			getThemePlugin().setBackground(negativeButton,
					AppResources.DrawableRes.ytkui_selector_common_dialog_btn);
		} else {
			getThemePlugin().setBackground(negativeButton,
					AppResources.DrawableRes.ytkui_selector_common_dialog_btn_left);
		}
		getThemePlugin().setTextColor(negativeButton, getButtonSelectorRes());
		if (getNegativeText() == null) {
			getThemePlugin().setBackground(positiveButton,
					AppResources.DrawableRes.ytkui_selector_common_dialog_btn);
		} else {
			getThemePlugin().setBackground(positiveButton,
					AppResources.DrawableRes.ytkui_selector_common_dialog_btn_right);
		}
		getThemePlugin().setTextColor(positiveButton, getButtonSelectorRes());
	}

	@Override
	protected void bindViews(Dialog dialog) {
		String title = getTitle();
		String description = getDescription();
		String positive = getPositiveText();
		String negative = getNegativeText();

		if (title != null) {
			titleView.setText(title);
		} else {
			// GONE rather than INVISIBLE, so the hidden title takes no space in the layout.
			titleView.setVisibility(View.GONE);
		}
		if (description != null) {
			int descSize = getCustomDescSize();
			// Example: a return of 0 applies the text_13 dimension resource, while a return of 40
			// sets 40 px.
			if (descSize == 0) {
				DimenUtils.setTextSizeRes(descView, getDescSizeRes());
			} else {
				DimenUtils.setTextSizePx(descView, descSize);
			}
			descView.setText(description);
			descView.setGravity(getDescGravity());
		} else {
			descView.setVisibility(View.GONE);
		}

		// These background choices match the ones in applyTheme, so a lone button ends up with the
		// plain selector whichever of the two methods set it.
		if (positive == null) {
			positiveButton.setVisibility(View.GONE);
			dividerMiddle.setVisibility(View.GONE);
			getThemePlugin().setBackground(negativeButton,
					AppResources.DrawableRes.ytkui_selector_common_dialog_btn);
		}
		if (negative == null) {
			negativeButton.setVisibility(View.GONE);
			dividerMiddle.setVisibility(View.GONE);
			getThemePlugin().setBackground(positiveButton,
					AppResources.DrawableRes.ytkui_selector_common_dialog_btn);
		}
	}
}
