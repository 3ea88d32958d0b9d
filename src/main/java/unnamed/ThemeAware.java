package unnamed;

/**
 * 标记接口：带有绑定注解字段、由 ThemeApplier 注入控件并应用主题的对象（Activity、View 或 ViewHolder）
 */
public interface ThemeAware {
}
