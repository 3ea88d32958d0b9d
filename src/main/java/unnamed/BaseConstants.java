/*
 * Values are fixed when the interface is first touched, so AppContext must be initialised first,
 * and rotation does not update them.
 */
package unnamed;

/**
 * 屏幕相关的像素常量，在接口初始化时算一次
 */
public interface BaseConstants {

    int SCREEN_WIDTH = AppContext.getResources().getDisplayMetrics().widthPixels;

    //底部对话框的宽度：与屏幕同宽
    int DIALOG_WIDTH = SCREEN_WIDTH;

    //分享渠道按钮的内边距
    int PADDING_HORIZONTAL = DimenUtils.dpToPx(15);
    int PADDING_VERTICAL = DimenUtils.dpToPx(10);
}
