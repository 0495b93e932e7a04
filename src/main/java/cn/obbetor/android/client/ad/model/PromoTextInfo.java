package cn.obbetor.android.client.ad.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Text and image settings for a promotion. Gson can fill this class using the annotated names, and
 * it can also be built from a JSONObject.
 */
public class PromoTextInfo implements Serializable {
    @SerializedName("text_red_dec")
    public String textRedDec;
    @SerializedName("img_top_red")
    public String imgTopRed;
    @SerializedName("text_join")
    public String textJoin;
    @SerializedName("text_citySource")
    public String textCitySource;

    /**
     * Every key missing from the JSONObject is stored as "", never null. The object itself must
     * not be null.
     */
    public PromoTextInfo(JSONObject textObject) {
        this.textRedDec = textObject.optString("text_red_dec", "");
        this.imgTopRed = textObject.optString("img_top_red", "");
        this.textJoin = textObject.optString("text_join", "");
        this.textCitySource = textObject.optString("text_citySource", "");
    }

}
