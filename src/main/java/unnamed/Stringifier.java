/*
 * Turns a value of type T into text through format.
 */
package unnamed;

public interface Stringifier<T> {
    String format(T t);
}
