/*
 * Plain serializable record for one insurance order, with public fields and integer status codes
 * declared as constants. The `status` field is read against the STATUS_ codes and `subStatus`
 * against the SUB_STATUS_ codes. Start, end and service times are stored as epoch milliseconds.
 * Each time has a matching getter that turns it into a "yyyy-MM-dd" string through one shared
 * formatter.
 */
package com.velleria.zebra.trade.data.entities;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class InsureOrder implements Serializable {
	//待沟通
	public static final int STATUS_WAIT_COMMUNICATE = 0;
	//待支付
	public static final int STATUS_WAIT_PAY = 1;
	//待出单
	public static final int STATUS_WAIT_OUTPUT_TRADED = 2;
	//已出单
	public static final int STATUS_OUTPUTED_TRADE = 3;
	//服务中
	public static final int STATUS_TRADE_SERVICING = 4;
	//已完成
	public static final int STATUS_TRADE_COMPLETED = 5;
	//已取消
	public static final int STATUS_TRADE_CANCELED = -1;
	//已关闭
	public static final int STATUS_TRADE_CLOSED = -2;
	/**
	 * Negative main statuses (-1, -2, -3) cover cancelled, closed and temporary orders; the
	 * non-negative ones run from 0 to 5.
	 */
	public static final int STATUS_TRADE_TEMP = -3;

	/**
	 * Several sub-status names share the value 0 (CONFIRM_SUCCESS, OUTPUT_ORDER_SUCCESS,
	 * SCCUCESS), so a subStatus of 0 cannot tell them apart without looking at status.
	 */
	public static final int SUB_STATUS_CONFIRMING = 34;
	public static final int SUB_STATUS_CONFIRM_FAIL = 35;
	public static final int SUB_STATUS_CONFIRM_SUCCESS = 0;
	public static final int SUB_STATUS_WAIT_UPLOAD_DATA = 36;
	public static final int SUB_STATUS_WAIT_CHECK_DATA = 37;
	public static final int SUB_STATUS_DATA_CHECK_FAIL = 38;
	public static final int SUB_STATUS_DATA_CHECK_SUCCESS = 39;
	public static final int SUB_STATUS_OFFERING = 31;
	public static final int SUB_STATUS_OFFER_FAIL = 32;
	public static final int SUB_STATUS_WAIT_CONFIRM = 33;
	public static final int SUB_STATUS_OUTPUT_ORDER_FAIL = 40;
	public static final int SUB_STATUS_OUTPUT_ORDER_SUCCESS = 0;

	public static final int SUB_STATUS_WAIT_TACK_EFFECT = 61;
	public static final int SUB_STATUS_ENSURE_PROCESSING = 60;
	public static final int SUB_STATUS_YET_FINISH = 63;
	public static final int SUB_STATUS_REFUND_FUND = 64;
	public static final int SUB_STATUS_REFUND_FAIL = 65;
	//即刻生效
	public static final int SUB_STATUS_DO_TACK_EFFECT = 62;

	public static final int SUB_STATUS_SCCUCESS = 0;


	public String feature;
	/**
	 * Shared by every date getter below. Each getter passes its long as a Number, which DateFormat
	 * treats as milliseconds since the epoch in the device's default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public boolean hasCommercial;
	public boolean hasCompulsory;

	/**
	 * Zero or negative means unset and makes the getter return "". In a UTC zone, 86400000 formats
	 * as "1970-01-02".
	 */
	public long compulsoryEt;
	public String getCompulsoryEt() {
		return compulsoryEt > 0 ? format.format(compulsoryEt) : "";
	}
	public long compulsorySt;
	public String getCompulsorySt() {
		return compulsorySt > 0 ? format.format(compulsorySt) : "";
	}
	public long commercialEt;
	public String getCommercialEt() {
		return commercialEt > 0 ? format.format(commercialEt) : "";
	}
	public long commercialSt;
	public String getCommercialSt() {
		return commercialSt > 0 ? format.format(commercialSt) : "";
	}
	public int rebates;

	/**
	 * 商品标签
	 */
	public int insureTag;

	public String serverPhone;

	public long serviceStartTime;
	public String getServiceStartTime() {
		return serviceStartTime > 0 ? format.format(serviceStartTime) : "";
	}
	public long serviceEndTime;
	public String getServiceEndTime() {
		return serviceEndTime > 0 ? format.format(serviceEndTime) : "";
	}

	/**
	 * 险种种类
	 */
	public int insureCategory;

	public String desc;

	public String tips;

	//险种名称
	public String itemName;

	public long itemId;

	//订单id
	public long orderId;

	//车牌号
	public String carNo;

	/**
	 * Compared against the STATUS_ constants above.
	 */
	public int status;

	/**
	 * Compared against the SUB_STATUS_ constants. Its meaning depends on status, because several
	 * sub-statuses share the value 0.
	 */
	public int subStatus;

	public int offerMode;

	/**
	 * 险种图标地址
	 */
	public String logo;

	/**
	 * 卖家id
	 */
	public long sellerId;

	/**
	 * 客户userId
	 */
	public int userId;

	//车主名
	public String carOwnerName;

	//卖家电话
	public String sellerPhone;

	//保司名
	public String companyName;

	public int amountPaid;

	//佣金
	public String commission;

	public String appKey;
	
	public int hasDeliveryOrder;

	/**
	 * Every field starts at its Java default, so each date getter returns "" until a time above
	 * zero is set.
	 */
	public InsureOrder(){}
}
