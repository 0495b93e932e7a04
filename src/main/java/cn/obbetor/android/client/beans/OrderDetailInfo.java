/*
 * Holds one order's detail for display, with every value kept as a string. The full constructor
 * copies its arguments in order, and the empty one leaves all fields null.
 */
package cn.obbetor.android.client.beans;

/**
 * 订单详情的实体类
 */
public class OrderDetailInfo {

	// 订单号
	public String order_id;
	// 下单时间
	public String start_time;
	// 优惠金额
	public String income;
	
	public String distance;
	public String driver_id;

	// 出发地点
	public String location_start;
	// 目的地点
	public String location_end;
	// vip
	public String vip;
	// coupon_view
	public String coupon;
	// 是否已经评论过
	public String is_comment;

	public String level;

	// 账户余额
	public String user_money;
	// 实际支付的费用
	public String price;
	// 代金卡余额
	public String cash_card_balance;

	/**
	 * Several parameters map to fields with different names: driverNo to driver_id, localDiscount
	 * to user_money, actuallyPaid to price and cashCard to cash_card_balance. The order of
	 * arguments must match the signature, since all are strings and a swap would compile.
	 */
	public OrderDetailInfo(String orderId, String orderTime, String income,
			String distance, String driverNo, String started_address,
			String ended_address, String vip, String coupon,
			String isComment, String level, String localDiscount,
			String actuallyPaid, String cashCard) {

		this.order_id = orderId;
		this.start_time = orderTime;
		this.income = income;
		this.distance = distance;
		this.driver_id = driverNo;
		this.location_start = started_address;
		this.location_end = ended_address;
		this.vip = vip;
		this.coupon = coupon;
		this.is_comment = isComment;
		this.level = level;

		this.user_money = localDiscount;
		this.price = actuallyPaid;
		this.cash_card_balance = cashCard;
	}

	/**
	 * Leaves every field null, for callers that assign fields directly.
	 */
	public OrderDetailInfo() {
	}
}
