package unnamed;

import java.util.Iterator;

/**
 * Iterates headers. nextHeader is the typed counterpart of next().
 */
public interface HeaderIterator extends Iterator<Object> {

    @Override
    boolean hasNext();

    /**
     * Returns the next header.
     *
     * @return the next header in this iteration
     */
    Header2 nextHeader();

}
