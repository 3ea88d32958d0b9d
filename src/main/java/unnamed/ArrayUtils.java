package unnamed;

/**
 * 公共工具类
 */
public abstract class ArrayUtils {

	/**
	 * A null array counts as empty, so callers need no null check.
	 */
	static boolean isEmpty(Object[] array) {
		return (array == null || array.length == 0);
	}

	/**
	 * Zero length, so sharing one instance cannot leak changes.
	 */
	public static final int[] EMPTY_INTS = new int[0];
}
