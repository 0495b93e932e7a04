/*
 * Holds the trace and fee state of one order and merges polled OrderTraceResponse updates into it.
 * copyTrace and copyFee take a response and store its polling delay and last-update time.
 * copyTrace also appends new arrival and drive points through addNewPoints, then recomputes the
 * driver location. Each point list exists as serialized Coordinates and as a transient LatLng list
 * for the map, which the LatLng getters rebuild when it is null. Getters turn second timestamps
 * into milliseconds and map displayType to the all or none display modes.
 */
package cn.obbetor.android.client.model.beans;

import androidx.annotation.NonNull;

import cn.obbetor.android.client.ui.view.DebugView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderTraceInfo implements Serializable {
    @SerializedName("display_type")
    public int displayType;
    @SerializedName("order_fee")
    public OrderFee orderFee; // 费用信息
    @SerializedName("right_corner")
    public String rightCorner; //保留
    @SerializedName("accept_time")
    public long acceptTimeSeconds; // 接单时间 秒
    @SerializedName("arrive_time")
    public long arriveTimeSeconds; // 到达时间 秒
    @SerializedName("finish_time")
    public long finishTimeSeconds; // 完成时间 秒

    @SerializedName("order_states_info")
    public OrderStatesInfo orderStatesInfo;

    public List<Coordinate> oldArrivalPoints;
    public List<Coordinate> oldDrivePoints; // 开代驾拖轨迹

    /**
     * Transient, so Java serialization and Gson skip it and it is null after deserialization;
     * getArrivalLatLngs and addArrivalPoints recreate it, and each append keeps it in step with
     * oldArrivalPoints.
     */
    public transient List<LatLng> arrivalPs; //坐标点
    public transient List<LatLng> drivePs; //开代驾坐标点

    @SerializedName("channel")
    public String channel; // 来源渠道
    @SerializedName("source")
    public String source; // 来源路径

    /**
     * The polling fields are set by copyFee and copyTrace from the response's polling delay, or
     * POLLING_NEXT when the response is null.
     */
    public int feePollingNext;  //费用接口下次调用时间
    public int feeTime; // 时间费用最后返回时间
    public int trajectPollingNext; //轨迹接口下次调用时间
    public int trajectTime; // 轨迹最后返回时间

    /**
     * Fallback polling delay in seconds, used when copyFee or copyTrace gets a null response.
     */
    public static final int POLLING_NEXT = 5;

    /**
     * Any displayType other than these two makes both displayAllTrace and displayNull return
     * false.
     */
    private static final int DISPLAY_TYPE_ALL = 1;
    private static final int DISPLAY_TYPE_NONE = 0;

    /**
     * Chosen by updateDriverLocation; getCurrentLocation returns null until it is set.
     */
    private Coordinate driverLocation; //司机位置

    /**
     * True when the latest addNewPoints(response) appended at least one arrival or drive point.
     */
    private boolean mNeedUpdateTrace = false;


    public OrderTraceInfo() {

    }

    /**
     * Creates both arrival lists on first use so the merge always has targets, then merges the
     * response's arrival points.
     */
    private boolean addArrivalPoints(@NonNull OrderTraceResponse response) {
        if (oldArrivalPoints == null) {
            oldArrivalPoints = new ArrayList<>();
        }
        if (arrivalPs == null) {
            arrivalPs = new ArrayList<>();
        }
        return addNewPoints(oldArrivalPoints, response.arrivalPoints, arrivalPs);
    }

    private boolean addDrivePoints(@NonNull OrderTraceResponse response) {
        if (oldDrivePoints == null) {
            oldDrivePoints = new ArrayList<>();
        }
        if (drivePs == null) {
            drivePs = new ArrayList<>();
        }
        return addNewPoints(oldDrivePoints, response.drivePoints, drivePs);
    }

    private void clearArrivalPoints() {
        if (oldArrivalPoints != null) {
            oldArrivalPoints.clear();
        }
        if (arrivalPs != null) {
            arrivalPs.clear();
        }
    }

    private void clearDrivePoints() {
        if (oldDrivePoints != null) {
            oldDrivePoints.clear();
        }
        if (drivePs != null) {
            drivePs.clear();
        }
    }


    /**
     * Keeps points and latLngPoints in step, since every append goes to both. Returns true only if
     * at least one point was appended. Null or empty input returns false before anything changes.
     */
    private boolean addNewPoints(@NonNull List<Coordinate> points,
                                 List<Coordinate> newPoints,
                                 @NonNull List<LatLng> latLngPoints) {

        if (newPoints == null || newPoints.size() == 0) {
            return false;
        }
        // Sorts the caller's list in place by Coordinate's natural order, so the response's own
        // list is reordered too; the walk below needs this order to compare each point with the
        // last kept one.
        Collections.sort(newPoints);
        if (points == null || latLngPoints == null) {
            return false;
        }
        int oldSize = points.size();
        Coordinate oldLastCoordinate = null;
        if (oldSize > 0) {
            oldLastCoordinate = points.get(oldSize - 1);
        }
        boolean addNew = false;
        // Example: with sorted input [p1, p2, p3], where p1 is not after the last kept point, p2
        // is after it at the same position and p3 is after it elsewhere, p1 is dropped, p2 only
        // copies its time into the last kept point, and p3 is appended, so the result is true.
        for (Coordinate newCoordinate : newPoints) {
            if (newCoordinate.after(oldLastCoordinate)) {
                if (oldLastCoordinate != null && newCoordinate.equalsLatLng(oldLastCoordinate)) {
                    // A repeat of the same position refreshes the stored point's time instead of
                    // adding a duplicate, and later inputs are compared against that updated
                    // point.
                    oldLastCoordinate.time = newCoordinate.time;
                    continue;
                }
                points.add(newCoordinate);
                latLngPoints.add(newCoordinate.toLatLng());
                oldLastCoordinate = newCoordinate;
                addNew = true;
            }
        }
        return addNew;
    }


    /**
     * Takes the newest drive point, or the newest arrival point when there are no drive points,
     * and keeps it if it is after the reference position. The reference is the stored states
     * info's currentPos, or else the previous driverLocation. With no stored points,
     * driverLocation is left unchanged.
     */
    private void updateDriverLocation() {
        Coordinate drivePs = null;
        if (oldDrivePoints != null && oldDrivePoints.size() > 0) {
            drivePs = oldDrivePoints.get(oldDrivePoints.size() - 1);
        } else if (oldArrivalPoints != null && oldArrivalPoints.size() > 0) {
            drivePs = oldArrivalPoints.get(oldArrivalPoints.size() - 1);
        }
        Coordinate location = orderStatesInfo != null ? orderStatesInfo.currentPos : driverLocation;
        if (drivePs != null) {
            driverLocation = drivePs.after(location) ? drivePs : location;
        }
    }


    /**
     * Runs under the instance lock. Both merges run before the flag is combined, so the drive list
     * is merged even when the arrival list already changed. The location is then recomputed from
     * the merged lists.
     */
    public synchronized void addNewPoints(OrderTraceResponse response) {
        boolean needUpdateArrivalPoints = addArrivalPoints(response);
        boolean needUpdateDrivePoints = addDrivePoints(response);
        mNeedUpdateTrace = needUpdateArrivalPoints || needUpdateDrivePoints;
        updateDriverLocation();
    }

    /**
     * Sets drivePs to null, so getDriveLatLngs or the next merge rebuilds it from the now-empty
     * oldDrivePoints.
     */
    public void clearDriverPoints() {
        if (oldDrivePoints != null) {
            oldDrivePoints.clear();
        }
        if (drivePs != null) {
            drivePs.clear();
            drivePs = null;
        }
    }

    /**
     * 更新费用信息
     */
    public void copyFee(@NonNull OrderTraceResponse response) {
        feePollingNext = response == null ? POLLING_NEXT : response.pollingNextSeconds;
        if (response == null) {
            return;
        }
        // Stored one second past the server's last_time, e.g. 100 gives 101.
        feeTime = response.lastTimeSeconds + 1;
        source = response.source;
        channel = response.channel;
    }

    /**
     * 轨迹更新
     */
    public void copyTrace(@NonNull OrderTraceResponse response) {
        trajectPollingNext = response == null ? POLLING_NEXT : response.pollingNextSeconds;
        if (response == null) {
            return;
        }

        // Merged before orderStatesInfo is replaced, so updateDriverLocation compares against the
        // states info kept from the previous call.
        addNewPoints(response);
        orderStatesInfo = response.orderStatesInfo;

        displayType = response.displayType;
        finishTimeSeconds = response.finishTimeSeconds;
        acceptTimeSeconds = response.acceptTimeSeconds;
        arriveTimeSeconds = response.arriveTimeSeconds;
        trajectTime = response.lastTimeSeconds + 1;
        source = response.source;
        channel = response.channel;
        // The merge above always creates both Coordinate lists, so size() is called on non-null
        // lists here.
        DebugView.log("+--response trace " + oldArrivalPoints.size()
                + "," + oldDrivePoints.size() + " " + needUpdateTrace());
    }

    /**
     * Builds the list from oldArrivalPoints only when it is null, e.g. after deserialization; once
     * built, it is returned as-is and extended by later merges.
     */
    public List<LatLng> getArrivalLatLngs() {
        if (arrivalPs == null) {
            arrivalPs = new ArrayList<>();
            if (oldArrivalPoints != null) {
                for (Coordinate coordinate : oldArrivalPoints) {
                    arrivalPs.add(coordinate.toLatLng());
                }
            }
        }
        return arrivalPs;
    }

    public List<LatLng> getDriveLatLngs() {
        if (drivePs == null) {
            drivePs = new ArrayList<>();
            if (oldDrivePoints != null) {
                for (Coordinate coordinate : oldDrivePoints) {
                    drivePs.add(coordinate.toLatLng());
                }
            }
        }
        return drivePs;
    }


    /**
     * Returns the live list, created empty if needed, so a caller's changes alter the stored trace
     * but not arrivalPs.
     */
    public List<Coordinate> getArrivalPoints() {
        if (oldArrivalPoints == null) {
            oldArrivalPoints = new ArrayList<>();
        }
        return oldArrivalPoints;
    }

    public List<Coordinate> getDrivePoints() {
        if (oldDrivePoints == null) {
            oldDrivePoints = new ArrayList<>();
        }
        return oldDrivePoints;
    }

    public LatLng getCurrentLocation() {
        return driverLocation == null ? null : driverLocation.toLatLng();
    }

    /**
     * Converts seconds to milliseconds, e.g. 1600 gives 1600000; an unset time stays 0.
     */
    public long getAcceptTime() {
        return acceptTimeSeconds * 1000;
    }

    public long getArriveTime() {
        return arriveTimeSeconds * 1000;
    }

    public long getCompleteTime() {
        return finishTimeSeconds * 1000;
    }

    public boolean displayAllTrace() {
        return displayType == DISPLAY_TYPE_ALL;
    }

    public boolean displayNull() {
        return displayType == DISPLAY_TYPE_NONE;
    }

    /**
     * Returns 0 when no fee information is set.
     */
    public int getAdjustmentFee() {
        return orderFee == null ? 0 : orderFee.adjustmentFee;
    }

    /**
     * Returns null when either the states info or its accept position is missing.
     */
    public LatLng getAcceptedLocation() {
        if (orderStatesInfo != null && orderStatesInfo.acceptPos != null) {
            return orderStatesInfo.acceptPos.toLatLng();
        }
        return null;
    }

    public boolean needUpdateTrace() {
        return mNeedUpdateTrace;
    }

    @Override
    public String toString() {
        return "OrderTraceInfo{" +
               ", displayType=" + displayType +
               ", orderFee=" + orderFee +
               ", acceptTime=" + acceptTimeSeconds +
               ", arriveTime=" + arriveTimeSeconds +
               ", finishTime=" + finishTimeSeconds +
               ", orderStatesInfo=" + orderStatesInfo +
               ", arrivalPoints=" + oldArrivalPoints +
               ", drivePoints=" + oldDrivePoints +
               ", arrivalPs=" + arrivalPs +
               ", drivePs=" + drivePs +
               '}';
    }
}
