// Stand-in for Baidu search SDK: the typed text (and city) to suggest places for.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

public class SuggestionSearchOption {
    String keyword, city;
    Boolean cityLimit = false;
    LatLng location;

    public SuggestionSearchOption keyword(String keyword) { this.keyword = keyword; return this; }
    public SuggestionSearchOption city(String city) { this.city = city; return this; }
    public SuggestionSearchOption citylimit(Boolean cityLimit) { this.cityLimit = cityLimit; return this; }
    public SuggestionSearchOption location(LatLng location) { this.location = location; return this; }
}
