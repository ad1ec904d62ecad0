// Part of the small Bmob SDK replacement: JSON text to an object through Gson.
package util;

import com.google.gson.Gson;

public class JsonHelper {
    public static <T> T parse(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
