/*
 * Static helpers that read and write typed values in a PrefTable or, with an int id, in a
 * PrefIdTable. Each write gets an editor, puts one value and commits it at once. JSON values are
 * stored as strings: they are written by IJsonable.writeJson or JsonUtils and read back through
 * JsonUtils.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.zensazo.android.common.json.IJsonable;

import java.util.List;

public abstract class PrefTableHelper {

    public static void setJsonable(PrefTable prefTable, String key, @NonNull IJsonable value) {
        setString(prefTable, key, value.writeJson());
    }

    public static <T extends IJsonable> T getJsonable(PrefTable prefTable, String key, Class<T> clazz) {
        T result = null;
        // A missing key reads as the empty string before parsing; any parse exception is logged
        // and null is returned.
        String json = getString(prefTable, key);
        try {
            result = JsonUtils.fromJson(json, clazz);
        } catch (Exception e) {
            Logger.error("PrefTableHelper", e);
        }
        return result;
    }

    public static <T> void setJsonList(PrefTable prefTable, String key, List<T> list, TypeToken<List<T>> typeToken) {
        String json = JsonUtils.toJson(list, typeToken);
        setString(prefTable, key, json);
    }

    public static <T> List<T> getJsonList(PrefTable prefTable, String key, TypeToken<List<T>> typeToken) {
        String json = getString(prefTable, key);
        // Unlike getJsonable, this does not catch parse exceptions, so they reach the caller.
        return JsonUtils.fromJson(json, typeToken);
    }

    public static void setInt(PrefTable prefTable, String key, int value) {
        // Each setter commits right away, so writing several keys means several commits.
        prefTable.getEditor().putInt(key, value).commit();
    }

    public static int getInt(PrefTable prefTable, String key, int defValue) {
        return prefTable.getInt(key, defValue);
    }

    public static void setLong(PrefTable prefTable, String key, long value) {
        prefTable.getEditor().putLong(key, value).commit();
    }

    public static long getLong(PrefTable prefTable, String key, long defValue) {
        return prefTable.getLong(key, defValue);
    }

    public static void setBoolean(PrefTable prefTable, String key, boolean value) {
        prefTable.getEditor().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(PrefTable prefTable, String key, boolean defValue) {
        return prefTable.getBoolean(key, defValue);
    }

    public static void setString(PrefTable prefTable, String key, String value) {
        prefTable.getEditor().putString(key, value).commit();
    }

    public static String getString(PrefTable prefTable, String key) {
        // A missing key reads as the empty string, not null.
        return prefTable.getString(key, "");
    }

    public static void removeKey(PrefTable prefTable, String key) {
        prefTable.getEditor().remove(key).commit();
    }

    public static void setIndexedInt(PrefIdTable prefTable, int id, String key, int value) {
        // Indexed writes take the editor for the given id and commit at once, like the plain
        // setters.
        prefTable.getEditor(id).putInt(key, value).commit();
    }

    public static int getIndexedInt(PrefIdTable prefTable, int id, String key, int defValue) {
        return prefTable.getInt(id, key, defValue);
    }

    public static void setIndexedBoolean(PrefIdTable prefTable, int id, String key, boolean value) {
        prefTable.getEditor(id).putBoolean(key, value).commit();
    }

    public static boolean getIndexedBoolean(PrefIdTable prefTable, int id, String key, boolean defValue) {
        return prefTable.getBoolean(id, key, defValue);
    }

    public static void removeIndexed(PrefIdTable prefTable, int id, String key) {
        prefTable.getEditor(id).remove(key).commit();
    }
}
