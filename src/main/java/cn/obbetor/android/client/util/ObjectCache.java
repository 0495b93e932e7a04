/*
 * Two-level cache of Java-serialized objects keyed by string: a Hashtable in memory and one file
 * per key under the app's obj_cache directory. initCache must run first to set the directory and
 * record existing file names as known keys. get then reads a known key from disk on first use and
 * keeps it in memory from then on. Both put and get lock on the class.
 */
package cn.obbetor.android.client.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ObjectCache {
    private static File cacheDir;
    private static List<String> cachedKeys = new ArrayList<String>();
    /**
     * 一级缓存装一部分最新存入或刚取出来的对象
     */
    private static Hashtable<String, Object> memoryCache = new Hashtable<String, Object>();

    public static void initCache(Context context) {
        // Only file names are loaded here; file contents are read lazily by get.
        cacheDir = new File(context.getFilesDir(), "obj_cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        } else {
            String[] keys = cacheDir.list();
            for (int i = 0; i < keys.length; i++) {
                cachedKeys.add(keys[i]);
            }
        }
    }

    /**
     * A null object removes the key from memory and disk. Otherwise the old file is replaced, and
     * the object must be Serializable. If writing fails, the object is still put in memory and the
     * key is still recorded.
     */
    public static synchronized void put(String key, Object object) {
        try {
            File file = new File(cacheDir, key);
            if (file.exists()) {
                file.delete();
            }
            if (object == null) {
                cachedKeys.remove(key);
                memoryCache.remove(key);
                return;
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(object);
                oos.flush();
                oos.close();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        memoryCache.put(key, object);
        cachedKeys.add(key);
    }

    /**
     * Returns null when the key is unknown, its file is gone, or reading fails. The unchecked cast
     * means a wrong T only fails where the caller assigns the result.
     */
    public static synchronized <T> T get(String key) {
        T result = null;
        if (memoryCache.containsKey(key)) {
            @SuppressWarnings("unchecked")
            T object = (T) memoryCache.get(key);
            result = object;
        } else if (cachedKeys.contains(key)) {
            File file = new File(cacheDir, key);
            if (file.exists() == false) {
                return null;
            }
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    @SuppressWarnings("unchecked")
                    T object = (T) ois.readObject();
                    ois.close();
                    memoryCache.put(key, object);
                    result = object;
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
