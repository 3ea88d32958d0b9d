package unnamed;

public interface Matcher {

	/**
	 * Decides for one request, given its context, whether this matcher applies.
	 */
	boolean matches(final IncomingRequest request, final RequestContext context);

}
