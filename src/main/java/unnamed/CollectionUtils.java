package unnamed;

import java.util.Collection;

/**
 * ArrayUtils 的另一个名字，null 与空都算空
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return ArrayUtils.isEmpty(collection);
    }
}
