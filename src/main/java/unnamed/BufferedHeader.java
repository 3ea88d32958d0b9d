package unnamed;

import cz.msebera.android.httpclient.util.CharArrayBuffer;

/**
 * Keeps the header as its raw line. getValuePos is an index into getBuffer where the value starts.
 */
public interface BufferedHeader extends Header2 {

    /**
     * Returns the buffer with the complete header line in it.
     *
     * @return a buffer with the full header line.
     */
    CharArrayBuffer getBuffer();

    /**
     * Returns the position in the result of {@link #getBuffer}
     * where the header's value starts.
     *
     * @return the offset to the header's value
     */
    int getValuePos();

}
