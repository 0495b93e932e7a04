package cn.obbetor.android.client.map.location.model;

import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.map.search.model.GaodePoi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of c.gps.sugpoi_gaode: the places in "data". */
public class PoiSuggestResponse extends BaseActivityInfo {
    @SerializedName("data")
    public List<GaodePoi> pois;
}
