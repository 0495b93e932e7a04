/*
 * A named place with an address and latitude/longitude, added as public fields on top of
 * BaseActivityInfo.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

public class NearbyPoi extends BaseActivityInfo {
    public String name;
    public String address;
    public double lat;
    public double lng;
}
