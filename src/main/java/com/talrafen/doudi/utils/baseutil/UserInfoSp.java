/*
 * Saves objects as Gson JSON in one preferences file, keyed by type name, so each type holds one
 * stored object and a later put replaces it.
 */
package com.talrafen.doudi.utils.baseutil;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Objects kept as JSON in preferences, one per type. */
public class UserInfoSp {
    private static final String FILE = "user_info_objects";
    private static final Gson GSON = new Gson();

    public static void putObject(Context context, Object object) {
        // Uses the runtime class, so generic type arguments are lost; pass a Type to keep them.
        putObject(context, object, object.getClass());
    }

    public static void putObject(Context context, Object object, Type type) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString(type.getTypeName(), GSON.toJson(object, type)).apply();
    }

    public static <T> T getObject(Context context, Class<T> cls) {
        // With nothing stored, json is null and fromJson returns null.
        return GSON.fromJson(json(context, cls), cls);
    }

    public static Object getObject(Context context, Type type) {
        return GSON.fromJson(json(context, type), type);
    }

    private static String json(Context context, Type type) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(type.getTypeName(), null);
    }
}
