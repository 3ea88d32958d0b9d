/*
 * Empty generic base class; AppLauncher extends it without using T.
 */
package unnamed;

public class BaseLauncher<T> {

}
