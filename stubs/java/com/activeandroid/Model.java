// Stand-in for ActiveAndroid: a row object whose @Column fields are saved to and loaded from its @Table.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {
    private static final Set<Class<?>> CREATED = new HashSet<>();
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        Class<?> type = getClass();
        ensureTable(type);
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(type)) {
                Object v = f.get(this);
                String name = columnName(f);
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(name, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(name, ((Number) v).longValue());
                } else if (v instanceof byte[]) {
                    values.put(name, (byte[]) v);
                } else {
                    // A field holding another Model falls through to here and is stored as its
                    // toString() text, where ActiveAndroid stores the related row's id.
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = tableName(type);
        if (mId == null) {
            mId = db.insert(table, null, values);
        } else {
            db.update(table, values, idName(type) + "=?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            ensureTable(getClass());
            ActiveAndroid.getDatabase().delete(tableName(getClass()), idName(getClass()) + "=?", new String[]{String.valueOf(mId)});
        }
    }

    public static String tableName(Class<?> type) {
        Table t = type.getAnnotation(Table.class);
        return t != null ? t.name() : type.getSimpleName();
    }

    static String idName(Class<?> type) {
        Table t = type.getAnnotation(Table.class);
        return t != null ? t.id() : "Id";
    }

    public static synchronized void ensureTable(Class<?> type) {
        if (CREATED.contains(type)) {
            return;
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = tableName(type);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + idName(type) + " INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> existing = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            existing.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        for (Field f : columns(type)) {
            if (!existing.contains(columnName(f))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnName(f) + " " + sqlType(f.getType()));
            }
        }
        CREATED.add(type);
    }

    public static <T extends Model> List<T> load(Class<T> type, Cursor c) {
        List<T> list = new ArrayList<>();
        try {
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            List<Field> fields = columns(type);
            while (c.moveToNext()) {
                T m = ctor.newInstance();
                ((Model) m).mId = c.getLong(c.getColumnIndex(idName(type)));
                for (Field f : fields) {
                    int i = c.getColumnIndex(columnName(f));
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(m, read(c, i, f.getType()));
                    }
                }
                list.add(m);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == byte[].class) return c.getBlob(i);
        return c.getString(i);
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class) return "INTEGER";
        return "TEXT";
    }

    private static String columnName(Field f) {
        String n = f.getAnnotation(Column.class).name();
        return n.isEmpty() ? f.getName() : n;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = type; k != null && k != Model.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }
}
