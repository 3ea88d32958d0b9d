/*
 * Null-tolerant emptiness checks for arrays, collections and maps, each treating null the same as
 * zero elements, plus a shared zero-length int array.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;

/**
 * 公共工具类
 */
public abstract class ArrayUtils {

	public static boolean isEmpty(Object[] array) {
		return (array == null || array.length == 0);
	}

	public static boolean isEmpty(Collection<?> collection) {
		return (collection == null || collection.isEmpty());
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return (map == null || map.isEmpty());
	}

	public static final int[] EMPTY_INTS = new int[0];
}
