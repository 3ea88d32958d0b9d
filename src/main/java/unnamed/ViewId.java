package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定控件：按 id 或 id 名字取 View，与 BindView 相同
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
    /** view id; 0 means look it up by name */
    int id() default 0;

    /** id name, resolved with Resources.getIdentifier(name, "id", package) */
    String name() default "";
}
