/*
 * Keeps a single process-wide copy of the city list. setCities replaces the list under the
 * instance lock, and getCities hands out a fresh copy. Because of that copy, search filters a
 * stable list even if the cities are replaced meanwhile. search runs on the calling thread and
 * calls back before it returns.
 */
package cn.obbetor.android.client.order.booking.city.search;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.model.net.CityItem;

/** The cities of the city chooser, searched by name, pinyin index or id. */
public class CityCache {

    public interface CityCacheCallback {
        void onCitiesFound(List<CityItem> cities);
    }

    private static CityCache instance;
    private final List<CityItem> cities = new ArrayList<CityItem>();

    public static synchronized CityCache getInstance() {
        if (instance == null) {
            instance = new CityCache();
        }
        return instance;
    }

    public synchronized void setCities(List<CityItem> list) {
        cities.clear();
        // A null list just empties the cache.
        if (list != null) {
            cities.addAll(list);
        }
    }

    public synchronized List<CityItem> getCities() {
        // A new list each time, so changes by the caller do not reach the cache.
        return new ArrayList<CityItem>(cities);
    }

    /** Cities whose name contains the key, or whose index letter or id starts with it. */
    public void search(String key, CityCacheCallback callback) {
        List<CityItem> found = new ArrayList<CityItem>();
        // The key is trimmed and lowercased, so null, "" or "   " becomes "" and matches every
        // city.
        String k = key == null ? "" : key.trim().toLowerCase();
        for (CityItem city : getCities()) {
            if (TextUtils.isEmpty(k)
                    || (city.name != null && city.name.contains(k))
                    || (city.index != null && city.index.toLowerCase().startsWith(k))
                    || (city.city_id != null && city.city_id.startsWith(k))) {
                found.add(city);
            }
        }
        // callback must not be null; it is called once, with an empty list when nothing matches.
        callback.onCitiesFound(found);
    }
}
