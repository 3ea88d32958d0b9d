package unnamed;

import cz.msebera.android.httpclient.ParseException;

/**
 * Gives the name and raw value. getElements parses the value and throws ParseException when it is
 * malformed.
 */
public interface Header2 {

    /**
     * Returns the name of this header.
     *
     * @return header name
     */
    String getName();

    /**
     * Returns the value of this header.
     *
     * @return header value
     */
    String getValue();

    /**
     * Returns a list of header elements of the header value.
     *
     * @return an array of header elements.
     * @throws ParseException in case of a parsing error
     */
    HeaderElement[] getElements() throws ParseException;
}
