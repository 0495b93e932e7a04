/*
 * Maps the estimate response through Gson: the forecast list of EstimateCost entries, plus the map
 * bubble, the landing award and the driver-ask title texts. isAlertDriverAskList is kept as the
 * raw string the server sends.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.data.MapBubble;
import cn.obbetor.android.client.ad.model.ActivityInfo2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EstimateModel implements Serializable {
    @SerializedName("forecast")
    public List<EstimateCost> foreCast;
    @SerializedName("map_bubble")
    public MapBubble mapBubble;
    @SerializedName("is_alert_driver_ask_list")
    public String isAlertDriverAskList;
    @SerializedName("landing_award")
    public ActivityInfo2 landingAward;
    @SerializedName("driver_ask_title")
    public String driverAskTitle;
    @SerializedName("driver_ask_sub_title")
    public String driverAskSubTitle;

}
