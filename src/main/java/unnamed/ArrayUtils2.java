package unnamed;

import java.util.Collection;
import java.util.Map;

/**
 * ArrayUtils 的另一个名字，null 与空都算空
 */
public class ArrayUtils2 {

    public static boolean isEmpty(Object[] array) {
        return ArrayUtils.isEmpty(array);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return ArrayUtils.isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return ArrayUtils.isEmpty(map);
    }
}
