package unnamed;

import cz.msebera.android.httpclient.NameValuePair;

/**
 * One element of a header value, with its own name, value and parameters.
 */
public interface HeaderElement {

    String getName();

    String getValue();

    NameValuePair[] getParameters();

    NameValuePair getParameterByName(String name);

    NameValuePair getParameter(int index);

    /**
     * Returns the number of parameters.
     *
     * @return the number of parameters
     */
    int getParameterCount();

}
