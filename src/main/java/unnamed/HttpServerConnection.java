/*
 * Server-side connection contract. A request's header is read first, then its entity, using the
 * request that receiveRequestHeader returned. The response header and entity are then sent, with
 * isDataAvailable for polling with a timeout and flushOutput to push out buffered bytes.
 */
package unnamed;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;

import cz.msebera.android.httpclient.HttpException;

import java.io.IOException;

public interface HttpServerConnection extends HttpConnection {

	HttpRequest receiveRequestHeader() throws HttpException, IOException;

	void receiveRequestEntity(HttpRequest request) throws HttpException, IOException;

	void sendResponseHeader(HttpResponse response) throws HttpException, IOException;

	void sendResponseEntity(HttpResponse response) throws HttpException, IOException;

	/**
	 * @param timeout milliseconds to wait for data
	 */
	boolean isDataAvailable(int timeout) throws IOException;

	void flushOutput() throws IOException;

}
