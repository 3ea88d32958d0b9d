package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * Extends Closeable, so a connection can be closed by try-with-resources.
 */
public interface HttpConnection extends Closeable {

	/**
	 * Sets the socket timeout in milliseconds.
	 *
	 * @param timeout timeout
	 */
	void setSocketTimeout(int timeout);

	/**
	 * Whether the connection is open.
	 */
	boolean isOpen();

	@Override
	void close() throws IOException;

	/**
	 * Whether the connection is no longer valid.
	 */
	boolean isStale();

	/**
	 * Flushes buffered output.
	 */
	void flush() throws IOException;

}
