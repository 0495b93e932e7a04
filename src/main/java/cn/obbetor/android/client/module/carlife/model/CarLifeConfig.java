/*
 * Holds a page's banner and entry lists, filled by parseJson from an org.json object. parseJson
 * clears both lists first, so each call replaces the earlier contents instead of appending, and
 * the getters hand out the live lists. Array items that are not JSON objects are skipped, and
 * missing string keys become empty strings through optString.
 */
package cn.obbetor.android.client.module.carlife.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** The car-life page's settings: its banners and its entries. */
public class CarLifeConfig implements Serializable {
    /**
     * Final and returned directly by getBanners, so a caller holding the list sees every later
     * parseJson change in place.
     */
    private final ArrayList<BannerItem> banners = new ArrayList<>();
    private final ArrayList<EntryItem> entries = new ArrayList<>();

    /** From {"banners":[{id, image_url, url, type}], "entries":[{title, icon, url}]}. */
    public void parseJson(JSONObject json) {
        // json must be non-null. Both lists are emptied before anything is read, so a config
        // without "banners" or "entries" ends up with empty lists.
        banners.clear();
        entries.clear();
        JSONArray array = json.optJSONArray("banners");
        // The null check sits in the loop condition, so a missing or non-array key means zero
        // iterations.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // optInt gives 0 for a missing or non-numeric type, a value outside the two
                // documented types.
                banners.add(new BannerItem(item.optString("id"), item.optString("image_url"), item.optString("url"), item.optInt("type")));
            }
        }
        array = json.optJSONArray("entries");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                EntryItem entry = new EntryItem();
                entry.title = item.optString("title");
                entry.icon = item.optString("icon");
                entry.url = item.optString("url");
                entries.add(entry);
            }
        }
    }

    public ArrayList<BannerItem> getBanners() { return banners; }
    public ArrayList<EntryItem> getEntries() { return entries; }

    /**
     * Immutable once built; every value is fixed by the constructor that parseJson calls.
     */
    public static class BannerItem implements Serializable {
        private final String id;
        private final String imageUrl;
        private final String url;
        /** 1: an in-app page (obbetor://), 2: a web page. */
        private final int type;

        public BannerItem(String id, String imageUrl, String url, int type) {
            this.id = id;
            this.imageUrl = imageUrl;
            this.url = url;
            this.type = type;
        }

        public String getId() { return id; }
        public String getImageUrl() { return imageUrl; }
        public String getUrl() { return url; }
        public int getType() { return type; }
    }

    /**
     * Mutable entry whose fields parseJson fills one by one after the default constructor runs.
     */
    public static class EntryItem implements Serializable {
        public String title;
        public String icon;
        public String url;
    }
}
