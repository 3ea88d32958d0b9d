/*
 * Iterator over header elements whose nextElement returns the typed HeaderElement instead of
 * Object.
 */
package unnamed;

import java.util.Iterator;

public interface HeaderElementIterator extends Iterator<Object> {

	@Override
	boolean hasNext();

	HeaderElement nextElement();

}
