/*
 * Copies the four share-text fields out of a share_json object in its constructor, each defaulting
 * to "" when the key is absent.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareInfo implements Serializable {

    public String shareTitle;
    public String shareDescText;
    public String shareImgUrl;
    public String shareUrl;

    /**
     * A null argument throws NullPointerException on the first optString call;
     * OrderHistoryDetailInfo passes only non-null objects.
     */
    public ShareInfo(JSONObject share_JSONobj) {
        shareTitle = share_JSONobj.optString("text_share_tit", "");
        shareDescText = share_JSONobj.optString("text_share_dec", "");
        shareImgUrl = share_JSONobj.optString("img_share", "");
        shareUrl = share_JSONobj.optString("url", "");
    }
}
