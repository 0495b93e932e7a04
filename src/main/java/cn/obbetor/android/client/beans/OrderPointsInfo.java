/*
 * Records the map point for each stage of an order, along with a label and a time for five of
 * those stages: accept, arrive, drive, destination and complete. currentPoint is the only point
 * with no matching text or time. All state is private and reached only through plain getters and
 * setters that store and return references as given. The object is Serializable and is held by
 * OrderTraceInfo, so the LatLng values it keeps are serialized with it.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;

public class OrderPointsInfo implements Serializable{
	/**
	 * Must stay unchanged for previously serialized point records to read back.
	 */
	private static final long serialVersionUID = -3176308220118707074L;
	/**
	 * Has no text or time partner, unlike the other five points.
	 */
	private LatLng currentPoint;
	private LatLng acceptPoint;
	private LatLng arrivePoint;
	private LatLng drivePoint;
	private LatLng destinationPoint;
	/**
	 * The point is spelled completPoint with accessors getCompletPoint and setCompletPoint, while
	 * its partners are completeText and completedTime.
	 */
	private LatLng completPoint;
	private String acceptText;
	private String arriveText;
	private String driveText;
	private String destinationText;
	private String completeText;
	/**
	 * Each stage time is a long that stays 0 until its setter is called.
	 */
	private long acceptTime;
	private long arriveTime;
	private long completedTime;
	private long destinationTime;
	private long driveTime;
	
	
	
	public LatLng getCurrentPoint() {
		return currentPoint;
	}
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
	/**
	 * The drive stage accessors are grouped at the end but follow the same pattern as the other
	 * stages.
	 */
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
	
	
	
}
