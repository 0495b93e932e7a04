package cn.obbetor.android.client.config2;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.model.net.CityItem;

/** All cities (destinations), kept for this run once loaded, so the chooser needs no new request. */
public class CachedCities {

    private static final List<CityItem> cities = new ArrayList<CityItem>();

    public static synchronized List<CityItem> getCities() {
        return new ArrayList<CityItem>(cities);
    }

    public static synchronized void setCities(List<CityItem> list) {
        cities.clear();
        if (list != null) {
            cities.addAll(list);
        }
    }
}
