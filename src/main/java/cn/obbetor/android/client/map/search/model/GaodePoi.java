/*
 * A place suggestion that Gson fills; name and address map by key.
 */
package cn.obbetor.android.client.map.search.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A place suggested by c.gps.sugpoi_gaode. */
public class GaodePoi implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("address")
    public String address;
    /**
     * Gson reads lat or latitude, and lng or longitude; a missing key leaves 0.0.
     */
    @SerializedName(value = "lat", alternate = {"latitude"})
    public double latitude;
    @SerializedName(value = "lng", alternate = {"longitude"})
    public double longitude;
}
