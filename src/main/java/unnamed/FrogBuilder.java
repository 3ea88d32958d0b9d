/*
 * Interface for adding key/value extras, returning the builder so calls chain.
 */
package unnamed;

public interface FrogBuilder {

    FrogBuilder extra(String key, Object value);

}
