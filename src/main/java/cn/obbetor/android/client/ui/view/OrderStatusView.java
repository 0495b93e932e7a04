/*
 * Shows the assigned driver's avatar and a one-line status for the current order, from a layout
 * inflated into this view. updateStatus hands the order to updateViewByOrderStatus, which hides
 * the whole view while the order is still calling and otherwise binds the avatar and a name line
 * chosen by OrderState. The Waiting text depends on waitState, so setWaitState has to be called
 * before updateStatus for the late or on-time suffix to appear. bindDriver, showDefaultDriver and
 * showDispatchFailed write directly to the same two views.
 */
package cn.obbetor.android.client.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.data.order.model.DriverDetail;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.util.ImageTransform;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.OrderPointsInfo;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.module.order.OrderUtils;

import com.squareup.picasso.Picasso;

import java.util.Date;

public class OrderStatusView extends BaseView {
    private View statusView;
    private TextView driverNameText;
    private ImageView driverAvatar;

    private Logger logger = Logger.create(this.getClass().getSimpleName());

    public OrderStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // View.inflate with this as root attaches the layout and returns the root, so statusView
        // is this view; hiding it hides the whole status view.
        statusView = View.inflate(context, R.layout.view_order_status, this);
        driverNameText = (TextView) statusView.findViewById(R.id.tv_driver_name);
        driverAvatar = (ImageView) statusView.findViewById(R.id.iv_head_icon);
    }

    /**
     * The display is driven by orderDetail. A null orderDetail leaves both views as they were, and
     * submitInfo is only logged.
     */
    @SuppressLint("SimpleDateFormat")
    public void updateStatus(OrderInfo submitInfo, Order orderDetail, 
        OrderPointsInfo orderPointsInfo, DriverInfo dispatchInfo) {
        updateViewByOrderStatus(submitInfo, orderDetail, orderPointsInfo);
    }

    /**
     * Only the name line changes; the avatar keeps whatever it showed before.
     */
    public void showDispatchFailed(OrderInfo info) {
        driverNameText.setText("派发订单失败");
    }

    public void showDefaultDriver(Date toCall) {
        driverNameText.setText("星驰出行");
        driverAvatar.setImageResource(R.drawable.logo_order_status);
    }
    
    /**
     * A null driver is ignored. The avatar is replaced only when the driver has a URL, otherwise
     * the previous image stays. The name is set in either case.
     */
    public void bindDriver(DriverDetail driver) {
        if (driver != null) {
            if (!TextUtils.isEmpty(driver.getAvatar())) {
                Picasso.with(EDJApp.getGlobalContext()).load(driver.getAvatar())
                        .placeholder(R.drawable.default_driver)
                        .error(R.drawable.logo_order_status)
                        .transform(new ImageTransform())
                        .into(driverAvatar);
            }

            driverNameText.setText(driver.getName());
        }
    }
    private void updateViewByOrderStatus(OrderInfo submitInfo, Order orderDetail, OrderPointsInfo orderPointsInfo) {

        logger.info("updateViewByOrderStatus:  submitInfo= " + submitInfo, new Object[0]);
        logger.info("updateViewByOrderStatus:  orderDetail= " + orderDetail, new Object[0]);

        if (orderDetail != null) {

            //等待应答的时候不显示正在接单
            OrderState state = orderDetail.getStatus();
            // While the order is waiting for a driver to answer, the whole view is hidden and
            // nothing is rebound.
            if (state == OrderState.Calling1 || state == OrderState.Calling2) {
                statusView.setVisibility(View.GONE);
                return;
            }

            statusView.setVisibility(View.VISIBLE);
            bindOrderDetail(orderDetail);
        }

    }

    /**
     * Uses the avatar URL, or the logo when there is none. The driver name gets a grey HTML suffix
     * picked by status. Statuses are checked in order, so a Driving order whose destination
     * OrderUtils reports as reached still shows the Driving text. An empty name falls back to the
     * default string resource.
     */
    private void bindOrderDetail(Order order) {

        // 更新司机头像
        if (!TextUtils.isEmpty(order.driverAvatarUrl)) {
            Picasso.with(EDJApp.getGlobalContext()).load(order.driverAvatarUrl)
                    .placeholder(R.drawable.default_driver)
                    .error(R.drawable.default_driver)
                    .transform(new ImageTransform())
                    .into(driverAvatar);
        } else {
            driverAvatar.setImageResource(R.drawable.logo_order_status);
        }

        if (!TextUtils.isEmpty(order.driverName)) {

            if (order.getStatus() == OrderState.Accepted) {
                driverNameText.setText(Html.fromHtml(order.driverName
                        + " <font color='#8a929c'>正向您火速赶来</font>"));

            } else if (order.getStatus() == OrderState.Waiting) {
                // A waitState of 1 adds the late suffix, -1 adds the on-time suffix, and 0 shows
                // the plain name.
                if (waitState == 1) {
                    driverNameText.setText(Html.fromHtml(order.driverName
                            + " <font color='#8a929c'>到达晚点</font>"));
                } else if (waitState == -1){
                    driverNameText.setText(Html.fromHtml(order.driverName
                            + " <font color='#8a929c'>到达准时</font>"));
                } else {
                    driverNameText.setText(order.driverName);
                }

            } else if (order.getStatus() == OrderState.Driving) {
                driverNameText.setText(Html.fromHtml(order.driverName
                        + " <font color='#8a929c'>正在为您服务</font>"));

            } else if (order.getStatus() == OrderState.Destination
                    || OrderUtils.isDestinationReached(order)) {
                driverNameText.setText(Html.fromHtml(order.driverName
                        + " <font color='#8a929c'>到达代驾目的地</font>"));
            } else {
                driverNameText.setText(order.driverName);
            }

        } else {
            driverNameText.setText(R.string.default_driver_name);
        }
    }

    /**
     * 0 when unset or set with null, 1 for true and -1 for false; read only by the Waiting branch
     * of bindOrderDetail.
     */
    private int waitState = 0;
    public void setWaitState(Boolean waitState) {
        this.waitState = waitState == null ? 0 : ( waitState ? 1 : -1);
    }
    
    /**
     * Treats the value as epoch milliseconds and formats it as HH:mm.
     */
    private String formatTime(long timeout) {
        return formatTimeHourMinute(new Date(timeout));
    }

    
    /**
     * A null date or a formatting failure returns an empty string; the exception is printed.
     */
    private String formatTimeHourMinute(Date timeout) {

        try {
            String time = "";
            if (timeout != null) {
                try {
                    time = TimeUtils.formatDateWithPattern(timeout, "HH:mm");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return time;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
