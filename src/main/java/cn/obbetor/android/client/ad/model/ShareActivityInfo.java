package cn.obbetor.android.client.ad.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An activity that can be shared. It holds the link, image and texts, plus nested promotion
 * settings and share settings.
 */
public class ShareActivityInfo  implements  Serializable{

    /**
     * A fixed id, so serialized copies can still be read back as long as the fields stay
     * compatible.
     */
    private static final long  serialVersionUID = -20200722111306L;

    @SerializedName("title")
    public String title;
    @SerializedName("goto_url")
    public String gotoUrl;
    @SerializedName("type")
    public String type;
    @SerializedName("desc")
    public String description;
    @SerializedName("img_url")
    public String imgUrl;
    /**
     * 用于客户端轮播的广告的信息
     */
    @SerializedName("client_json")
    public PromoTextInfo clientJson;

    @SerializedName("share_json")
    public ShareInfo shareJson;

    /**
     * Sets only the five basic fields. clientJson and shareJson stay null until something else
     * sets them.
     */
    public ShareActivityInfo (String title , String gotoUrl ,String imgUrl, String type , String desc){
        this.title=title;
        this.gotoUrl=gotoUrl;
        this.imgUrl=imgUrl;
        this.type=type;
        this.description=desc;
    }


    /**
     * Shows only the title and the link, which is printed under the label url.
     */
    @Override
    public String toString() {
        return "ShareActivityInfo{" +
                "title='" + title + '\'' +
                ", url='" + gotoUrl + '\'' +
                '}';
    }
}
