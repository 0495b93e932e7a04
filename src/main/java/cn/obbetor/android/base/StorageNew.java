package cn.obbetor.android.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/** Keeps one object as JSON under its key in the "StorageNew" preferences file. */
public class StorageNew<T> {
    private final Gson gson;
    private final Class<T> type;
    private final String key;

    public StorageNew(Class<T> type, String key) {
        this(new Gson(), type, key);
    }

    public StorageNew(Gson gson, Class<T> type, String key) {
        this.gson = gson;
        this.type = type;
        this.key = key;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getGlobalContext().getSharedPreferences("StorageNew", Context.MODE_PRIVATE);
    }

    public void save(T data) {
        if (data == null) {
            delete();
        } else {
            prefs().edit().putString(key, gson.toJson(data)).apply();
        }
    }

    /** The stored object, or null when nothing is stored or the JSON no longer parses. */
    public T get() {
        String json = prefs().getString(key, null);
        if (json == null) return null;
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void delete() {
        prefs().edit().remove(key).apply();
    }
}
