/*
 * Holds the driver shown on an order, with public fields set by one constructor that takes every
 * value or left empty by the no-argument one. Unlike DriverInfo, recommand and the level stay
 * strings here, and only the coordinates are doubles.
 */
package cn.obbetor.android.client.beans;

/**
 * 订单司机的实体类
 */
public class OrderDriverInfo {

	// 工号
	public String driver_id;
	// 司机姓名
	public String name;
	// 工作年限
	public String year;
	// 状态
	public String state;
	// 户籍
	public String domicile;
	// 司机级别
	public String new_level;
	// 推荐活动状态
	public String recommand;
	// 推荐开始时间
	public String recommand_begin_time;
	// 结束时间
	public String recommand_end_time;
	// 回乡状态
	public String goback;
	// 代驾次数
	public String service_times;
	// 距离
	public String distance;
	/**
	 * Coordinates arrive already as doubles; nothing here parses text.
	 */
	public double longitude;
	public double latitude;
	public String picture_small;
	public String phone;
	public String idCard;

	/**
	 * Copies the seventeen arguments one to one; longitude comes before latitude in the parameter
	 * list, so callers must not swap them.
	 */
	public OrderDriverInfo(String driver_id, String name, String year,
			String state, String domicile, String new_level, String recommand,
			String recommand_begin_time, String recommand_end_time,
			String goback, String service_times, String distance,
			double longitude, double latitude, String picture_small,
			String phone, String idCard) {

		this.driver_id = driver_id;
		this.name = name;
		this.year = year;
		this.state = state;
		this.domicile = domicile;
		this.new_level = new_level;
		this.recommand = recommand;
		this.recommand_begin_time = recommand_begin_time;
		this.recommand_end_time = recommand_end_time;
		this.goback = goback;
		this.service_times = service_times;
		this.distance = distance;
		this.longitude = longitude;
		this.latitude = latitude;
		this.picture_small = picture_small;
		this.phone = phone;
		this.idCard = idCard;
	}

	/**
	 * Leaves strings null and coordinates 0.0.
	 */
	public OrderDriverInfo() {
	}
}
