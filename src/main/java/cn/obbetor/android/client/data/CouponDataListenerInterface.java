/*
 * Receives CouponDataManager refresh results: the filtered unused coupons, or the failing state
 * and message.
 */
package cn.obbetor.android.client.data;

import cn.obbetor.android.client.beans.CouponInfo;

import java.util.List;

public interface CouponDataListenerInterface {
	void couponRefreshFinished(List<CouponInfo> couponInfos);

	void couponRefreshFailed(Integer code, String msg);
}
