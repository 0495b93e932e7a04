/*
 * Accumulates a driver's trace for one order from repeated polling responses, turning Coordinate
 * points into map LatLng lists for a forward drive trace and a back trace. copyTrace is the
 * polling entry point. It stores the next polling interval, merges new points through
 * addNewPoints, keeps the latest order state and moves trajectTime just past the response's last
 * time. The Coordinate lists oldDrivePoints and oldBackPoints remember merged points with their
 * times, while the transient LatLng lists drivePs and backPs mirror them for drawing. The merge
 * methods are synchronized on the instance, and mNeedUpdateTrace records whether the last merge
 * added any point.
 */
package cn.obbetor.android.client.model.beans;

import androidx.annotation.NonNull;

import cn.obbetor.android.client.common.log.Logger;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EDJOrderTraceInfo implements Serializable {

    public int trajectTime; // 轨迹时间
    public int next; // 下次轮询时间

    /**
     * Transient, so these lists are dropped on Java serialization and come back null; the getters
     * and merge methods recreate them as empty lists.
     */
    public transient List<LatLng> drivePs = null; // 正向轨迹点
    public transient List<LatLng> backPs = null; // 逆向轨迹点

    public Coordinate endPs; // 结束点

    /**
     * Serialized Coordinate history that addNewPoints uses to find the latest stored point; each
     * point added here is also mirrored as a LatLng in drivePs or backPs.
     */
    public List<Coordinate> oldDrivePoints = null;
    public List<Coordinate> oldBackPoints = null;

    private Coordinate driverLocation; // 司机当前位置
    public boolean mNeedUpdateTrace = false;
    public OrderStatesInfo orderStatesInfo;

    /**
     * Appends the response's drivePoints to drivePs without any time check, skipping nulls and
     * points at the same position as the last one appended, e.g. A, A, B, A gives A, B, A. It does
     * not touch oldDrivePoints, so addNewPoints later compares only against points it merged
     * itself.
     */
    public synchronized void dealPoints(@NonNull OrderTraceResponse pRawOrder) {
        if (drivePs == null) {
            drivePs = new ArrayList<LatLng>();
        }

        if (pRawOrder != null && pRawOrder.drivePoints != null
                && pRawOrder.drivePoints.size() != 0) {
            Coordinate preCoord = null;
            for (Coordinate point : pRawOrder.drivePoints) {
                if (point == null || point.equalsLatLng(preCoord)) {
                    continue;
                }
                drivePs.add(point.toLatLng());
                preCoord = point;
            }
            // When present, the completion position becomes the finish point that getFinishPostion
            // returns.
            if (pRawOrder.orderStatesInfo != null && pRawOrder.orderStatesInfo.getCompletePos() != null) {
                endPs = pRawOrder.orderStatesInfo.getCompletePos();
            }
        }
    }

    public void clearDriverPoints() {
        if(drivePs != null){
            drivePs.clear();
            // With the list set to null, the next getter or merge starts a fresh empty list.
            drivePs = null;
        }
    }

    /**
     * An overload, not an override of Object.equals; two traces match when both drive lists are
     * non-empty and the same size, and the points themselves are not compared.
     */
    protected boolean equals(EDJOrderTraceInfo tTraceInfo) {
        return tTraceInfo != null
                && (tTraceInfo.getDriveLatLngs() != null && tTraceInfo.getDriveLatLngs().size() != 0)
                && (getDriveLatLngs() != null && getDriveLatLngs().size() != 0)
                && tTraceInfo.getDriveLatLngs().size() == getDriveLatLngs().size();
    }

    public synchronized void copyTrace(@NonNull OrderTraceResponse newTraceInfo) {
        // Falls back to 5 for the next poll when there is no response.
        next = newTraceInfo == null ? 5 : newTraceInfo.pollingNextSeconds;
        if (newTraceInfo == null) {
            Logger.d("trace", " >>> response == null", new Object[0]);
            return;
        }
        addNewPoints(newTraceInfo);

        // 设置订单状态信息
        orderStatesInfo = newTraceInfo.orderStatesInfo;
        Logger.d("trace", " >>> orderStatesInfo:" + orderStatesInfo, new Object[0]);
        // Puts trajectTime one past the last reported time, e.g. 1000 becomes 1001.
        trajectTime = newTraceInfo.lastTimeSeconds + 1;
    }

    public synchronized void addNewPoints(OrderTraceResponse newTraceInfo) {
        Logger.d("trace", " >>> addNewPoints", new Object[0]);
        // Each merge is stored in its own variable so that both run; writing them with || in one
        // expression would skip the drive merge whenever the back merge added points.
        boolean addBPoint = addBackPoints(newTraceInfo);
        boolean addDPoint = addDrivePoints(newTraceInfo);

        Logger.d("trace", " >>> newTraceInfo:" + newTraceInfo, new Object[0]);
        mNeedUpdateTrace = addBPoint || addDPoint;
        Logger.d("trace", " >>> 4 traceInfo:" + newTraceInfo, new Object[0]);
        Logger.d("trace", " >>> 5 mNeedUpdateTrace:" + mNeedUpdateTrace, new Object[0]);
    }

    private boolean addDrivePoints(@NonNull OrderTraceResponse newTraceInfo){
        if (oldDrivePoints == null) {
            oldDrivePoints = new ArrayList<>();
        }
        if (drivePs == null) {
            drivePs = new ArrayList<>();
        }
        // 接口回来的轨迹坐标点
        return addNewPoints(oldDrivePoints, newTraceInfo.drivePoints, drivePs);
    }

    private boolean addBackPoints(@NonNull OrderTraceResponse newTraceInfo){
        if (oldBackPoints == null) {
            oldBackPoints = new ArrayList<>();
        }
        if (backPs == null) {
            backPs = new ArrayList<>();
        }
        // 接口回来的轨迹坐标点
        return addNewPoints(oldBackPoints, newTraceInfo.backPoints, backPs);
    }

    /**
     * 将 newPoints 中时间更晚的点合并到 oldPoints 和 shorts 中，返回是否有新增点
     */
    private boolean addNewPoints(@NonNull List<Coordinate> oldPoints,List<Coordinate> newPoints, @NonNull List<LatLng> shorts){
        boolean adds = false;
        if (newPoints == null || newPoints.size() == 0) {
            return adds;
        }
        if (oldPoints == null || shorts == null) {
            return adds;
        }

        // Sorts the caller's list in place by time, so points that arrive out of order are merged
        // in time order.
        Collections.sort(newPoints);

        Coordinate lastingPoint = null;
        if (oldPoints.size() > 0) {
            lastingPoint = oldPoints.get(oldPoints.size() - 1);
        }

        for (Coordinate addPoint : newPoints) {
            // Example: last stored A at time 10, new sorted points B@8, A@12, C@15. B is skipped
            // as not later, A@12 only moves the stored time to 12, C@15 is appended to both lists,
            // and the method returns true.
            if (addPoint.after(lastingPoint) ) { // 新点时间在上一个点之后(或上一个点为空)
                if (lastingPoint != null && addPoint.equalsLatLng(lastingPoint)) { // 位置未变，只更新时间
                    // A repeated position moves the stored point's time forward, so later points
                    // are compared against the newest time without adding a duplicate map point.
                    lastingPoint.time = addPoint.time;
                }else{
                    oldPoints.add(addPoint);
                    shorts.add(addPoint.toLatLng());
                    lastingPoint = addPoint;
                    adds = true;
                }
            }
        }
        return adds;
    }

    /**
     * 获取逆向的行驶轨迹点
     */
    public List<LatLng> getBackLatLngs() {
        // Created lazily so callers get a non-null, possibly empty list.
        if (backPs == null) {
            backPs = new ArrayList<>();
        }
        return backPs;
    }

    public LatLng getCurrentLocation() {
        return (driverLocation == null) ? null : driverLocation.toLatLng();
    }

    /**
     * 获取正向的行驶轨迹点
     */
    public List<LatLng> getDriveLatLngs() {
        if (drivePs == null) {
            drivePs = new ArrayList<LatLng>();
        }
        return drivePs;
    }

    public LatLng getFinishPostion() {
        return endPs == null ? null : endPs.toLatLng();
    }

    public boolean needUpdateTrace() {
        return mNeedUpdateTrace;
    }

    @Override
    public String toString() {
        // Prints only the forward LatLng list.
        return "OrderTraceInfo{" +
                ", drivePs=" + drivePs +
                '}';
    }
}
