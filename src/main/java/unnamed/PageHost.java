/*
 * Contract a host screen implements so dialog pages can be shown and dismissed by class and its
 * TaskManager reached.
 */
package unnamed;

/**
 * 可以显示加载页并持有任务的宿主（YtkActivity）；ApiCall 带宿主时使用
 */
public interface PageHost {

    /**
     * 注意：返回 true 表示宿主已经不可用（正在结束），此时不要显示对话框
     */
    boolean isHostDisabled();

    void showDialog(Class<? extends BasePage> fragmentClass);

    void dismissDialog(Class<? extends BasePage> fragmentClass);

    TaskManager getSharedState();
}
