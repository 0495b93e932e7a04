/*
 * Holds one driver's profile, position and order state, plus order fields that callers fill in
 * themselves. The JSON constructor passes the object to parse, which reads fifteen keys through
 * AppUtil.getJsonString or JSONObject.optString and passes each value to its setter. All other
 * fields are set only through their setters. The setters for recommand, latitude and longtitude
 * take text and convert it; if conversion fails they log it and keep the old value, so one bad
 * numeric value does not stop the remaining setters. Instances are Serializable and can travel
 * whole, for example inside OrderDetail.
 */
package cn.obbetor.android.client.beans;

import cn.obbetor.android.client.util.AppUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class DriverInfo implements Serializable {

	/**
	 * Serialized DriverInfo objects read back only while this value matches; changing it makes
	 * older serialized copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5545243091666973019L;

	/**
	 * parse never sets idCard, so it stays null unless setIdCard is called.
	 */
	private String idCard;

	// 头像
	private String picture_small;
	// 名字
	private String name;
	// 工作年限
	private String year;
	// 在线状态
	private String state;
	// 户籍
	private String domicile;
	// 级别
	private String level;
	// 是否有参加推荐人活动（1=无活动，2=可以邀请好友赚取推荐费用，3=参与推荐活动成功截单的推荐人，但时间未到未领取，4=参与推荐活动成功截单的推荐人，时间到后领取）
	private int recommand;
	// 代驾次数
	private String service_times;
	// 距离
	private String distance;
	// 纬度
	private double latitude;
	// 经度
	private double longtitude;
	/**
	 * driver_id is the first key parse reads, from the JSON key of the same name.
	 */
	private String driver_id;
	/**
	 * parse does not read the recommendation begin and end times, so a parsed object keeps them
	 * null until their setters run.
	 */
	private String recommand_begin_time;
	private String recommand_end_time;
	/**
	 * phone is also left to its setter; parse does not fill it.
	 */
	private String phone;
	
	
	// 订单当前状态返回参数
	private String order_state;
	/**
	 * order_state_code is filled through optString, so after parse it is an empty string rather
	 * than null when the key is missing.
	 */
	private String order_state_code;
	
	// 以下用来上传自己坐标(自己当前坐标)
	private int role = 1;//自己为乘客
	/**
	 * Unlike latitude and longtitude, the customer coordinates are stored as given, with no text
	 * conversion.
	 */
	private double customer_lng;// 经度
	private double customer_lat;// 纬度
	
	// 订单详情界面展示字段
	private String booking_id; // required string, 预约id
	/**
	 * delay, timeout and cancel_type stay at 0 or null after parse; only their setters change
	 * them.
	 */
	private int delay;// required int, 延长服务时间
	private int timeout; // required int, 订单超时时间
	private String cancel_type;// required string,取消订单原因
	
	/**
	 * order_id is not read by parse.
	 */
	private String order_id;//订单号
	/**
	 * pic_large is filled from the JSON key "picture_large", not "pic_large".
	 */
	private String pic_large;
	
	/**
	 * Leaves strings null, numbers 0 and role at 1, so every value must come from setters.
	 */
	public DriverInfo() {
	}
	
	/**
	 * Every field comes from parse; a non-integer "recommand" value is logged and recommand stays
	 * 0.
	 */
	public DriverInfo(JSONObject json){
		parse(json);
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getPicture_small() {
		return picture_small;
	}

	public void setPicture_small(String picture_small) {
		this.picture_small = picture_small;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDomicile() {
		return domicile;
	}

	public void setDomicile(String domicile) {
		this.domicile = domicile;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getRecommand() {
		return recommand;
	}

	/**
	 * Null or non-integer text is caught and logged; recommand then keeps its previous value, e.g.
	 * "2" gives 2 but "" changes nothing.
	 */
	public void setRecommand(String recommand) {
		try {
			this.recommand = Integer.parseInt(recommand);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public String getService_times() {
		return service_times;
	}

	public void setService_times(String service_times) {
		this.service_times = service_times;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Double.valueOf throws NullPointerException for null and NumberFormatException for
	 * non-numeric text, and the broad catch takes both. For example, "31.23" gives 31.23, while
	 * null leaves a new object's latitude at 0.0.
	 */
	public void setLatitude(String latitude) {
		try {
			this.latitude = Double.valueOf(latitude);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public double getLongtitude() {
		return longtitude;
	}

	/**
	 * Converts the same way as setLatitude; parse feeds it from the JSON key "longitude" even
	 * though the field is spelled longtitude.
	 */
	public void setLongtitude(String longtitude) {
		try {
			this.longtitude = Double.valueOf(longtitude);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each setter call stands alone, so the order only matters if the JSON holds duplicate
	 * meanings. Most keys go through AppUtil.getJsonString, whose result on a missing key depends
	 * on AppUtil.
	 */
	private void parse(JSONObject json) {
		this.setDriver_id(AppUtil.getJsonString(json, "driver_id"));
		
		this.setPicture_small(AppUtil.getJsonString(json, "picture_small"));
		this.setName(AppUtil.getJsonString(json, "name"));
		this.setYear(AppUtil.getJsonString(json, "year"));
		this.setState(AppUtil.getJsonString(json, "state"));
		
		// org.json's optString returns "" for a missing key, so these three fields are never null
		// after parse.
		this.setOrder_state(json.optString("order_state"));
		this.setOrder_state_code(json.optString("order_state_code"));
		this.setPic_large(json.optString("picture_large"));
		this.setDomicile(AppUtil.getJsonString(json, "domicile"));
		// The driver level is taken from "new_level", not from a "level" key.
		this.setLevel(AppUtil.getJsonString(json, "new_level"));
		// Bad or missing text leaves recommand at its previous value; later fields are still set.
		this.setRecommand(AppUtil.getJsonString(json, "recommand"));
		this.setService_times(AppUtil.getJsonString(json, "service_times"));
		this.setDistance(AppUtil.getJsonString(json, "distance"));
		// Longitude is converted before latitude, and a failure in one does not affect the other;
		// each keeps 0.0 on failure in a fresh object.
		this.setLongtitude(AppUtil.getJsonString(json, "longitude"));
		this.setLatitude(AppUtil.getJsonString(json, "latitude"));
	}

	public String getDriver_id() {
		return driver_id;
	}

	public void setDriver_id(String driver_id) {
		this.driver_id = driver_id;
	}

	public String getRecommand_begin_time() {
		return recommand_begin_time;
	}

	public void setRecommand_begin_time(String recommand_begin_time) {
		this.recommand_begin_time = recommand_begin_time;
	}

	public String getRecommand_end_time() {
		return recommand_end_time;
	}

	public void setRecommand_end_time(String recommand_end_time) {
		this.recommand_end_time = recommand_end_time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getOrder_state_code() {
		return order_state_code;
	}

	public void setOrder_state_code(String order_state_code) {
		this.order_state_code = order_state_code;
	}

	public double getCustomer_lat() {
		return customer_lat;
	}

	public void setCustomer_lat(double customer_lat) {
		this.customer_lat = customer_lat;
	}

	public double getCustomer_lng() {
		return customer_lng;
	}

	public void setCustomer_lng(double customer_lng) {
		this.customer_lng = customer_lng;
	}

	public String getBooking_id() {
		return booking_id;
	}

	public void setBooking_id(String booking_id) {
		this.booking_id = booking_id;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getCancel_type() {
		return cancel_type;
	}

	public void setCancel_type(String cancel_type) {
		this.cancel_type = cancel_type;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getPic_large() {
		return pic_large;
	}

	public void setPic_large(String pic_large) {
		this.pic_large = pic_large;
	}

	@Override
	public String toString() {
		// Prints every field, including the ones parse leaves unset; null strings appear as "null"
		// and unconverted numbers as 0 or 0.0.
		return "DriverInfo [driver_id=" + driver_id + ", picture_small="
				+ picture_small + ", name=" + name + ", year=" + year
				+ ", state=" + state + ", domicile=" + domicile + ", level="
				+ level + ", recommand=" + recommand + ", service_times="
				+ service_times + ", distance=" + distance + ", latitude="
				+ latitude + ", longtitude=" + longtitude
				+ ", recommand_begin_time=" + recommand_begin_time
				+ ", recommand_end_time=" + recommand_end_time + ", phone="
				+ phone + ", idCard=" + idCard + ", role=" + role
				+ ", customer_lng=" + customer_lng + ", customer_lat="
				+ customer_lat + ", order_state=" + order_state
				+ ", order_state_code=" + order_state_code + ", booking_id="
				+ booking_id + ", delay=" + delay + ", timeout=" + timeout
				+ ", cancel_type=" + cancel_type + ", order_id=" + order_id
				+ ", pic_large=" + pic_large + "]";
	}
	
	

}
