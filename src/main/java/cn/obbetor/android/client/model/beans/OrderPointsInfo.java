/*
 * Collects the milestones of one order's trip: map points, display texts and times for the accept,
 * arrive, drive, destination and complete stages, plus the driver's live position and the order
 * state. Callers fill it through setters and read it through getters; no method checks consistency
 * between stages. When an instance is serialized, only the texts, times and state are written,
 * while every map point is transient.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.order.response.OrderState;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class OrderPointsInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable while the class's
     * fields stay compatible.
     */
    private static final long serialVersionUID = -3176308220118707074L;
    /**
     * All six LatLng fields are transient. They are not written when serialized and come back null
     * after deserialization, so callers must set them again.
     */
    private transient LatLng acceptPoint;  //footmark accept order point
    private transient LatLng arrivePoint;  //footmark arrive order point
    private transient LatLng drivePoint;   //footmark drive point
    private transient LatLng destinationPoint; //footmark destination point
    /**
     * The complete stage's point, text and time fields are spelled completPoint, completeText and
     * completedTime, and their accessors follow those spellings.
     */
    private transient LatLng completPoint; //footmark complete order point
    /**
     * The live position has no matching text or time field, unlike the five stage points.
     */
    private transient LatLng currentPoint; //footmark driver real-time point

    /**
     * The stage texts are serialized. Each stays null until its setter is called.
     */
    private String  acceptText;
    private String  arriveText;
    private String  driveText;
    private String destinationText;
    private String completeText;

    /**
     * Each stage time is a plain long that defaults to 0 until set. Nothing here converts or
     * compares them.
     */
    private long    acceptTime;
    private long    arriveTime;
    private long    driveTime;
    private long    destinationTime;
    private long    completedTime;

    /**
     * The order state is serialized with the texts and times, but toString leaves it out.
     */
    private OrderState orderState; //footmark order state
    public LatLng getCurrentPoint() {
        return currentPoint;
    }
    /**
     * Setters store the reference as given. Passing null clears the stored point.
     */
    public void setCurrentPoint(LatLng currentPoint) {
        this.currentPoint = currentPoint;
    }

    public LatLng getAcceptPoint() {
        return acceptPoint;
    }

    public void setAcceptPoint(LatLng acceptPoint) {
        this.acceptPoint = acceptPoint;
    }

    public LatLng getArrivePoint() {
        return arrivePoint;
    }

    public void setArrivePoint(LatLng arrivePoint) {
        this.arrivePoint = arrivePoint;
    }

    public LatLng getDestinationPoint() {
        return destinationPoint;
    }

    public void setDestinationPoint(LatLng destinationPoint) {
        this.destinationPoint = destinationPoint;
    }

    public LatLng getCompletPoint() {
        return completPoint;
    }

    public void setCompletPoint(LatLng completPoint) {
        this.completPoint = completPoint;
    }

    public String getAcceptText() {
        return acceptText;
    }

    public void setAcceptText(String acceptText) {
        this.acceptText = acceptText;
    }

    public OrderState getOrderState() {
        return orderState;
    }

    public void setOrderState(OrderState orderState) {
        this.orderState = orderState;
    }

    public String getArriveText() {
        return arriveText;
    }

    public void setArriveText(String arriveText) {
        this.arriveText = arriveText;
    }

    public String getDestinationText() {
        return destinationText;
    }

    public void setDestinationText(String destinationText) {
        this.destinationText = destinationText;
    }

    public String getCompleteText() {
        return completeText;
    }

    public void setCompleteText(String completeText) {
        this.completeText = completeText;
    }

    public long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(long acceptTime) {
        this.acceptTime = acceptTime;
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(long arriveTime) {
        this.arriveTime = arriveTime;
    }

    public long getDestinationTime() {
        return destinationTime;
    }

    public void setDestinationTime(long destinationTime) {
        this.destinationTime = destinationTime;
    }

    public long getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(long completedTime) {
        this.completedTime = completedTime;
    }

    public LatLng getDrivePoint() {
        return drivePoint;
    }

    public void setDrivePoint(LatLng drivePoint) {
        this.drivePoint = drivePoint;
    }

    public String getDriveText() {
        return driveText;
    }

    public void setDriveText(String driveText) {
        this.driveText = driveText;
    }

    public long getDriveTime() {
        return driveTime;
    }

    public void setDriveTime(long driveTime) {
        this.driveTime = driveTime;
    }

    @Override
    public String toString() {
        // Points print through LatLng's own toString, so a transient point that was lost after
        // deserialization appears as null.
        return "OrderPointsInfo{" +
                "acceptPoint=" + acceptPoint +
                ", arrivePoint=" + arrivePoint +
                ", drivePoint=" + drivePoint +
                ", destinationPoint=" + destinationPoint +
                ", completPoint=" + completPoint +
                ", currentPoint=" + currentPoint +
                ", acceptText='" + acceptText + '\'' +
                ", arriveText='" + arriveText + '\'' +
                ", driveText='" + driveText + '\'' +
                ", destinationText='" + destinationText + '\'' +
                ", completeText='" + completeText + '\'' +
                ", acceptTime=" + acceptTime +
                ", arriveTime=" + arriveTime +
                ", driveTime=" + driveTime +
                ", destinationTime=" + destinationTime +
                ", completedTime=" + completedTime +
                '}';
    }
}
