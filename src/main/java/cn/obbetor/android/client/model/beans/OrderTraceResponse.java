/*
 * Carries one polled server reply with the driver's trace points, order timing and source, which
 * Gson reads from the snake_case keys in the annotations. OrderTraceInfo.copyTrace and copyFee
 * read it: they merge the arrival and drive lists into the stored trace and copy polling_next and
 * last_time into their polling fields.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 司机轨迹和费用信息
 */
public class OrderTraceResponse implements Serializable {
    @SerializedName("polling_next")
    public int pollingNextSeconds; // 下次轮询时间 秒
    /**
     * OrderTraceInfo stores this value plus one as its fee or trace time, e.g. 100 becomes 101.
     */
    @SerializedName("last_time")
    public int lastTimeSeconds; // 最后更新时间 秒
    @SerializedName("display_type")
    public int displayType;
    @SerializedName("accept_time")
    public long acceptTimeSeconds; // 接单时间 秒
    @SerializedName("arrive_time")
    public long arriveTimeSeconds; // 到达时间 秒
    @SerializedName("finish_time")
    public long finishTimeSeconds; // 完成时间 秒

    @SerializedName("order_states_info")
    public OrderStatesInfo orderStatesInfo;

    /**
     * May be null or empty, and then the merge leaves the stored trace unchanged; otherwise the
     * merge sorts this list in place.
     */
    @SerializedName("arrive")
    public List<Coordinate> arrivalPoints;
    @SerializedName("drive")
    public List<Coordinate> drivePoints; // 开代驾拖轨迹
    @SerializedName("back")
    public List<Coordinate> backPoints; // 返程拖轨迹

    @SerializedName("source")
    public String source;
    @SerializedName("channel")
    public String channel; // 来源渠道

    @Override
    public String toString() {
        return "OrderTraceResponse{" +
               "pollingNextSeconds=" + pollingNextSeconds +
               ", lastTimeSeconds=" + lastTimeSeconds +
               ", displayType=" + displayType +
               ", acceptTimeSeconds=" + acceptTimeSeconds +
               ", arriveTimeSeconds=" + arriveTimeSeconds +
               ", finishTimeSeconds=" + finishTimeSeconds +
               ", orderStatesInfo=" + orderStatesInfo +
               ", arrivalPoints=" + arrivalPoints +
               ", drivePoints=" + drivePoints +
               ", backPoints=" + backPoints +
               ", source='" + source + '\'' +
               ", channel='" + channel + '\'' +
               '}';
    }
}
