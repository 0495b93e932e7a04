// Stand-in for Baidu search SDK: places suggested for typed text.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Holds the suggestions; SuggestionSearch fills the public SuggestionInfo fields directly.
 */
public class SuggestionResult extends SearchResult {
    List<SuggestionInfo> suggestions;

    public List<SuggestionInfo> getAllSuggestions() { return suggestions; }

    public static class SuggestionInfo {
        public String key, city, district, uid, address, tag;
        public LatLng pt;

        public String getKey() { return key; }
        public String getCity() { return city; }
        public String getUid() { return uid; }
        public String getAddress() { return address; }
        public String getTag() { return tag; }
    }
}
