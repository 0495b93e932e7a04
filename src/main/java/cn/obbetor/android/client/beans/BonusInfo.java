/*
 * Holds four display strings read from one JSON object: a description, a top background image URL,
 * a join text and a city text.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 红包bean
 */
public class BonusInfo implements Serializable {
    public String             bonusDescText;
    public String             bonusBgImgUrl;
    public String             bonusJoinInText;
    public String             bonusCityText;

    /**
     * Any key missing from json gives an empty string rather than null.
     */
    public BonusInfo(JSONObject json) {
        bonusDescText = json.optString("text_red_dec", "");
        bonusBgImgUrl = json.optString("img_top_red", "");
        bonusJoinInText = json.optString("text_join", "");
        bonusCityText = json.optString("text_citySource", "");
    }
}
