/*
 * A factory holds one Config, a shared OkHttp client and a default Gson, and builds a fresh
 * Retrofit for every create call; the no-arg constructor takes the client from HttpClientFactory.
 * Passing a Gson overrides the converter for that one service only.
 */
package unnamed;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建 Retrofit service：共用 HttpClientFactory 的 OkHttp 客户端，body 用 Gson 转换。
 */
public class ServiceFactory {

    public static class Config {
        private final OkHttpClient client;
        private final Gson gson;

        public Config(OkHttpClient client, Gson gson) {
            this.client = client;
            this.gson = gson;
        }
    }

    private final Config config;

    public ServiceFactory() {
        this(defaultConfig());
    }

    public ServiceFactory(Config config) {
        this.config = config;
    }

    public static Config defaultConfig() {
        return new Config(HttpClientFactory.getClient(), new Gson());
    }

    public <T> T create(Class<T> service, String baseUrl) {
        return create(service, baseUrl, config.gson);
    }

    public <T> T create(Class<T> service, String baseUrl, Gson gson) {
        // Retrofit resolves relative paths against a base that ends in "/".
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(config.client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(service);
    }
}
