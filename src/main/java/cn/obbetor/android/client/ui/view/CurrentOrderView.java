/*
 * Drives the in-progress order screen of the client: a route map, an appointment panel with a
 * countdown ring and a running dispatched-driver count, a driver status card with a call button,
 * an activity banner and a collapsible ad banner. Callers push data in through the public show,
 * refresh and update methods, and each state change is also sent as an app broadcast. Three timers
 * share static and instance state. CountdownThread posts ring updates to notifyHandler.
 * NotifyThread advances the driver count through the same handler. timeoutHandler re-posts its own
 * tick each second to show waiting time, with the start time kept in OrderCache.
 * refreshAppointment only records the order until onMapReady marks the view foreground and replays
 * it. release or hideOrderViews must be called to stop the threads.
 */
package cn.obbetor.android.client.ui.view;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.AdTrackAction;
import cn.obbetor.android.client.tracking.AdTrackType;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.manager.OrderCache;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.data.order.model.DriverDetail;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.beans.OrderDriverInfo;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.OrderPointsInfo;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.ad.model.AdInfo;
import cn.obbetor.android.client.module.order.AppointmentOrder;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.OrderUtils;
import cn.obbetor.android.client.core.event.OrderEvent;
import cn.obbetor.android.client.module.share.EDJWebViewActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CurrentOrderView extends BaseView implements OrderPathMapView.OrderPathMapListener {

    /**
     * Run by slideView after its translate animation ends and before the animation is cleared, so
     * the callback can hide a view while it is still at its end position.
     */
    interface AnimationCallback {
        void onFinished();
    }
    private final static int MAX_NOTIFY_ROUNDS = 3;
    public Button callDriverButton;
    public ImageView activeImage;
    public TextView activeContentText;
    public RelativeLayout activeBannerLayout;
    public LinearLayout activeDetailLayout;
    public LinearLayout activeTextLayout;
    public LinearLayout activeImageLayout;
    public LinearLayout activity909Layout;
    public ImageView picView;
    public TextView activityContentText;
    public TextView criticalTimeText;
    public ProgressBar timeProgressBar;
    public OrderStatusView statusView;
    public View findDriverAnimContainer;
    public View activeButton;
    public FrameLayout orderStatusLayout;
    public FrameLayout safeNumTipLayout;
    public TextView destinationText;
    public View destinationLayout;
    public TextView couponNameText;
    public RelativeLayout couponLayout;
    public TextView estimateCostText;
    public View separatorLine;
    public LinearLayout estimateCostLayout;
    public ImageView estimateCostArrow;
    public RelativeLayout estimateCostRelLayout;
    public RelativeLayout floatStatusLayout;
    public FindDriverAnimView findDriverAnimView;
    public View appointmentView;
    public OrderPathMapView mapView;
    /**
     * Holds the safe-call tip dialog only while it is open. Its non-null value keeps
     * updateOrderButtons from stacking a second dialog, and the click and cancel listeners reset
     * it to null.
     */
    private Dialog safeDialog;

    private OrderState lastOrderStatus;

    private TextView appointmentDateText, appointmentTimeText;
    private TextView startAddressText, endAddressText;
    private TextView estimateAcceptText;
    private TextView acceptTimeText;
    private TextView driverCountText;
    private View appointmentBody;

    private JsonRequest locationHelper;

    private Logger logger = Logger.create(getClass().getSimpleName());

    /**
     * Becomes true the first time showOrderProgress sees a Driving order. Later Driving updates
     * then pass null to updateOrder, which hides the activity banner.
     */
    private boolean mDrivingShown;
    /**
     * Set to true only in onMapReady. Until then refreshAppointment just stores the order.
     */
    private Boolean mForeground = false;

    /**
     * The latest appointment passed to refreshAppointment, kept so onMapReady can replay it once
     * the map is ready.
     */
    private AppointmentOrder appointmentOrder;

    private ShareManager pushSender;

    private View loopCircleView;
    private TextView leftTimeText;    // 剩余

    private TextView leftTimeUnitText;    // 剩余时间单位：秒、分钟之类
    /**
     * True while slideView is animating. toggleActiveBanner ignores taps until it is cleared in
     * onAnimationEnd.
     */
    boolean mAnimating = false;

    private RoundProgressView roundProgressView;

    private static Runnable sPendingRunnable;

    /**
     * These fields are static, so every instance shares one countdown, one notify thread and their
     * inputs. updateAppointmentTime and startNotifyTimer write them, and the background threads
     * read them on each pass.
     */
    private static long sAppointmentTimeMillis = 0;
    private static int sTimeoutLimit = 20;
    private static String sTimeoutUnit = "minute";
    private static final int MSG_TICK = 1;
    private static CountdownThread sUpdateTimeThread;
    private static NotifyThread sNotifyThread;
    /**
     * sNotifyIndex is the next value to show as the driver count. sNotifyCount is the value last
     * shown. sNotifyRetries counts the calls to sendNotifyMessage in the slower bands until one of
     * them advances the display.
     */
    private static int sNotifyIndex = 1;
    private static int sNotifyCount = 0;
    private static int sNotifyRetries = 1;
    private static OrderType sOrderType;
    private static String sAppointmentType;
    /**
     * The base of the three speed bands in startNotifyTimer and sendNotifyMessage. A negative
     * value means no animated count is shown.
     */
    private static int sBaseNotifyTime = 360;
    private static final int DEFAULT_TIMEOUT_LIMIT = 20;
    private static long sDispatchTimeMillis = 0;

    /**
     * Seconds of waiting shown by the elapsed timer. startTimeUpdate seeds it, onTimerTick adds
     * one each second and stopTimer resets it to 0.
     */
    private int elapsedSeconds;
    /**
     * Makes the first Accepted appointment draw its route with the first-draw flag set. After that
     * it is false until resetAcceptedFlag sets it again.
     */
    private boolean mNeedAcceptAnim = true;

    private final int mMode = 1;

    public CurrentOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Boolean isForeground() {
        return mForeground;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation happens here and not in the constructor, so every findViewById below runs
        // after the XML children exist.
        initViews();
    }

    private void initViews() {
        // Inflates into this view itself, so the layout's children become children of
        // CurrentOrderView.
        LayoutInflater.from(context).inflate(R.layout.view_current_order, this);
        mapView = (OrderPathMapView) findViewById(R.id.mapview_path);
        mapView.setMapListener(this);
        findDriverAnimContainer = findViewById(R.id.view_find_anim_container);
        statusView = (OrderStatusView) findViewById(R.id.order_status_view);
        statusView.setVisibility(GONE);
        findDriverAnimView = (FindDriverAnimView) findViewById(R.id.view_find_driver_anim);
        callDriverButton = (Button) findViewById(R.id.btn_call_driver);
        activeContentText = (TextView) findViewById(R.id.tv_active_content);
        activeImage = (ImageView) findViewById(R.id.iv_active_img);

        activeBannerLayout = (RelativeLayout) findViewById(R.id.ll_active);
        activeDetailLayout = (LinearLayout) findViewById(R.id.ll_active_ll);
        activeTextLayout = (LinearLayout) findViewById(R.id.ll_active_content);
        activeImageLayout = (LinearLayout) findViewById(R.id.ll_active_image);

        activity909Layout = (LinearLayout) findViewById(R.id.ll_activity909);
        activeButton = findViewById(R.id.ll_active_btn);
        orderStatusLayout = (FrameLayout) findViewById(R.id.fl_order_status);
        appointmentView = findViewById(R.id.view_appointment);
        floatStatusLayout = (RelativeLayout) findViewById(R.id.fl_order_float_status);
        destinationText = (TextView) findViewById(R.id.tv_destination);
        destinationLayout = findViewById(R.id.ll_destination);
        couponNameText = (TextView) findViewById(R.id.tv_coupon_name);
        couponLayout = (RelativeLayout) findViewById(R.id.rl_coupon);
        estimateCostText = (TextView) findViewById(R.id.tv_estimate_cost);
        separatorLine = findViewById(R.id.view_separator_line);
        estimateCostLayout = (LinearLayout) findViewById(R.id.ll_estimate_cost);
        estimateCostRelLayout = (RelativeLayout) findViewById(R.id.rl_estimate_cost_layout);
        estimateCostArrow = (ImageView) findViewById(R.id.iv_estimate_cost_arrow);

        picView = (ImageView) findViewById(R.id.iv_pic);
        activityContentText = (TextView)this.findViewById(R.id.tv_activity_content);
        criticalTimeText = (TextView)this.findViewById(R.id.tv_critical_time);
        timeProgressBar = (ProgressBar)this.findViewById(R.id.progressbar909);
        //appointment section
        appointmentDateText = (TextView) appointmentView.findViewById(R.id.tv_date);
        appointmentTimeText = (TextView) appointmentView.findViewById(R.id.tv_time);
        startAddressText = (TextView) appointmentView.findViewById(R.id.tv_start_address);
        endAddressText = (TextView) appointmentView.findViewById(R.id.tv_end_address);
        //cost
        estimateAcceptText = (TextView) appointmentView.findViewById(R.id.tv_appointment_estimate);

        leftTimeText = (TextView) appointmentView.findViewById(R.id.tv_left_time);
        leftTimeUnitText = (TextView) appointmentView.findViewById(R.id.tv_left_time_unit);
        roundProgressView = (RoundProgressView) appointmentView.findViewById(R.id.round_view);

        acceptTimeText = (TextView) appointmentView.findViewById(R.id.accept_time);
        appointmentBody = findViewById(R.id.appointment_body);
        driverCountText = (TextView) findViewById(R.id.driver_count);
        loopCircleView = findViewById(R.id.loop_circle);

        // Cleared again on each inflate so a new status is never treated as a repeat of a stale
        // one.
        lastOrderStatus = null;

        activeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActiveBanner();
            }
        });


        safeNumTipLayout = (FrameLayout)findViewById(R.id.fl_safe_num_tip);

        // The arrow is shown only when both the estimate and the destination text are non-empty.
        // This is checked only when the estimate text changes, so a later change to the
        // destination alone leaves the arrow as it was.
        estimateCostText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(destinationText.getText())) {
                    estimateCostArrow.setVisibility(INVISIBLE);
                } else {
                    estimateCostArrow.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void pauseMapView() {
        mapView.onPause();
    }

    public void resumeMapView() {
        mapView.onResume();
    }

    /**
     * Stops the map and both background threads and the loop animation, but keeps queued handler
     * messages and the map instance. release goes further.
     */
    public void hideOrderViews() {
        mapView.onStop();
        stopUpdateThread();
        stopNotifyThread();
        loopCircleView.clearAnimation();
    }

    public void updateOrderPath(OrderInfo orderInfo, Order orderDetail, OrderTraceInfo orderTraceInfo,
                                OrderPointsInfo orderPointsInfo, boolean isStatic, boolean drawPath) {
        mapView.showOrderPath(orderInfo, orderDetail, orderTraceInfo, orderPointsInfo, isStatic, drawPath);
    }

    public void updateTracePath(OrderTraceInfo orderTraceInfo, boolean toEnd) {
        mapView.showTrace(orderTraceInfo, toEnd);
    }

    /**
     * Used when dispatch fails: the status card shows the failure and the call button is hidden.
     */
    public void showOrderStatus(OrderInfo order) {

        callDriverButton.setVisibility(GONE);

        statusView.setVisibility(VISIBLE);

        statusView.showDispatchFailed(order);
    }

    /**
     * Shows an accepted appointment without checking the driver status. The route is drawn with
     * the first-draw flag false, and AppointmentAccepted is broadcast. Nothing happens beyond
     * showing the panel when the booking has no order.
     */
    public void showAppointmentOrder(AppointmentOrder orderBookingItem) {
        appointmentView.setVisibility(VISIBLE);

        OrderInfo order = orderBookingItem.getOrder();
        DriverDetail driverInfo = orderBookingItem.getDriverDetail();

        if (order != null) {

            updateAppointmentInfo(order);
            appointmentBody.setVisibility(GONE);
            statusView.setVisibility(VISIBLE);
            callDriverButton.setVisibility(VISIBLE);
            statusView.bindDriver(driverInfo);
            drawRoute(order, false);
            sendStatusBroadcast(OrderState.AppointmentAccepted.getCode());
        }
    }

    /**
     * Shows the appointment summary with its body visible and the driver card hidden, then
     * broadcasts AppointmentTimeout. Unlike the Calling path, it starts neither timer.
     */
    public void showAppointmentTimeout(AppointmentOrder orderBookingItem) {
        appointmentView.setVisibility(VISIBLE);

        OrderInfo order = orderBookingItem.getOrder();

        if (order != null) {

            updateAppointmentInfo(order);
            appointmentBody.setVisibility(VISIBLE);
            statusView.setVisibility(GONE);
            callDriverButton.setVisibility(GONE);
            sendStatusBroadcast(OrderState.AppointmentTimeout.getCode());
        }
    }

    /**
     * The order is stored before the foreground check, so a refresh that arrives before the map is
     * ready is not lost: onMapReady calls this again with it. The driver detail's status picks one
     * of four layouts. With no driver detail or a Calling status, the countdown and the driver
     * count start. With Accepted, both threads stop and the driver card is shown. Any other status
     * hides both sections and stops the threads.
     */
    public void refreshAppointment(AppointmentOrder orderBookingItem) {
        appointmentOrder = orderBookingItem;
        if (!mForeground) {
            return;
        }

        if (orderBookingItem != null) {

            OrderInfo order = orderBookingItem.getOrder();

            if (order != null) {
                DriverDetail driverInfo = orderBookingItem.getDriverDetail();

                Logger.create("crash").info("updateForAppointment item's statusCode = %s", driverInfo != null ? driverInfo.getStatus() : "unknow");

                appointmentView.setVisibility(VISIBLE);

                if (driverInfo == null) {
                    Logger.create("crash").info("updateForAppointment orderBookingInfo==null");

                    appointmentBody.setVisibility(VISIBLE);
                    statusView.setVisibility(GONE);
                    callDriverButton.setVisibility(GONE);
                    updateAppointmentInfo(order);
                    sendStatusBroadcast(OrderState.AppointmentCalling.getCode());
                    // getTimeLimit is cast to int before the division by 60, so a limit of 1200 is
                    // passed as 20. CountdownThread reads its own limit from config rather than
                    // this argument.
                    updateAppointmentTime(order.getSubmitTime().getTime(), (int) order.getTimeLimit() / 60, order.getOrderType(), order.getBookingType());
                    // A base of 0 sends the count calculation straight to its slowest band, where
                    // the shown count is elapsed seconds divided by 5.
                    startNotifyTimer(0, order.getSubmitTime().getTime() );

                } else if (OrderState.AppointmentCalling == driverInfo.getStatus()) {
                    // 正在为您派单
                    Logger.create("crash").info("updateForAppointment OrderStatusCode.AppointmentCalling");

                    appointmentBody.setVisibility(VISIBLE);
                    updateAppointmentInfo(order);
                    statusView.setVisibility(GONE);
                    callDriverButton.setVisibility(GONE);
                    sendStatusBroadcast(OrderState.AppointmentCalling.getCode());
                    updateAppointmentTime(order.getSubmitTime().getTime(), (int) order.getTimeLimit() / 60, order.getOrderType(), order.getBookingType());
                    startNotifyTimer( driverInfo.getBaseNotifyTime(),  order.getSubmitTime().getTime());

                } else if (OrderState.AppointmentAccepted == driverInfo.getStatus()){
                    // 代驾人员已响应
                    Logger.create("crash").info("updateForAppointment OrderStatusCode.AppointmentAccepted");

                    updateAppointmentInfo(order);
                    stopUpdateThread();
                    stopNotifyThread();
                    appointmentBody.setVisibility(GONE);
                    statusView.setVisibility(VISIBLE);
                    callDriverButton.setVisibility(VISIBLE);
                    statusView.bindDriver(driverInfo);

                    // 第一次进入画路线
                    drawRoute(order, mNeedAcceptAnim);
                    sendStatusBroadcast(OrderState.AppointmentAccepted.getCode());
                    mNeedAcceptAnim = false;

                }  else {
                    Logger.create("crash").info("updateForAppointment OrderStatusCode.%s",  driverInfo.getStatus());

                    appointmentBody.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    stopUpdateThread();
                    stopNotifyThread();

                }
            }
        }
    }

    /**
     * Fills the date, time, addresses, estimate and expected accept time of the appointment.
     * Booking type "60" prefixes each address with its city name when one is present. The estimate
     * is cost minus coupon, floored at zero: a cost of 50 with an 80 coupon shows 0.
     */
    private void updateAppointmentInfo(OrderInfo order) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        String date = dateFormat.format(new Date(order.getBookingTime()));

        appointmentDateText.setText(date);

        String time = TimeUtils.formatMinuteDateTime(String.valueOf(order.getBookingTime()));
        appointmentTimeText.setText(time);
        if ("60".equals(order.getBookingType())){
            if (!TextUtils.isEmpty(order.getStartAddress().getCityName())){
                startAddressText.setText(order.getStartAddress().getCityName()+"-"+order.getStartAddress().getAddress());
            }else {
                startAddressText.setText(order.getStartAddress().getAddress());
            }

            if (!TextUtils.isEmpty(order.getEndAddress().getCityName())){
                endAddressText.setText(order.getEndAddress().getCityName()+"-"+order.getEndAddress().getAddress());
            }else {
                endAddressText.setText(order.getEndAddress().getAddress());
            }
        }else {
            startAddressText.setText(order.getStartAddress().getAddress());
            endAddressText.setText(order.getEndAddress().getAddress());
        }


        int estimate = order.getEstimateCost() - order.getCouponAmount();
        if (estimate < 0) {
            estimate = 0;
        }
        estimateAcceptText.setText(String.valueOf(estimate));

        // Defaults to 15 minutes. Each block below overrides it only when config is loaded, the
        // order is an Appointment and the booking type matches, so at most one block applies per
        // order.
        String currentTime = "15";
        String timeUnit = "minute";

        if (ConfigManager.getConfig() != null && ConfigManager.getConfig().preBookingConfigInfo != null
                && OrderType.Appointment == order.getOrderType() && order.getBookingType().equals("0")) {
            currentTime = ConfigManager.getConfig().preBookingConfigInfo.estimateAcceptTime;
            timeUnit = ConfigManager.getConfig().preBookingConfigInfo.estimateAcceptTimeUnit;
        }

        if (ConfigManager.getConfig() != null && ConfigManager.getConfig().preCommuteConfigInfo != null
                && OrderType.Appointment == order.getOrderType() && order.getBookingType().equals("70")) {
            currentTime = ConfigManager.getConfig().preCommuteConfigInfo.estimateAcceptTime;
            timeUnit = ConfigManager.getConfig().preCommuteConfigInfo.estimateAcceptTimeUnit;
        }

        if (ConfigManager.getConfig() != null && ConfigManager.getConfig().mLongDistanceConfigInfoBean != null
                && OrderType.Appointment == order.getOrderType() && order.getBookingType().equals("60")) {
            currentTime = ConfigManager.getConfig().mLongDistanceConfigInfoBean.estimateAcceptTime;
            timeUnit = ConfigManager.getConfig().mLongDistanceConfigInfoBean.estimateAcceptTimeUnit;
        }


        if (ConfigManager.getConfig() != null && ConfigManager.getConfig().mShortDistanceConfigInfoBean != null
                && OrderType.Appointment == order.getOrderType() && order.getBookingType().equals("90")) {
            currentTime = ConfigManager.getConfig().mShortDistanceConfigInfoBean.estimateAcceptTime;
            timeUnit = ConfigManager.getConfig().mShortDistanceConfigInfoBean.estimateAcceptTimeUnit;
        }
        int timeId;
        // Any unit other than "minute" uses the seconds format string.
        if ("minute".equals(timeUnit)) {
            timeId = R.string.current_order_view_estimate_accept_time_minute;
        } else {
            timeId = R.string.current_order_view_estimate_accept_time_second;
        }
        String timeFormat = this.getContext().getString(timeId);

        // currentTime comes from config as a string and is parsed here. The format string gets it
        // as an Integer.
        acceptTimeText.setText(String.format(timeFormat, Integer.valueOf(currentTime)));
    }

    /**
     * Synchronized along with updateAppointmentTime, so these two calls on one instance do not
     * interleave.
     */
    private synchronized void drawRoute(OrderInfo order, boolean isFirstDrawRoute) {

        LatLng startPoint = new LatLng(order.getStartAddress().latitude, order.getStartAddress().longitude);
        LatLng endPoint = new LatLng(order.getEndAddress().latitude, order.getEndAddress().longitude);

        mapView.drawRoute(startPoint, endPoint, isFirstDrawRoute);
    }

    /**
     * Stores the inputs in static fields, where the countdown thread reads them on its next pass.
     * The loop animation starts only when none is attached, so repeated calls do not restart the
     * spin. If a thread already exists it is interrupted, which only cuts its sleep short so the
     * new values show at once. Otherwise a thread is created.
     */
    public synchronized void updateAppointmentTime(long appointmentTime, int limit, OrderType orderType, String bookingType) {
        Logger.create("crash").info("updateAppointmentTimeBackground");
        this.sOrderType = orderType;
        this.sAppointmentType = bookingType;
        this.sAppointmentTimeMillis = appointmentTime;
        logger.debug("提交时间  传递的参数 ----------" + sAppointmentTimeMillis);

        if (loopCircleView.getAnimation() == null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.appointment_loop_circle);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            loopCircleView.startAnimation(animation);
        }

        if (sUpdateTimeThread != null) {
            sUpdateTimeThread.interrupt();
        } else {
            sUpdateTimeThread = new CountdownThread(this);
            sUpdateTimeThread.start();
        }
    }

    /**
     * Decides what the activity banner shows. Only an Accepted order keeps its driver info for the
     * banner. Waiting also hides the elapsed-time display, clears the driver's user id and sets
     * the status card's wait state from the notice flag. Driving and every other state hide the
     * banner.
     */
    public void updateOrder(Order order) {

        if (order == null) {
            hideActivity();
        } else {
            OrderDriverInfo driverInfo = order.getDriverInfo();

            if (driverInfo == null) {
                hideActivity();
                updateStatusView(null);
            } else {
                OrderState orderStatusObj = order.getStatus();

                if (orderStatusObj == OrderState.Waiting) {
                    hideTimeDisplay();
                    driverInfo.setUserId(null);
                    if (driverInfo.isNoticeEnabled()) {
                        updateStatusView(true);
                    } else {
                        updateStatusView(false);
                    }

                } else if (orderStatusObj == OrderState.Driving) {
                    driverInfo = null;
                } else if (orderStatusObj == OrderState.Accepted) {
                } else {
                    driverInfo = null;
                }
                // 活动文字广告
                updateActivityBanner(driverInfo);
            }
        }
    }

    /**
     * Shows the banner only when the driver info has non-empty activity text. A click opens the
     * activity URL in the web view when there is one. Otherwise any previous click listener is
     * removed. The picture is hidden when it has no URL or Picasso fails to load it.
     */
    private void updateActivityBanner(final OrderDriverInfo driverInfo){
        if (driverInfo == null) {
            hideActivity();
        } else {
            final String activityText = driverInfo.getActivityText();
            if (TextUtils.isEmpty(activityText)) {
                hideActivity();
            } else {
                showActivity();
                activityContentText.setText(activityText);
                if (!TextUtils.isEmpty(driverInfo.getActivityUrl())) {
                    activityContentText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        EDJWebViewActivity.launchFromContext(getContext(), "", "",
                                driverInfo.getActivityUrl(), false, true, true);
                        }
                    });
                } else {
                    activityContentText.setOnClickListener(null);
                }

                if( !TextUtils.isEmpty(driverInfo.getActivityImage())) {
                    Picasso.with(EDJApp.getGlobalContext()).load(driverInfo.getActivityImage())
                            .into(picView, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    picView.setVisibility(GONE);
                                }
                            });
                } else {
                    picView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Skips when already visible, so calling it repeatedly does not replay the slide-in.
     */
    public void showActivity() {
        if(activity909Layout == null || activity909Layout.getVisibility() == VISIBLE) return;
        activity909Layout.startAnimation(createShowAnimation());
    }

    public void hideActivity(){
        if(activity909Layout == null || activity909Layout.getVisibility() != VISIBLE)
            return;
        activity909Layout.startAnimation(createHideAnimation());
    }

    /**
     * Slides the banner up by its own height over 500 ms. It is made GONE only when the animation
     * ends, and the animation is cleared so the view is not held at the offset.
     */
    private Animation createHideAnimation(){
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        a.setDuration(500);
        a.setFillAfter(true);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activity909Layout.clearAnimation();
                activity909Layout.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return a;
    }

    /**
     * Makes the banner VISIBLE as the slide-down from one own-height above starts, then clears the
     * fill so layout alone sets its place.
     */
    private Animation createShowAnimation(){
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        a.setDuration(500);
        a.setFillAfter(true);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                activity909Layout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activity909Layout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


        });
        return a;
    }


    public void hideTimeDisplay() {
        this.criticalTimeText.setVisibility(GONE);
        this.timeProgressBar.setVisibility(GONE);
    }

    public void showTimeDisplay() {
        this.criticalTimeText.setVisibility(VISIBLE);
        this.timeProgressBar.setVisibility(VISIBLE);
    }

    /**
     * Shows the used time in red once it passes the total and in blue before that. The bar is
     * filled with the time left, so it drains: with a total of 549 and 10 used, the progress is
     * 539 of 549. Past the total the progress goes negative, and ProgressBar shows that as empty.
     */
    public void updateElapsedTime(int totalSeconds, int usedSeconds) {
        showTimeDisplay();
        Spanned html = Html.fromHtml("<font color=\"#999999\" size=\"24px\">已用时  </font><font color=\""
                + (usedSeconds > totalSeconds ? "#ff0000" : "#3cb1ed") + "\" size=\"30px\"><big>"
                + TimeUtils.formatDuration(usedSeconds) + "</big></font>");
        criticalTimeText.setText(html);
        timeProgressBar.setMax(totalSeconds);
        timeProgressBar.setProgress(totalSeconds - usedSeconds);
    }

    /**
     * Returns false when both orders are present and the booked driver's state is 1, otherwise true.
     */
    private boolean shouldShowOrder(AppointmentOrder appointmentOrder, Order orderInfo) {
        if (appointmentOrder == null || orderInfo == null) {
            return true;
        }

        DriverDetail driverInfo = appointmentOrder.getDriverDetail();
        if (driverInfo != null && driverInfo.getArriveState() == 1) {
            return false;
        }
        return true;
    }

    /**
     * Sets 10dp side margins and the given bottom margin in pixels on the estimate block. The
     * layout params must be RelativeLayout params, or the cast fails.
     */
    public void setEstimateMargin(int estimateMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) estimateCostLayout.getLayoutParams();
        layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.dp_10), 0,
                getResources().getDimensionPixelOffset(R.dimen.dp_10), estimateMargin);
        estimateCostLayout.setLayoutParams(layoutParams);
    }

    /**
     * appointmentOrder and its order must be non-null, because the submit time is read from them
     * to draw the default driver card.
     */
    public void showAcceptedOrder(AppointmentOrder appointmentOrder, Order orderInfo) {

        appointmentView.setVisibility(View.GONE);

        sendOrderStatus( appointmentOrder, orderInfo);

        callDriverButton.setVisibility(View.GONE);

        statusView.setVisibility(View.VISIBLE);

        statusView.showDefaultDriver(appointmentOrder.getOrder().getSubmitTime());
    }

    /**
     * appointmentOrder must be non-null. updateOrderButtons returns early on null, but the next
     * line dereferences it.
     */
    public void showOrderDetail(AppointmentOrder appointmentOrder, Order order, OrderPointsInfo orderPointsInfo, DriverInfo driverInfo) {

        appointmentView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        updateOrderButtons(order, appointmentOrder);
        statusView.updateStatus(appointmentOrder.getOrder(), order, orderPointsInfo, driverInfo);
    }

    public void showCalling() {

        sendStatusBroadcast( OrderState.Calling1.getCode());

        callDriverButton.setVisibility(View.GONE);

        statusView.setVisibility(View.GONE);
    }


    /**
     * Every status change goes out as an app broadcast with the status code in
     * "order_status_value". Receivers elsewhere react to it, and -1 is sent when the order is
     * hidden.
     */
    private void sendStatusBroadcast(int status) {
        Intent intent = new Intent("cn.obbetor.intent.action.UPDATE_ORDER_STATUS_VIEW");
        intent.putExtra("order_status_value", status);
        context.sendBroadcast(intent);
    }

    /**
     * While either Calling state is active, both the status card and the call button are hidden.
     * In every other state the card is shown. The button is shown for the listed states, or when
     * OrderUtils.shouldShowDriver allows it, and the status is broadcast only in those cases. The
     * button background then reflects whether the order uses a safe call.
     */
    public void updateOrderButtons(Order order, AppointmentOrder appointmentOrder) {
        if (order == null || appointmentOrder == null) {
            return;
        }

        OrderState status = order.getStatus();

        if (status == OrderState.Calling1 || status == OrderState.Calling2) {

            sendOrderStatus( appointmentOrder, order);

            callDriverButton.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);

        } else {

            statusView.setVisibility(View.VISIBLE);

            if (status == OrderState.Accepted || status == OrderState.Waiting) {
                sendStatusBroadcast(status.getCode());
                callDriverButton.setVisibility(View.VISIBLE);
            } else if (status == OrderState.Driving) {
                sendStatusBroadcast(status.getCode());
                callDriverButton.setVisibility(View.VISIBLE);
            } else if (status == OrderState.Destination) {
                sendStatusBroadcast(status.getCode());
                callDriverButton.setVisibility(View.VISIBLE);
            } else if (status == OrderState.NoDriverResponse
                    || status == OrderState.CanceledByUser
                    || status == OrderState.CanceledByDriver) {
                sendStatusBroadcast(status.getCode());
                callDriverButton.setVisibility(View.VISIBLE);
            } else if( OrderUtils.shouldShowDriver(order) ) {
                sendStatusBroadcast(status.getCode());
                callDriverButton.setVisibility(View.VISIBLE);

            } else {
                callDriverButton.setVisibility(View.GONE);
            }

            /** 是否需要改变" 拨打"和"安全通话"的状态；
             *      true：需切换到"安全通话"；
             *      false：需切换到"拨打"；
             */
            if (order.isSafeCall()) {
                //显示 安全通话按钮
                callDriverButton.setBackgroundResource(R.drawable.btn_safe_telephone_selector);
                //需显示dialog
                if (ConfigManager.isSafeCallTipEnabled() && safeDialog == null) {
                    safeDialog = DialogUtils.showSingleButtonDialog(context, "安全提示", "为保护您的隐私，司机与您通话时将使用虚拟号码", "我知道了", new ConfirmDialog.DialogClickListener() {

                        @Override
                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                            ConfigManager.setSafeCallTipEnabled(false);
                            safeDialog = null;
                        }
                    });
                    safeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            safeDialog = null;
                        }
                    });
                }
            } else {
                callDriverButton.setBackgroundResource(R.drawable.btn_normal_telephone_selector);
            }
        }
    }

    private void sendOrderStatus( AppointmentOrder appointmentOrder, Order order) {
        // Broadcasts the order's own status, or -1 when the booked driver's state hides it
        if (shouldShowOrder(appointmentOrder, order)) {

            if (order != null) {

                sendStatusBroadcast( order.getStatus().getCode());
            }
        } else {

            sendStatusBroadcast(-1);

        }
    }

    private boolean checkStatusChanged(OrderState newStatus) {
        boolean duplicated = false;
        if (lastOrderStatus != newStatus) {
            lastOrderStatus = newStatus;
        } else
            duplicated = true;

        return duplicated;
    }

    public void updateStatusView(Boolean isWaiting) {
        if (statusView != null) {
            statusView.setWaitState(isWaiting);
        }
    }

    /**
     * Called by the map once it is ready. It marks the view foreground, replays any appointment
     * stored while it was not, and posts an OrderEvent carrying null on the app event bus.
     */
    @Override
    public void onMapReady() {
        mForeground = true;

        if (appointmentOrder != null) {
            refreshAppointment(appointmentOrder);
        }


        AppGlobals.eventBus.post(new OrderEvent(null));
    }

    @Override
    public void onMapError() {

    }

    @Override
    public Boolean isDriverNearby() {
        return false;
    }

    /**
     * Depends on currentOrderStatus, which changes only through setOrderStatus, and is true for
     * Driving, Destination, Completed, Completed1 and Settled.
     */
    @Override
    public Boolean isOrderInProgress() {
        if (currentOrderStatus == OrderState.Driving || currentOrderStatus == OrderState.Destination || currentOrderStatus == OrderState.Completed
                || currentOrderStatus == OrderState.Completed1 || currentOrderStatus == OrderState.Settled) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The total used for the elapsed-time bar. It is replaced only by a positive waitingSeconds
     * from the driver info of an Accepted order, and otherwise keeps its default or the last value
     * set.
     */
    private int waitingSeconds = 549;

    /**
     * Entry point for a new server snapshot. Accepted starts or continues the one-second elapsed
     * timer. Waiting and Driving stop it and drop the cached start time so a later Accepted starts
     * from zero, and they push a notice when the driver info enables one. The order, set to null
     * for repeat Driving updates, is then passed to updateOrder for the banner.
     */
    public void showOrderProgress(Order order) {
        if (order == null) {
            hideActivity();
        } else {
            OrderDriverInfo driverInfo = order.getDriverInfo();

            if (driverInfo == null) {
                hideActivity();
                updateStatusView(null);
            } else {
                OrderState orderStatusObj = order.getStatus();
                if (orderStatusObj == OrderState.Accepted) {
                    if (driverInfo.getWaitingSeconds() > 0) {
                        waitingSeconds = driverInfo.getWaitingSeconds();
                    }
                    startElapsedTimer(order);
                } else if (orderStatusObj == OrderState.Waiting) {
                    stopTimer();
                    clearOrderTime(order);
                    if (driverInfo.isNoticeEnabled()) {
                        pushOrderNotice(driverInfo.getUserId(), driverInfo.getOrderNo(), driverInfo.getBeginAddress(), driverInfo.getEndAddress(), driverInfo.getActivityUrl(), order.getOrderId());
                    }
                } else if (orderStatusObj == OrderState.Driving) {
                    stopTimer();
                    clearOrderTime(order);
                    if (driverInfo.isNoticeEnabled()) {
                        pushOrderNotice(driverInfo.getUserId(), driverInfo.getOrderNo(), driverInfo.getBeginAddress(), driverInfo.getEndAddress(), driverInfo.getActivityUrl(), order.getOrderId());
                    }

                    if (mDrivingShown) {
                        order = null;
                    } else {
                        mDrivingShown = true;
                    }
                }

                updateOrder(order);
            }
        }
    }

    /**
     * Returns early when the order id is null or the cityName argument is empty. The ShareManager
     * singleton is fetched lazily and reused, and the order id is sent with "_909" appended.
     */
    private void pushOrderNotice(String userId, String orderNo, String beginAddress, String endAddress,
                                 String cityName, String orderId) {
        if (orderId == null || TextUtils.isEmpty(cityName)) {
            return;
        }

        if (pushSender == null) {
            pushSender = ShareManager.getInstance();
        }

        if (pushSender != null) {
            pushSender.share(userId, orderNo, beginAddress, endAddress, cityName, "1", "push", orderId + "_909", "", "", false);
        }

    }

    private boolean hasPendingUpdate() {
        return timeoutHandler.hasMessages(MSG_TICK);
    }

    /**
     * Only Accepted orders are handled. When OrderCache holds a start time, elapsed seconds resume
     * from it: a start cached 90,000 ms ago gives 90, and the first tick shows 91. The cast binds
     * before the division, so the millisecond gap must fit in an int, which is about 24.8 days.
     */
    public void startTimeUpdate(Order order) {
        if (isAccepted(order)) {
            String orderId = order.getOrderId();
            OrderCache orderCache = OrderCache.getInstance(EDJApp.getGlobalContext());
            long lastUpdateTime = orderCache.getStartTime(orderId);
            if (lastUpdateTime > 0) {
                long currentTime = System.currentTimeMillis();
                long elapsedMillis = (currentTime - lastUpdateTime);
                elapsedSeconds = (int) elapsedMillis / 1000;
            } else {
                elapsedSeconds = 0;
            }
            // startElapsedTimer then stores the current time as the start, but only when no start
            // is cached and no tick is queued.
            startElapsedTimer(order);
        }
    }

    public boolean isAccepted(Order order) {
        return (order != null) && (order.getStatus() == OrderState.Accepted);
    }

    /**
     * Skips when a tick is already queued, so repeated calls never run two tick chains at once.
     * The cached start time is written only if none exists, which keeps the original start across
     * refreshes and restarts.
     */
    public void startElapsedTimer(Order order) {
        if (!hasPendingUpdate()) {
            String orderId = order.getOrderId();
            OrderCache orderCache = OrderCache.getInstance(EDJApp.getGlobalContext());
            if (orderCache.getStartTime(orderId) <= 0) {
                orderCache.putStartTime(orderId, System.currentTimeMillis());
            }

            timeoutHandler.sendEmptyMessage(MSG_TICK);
        }
    }

    /**
     * Resets the counter and removes the queued tick, which ends the self-reposting chain in
     * timeoutHandler.
     */
    public void stopTimer() {
        elapsedSeconds = 0;
        if (timeoutHandler.hasMessages(MSG_TICK)) {
            timeoutHandler.removeMessages(MSG_TICK);
        }
    }

    /**
     * Created with the default Handler constructor, so it runs on the looper of the thread that
     * builds the view. Each MSG_TICK updates the display and schedules the next one a second
     * later, so one message keeps the timer going until it is removed.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK: {
                    onTimerTick();
                    timeoutHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);

                    break;
                }
            }
        }
    };

    /**
     * Runs on the view's thread. It shows the "count" extra of MSG_TICK messages as the driver
     * count, and it also carries the Runnables that CountdownThread posts, since widgets must be
     * touched on that thread.
     */
    private Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK: {
                    int currentNum = msg.getData().getInt("count");
                    driverCountText.setText("" + currentNum);
                    break;
                }
            }
        }
    };

    /**
     * Sets the driver count from the seconds since dispatch, using three bands of speed built on
     * base b. Up to 5b/4 seconds the count is t*4/5. Up to 15b/4 it is b plus 4/10 of the extra
     * seconds, and beyond that 2b plus 4/20. For b=360 and t=600: time1=450, time2=1350, so the
     * count is 360+150*4/10=420. The index becomes 420/4=105, the count stays 420 and the next
     * index is 106. A negative base shows 0 and starts no thread.
     */
    public void startNotifyTimer(int baseNotifyTime, long dispatchTime) {
        sBaseNotifyTime = baseNotifyTime;
        sDispatchTimeMillis = dispatchTime;
        logger.debug("base  " + sBaseNotifyTime);
        logger.debug("dispatchTimeMillis  " + sDispatchTimeMillis);
        if (sBaseNotifyTime < 0) {

            Bundle bundle = new Bundle();
            bundle.putInt("count", 0);

            Message msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            notifyHandler.sendMessage(msg);

        } else {

            long currentTime = System.currentTimeMillis();
            // Integer seconds since dispatch. A dispatch time in the future makes this negative,
            // which lands in the first band.
            long time = (currentTime - sDispatchTimeMillis) / 1000;
            long time1 = sBaseNotifyTime * 5L / 4L;
            long time2 = sBaseNotifyTime * 15L / 4L;

            if (time <= time1) {

                sNotifyCount = (int) Math.round(time * 4 / 5);

            } else if (time > time1 && time <= time2) {

                sNotifyCount = (int) Math.round(sBaseNotifyTime + (time - time1) * 4 / 10);

            } else {

                sNotifyCount = (int) Math.round(2 * sBaseNotifyTime + (time - time2) * 4 / 20);
            }

            // The division is integer division before Math.round, so the index is the floor of
            // count/4, with a minimum of 1. The count is then snapped to four times the index, and
            // the index is moved one past it for NotifyThread.
            sNotifyIndex = Math.round(sNotifyCount / 4) < 1 ? 1 : Math.round(sNotifyCount / 4);
            sNotifyCount = sNotifyIndex * 4;
            sNotifyIndex++;
            logger.debug("mCurrentNotityIndex  " + sNotifyIndex);
            logger.debug("mCurrentNotifyCount  " + sNotifyCount);

            Bundle bundle = new Bundle();
            bundle.putInt("count", sNotifyCount);

            Message msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            notifyHandler.sendMessage(msg);

            // An existing thread is only interrupted to wake it, and it keeps looping with the
            // updated static values. Otherwise a new thread is started.
            if (sNotifyThread != null) {
                sNotifyThread.interrupt();
            } else {
                sNotifyThread = new NotifyThread();
                sNotifyThread.start();
            }

        }

    }

    /**
     * Called every 5 s by NotifyThread, it shows sNotifyIndex as the count and advances it, at a
     * rate chosen by the band the last count lies in. At or below base it advances on every call.
     * Up to twice base it advances when sNotifyRetries has reached 2, and above that when it has
     * reached 4. With sNotifyRetries reset to 1, that is every second and every fourth call.
     */
    public void sendNotifyMessage() {
        Bundle bundle = new Bundle();
        if (sNotifyCount <= sBaseNotifyTime) {
            sNotifyCount = sNotifyIndex;
            bundle.putInt("count", sNotifyCount);

            Message msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            notifyHandler.sendMessage(msg);

            sNotifyIndex++;
        } else if (sNotifyCount <= sBaseNotifyTime * 2 && sNotifyCount > sBaseNotifyTime) {
            if (sNotifyRetries++ >= 2) {
                sNotifyCount = sNotifyIndex;
                bundle.putInt("count", sNotifyCount);

                Message msg = new Message();
                msg.what = 1;
                msg.setData(bundle);
                notifyHandler.sendMessage(msg);
                sNotifyIndex++;
                sNotifyRetries = 1;
            }

        } else if (sNotifyRetries++ >= 4) {
            sNotifyCount = sNotifyIndex;
            bundle.putInt("count", sNotifyCount);

            Message msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            notifyHandler.sendMessage(msg);
            sNotifyIndex++;
            sNotifyRetries = 1;
        }
    }

    /**
     * An inner, non-static class, so it can call sendNotifyMessage on the view that created it.
     * requestStop only clears the flag, so the loop ends after its current sleep. An interrupt
     * just wakes it for an early pass.
     */
    class NotifyThread extends Thread {

        boolean mRunning = true;

        public void requestStop() {
            mRunning = false;
        }

        @Override
        public void run() {

            while (mRunning) {
                try {
                    sendNotifyMessage();
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from each MSG_TICK. It advances one second and redraws against waitingSeconds.
     */
    private void onTimerTick() {
        elapsedSeconds++;

        updateElapsedTime(waitingSeconds, elapsedSeconds);
    }

    /**
     * Removes the cached start time, so the next Accepted phase for this order counts from zero.
     */
    private void clearOrderTime(Order order) {
        OrderCache orderCache = OrderCache.getInstance(EDJApp.getGlobalContext());
        orderCache.removeStartTime(order.getOrderId());
    }

    /**
     * Unlike hideOrderViews, this also destroys the map and drops queued driver-count messages and
     * elapsed-time ticks.
     */
    public void release() {
        // Destroys the map and stops both threads. Clearing both handlers then drops ticks and
        // queued CountdownThread posts that would otherwise touch released widgets.
        mapView.onDestroy();
        stopUpdateThread();
        stopNotifyThread();
        loopCircleView.clearAnimation();
        notifyHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only clears the run flag and drops the static reference. The thread can still run one more
     * pass after its current sleep, which is 10 s in minute mode.
     */
    public void stopUpdateThread() {
        if (sUpdateTimeThread != null) {
            sUpdateTimeThread.requestStop();
            sUpdateTimeThread = null;
        }
    }

    public void stopNotifyThread() {
        if (sNotifyThread != null) {
            sNotifyThread.requestStop();
            sNotifyThread = null;
        }
    }

    public void resetAcceptedFlag() {
        mNeedAcceptAnim = true;
    }

    /**
     * Static, with a WeakReference to the view, so the thread does not keep a released view alive.
     * It ends when the view is collected or config is missing. Each pass recomputes the timeout
     * from config using the static order and booking type, then posts the ring and remaining-time
     * text to the view's notifyHandler.
     */
    static class CountdownThread extends Thread {

        private WeakReference<CurrentOrderView> mViewRef;

        boolean mRunning = true;

        public CountdownThread(CurrentOrderView view) {
            super();
            mViewRef = new WeakReference<CurrentOrderView>(view);
            Logger.create("crash").info("UpdateTimeThread create");
        }

        public void requestStop() {
            mRunning = false;
            Logger.create("crash").info("UpdateTimeThread shutdown");
        }

        @Override
        public synchronized void start() {
            super.start();
            Logger.create("crash").info("UpdateTimeThread start");
        }

        @Override
        public void run() {

            // An interrupt only wakes the thread early; the loop keeps running
            while (mRunning) {

                try {

                    final CurrentOrderView owner = mViewRef.get();

                    if (owner == null) {
                        return;
                    }

                    if (ConfigManager.getConfig() == null) {

                        Logger.create("crash").info("UpdateTimeThread run, config null, return");
                        return;
                    }


                    // sAppointmentType must be non-null whenever sOrderType is Appointment,
                    // because equals is called on it here. In the default branch only the limit is
                    // reset, and sTimeoutUnit keeps its last value.
                    if (sOrderType == OrderType.Appointment
                            && sAppointmentType.equals("0")) {

                        if (ConfigManager.getConfig().
                                preBookingConfigInfo != null) {
                            sTimeoutLimit = Integer.valueOf(ConfigManager.getConfig().
                                    preBookingConfigInfo.timeoutLimit);
                            sTimeoutUnit = ConfigManager.getConfig().preBookingConfigInfo.timeoutLimitUnit;
                        } else {
                            sTimeoutLimit = DEFAULT_TIMEOUT_LIMIT;
                        }
                    }  else if (sOrderType == OrderType.Appointment
                            && sAppointmentType.equals("70")
                            && ConfigManager.getConfig().preCommuteConfigInfo != null){

                        sTimeoutLimit = Integer.valueOf(ConfigManager.getConfig().
                                preCommuteConfigInfo.timeoutLimit);
                        sTimeoutUnit = ConfigManager.getConfig().preCommuteConfigInfo.timeoutLimitUnit;

                    } else if (sOrderType == OrderType.Appointment
                            && sAppointmentType.equals("60")
                            && ConfigManager.getConfig().mLongDistanceConfigInfoBean != null){

                        sTimeoutLimit = Integer.valueOf(ConfigManager.getConfig().
                                mLongDistanceConfigInfoBean.timeoutLimit);
                        sTimeoutUnit = ConfigManager.getConfig().mLongDistanceConfigInfoBean.timeoutLimitUnit;

                    } else if (sOrderType == OrderType.Appointment
                            && sAppointmentType.equals("90")
                            && ConfigManager.getConfig().mShortDistanceConfigInfoBean != null){

                        sTimeoutLimit = Integer.valueOf(ConfigManager.getConfig().
                                mShortDistanceConfigInfoBean.timeoutLimit);
                        sTimeoutUnit = ConfigManager.getConfig().mShortDistanceConfigInfoBean.timeoutLimitUnit;

                    } else {

                        sTimeoutLimit = DEFAULT_TIMEOUT_LIMIT;

                    }

                    // The limit is rebuilt from config on every pass, so multiplying it by 60 here
                    // does not compound. In minute mode, 20 becomes 1200 seconds.
                    if (sTimeoutUnit.equals("minute")) {
                        sTimeoutLimit = sTimeoutLimit * 60;
                    }

                    long currentTime = System.currentTimeMillis();
                    // For a 1200 s limit and 300 s elapsed, remaining is 900, shown as 15 分钟, and
                    // the progress is 300*360/1200=90 degrees. Past the limit the text shows 0 and
                    // the ring is drawn full at 360.
                    final int time = (int) ((currentTime - sAppointmentTimeMillis) / 1000);
                    final int remaining = sTimeoutLimit - time;
                    final int progress = (int) (time * 360.0 / sTimeoutLimit);
                    owner.notifyHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (remaining >= 0) {
                                owner.leftTimeText.setText(String.valueOf(sTimeoutUnit.equals("minute") ? (remaining / 60) : remaining));
                            } else {
                                owner.leftTimeText.setText("0");
                            }

                            owner.leftTimeUnitText.setText(String.valueOf(sTimeoutUnit.equals("minute") ? "分钟" : "秒"));

                            if (progress <= 360 && progress >= 0) {
                                owner.roundProgressView.setProgress(progress);
                            } else {
                                owner.roundProgressView.setProgress(360.0F);
                            }
                        }
                    });
                    // Minute mode refreshes every 10 s and seconds mode every second. An interrupt
                    // from updateAppointmentTime ends the sleep early.
                    if (sTimeoutUnit.equals("minute")) {
                        sleep(1000 * 10);
                    } else {
                        sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Last status passed to setOrderStatus. Both the ad banner rebuild and isOrderInProgress read
     * it.
     */
    private OrderState currentOrderStatus;
    /**
     * Ad info of the banner last shown. expandActiveBanner tracks a show with it, and it stays set
     * after the banner is hidden.
     */
    private AdInfo adInfo;

    /**
     * The ad banner is rebuilt only on the first call or when the status differs from the stored
     * one, so repeated snapshots with the same status do not re-track a show.
     */
    public void setOrderStatus(OrderState orderStatus) {
        if (orderStatus != null) {
            logger.debug("orderStatusCode, "  + orderStatus.name());
        }
        if (this.currentOrderStatus != null) {
            logger.debug("mCurrentOrderStatusCode, " + this.currentOrderStatus.name());
        }

        if (this.currentOrderStatus == null || (this.currentOrderStatus != null && this.currentOrderStatus != orderStatus)) {

            updateAdBanner(orderStatus, ConfigManager.getOrderAds());

            this.currentOrderStatus = orderStatus;
        }
    }

    /**
     * Ads are looked up by String.valueOf of the status code and shown only for Accepted, Waiting,
     * Driving and Destination. The banner is hidden first, and then the text and image parts are
     * shown one by one. A show is tracked once when either part ends up visible.
     */
    private void updateAdBanner(OrderState status, HashMap<String, AdInfo> bannerData) {
        if (bannerData == null || bannerData.size() == 0) {
            hideActiveBanner();
            return;
        }

        // 只在已接单、等待、行驶中、到达目的地时显示广告
        if (status != OrderState.Accepted && status != OrderState.Waiting && status != OrderState.Driving && status != OrderState.Destination) {
            hideActiveBanner();
            return;
        }

        hideActiveBanner();

        String statusKey = String.valueOf(status.getCode());
        boolean hasText = false;
        if (bannerData.containsKey(statusKey)) {
            final AdInfo info = bannerData.get(statusKey);

            if (info != null) {
                if (!TextUtils.isEmpty(info.content)) {
                    this.adInfo = info;

                    showActiveBanner();
                    activeTextLayout.setVisibility(VISIBLE);

                    activeContentText.setVisibility(VISIBLE);
                    activeContentText.setText(info.content);
                    Logger.d("order_ad", String.format("|-------->>> mTvActiveContent.setText() %1$s: from CurrentOrder.updateOrderBanner()", info.content));
                    hasText = true;
                } else {
                    activeTextLayout.setVisibility(GONE);
                    activeContentText.setVisibility(GONE);
                }

                if (!TextUtils.isEmpty(info.imageUrl)) {
                    this.adInfo = info;

                    showActiveBanner();
                    activeImageLayout.setVisibility(VISIBLE);
                    activeImage.setVisibility(VISIBLE);
                    activeImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String nextUrl = TextUtils.isEmpty(info.actionUrl) ? info.linkUrl : info.actionUrl;
                            AppGlobals.orderApi.openUrl(context, nextUrl);

                            AdTracker.track(AdTrackType.OrderAd, AdTrackAction.Click, info.adId, info.source, null);
                            Logger.d("order_ad", String.format("|-------->>> data collection, 【click】orderAd(%1$s, %2$s, %3$s): from %4$s", info.adId, info.linkUrl, info.actionUrl, info.source));
                        }
                    });

                    // Before the first layout the image has no measured width, so this view's
                    // width minus 71dp is used instead. The height keeps a 600:132 ratio: a width
                    // of 1080 gives 1080*132/600 = 237 after integer division.
                    int w = activeImage.getMeasuredWidth();
                    if (w <= 0) {
                        w = getMeasuredWidth() - com.androidquery.util.AQUtility.dip2pixel(getContext(), 71.0F);
                        Logger.d("order_ad", String.format("|-------->>> mIvActiveImg.setImageSrc() is error w = 0, calc w = %1$s from CurrentOrder.updateOrderBanner()", w));
                    }
                    if (w <= 0) {
                        Logger.d("order_ad", String.format("|-------->>> mIvActiveImg.setImageSrc() is error w = 0, then return from CurrentOrder.updateOrderBanner()", w));
                    }

                    final boolean textAdShown = hasText;
                    final int h = w*132/600;
                    Picasso.with(getContext()).load(info.imageUrl)
                            .resize(w, h)
                            .into(activeImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    Logger.d("order_ad", String.format("|-------->>> mIvActiveImg.setImageSrc() is error, src=%1$s: from CurrentOrder.updateOrderBanner()", info.imageUrl));
                                    activeImage.setOnClickListener(null);
                                    activeImageLayout.setVisibility(View.GONE);
                                    // If the image fails and no text ad was shown, the whole
                                    // banner is hidden, so it never stays as an empty frame.
                                    if (!textAdShown) {
                                        hideActiveBanner();
                                    }
                                }
                            });

                    Logger.d("order_ad", String.format("|-------->>> mIvActiveImg.setImageSrc() w=%1$s, h=%2$s, src= %3$s: from CurrentOrder.updateOrderBanner()", w, h, info.imageUrl));
                } else {
                    activeImageLayout.setVisibility(GONE);
                    activeImage.setVisibility(GONE);
                }

                if (hasText || activeImageLayout.getVisibility() == View.VISIBLE) {
                    AdTracker.track(AdTrackType.OrderAd, AdTrackAction.Show, adInfo.adId, adInfo.source, "order_ad_show_auto");
                    Logger.d("order_ad", String.format("|-------->>> data collection, 【show】orderAd(%1$s, %2$s, %3$s): %4$s - from %5$s",
                            adInfo.adId, adInfo.linkUrl, adInfo.actionUrl, adInfo.source, "order_ad_show_auto"));
                }
            }
        }
    }

    /**
     * Taps are ignored while a slide is running, so expand and collapse animations never overlap.
     */
    private void toggleActiveBanner() {
        if (!mAnimating) {
            if (activeDetailLayout.getVisibility() == VISIBLE) {
                collapseActiveBanner(true);
            } else {
                expandActiveBanner(true);
            }
        }
    }

    private void hideActiveBanner() {
        if (activeBannerLayout.getVisibility() == View.VISIBLE) {
            activeBannerLayout.setVisibility(GONE);
        }
    }

    private void showActiveBanner() {
        if (activeBannerLayout.getVisibility() != VISIBLE) {
            activeBannerLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * When animated, the banner slides up by the detail's measured height, and the detail is set
     * GONE in the callback, after the slide ends.
     */
    private void collapseActiveBanner(boolean animated) {
        if (activeDetailLayout.getVisibility() == View.VISIBLE) {
            if (!animated) {
                activeDetailLayout.setVisibility(GONE);
            } else {
                activeBannerLayout.setVisibility(VISIBLE);
                int height = activeDetailLayout.getMeasuredHeight();
                AnimationCallback animationCallback =  new AnimationCallback() {
                    @Override
                    public void onFinished() {
                        activeDetailLayout.setVisibility(View.GONE);
                    }
                };
                slideView(0, -height, activeBannerLayout, animationCallback);
            }
        }
    }

    /**
     * Expanding by hand tracks a show with the "order_ad_show_btn" source. The detail is made
     * visible before the slide, so its measured height can set the start offset.
     */
    private void expandActiveBanner(boolean animated) {
        if (activeDetailLayout.getVisibility() != View.VISIBLE) {
            if( adInfo != null ) {
                AdTracker.track(AdTrackType.OrderAd, AdTrackAction.Show, adInfo.adId, adInfo.source, "order_ad_show_btn");
                Logger.d("order_ad", String.format("|-------->>> data collection, 【show】orderAd(%1$s, %2$s, %3$s): %4$s - from %5$s",
                        adInfo.adId, adInfo.linkUrl, adInfo.actionUrl, adInfo.source, "order_ad_show_btn"));
            }

            activeDetailLayout.setVisibility(View.VISIBLE);
            activeBannerLayout.setVisibility(VISIBLE);
            if (animated) {
                slideView(-activeDetailLayout.getMeasuredHeight(), 0, activeBannerLayout, null);
            }
        }
    }

    /**
     * Moves the view by absolute pixel offsets over 400 ms. It runs the callback and then clears
     * the animation at the end, so the view returns to its layout position and any hide in the
     * callback takes effect without a visible jump.
     */
    private void slideView(int fromY, int toY, final View view, final AnimationCallback cb) {
        mAnimating = true;
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, fromY,
                Animation.ABSOLUTE, toY);
        anim.setDuration(400);
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (cb != null) {
                    cb.onFinished();
                }

                mAnimating = false;
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }
}
