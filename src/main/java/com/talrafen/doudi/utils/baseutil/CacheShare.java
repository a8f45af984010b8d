/*
 * Stores and reads single string values in a named private SharedPreferences file.
 */
package com.talrafen.doudi.utils.baseutil;

import android.content.Context;

/** One value in a named preferences file. */
public class CacheShare {

    public static void putValue(Context context, String fileName, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so getValue sees
        // the value straight away.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
