/*
 * Collects an order's route, made of the driver's track and the arrival path, together with an
 * OrderPointsInfo of stage points and an int lastTime. The two lists are created empty and have no
 * setters, so callers fill them through the references the getters return.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderTraceInfo implements Serializable{
	private static final long serialVersionUID = -1225025910568947868L;
	private int lastTime;
	//行车轨迹，由司机方传回来的坐标点序列
	private List<LatLng>drivePoints=new ArrayList<LatLng>();
	//到达轨迹，由客户端直接算出来的坐标点
	private List<LatLng>arrivalPoints=new ArrayList<LatLng>();
	private OrderPointsInfo orderPoints;
	
	/**
	 * Returns the internal list itself, so points added by a caller change this object; it is
	 * never null.
	 */
	public List<LatLng> getArrivalPoints() {
		return arrivalPoints;
	}
	public List<LatLng> getDrivePoints() {
		return drivePoints;
	}
	
	public int getLastTime() {
		return lastTime;
	}
	public void setLastTime(int lastTime) {
		this.lastTime = lastTime;
	}
	/**
	 * Null until setOrderPoints is called.
	 */
	public OrderPointsInfo getOrderPoints() {
		return orderPoints;
	}
	public void setOrderPoints(OrderPointsInfo orderPoints) {
		this.orderPoints = orderPoints;
	}
	
}
