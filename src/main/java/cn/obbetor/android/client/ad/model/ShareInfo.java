package cn.obbetor.android.client.ad.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The share title, description, image and link. Gson can fill this class, and it can also be built
 * from a JSONObject.
 */
public class ShareInfo implements Serializable {
    @SerializedName("text_share_tit")
    public String shareTitle;

    @SerializedName("text_share_dec")
    public String shareDesc;

    @SerializedName("img_share")
    public String shareImg;

    @SerializedName("url")
    public String url;

    /**
     * Each missing key becomes "", so callers can use the values without a null check. The object
     * itself must not be null.
     */
    public ShareInfo(JSONObject shareObject) {
        this.shareTitle = shareObject.optString("text_share_tit", "");
        this.shareDesc = shareObject.optString("text_share_dec", "");
        this.shareImg = shareObject.optString("img_share", "");
        this.url = shareObject.optString("url", "");
    }

}
