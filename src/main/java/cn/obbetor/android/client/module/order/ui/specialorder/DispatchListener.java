/*
 * Handles the result of a dispatch request for one SpecialOrderTipView, reading and changing that
 * view's fields directly. A success copies the returned dispatch title and description into the
 * view's current order. It then shows the recommend-calling layout and hides the calling-tip and
 * recommend layouts. A failure is only logged with the view's tipCode.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import android.view.View;

import cn.obbetor.android.client.order.response.PollDispatchInfo;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;

import com.android.volley.VolleyError;

class DispatchListener implements ResponseListener<PollDispatchInfo> {

    final SpecialOrderTipView owner;

    DispatchListener(SpecialOrderTipView tipView) {
        this.owner = tipView;
    }


    @Override
    public void onSuccess(RequestHandle handle, PollDispatchInfo dispatchInfo) {
        Logger.d("订单流", " >>> " + "推荐远程司机调度成功,orderId:" + owner.tipCode, new Object[0]);
        // The copy needs both an order and a response, but the panels below switch even for a null
        // response.
        if (owner.currentOrder != null && dispatchInfo != null) {
            owner.currentOrder.dispatchTitle = dispatchInfo.orderDispatchTitle;
            owner.currentOrder.dispatchDesc = dispatchInfo.orderDispatchDesc;
        }
        // Each layout is skipped when it is null.
        if (null != owner.recommendCallingLayout && owner.recommendCallingLayout.getVisibility() != View.VISIBLE) {
            owner.recommendCallingLayout.setVisibility(View.VISIBLE);
        }
        if (null != owner.callingTipLayout && owner.callingTipLayout.getVisibility() != View.GONE) {
            owner.callingTipLayout.setVisibility(View.GONE);
        }
        if (null != owner.recommendLayout && owner.recommendLayout.getVisibility() != View.GONE) {
            owner.recommendLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onError(RequestHandle handle, VolleyError error) {
        Logger.d("订单流", " >>> " + "推荐远程司机调度失败,orderId:" + owner.tipCode, new Object[0]);
    }
}
