package unnamed;

/**
 * One element of a header value, with its own name, value and parameters.
 */
public interface HeaderElement {

    String getName();

    String getValue();

    HeaderParameter[] getParameters();

    HeaderParameter getParameterByName(String name);

    HeaderParameter getParameter(int index);

    /**
     * Returns the number of parameters.
     *
     * @return the number of parameters
     */
    int getParameterCount();

}
