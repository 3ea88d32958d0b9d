/*
 * Returns the i-th Fibonacci number by iteration, e.g. fibonacci(3) = 2; a zero or negative i
 * gives 0.
 */
package unnamed;

public abstract class MathUtils {

    public static int fibonacci(int i) {
        int a = 0;
        int b = 1;
        while (i-- > 0) {
            int t = a + b;
            a = b;
            b = t;
        }
        return a;
    }

}
