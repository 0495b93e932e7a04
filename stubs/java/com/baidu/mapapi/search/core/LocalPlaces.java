// Stand-in helper for the Baidu search SDK: the places (places.csv on the class path) that all search stand-ins answer from.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class LocalPlaces {
    private static List<PoiInfo> places;

    public static synchronized List<PoiInfo> all() {
        if (places != null) return places;
        places = new ArrayList<>();
        try (InputStream in = LocalPlaces.class.getResourceAsStream("/places.csv")) {
            if (in == null) return places;
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.split(",");
                if (line.startsWith("#") || f.length < 6) continue;
                PoiInfo p = new PoiInfo();
                p.name = f[0].trim();
                p.address = f[1].trim();
                p.city = f[2].trim();
                p.area = f[3].trim();
                p.location = new LatLng(Double.parseDouble(f[4].trim()), Double.parseDouble(f[5].trim()));
                p.uid = "local" + places.size();
                places.add(p);
            }
        } catch (Exception ignored) {
        }
        return places;
    }

    private static String cityKey(String city) {
        return city == null ? "" : city.trim().replaceAll("市$", "");
    }

    public static boolean inCity(PoiInfo p, String city) {
        String c = cityKey(city);
        return c.isEmpty() || cityKey(p.city).equals(c);
    }

    public static List<PoiInfo> search(String keyword, String city) {
        List<PoiInfo> out = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return out;
        for (PoiInfo p : all()) {
            if (!inCity(p, city)) continue;
            String text = (p.name + " " + p.address).toLowerCase(Locale.ROOT);
            boolean hit = true;
            for (String token : k.split("\\s+")) hit &= text.contains(token);
            if (hit) out.add(p);
        }
        return out;
    }

    public static List<PoiInfo> nearest(final LatLng point, int max) {
        List<PoiInfo> list = new ArrayList<>(all());
        Collections.sort(list, (a, b) -> Double.compare(distance(point, a.location), distance(point, b.location)));
        return list.subList(0, Math.min(max, list.size()));
    }

    public static double distance(LatLng a, LatLng b) {
        double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
        double dLat = la2 - la1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
