/*
 * getLoadingMessage defers to getLoadingText, which returns the parent's message until a subclass
 * overrides it.
 */
package unnamed;

/**
 * 请求进行中显示的加载对话框（BasePage：关闭时延迟 50 ms 移除）。子类通过 getLoadingText 换文字。
 */
public class LoginPage extends ProgressDialogFragment {

    @Override
    protected String getLoadingMessage() {
        return getLoadingText();
    }

    protected String getLoadingText() {
        return super.getLoadingMessage();
    }
}
