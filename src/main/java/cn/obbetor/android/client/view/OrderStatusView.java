/*
 * Shows an order's current stage as a card: a stage label, a title, a message, an HH:mm time, a
 * colour and a background, plus an area that opens the dialer with the driver's number.
 * updateByOrderInfo chooses the time, then passes the detail to updateViewByOrderStatus. That
 * method maps the status code to texts and styles, and it replaces the time with the
 * OrderPointsInfo time for the stage when that time is positive. updateToFailed and
 * updateToFindDriver set fixed cards.
 */
package cn.obbetor.android.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.order.OrderDetailInfo;
import cn.obbetor.android.client.api.order.OrderStatusCode;
import cn.obbetor.android.client.beans.OrderPointsInfo;
import cn.obbetor.android.client.util.TimeUtils;

import java.util.Date;

public class OrderStatusView extends BaseView {

    private TextView tvTime;

    private TextView tvStatus;

    private TextView tvStatusTitle;

    private TextView tvStatusContent;

    private View viewCallDriver;

    private View orderBackView;
    private ImageView imgCallDriver;


    /**
     * Opaque ARGB colours that setColor applies. COLOR_COMPLETED is shared by completed,
     * driver-cancelled and failed orders.
     */
    private static final int COLOR_START = 0xFF3698D4;

    private static final int COLOR_ACCEPTED = 0xFF439F63;

    private static final int COLOR_ARRIVAL = 0xFF8063AB;

    private static final int COLOR_DRIVING = 0xFFEC7821;

    private static final int COLOR_DESTINATION = 0xFF2F97D6;

    private static final int COLOR_COMPLETED = 0xFF666666;

    public OrderStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_order_status, this);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvStatusTitle = (TextView) findViewById(R.id.tv_status_title);
        tvStatusContent = (TextView) findViewById(R.id.tv_status_content);
        orderBackView = findViewById(R.id.order_back_view);
        viewCallDriver = findViewById(R.id.view_call_driver);
        imgCallDriver = (ImageView) findViewById(R.id.img_call_driver);
    }

    @SuppressLint("SimpleDateFormat")
    public void updateByOrderInfo(Date orderTime, final OrderDetailInfo detail, OrderPointsInfo point) {
        // The detail's state time wins. The order time is the fallback, and a null date gives an
        // empty label through getTime.
        Date dt = null;
        if (detail != null) {
            dt = detail.getStateTime();
        }

        if (dt != null) {
            tvTime.setText(getTime(dt));
        } else {
            tvTime.setText(getTime(orderTime));
        }

        // With no detail, only the time label changes and the rest of the card keeps what it
        // showed before.
        if (detail == null) {
            return;
        }

        OrderStatusCode status = detail.getOrder_state_code();
        // Only the Waiting status gets this text, built from the detail's wait minutes; every
        // other status passes an empty string.
        String arriveText = "";
        if (status == OrderStatusCode.Waiting) {
            arriveText = "已等待" + detail.getWait_time() + "分钟";
        }

        updateViewByOrderStatus(detail, point, arriveText);
    }

    /**
     * 派单失败
     *
     * @param orderTime
     */
    public void updateToFailed(Date orderTime) {
        tvTime.setText(getTime(orderTime));

        // tvStatus and the call area's click listener keep their earlier values.
        tvStatusTitle.setText("派发订单失败");
        tvStatusContent.setText("暂时没有司机为您服务");
        imgCallDriver.setVisibility(GONE);
        setColor(COLOR_COMPLETED);
        orderBackView.setBackgroundResource(R.drawable.order_status_back_end);
    }

    public void updateToFindDriver(Date orderTime) {
        tvTime.setText(getTime(orderTime));

        tvStatus.setText("开始");
        tvStatusTitle.setText("e代驾");
        tvStatusContent.setText("正在为你联络司机");
        imgCallDriver.setVisibility(GONE);
        setColor(COLOR_START);
        orderBackView.setBackgroundResource(R.drawable.order_status_back_start);
    }

    private void updateViewByOrderStatus(final OrderDetailInfo detail, OrderPointsInfo point, String arriveContent) {
        // A status that matches no branch leaves every view unchanged. Every branch except the
        // calling one puts the driver's name and phone in the title.
        OrderStatusCode status = detail.getOrder_state_code();

        String requestDriver = "正在为您联络司机";

        if (status == OrderStatusCode.Calling1 || status == OrderStatusCode.Calling2) {
            // 正在请求司机中
            tvStatus.setText("开始");
            tvStatusTitle.setText("e代驾");
            tvStatusContent.setText(requestDriver);

            setColor(COLOR_START);
            orderBackView.setBackgroundResource(R.drawable.order_status_back_start);
        } else if (status == OrderStatusCode.Accepted) {
            tvStatus.setText("接单");
            setStatusToCallDriver(detail);
            tvStatusContent.setText("正在赶往您所在的位置");
            setColor(COLOR_ACCEPTED);
            orderBackView.setBackgroundResource(R.drawable.order_status_back_accepted);

            // The stage time from the points record overrides the time set by updateByOrderInfo
            // only when it is positive; it is read as epoch milliseconds.
            if (point != null && point.getAcceptTime() > 0) {
                tvTime.setText(getTime(point.getAcceptTime()));
            }
        } else if (status == OrderStatusCode.Waiting) {
            tvStatus.setText("就位");
            setStatusToCallDriver(detail);
            // An empty arriveContent keeps the current message. If the message then lacks the
            // waiting word, it is reset to zero minutes, so this stage always shows a waiting
            // count.
            if (!TextUtils.isEmpty(arriveContent)) {
                tvStatusContent.setText(arriveContent);
            }
            if (!tvStatusContent.getText().toString().contains("等待")) {
                tvStatusContent.setText("已等待0分钟");
            }
            setColor(COLOR_ARRIVAL);
            orderBackView.setBackgroundResource(R.drawable.order_status_back_arrive);

            if (point != null && point.getArriveTime() > 0) {
                tvTime.setText(getTime(point.getArriveTime()));
            }
        } else if (status == OrderStatusCode.Driving) {
            tvStatus.setText("开车");
            setStatusToCallDriver(detail);
            tvStatusContent.setText("正在开车去往目的地");
            setColor(COLOR_DRIVING);
            orderBackView.setBackgroundResource(R.drawable.order_status_back_driving);

            if (point != null && point.getDriveTime() > 0) {
                tvTime.setText(getTime(point.getDriveTime()));
            }
        } else if (status == OrderStatusCode.Destination) {
            tvStatus.setText("到达");
            setStatusToCallDriver(detail);
            tvStatusContent.setText("司机已驾车到达目的地");
            setColor(COLOR_DESTINATION);
            // This stage reuses the start background.
            orderBackView.setBackgroundResource(R.drawable.order_status_back_start);

            if (point != null && point.getDestinationTime() > 0) {
                tvTime.setText(getTime(point.getDestinationTime()));
            }
        } else if (status == OrderStatusCode.Completed || status == OrderStatusCode.Completed1) {
            tvStatus.setText("结束");
            setStatusToCallDriver(detail);
            tvStatusContent.setText("达到目的地");
            setColor(COLOR_COMPLETED);
            orderBackView.setBackgroundResource(R.drawable.order_status_back_end);

            if (point != null && point.getCompletedTime() > 0) {
                tvTime.setText(getTime(point.getCompletedTime()));
            }
        } else if (status == OrderStatusCode.CanceledByDriver) {
            tvStatus.setText("取消");
            setStatusToCallDriver(detail);
            tvStatusContent.setText("司机取消了你的订单");
            setColor(COLOR_COMPLETED);
            orderBackView.setBackgroundResource(R.drawable.order_status_back_end);
        }
    }

    private void setStatusToCallDriver(final OrderDetailInfo detail) {
        // Each call replaces the click listener, so the dialer always gets the phone number from
        // the most recent detail.
        imgCallDriver.setVisibility(VISIBLE);
        tvStatusTitle.setText(detail.getName() + " " + detail.getPhone() + " ");
        viewCallDriver.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the number into the dialer and does not place the call.
                Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + detail.getPhone()));
                getContext().startActivity(it);
            }
        });
    }

    private void setColor(int color) {
        tvTime.setTextColor(color);
        tvStatusContent.setTextColor(color);
    }

    private String getTime(long time) {
        // The long is read as milliseconds since the epoch, which is what the Date constructor
        // expects.
        return getTime(new Date(time));
    }

    private String getTime(Date dt) {
        // Returns an empty string for a null date or when formatting throws, so callers can set
        // the result without checking it.
        String tm = "";
        try {
            if (dt != null) {
                try {
                    tm = TimeUtils.formatDateWithPattern(dt, "HH:mm");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tm;
    }

}
