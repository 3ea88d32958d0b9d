package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定控件：字段取 id 为 value 或 id 的 View（ThemeApplier / ViewInjector 注入）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    /** view id, positional form */
    int value() default 0;

    /** view id, named form */
    int id() default 0;
}
