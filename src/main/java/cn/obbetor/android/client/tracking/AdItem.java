package cn.obbetor.android.client.tracking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** An ad shown somewhere in the app (splash, banner, order flow), as served and as reported to tracking. */
public class AdItem implements Serializable, Cloneable {
    @SerializedName(value = "ad_id", alternate = {"id"})
    public String adId;
    @SerializedName("title")
    public String title;
    @SerializedName("tag")
    public String tag;
    /** Where it shows: an AdPosition code. */
    @SerializedName("position")
    public String position;
    /** "jike" for the ad network, empty for the app's own. */
    @SerializedName("source")
    public String source;
    @SerializedName(value = "img", alternate = {"image_url", "pic_url", "material"})
    public String imageUrl;
    @SerializedName(value = "href", alternate = {"link", "url", "link_url"})
    public String link;
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("end_time")
    public long endTime;
    @SerializedName("days")
    public int days;

    public static AdItem create() {
        AdItem item = new AdItem();
        item.source = "";
        return item;
    }

    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public String getSource() { return source; }
    public String getImageUrl() { return imageUrl; }
    public String getLink() { return link; }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
