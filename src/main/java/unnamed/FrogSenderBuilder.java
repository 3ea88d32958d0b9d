/*
 * Fills in defaults for whatever was not given and assembles an AsyncFrogSender; storage has no
 * setter, so it is always a FrogDbStore on the given context.
 */
package unnamed;

import android.content.Context;

public class FrogSenderBuilder {
    private FrogStore storage;
    private FrogSender endpoint;
    private UploadStrategy retryPolicy;

    public FrogSenderBuilder withEndpoint(FrogSender sender) {
        endpoint = sender;
        return this;
    }

    public FrogSenderBuilder withRetryPolicy(UploadStrategy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /**
     * Each build starts two new handler threads through AsyncFrogSender, and the defaults are
     * written into the builder, so a second build reuses the same objects.
     */
    public FrogLogger build(Context context) {
        if (this.storage == null) {
            this.storage = new FrogDbStore(context);
        }
        if (this.endpoint == null) {
            this.endpoint = new HttpFrogSender("http://frog.stats.example/statV2");
        }
        if (this.retryPolicy == null) {
            this.retryPolicy = new TimeUploadStrategy();
        }
        return new AsyncFrogSender(storage, endpoint, retryPolicy);
    }
}
