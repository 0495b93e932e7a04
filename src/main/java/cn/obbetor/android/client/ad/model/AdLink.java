/*
 * Builds the image and link of an ad from a JSONObject. With a null object both fields stay null,
 * and with a missing key the field is set to "".
 */
package cn.obbetor.android.client.ad.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AdLink implements Serializable {
    /**
     * ad_config 中广告链接的图片
     */
    public String img;

    /**
     * ad_config 中广告链接的链接
     */
    public String url;

    public AdLink(JSONObject adConfObj) {
        if (adConfObj == null) {
            return;
        }
        this.img = adConfObj.optString("img", "");
        this.url = adConfObj.optString("url", "");
    }
}
