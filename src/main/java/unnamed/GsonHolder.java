/*
 * Lazily builds one pretty-printing Gson and hands the same instance to every caller.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {

    private static final GsonBuilder gsonBuilder = new GsonBuilder();
    private static Gson gson;

    /**
     * 共享的 Gson 实例（pretty printing），用双重校验锁延迟创建
     */
    public static Gson getGson() {
        if (gson != null) {
            return gson;
        }
        synchronized (GsonHolder.class) {
            if (gson == null) {
                // setPrettyPrinting changes the shared builder. It runs only once, because of the
                // null check inside the lock.
                gson = gsonBuilder.setPrettyPrinting().create();
            }
        }
        return gson;
    }


}
