/*
 * A cancelable dialog pinned to the bottom of the screen that offers camera capture, gallery or
 * cancel. createDialog inflates the photo-source layout and keeps it as contentView.
 * onDialogCreated sizes the window and wires the three clicks, and applyTheme colors those views
 * through the theme plugin. The chosen source goes to a PhotoSourceListener given through
 * setListener, and the dialog dismisses itself after telling it.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class PhotoSourceDialog extends BaseDialogFragment {

    /**
     * These four fields are filled by view id name, not by numeric id, and are read in
     * onDialogCreated and applyTheme.
     */
    @ViewByName(idName = "capture")
    private TextView captureText;

    @ViewByName(idName = "gallery")
    private TextView galleryText;

    @ViewByName(idName = "cancel")
    private TextView cancelText;

    @ViewByName(idName = "divider")
    private View dividerView;

    /**
     * Root of the inflated layout, kept from createDialog so applyTheme can paint the dialog
     * background.
     */
    private View contentView;

    public interface PhotoSourceListener {
        void onCapture();

        void onGallery();
    }

    /**
     * Read when a click happens, so it can be set at any point before the user taps.
     */
    private PhotoSourceListener listener;

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        // Inflated with a null parent, so the root's own layout params have no parent to apply
        // against. Its width comes from the window attributes set in onDialogCreated.
        contentView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.ytkfdialog_select_photo_source, null);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // The window attributes are edited and then written back with setAttributes, so the dialog
        // sits at the bottom of the screen at DimenConstants.DIALOG_WIDTH.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DimenConstants.DIALOG_WIDTH;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        captureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap is ignored and the dialog stays open. With one, the
                // listener is called first and the dialog is dismissed after it returns.
                if (listener != null) {
                    listener.onCapture();
                    PhotoSourceDialog.this.dismiss();
                }
            }
        });
        galleryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGallery();
                    PhotoSourceDialog.this.dismiss();
                }
            }
        });
        // Cancel only dismisses and never reaches the listener, so the caller gets no callback for
        // it.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSourceDialog.this.dismiss();
            }
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // A color id is passed to setBackgroundDrawable for both the panel and the divider. The
        // three rows share one section-item selector and one text color.
        getThemePlugin().setBackgroundDrawable(contentView, AppResources.ColorRes.ytkfdialog_bg_01);
        getThemePlugin().setBackground((View) captureText, AppResources.DrawableRes.ytkui_selector_bg_section_item);
        getThemePlugin().setBackground((View) galleryText, AppResources.DrawableRes.ytkui_selector_bg_section_item);
        getThemePlugin().setBackground((View) cancelText, AppResources.DrawableRes.ytkui_selector_bg_section_item);
        getThemePlugin().setTextColor(captureText, AppResources.ColorRes.ytkfdialog_text_03);
        getThemePlugin().setTextColor(galleryText, AppResources.ColorRes.ytkfdialog_text_03);
        getThemePlugin().setTextColor(cancelText, AppResources.ColorRes.ytkfdialog_text_03);
        getThemePlugin().setBackgroundDrawable(dividerView, AppResources.ColorRes.ytkfdialog_div_01);
    }

    public void setListener(PhotoSourceListener listener) {
        this.listener = listener;
    }

}
