/*
 * Thin static wrappers around one shared Gson instance, which Gson allows to be used across
 * threads. The TypeToken overloads keep generic element types that a Class argument would lose.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * JSON 读写（普通的 Gson，不注册任何自定义反序列化器）
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static String toJson(Object object, TypeToken<?> typeToken) {
        return gson.toJson(object, typeToken.getType());
    }

    public static JsonObject toJsonObject(String json) {
        // Throws when the text is not JSON or when its top level is not an object, for example an
        // array.
        return new JsonParser().parse(json).getAsJsonObject();
    }
}
