package cn.obbetor.android.client.map.search.model;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/** A sub-point of a POI (an entrance, a terminal). */
public class PoiChild implements Serializable {
    public String name;
    public String showName;
    public transient LatLng location;
}
