package cn.obbetor.android.client.data.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The driver of an order in progress. */
public class DriverDetail implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("status")
    private String status;
    /** 1 once the driver has arrived. */
    @SerializedName("arrive_state")
    private int arriveState;
    /** Milliseconds from which the waiting reminders count. */
    @SerializedName("base_notify_time")
    private long baseNotifyTime;

    public String getName() { return name; }
    public String getAvatar() { return avatar; }
    public String getStatus() { return status; }
    public int getArriveState() { return arriveState; }
    public long getBaseNotifyTime() { return baseNotifyTime; }
}
