/*
 * Pixel sizes of the shared margins and the navigation bar height, resolved through
 * DimenUtils.getDimensionPixelSize once, when the interface is first initialized, and kept from
 * then on.
 */
package unnamed;

public interface DimenConstants extends BaseConstants {

    //边距
    int MARGIN_30 = DimenUtils.getDimensionPixelSize(AppResources3.DimenResources.margin_30);
    int MARGIN_20 = DimenUtils.getDimensionPixelSize(AppResources3.DimenResources.margin_20);
    int MARGIN_15 = DimenUtils.getDimensionPixelSize(AppResources3.DimenResources.margin_15);
    int MARGIN_10 = DimenUtils.getDimensionPixelSize(AppResources3.DimenResources.margin_10);
    int MARGIN_5 = DimenUtils.getDimensionPixelSize(AppResources3.DimenResources.margin_5);


    //标题栏高度
    int NAVI_BAR_HEIGHT = DimenUtils.getDimensionPixelSize(AppResources3.DimenResources.ytknavibar_height);

}
