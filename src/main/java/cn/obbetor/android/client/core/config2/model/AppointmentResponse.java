package cn.obbetor.android.client.core.config2.model;

import cn.obbetor.android.client.beans.TimeRangeItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/** Appointment settings of the city: whether it serves, the level it needs, the bookable time ranges. */
public class AppointmentResponse implements Serializable {
    /** 0: no service in this city. */
    @SerializedName("city_status")
    public int cityStatus = 1;
    @SerializedName("level_limit")
    public int levelLimit;
    @SerializedName("time_ranges")
    public ArrayList<TimeRangeItem> timeRanges;
    @SerializedName("remark_items")
    public ArrayList<String> remarkItems;

    public boolean isAvailable() {
        return cityStatus != 0;
    }
}
