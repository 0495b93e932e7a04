/*
 * Shows the driver card of the current order: avatar, name, gold badge, years of driving, order
 * count, star rating and driver id. An Order can fill it through onOrderStatusChanged, which hides
 * the whole card while the order is in a calling state and otherwise binds the order's driver
 * fields. A DriverInfo2 can fill it through bindDriverInfo. showAssignFailed and showDefaultDriver
 * write fixed content over the name, and the default also over the avatar. Years and order count
 * appear only at or above fixed thresholds.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.daijia.DriverInfo2;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ImageTransform;
import cn.obbetor.android.client.util.TimeUtils;

import com.squareup.picasso.Picasso;

import java.util.Date;

/**
 * 订单状态视图
 */
public class OrderStatusView extends BaseView {

    /**
     * An order count below this hides the count text. For example, "999" hides it, while "1000"
     * shows 1000 with a unit suffix.
     */
    private static final int MIN_ORDER_COUNT = 1000;                    //显示司机接单量的最小值
    /**
     * Fewer years than this hides the years text. For example, "4" hides it and "5" shows it.
     */
    private static final int MIN_DRIVER_YEARS = 5;                      //显示司机驾龄的最小值

    private View rootView;                                              //加载的根视图
    private TextView driverNameView;                                    //司机姓名
    private ImageView goldIconView;                                     //金牌司机标识
    private ImageView headIconView;                                     //头像视图组件
    private TextView driverYearView;                                    //驾龄
    private TextView orderCountView;                                    //接单量
    private TextView driverStarView;                                    //司机星级
    private TextView driverIdView;                                      //司机代号

    private Logger logger = Logger.create(getClass().getSimpleName());

    /**
     * Three-state value written by setOrderState.
     */
    private int orderState = 0;          //初始状态

    public OrderStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Inflating with this view as parent attaches the layout and returns this view. Hiding
        // rootView therefore hides the whole card.
        rootView = View.inflate(context, R.layout.view_order_status, this);
        driverNameView = (TextView) rootView.findViewById(R.id.tv_driver_name);
        goldIconView = (ImageView) rootView.findViewById(R.id.iv_gold);
        headIconView = (ImageView) rootView.findViewById(R.id.iv_head_icon);
        driverYearView = (TextView) rootView.findViewById(R.id.tv_driver_year);
        driverIdView = (TextView) rootView.findViewById(R.id.tv_driver_id);
        orderCountView = (TextView) rootView.findViewById(R.id.tv_order_count);
        driverStarView = (TextView) rootView.findViewById(R.id.tv_driver_star);
    }

    /**
     * 订单状态变化
     *
     * @param submitInfo 订单信息
     * @param detail     订单详情
     */
    @SuppressLint("SimpleDateFormat")
    public void onOrderStatusChanged(final OrderInfo submitInfo, final Order detail) {
        // submitInfo is only logged further down. What is shown depends on detail alone.
        updateViewByOrderStatus(submitInfo, detail);
    }

    public void showAssignFailed() {
        driverNameView.setText("派发订单失败");
    }

    public void showDefaultDriver() {
        driverNameView.setText("e代驾");
        headIconView.setImageResource(R.drawable.driver_default_photo);
    }

    public void bindDriverInfo(DriverInfo2 driver) {
        // A null driver leaves every field unchanged.
        if (driver != null) {
            // An empty avatar keeps the current image. Otherwise Picasso shows the default photo
            // while loading and if the load fails, and applies ImageTransform before display.
            if (!TextUtils.isEmpty(driver.avatar)) {
                Picasso.with(EDJApp.getGlobalContext())
                        .load(driver.avatar)
                        .placeholder(R.drawable.driver_default_photo)
                        .error(R.drawable.driver_default_photo)
                        .transform(new ImageTransform())
                        .into(headIconView);
            }

            driverNameView.setText(driver.name);

            driverIdView.setText(driver.driverId);
            // The years text is parsed for the threshold check. For example, "6" shows the years
            // label, then 6, then a year suffix.
            if (AppUtil.parseInt(driver.years) >= MIN_DRIVER_YEARS) {
                driverYearView.setText(getResources().getString(R.string.driver_years) + driver.years + "年");
                driverYearView.setVisibility(View.VISIBLE);
            } else {
                driverYearView.setVisibility(View.GONE);
            }

            if (AppUtil.parseInt(driver.orderCount) >= MIN_ORDER_COUNT) {
                orderCountView.setText(driver.orderCount + "单");
                orderCountView.setVisibility(View.VISIBLE);
            } else {
                orderCountView.setVisibility(View.GONE);
            }

            // An empty star text leaves the previous rating shown.
            if (!TextUtils.isEmpty(driver.getStarText())) {
                driverStarView.setText(driver.getStarText());
            }
        }
    }

    /**
     * 根据订单状态进行界面更新
     */
    private void updateViewByOrderStatus(OrderInfo submitInfo, Order orderBean) {
        logger.debug("updateViewByOrderStatus:  submitInfo= " + submitInfo);
        logger.debug("updateViewByOrderStatus:  orderDetail= " + orderBean);
        // A null order changes nothing on the card.
        if (orderBean != null) {
            OrderState currentOrderStatus = orderBean.getStatus();
            // In Calling1 or Calling2 the whole card is hidden and no driver fields are bound. Any
            // other state shows the card and binds it.
            if (currentOrderStatus == OrderState.Calling1 || currentOrderStatus == OrderState.Calling2) {
                rootView.setVisibility(View.GONE);
            } else {
                rootView.setVisibility(View.VISIBLE);
                bindDriverFromOrder(orderBean);
            }
        }
    }

    /**
     * 将订单信息中的司机信息绑定到界面上
     */
    private void bindDriverFromOrder(Order orderBean) {
        //头像
        if (!TextUtils.isEmpty(orderBean.driverAvatarUrl)) {
            // Unlike bindDriverInfo, an empty avatar URL here resets the photo to the default, and
            // an empty name falls back to a default-name string.
            Picasso.with(EDJApp.getGlobalContext())
                    .load(orderBean.driverAvatarUrl)
                    .placeholder(R.drawable.driver_default_photo)
                    .error(R.drawable.driver_default_photo)
                    .transform(new ImageTransform())
                    .into(headIconView);
        } else {
            headIconView.setImageResource(R.drawable.driver_default_photo);
        }
        //司机姓名
        if (!TextUtils.isEmpty(orderBean.driverName)) {
            driverNameView.setText(orderBean.driverName);
        } else {
            driverNameView.setText(R.string.default_driver_name);
        }
        //金牌司机
        if (orderBean.goldDriver) {
            goldIconView.setVisibility(View.VISIBLE);
        } else {
            goldIconView.setVisibility(View.GONE);
        }
        //司机驾龄
        if (!TextUtils.isEmpty(orderBean.driverYears) && AppUtil.parseInt(orderBean.driverYears) >= MIN_DRIVER_YEARS) {
            // Reached only for non-empty years that parse to at least the threshold. The empty
            // check runs first, so parseInt is never given empty text.
            driverYearView.setText(getResources().getString(R.string.driver_years) + orderBean.driverYears + "年");
            driverYearView.setVisibility(View.VISIBLE);
        } else {
            driverYearView.setVisibility(View.GONE);
        }
        //司机代号
        if (!TextUtils.isEmpty(orderBean.driverId)) {
            // An empty id here, and an empty star text below, keep whatever text was there before.
            driverIdView.setText(orderBean.driverId);
        }
        //司机接单量
        if (!TextUtils.isEmpty(orderBean.orderCount) && AppUtil.parseInt(orderBean.orderCount) >= MIN_ORDER_COUNT) {
            // For example, "1200" shows 1200 with a unit suffix, while "800" or an empty value
            // hides the count.
            orderCountView.setText(orderBean.orderCount + "单");
            orderCountView.setVisibility(View.VISIBLE);
        } else {
            orderCountView.setVisibility(View.GONE);
        }
        //司机的星级
        if (!TextUtils.isEmpty(orderBean.driverStar)) {
            driverStarView.setText(orderBean.driverStar);
        }
    }

    public void setOrderState(Boolean state) {
        // Null maps to 0, true to 1 and false to -1.
        orderState = state == null ? 0 : state ? 1 : -1;
    }

    /**
     * HH:mm
     */
    private String formatTimeMillis(long timeInMillis) {
        // Wraps the epoch milliseconds in a Date and formats it through formatTime as hours and
        // minutes.
        return formatTime(new Date(timeInMillis));
    }

    /**
     * 格式化时间
     */
    private String formatTime(Date date) {
        // Returns an empty string for a null date or when formatting throws. The exception is only
        // printed.
        String ret = "";
        try {
            if (date != null) {
                ret = TimeUtils.formatDateWithPattern(date, "HH:mm");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


}
