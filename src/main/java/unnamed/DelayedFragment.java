package unnamed;

/**
 * 延迟移除的加载页：与 BasePage 是同一种页面
 */
public interface DelayedFragment extends BasePage {
}
