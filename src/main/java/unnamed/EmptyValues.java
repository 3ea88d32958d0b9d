/*
 * Shared zero-length int and String arrays that code can return instead of allocating new empty
 * ones.
 */
package unnamed;

public interface EmptyValues {
    int[] emptyInts = {};
    String[] emptyStrings = {};
}
