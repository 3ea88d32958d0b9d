package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定控件：按 id 名字取 View，与 ViewId(name = ...) 相同
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewByName {
    /** id name, resolved with Resources.getIdentifier(idName, "id", package) */
    String idName();
}
