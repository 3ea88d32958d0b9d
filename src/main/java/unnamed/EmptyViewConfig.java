/*
 * Keeps the empty-view id from AppResources3.IdResources in a private field; nothing in this class
 * reads it.
 */
package unnamed;

/**
 * empty view 配置
 */
public class EmptyViewConfig extends DimenUtils {
    private static final int emptyViewId = AppResources3.IdResources.ytkui_empty_view;
}
