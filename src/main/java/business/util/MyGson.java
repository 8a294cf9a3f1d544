/*
 * Supplies Gson instances: a fresh default Gson on each call, a pretty-printing one that
 * serializes only @Expose fields, and a toJson shortcut built on the default one.
 */
package business.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * 自己的Gson
 */
public class MyGson {
    /**
     * 返回Gson
     */
    public static Gson getGson() {
        return new Gson();
    }

    /**
     * 返回只处理@Expose字段并格式化输出的Gson
     */
    public static Gson getBuilderGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
    }

    /**
     * 以json的方式转为String
     */
    public static String toJson(Object obj) {
        Gson gson = MyGson.getGson();
        return gson.toJson(obj, new TypeToken<Object>() {}.getType());
    }
}
