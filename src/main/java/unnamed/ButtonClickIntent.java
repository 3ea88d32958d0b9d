/*
 * Builds the local broadcast sent when a dialog button is clicked: the constructor sets the action
 * and the dialog's class name, and setArguments then copies the dialog's arguments into the same
 * intent's extras.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 对话框按钮点击的广播：带上对话框的类名和它的参数（其中有 "broadcast_handler_hash"，
 * 指明打开它的宿主）
 */
public class ButtonClickIntent extends IntentWrapper {

    private static final String ACTION = "dialog.button.click";
    private static final String EXTRA_DIALOG_CLASS = "dialog_class";

    public ButtonClickIntent(DialogFragment dialog) {
        super(ACTION);
        getIntent().putExtra(EXTRA_DIALOG_CLASS, dialog.getClass().getName());
    }

    public void setArguments(Bundle args) {
        if (args != null) {
            getIntent().putExtras(args);
        }
    }
}
