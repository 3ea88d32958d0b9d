/*
 * Changes only the negative button text of CommonDialog; everything else about the dialog is
 * inherited.
 */
package unnamed;

/**
 * 只有一个确定按钮的提示对话框（getNegativeText 为 null，取消按钮隐藏）
 */
public class MessageDialog extends CommonDialog {

    @Override
    protected String getNegativeText() {
        return null;
    }
}
