/*
 * Replacement for LitePal 1.x's DataSupport (not served): a model's public fields stored as text
 * columns in a SQLite table named after its class. Only the members the app calls.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrafen.doudi.base.MyApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates each model's table in litepal.db if it is missing, then inserts, lists and deletes rows
 * by reflection over the public non-static fields.
 */
public class DataSupport {

    private static SQLiteDatabase db(Class<?> cls) {
        SQLiteDatabase db = MyApp.getContext().openOrCreateDatabase("litepal.db", 0, null);
        StringBuilder columns = new StringBuilder("id INTEGER PRIMARY KEY AUTOINCREMENT");
        // Every column is TEXT, and findAll sets fields back as Strings, unlike LitePal, which
        // maps field types to column types.
        for (Field field : fields(cls)) {
            columns.append(", ").append(field.getName()).append(" TEXT");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + cls.getSimpleName() + " (" + columns + ")");
        return db;
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> out = new ArrayList<>();
        for (Field field : cls.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                out.add(field);
            }
        }
        return out;
    }

    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                values.put(field.getName(), value == null ? null : String.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return db(getClass()).insert(getClass().getSimpleName(), null, values) != -1;
    }

    public static <T> List<T> findAll(Class<T> cls) {
        List<T> out = new ArrayList<>();
        try (Cursor cursor = db(cls).query(cls.getSimpleName(), null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T row = cls.getDeclaredConstructor().newInstance();
                for (Field field : fields(cls)) {
                    field.set(row, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
                }
                out.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Deletes the rows matching conditions[0] with the rest as its arguments. */
    public static int deleteAll(Class<?> cls, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? java.util.Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return db(cls).delete(cls.getSimpleName(), where, args);
    }
}
