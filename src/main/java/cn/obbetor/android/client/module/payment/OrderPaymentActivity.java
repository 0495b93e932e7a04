/*
 * Shows the fee breakdown of one finished order and lets the rider pay it, either from the account
 * balance or through an online channel. A launch goes through startWithId or startWithInfo.
 * onCreate reads the intent and fills the header, each normal onResume fetches the fee detail, and
 * bindFeeDetail draws it. The tip and coupon choices refetch the fee detail with the new value and
 * bind it again. Payment outcomes arrive through the event bus, onActivityResult, PaymentManager
 * or the account-pay callback, and are handled mostly in PayHandler. On success, or whenever the
 * order has ended with nothing left to pay, goToDetailAndFinish swaps this screen for the history
 * detail page.
 */
package cn.obbetor.android.client.module.payment;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventAction;

import cn.obbetor.android.client.config.ParamKeys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConfig;
import cn.obbetor.android.client.core.event.OrderChangedEvent;
import cn.obbetor.android.client.core.event.OrderRefreshEvent;
import cn.obbetor.android.client.core.event.PayResultEvent;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.order.response.OrderItem;
import cn.obbetor.android.client.data.order.model.OrderStep;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.model.beans.OrderFeeDetail;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceActivity;
import cn.obbetor.android.client.module.order.OrderManager.OrderListener;
import cn.obbetor.android.client.module.order.OrderManager;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.module.order.state.OrderTimeTracker;
import cn.obbetor.android.client.module.order.ui.current.OrderTraceActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.module.payresult.JdPayResponse;
import cn.obbetor.android.client.module.payresult.PayStatusResponse;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ListViewForScrollView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@ViewMapping(R.layout.activity_order_payment)
public class OrderPaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static launch guard shared by every instance. The start methods set it, and any further
     * start call is ignored while it is true. It is cleared in onCreate, onNewIntent and
     * onDestroy, or at once when no top activity exists, so repeated taps or events open only one
     * screen.
     */
    private static boolean isStarting;
    @ViewMapping(R.id.view_detail)
    private View detailView;
    @ViewMapping(R.id.sv_container)
    private ScrollView scrollContainer;
    @ViewMapping(R.id.tv_time)
    private TextView   timeText;
    @ViewMapping(R.id.tv_driver)
    private TextView   driverText;
    @ViewMapping(R.id.view_address_container)
    private View       addressContainer;
    @ViewMapping(R.id.tv_start_address)
    private TextView   startAddressText;
    @ViewMapping(R.id.tv_end_address)
    private TextView   endAddressText;
    @ViewMapping(R.id.lv_collection_fee)
    private ListViewForScrollView collectionFeeList;
    @ViewMapping(R.id.view_line)
    private View                  divider;
    @ViewMapping(R.id.lv_settle_fee)
    private ListViewForScrollView settleFeeList;
    @ViewMapping(R.id.view_tip_fee_coupon_container)
    private View     tipCouponContainer;
    @ViewMapping(R.id.view_tip_fee_container)
    private View     tipFeeContainer;
    @ViewMapping(R.id.tv_tip_fee)
    private TextView tipFeeText;
    @ViewMapping(R.id.view_tip_line)
    private View     tipDivider;
    @ViewMapping(R.id.view_coupon_container)
    private View     couponContainer;
    @ViewMapping(R.id.tv_coupon)
    private TextView couponText;
    @ViewMapping(R.id.btn_pay)
    private Button   payButton;
    @ViewMapping(R.id.view_empty)
    private EDJEmptyView emptyView;

    /**
     * Filled from the order when one is known, and refreshed by updateHeader and onOrderChanged.
     * callDriver dials it only if it looks like a mobile number.
     */
    private String driverPhone;                                      // 司机电话
    private String orderId;
    private OrderFeeDetail feeDetail;                                // 费用明细
    /**
     * Set only by goToDetailAndFinish, so the history page is opened and finish() is called at
     * most once even when several events ask for it.
     */
    private boolean finished = false;                                // 此界面是否已关闭了
    /**
     * Becomes true only when a nonzero tip is changed to zero. It then picks which prompt the tip
     * row shows while no tip is set.
     */
    private boolean tipSkipped = false;                              // 跳过打赏
    /**
     * Set by saveCouponSelection and cleared by onFeeRefresh. When the fee has no coupon amount,
     * true forces the "请选择优惠券" prompt even if no coupon is known to be available.
     */
    private boolean couponApplied = false;                           // 应用优惠券
    /**
     * Cleared again at the end of every onResume, so it suppresses only the one refresh that
     * follows a new intent.
     */
    private boolean newIntentReceived = false;                       // 新Intent接收，onResume时不重新加载数据
    /**
     * While true, onBackPressed does nothing. It is set when a balance payment or a channel choice
     * starts, and cleared by the account-pay callbacks, by onPrePaySuccess when prepay gives no
     * data, and by most PayHandler cases.
     */
    private boolean paying = false;                                   // 正在处理支付的逻辑
    /**
     * May stay null on the id launch path until the order manager knows the order. onOrderChanged
     * and onOrderUpdated fill it in later, so every reader checks for null.
     */
    private Order orderInfo;
    private String driverName;
    private String startTime;
    private boolean fromCurrentOrder;
    /**
     * Set by the coupon chooser callback so the onResume after returning from it does not refetch
     * over the coupon result. onPause clears it, so only that one resume is skipped.
     */
    private boolean skipResumeRefresh;
    private TipDialog tipDialog;
    private PaymentDialog payDialog;
    /**
     * Handle of the latest fee request. loadFeeDetail cancels it before issuing a new one, so only
     * one fee load is in flight at a time.
     */
    private RequestHandle feeRequest;
    /**
     * Created in onCreate and handed to PaymentManager calls. All payment messages in this screen
     * are delivered to it.
     */
    private PayHandler payHandler;
    /**
     * Copied from orderInfo in bindFeeDetail only when the order carries a non-empty source, so an
     * earlier value survives a later order without one. Both values are passed on to the history
     * detail page.
     */
    private String bookingSource;
    private String bookingType;

    /**
     * Set in onCreate. onDestroy reports the time since then in whole seconds.
     */
    long startTimeMillis;


    /**
     * 通过订单ID进入订单支付
     */
    public static void startWithId(String orderId, String driverId, String driverName, String startTime, boolean fromCurrentOrder) {
        // A second call made before the first launch reaches onCreate is dropped here.
        if (!isStarting) {
            isStarting = true;
            // The topmost activity is used as the context for startActivity. Without one, the
            // guard is reset so that a later call can try again.
            Activity activity = EDJApp.getInstance().getTopActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, OrderPaymentActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("driver_id", driverId);
                intent.putExtra("driver_name", driverName);
                intent.putExtra("start_time", startTime);
                // Only the presence of this extra matters, because readIntent tests it with
                // hasExtra, so it is added only when true.
                if (fromCurrentOrder) {
                    intent.putExtra("from_current_order", true);
                }

                activity.startActivity(intent);

            } else {
                isStarting = false;
            }
        }

    }

    /**
     * 通过订单实体进入订单支付
     */
    public static void startWithInfo(Order orderInfo, boolean fromCurrentOrder) {
        if (!isStarting) {
            isStarting = true;
            Activity activity = EDJApp.getInstance().getTopActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, OrderPaymentActivity.class);
                // readIntent reads this back with getSerializableExtra and casts it to Order, and
                // then reads its fields at once, so it must be non-null.
                intent.putExtra("order_info", orderInfo);
                if (fromCurrentOrder) {
                    intent.putExtra("from_current_order", true);
                }
                activity.startActivity(intent);
            } else {
                isStarting = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The guard is cleared before anything else, so the start methods accept a new launch once
        // this instance exists.
        isStarting = false;
        super.onCreate(savedInstanceState);
        startTimeMillis = System.currentTimeMillis();
        // The view fields come from the @ViewMapping annotations. They must be bound here, before
        // initListeners and updateHeader use them.
        addContentView(ViewMapUtil.map(this));
        setTitleText("订单支付");
        setLeftButtonBackground(R.drawable.btn_title_back);
        setRightButtonText("投诉");
        initListeners();
        // readIntent must run before updateHeader, which shows startTime and driverName and checks
        // orderInfo.
        readIntent();
        updateHeader();
        // Registration turns on the @Event methods below. onDestroy undoes it.
        AppGlobals.eventBus.register(this);
        OrderTimeTracker.getInstance().markTime(System.currentTimeMillis());
        payHandler = new PayHandler();
        // Paired with removeOrderListener in onDestroy. Through it, changes from the order manager
        // reach onOrderUpdated.
        EDJApp.getInstance().getOrderManager().addOrderListener(orderListener);
        EventReporter.report(EventPage.OrderPayment.getValue(), EventAction.Visit.getValue());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 新的Intent可能是启动同一个Activity实例，onCreate方法不会执行，但onResume方法会执行
        newIntentReceived = true;
        // A relaunch can reach this existing instance without running onCreate, so the start guard
        // must be released here too.
        isStarting = false;
    }

    @Override
    protected void onResume() {
        super.onResume(); // 调用onResume时，有可能从onCreate执行过来，也可能从onNewIntent执行过来。

        // A plain resume marks the coupon selection and reloads the fees. A resume that follows a
        // new intent or a coupon choice keeps what is shown.
        if (!newIntentReceived && !skipResumeRefresh) {
            saveCouponSelection();
            loadFeeDetail();
            // The current orders list is closed every time fees are reloaded.
            closeOrdersActivity(); // 关闭当前订单列表页
        }
        newIntentReceived = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so that the resume after the next pause refreshes again.
        skipResumeRefresh = false;
        OrderTimeTracker.getInstance().markTime(System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppGlobals.eventBus.unregister((this));
        EDJApp.getInstance().getOrderManager().removeOrderListener(orderListener);
        OrderTimeTracker.getInstance().markTime(System.currentTimeMillis());

        // Open dialogs are dismissed and dropped, so they do not outlive the activity that showed
        // them.
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }

        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }

        long endTime = System.currentTimeMillis();
        // Integer division truncates: a 59,900 ms stay is reported as 59 seconds.
        long duration = (endTime - startTimeMillis) / 1000;
        EventReporter.reportSec(EventPage.OrderPayment.getValue(), EventAction.StayTime.getValue(), duration);
        isStarting = false;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderChanged(OrderChangedEvent event) {
        // Whichever branch runs, this screen may close: updateHeader also calls
        // goToDetailAndFinish for an ended order that needs no payment.
        if (this.orderInfo == null) {// 如果原来没有OrderInfo,通过更新事件获取订单信息，再更新UI
            this.orderInfo = EDJApp.getInstance().getOrderManager().getOrder(orderId);
            if (orderInfo != null) {
                driverPhone = orderInfo.driverPhone;
            }
            updateHeader();
        } else {
            // 对于有OrderInfo的情况，判断公共订单列表中是否还有这个订单，
            // 没有说明该订单可能被删除了，这时跳转到历史订单详情页并关闭本界面
            Order orderInfo = EDJApp.getInstance().getOrderManager().getOrder(orderId);
            // The order is no longer in the manager's list, so this screen leaves for the history
            // page.
            if (orderInfo == null) {
                goToDetailAndFinish();
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPayResult(PayResultEvent event) {
        // A null event or a null response is ignored.
        BaseResp resp = (event == null ? null : event.getData());
        if (resp != null) {
            // The error code travels in arg1 and the error text in obj. Case 2031 of PayHandler
            // treats arg1 0 as success, ignores -2, and shows a failure toast for any other code.
            Message message = handler.obtainMessage();
            message.what = 2031;
            message.obj = resp.errStr;
            message.arg1 = resp.errCode;
            payHandler.sendMessage(message);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onFeeRefresh(OrderRefreshEvent event) {
        // Clears the coupon flag and redraws the fee detail already held, without a network
        // request.
        couponApplied = false;

        bindFeeDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to PaymentManager with payHandler first, before the jdpay_Result
        // branch below.
        PaymentManager.getInstance().handleActivityResult(payHandler, data);
        if (data != null) {
            // Only result code 1024 with data carries the jdpay_Result JSON, read by its payStatus
            // string. JDP_PAY_SUCCESS posts 2034, the same message a confirmed server status
            // posts, JDP_PAY_FAIL posts MSG_PAY_FAILED, and JDP_PAY_CANCEL posts nothing.
            if (1024 == resultCode) {
                String jdPayResultStr = data.getStringExtra("jdpay_Result");
                Logger.create("OrderPaymentActivity").debug(jdPayResultStr);
                JdPayResponse jdPayResponse = AppGlobals.gson.fromJson(jdPayResultStr, JdPayResponse.class);
                Message message = handler.obtainMessage();
                if (jdPayResponse != null) {
                    //京东支付成功
                    if ("JDP_PAY_SUCCESS".equals(jdPayResponse.payStatus)) {
                        message.what = 2034;
                        payHandler.sendMessage(message);

                    } else if ("JDP_PAY_CANCEL".equals(jdPayResponse.payStatus)) {
                        //用户取消京东支付，不做处理

                    } else if ("JDP_PAY_FAIL".equals(jdPayResponse.payStatus)) {
                        //用户支付失败, 在handleMessage里弹toast,所以不需要做额外处理
                        message.what = PaymentManager.MSG_PAY_FAILED;
                        payHandler.sendMessage(message);

                    } else {
                        Logger.create("onActivityResult").debug("PAY_STATUS_NONE");
                    }
                } else {
                    // A result that parses to null is only logged, and paying is left as it is.
                    Logger.create("onActivityResult").debug("jdPayStatus null");
                }
            }
        }
    }

    /**
     * 获取支付结果
     */
    public void queryPayStatus() {
        //向服务端询问支付状态
        OrderApi2.queryPayStatus(orderId, new ResponseListener<PayStatusResponse>() {
            @Override
            public void onSuccess(RequestHandle handle, PayStatusResponse response) {
                // Status 2 posts 2034 and status 1 shows an in-progress toast. Any other status
                // posts MSG_PAY_FAILED, and a request error shows its message.
                if (response.status == 2) {//支付成功
                    Message message = handler.obtainMessage();
                    message.what = 2034;
                    payHandler.sendMessage(message);
                } else if (response.status == 1) {//已排队, 暂无支付结果
                    ToastUtil.showMessage("支付处理中");

                } else { //支付失败
                    Message message = handler.obtainMessage();
                    message.what = PaymentManager.MSG_PAY_FAILED;
                    payHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }

    /**
     * The address, tip, coupon, driver, title-bar right and pay views all route to onClick, which
     * dispatches on view id. The right button is matched there as btnRight.
     */
    private void initListeners() {
        addressContainer.setOnClickListener(this);
        tipFeeContainer.setOnClickListener(this);
        couponContainer.setOnClickListener(this);
        driverText.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // The error page's retry runs the same fee load as onResume.
        emptyView.setOnRetryListener(new EDJEmptyView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadFeeDetail();
            }
        });
    }

    /**
     * 从Intent中读取订单Id和订单信息
     */
    private void readIntent() {
        Intent intent = getIntent();
        // True by presence alone, matching how the start methods add the extra.
        fromCurrentOrder = intent.hasExtra("from_current_order");
        // order_info must hold a non-null Order, since its fields are read at once. On the id
        // path the order may still be null until the order center has it.
        if (intent.hasExtra("order_info")) {
            orderInfo = (Order) intent.getSerializableExtra("order_info");
            orderId = orderInfo.orderId;
            driverName = orderInfo.driverName;
            driverPhone = orderInfo.driverPhone;
            // On this path the header time comes from the order's steps through formatWaitTime,
            // not from an extra.
            startTime = formatWaitTime(orderInfo);
        } else {
            // On the id path driverPhone is not set here. updateHeader copies it from orderInfo
            // once the order is known.
            orderId = intent.getStringExtra("order_id");
            driverName = intent.getStringExtra("driver_name");
            startTime = intent.getStringExtra("start_time");
            orderInfo = EDJApp.getInstance().getOrderManager().getOrder(orderId);
        }

    }

    /**
     * 订阅公共订单信息变化事件，判断是否影响了本界面，如果有影响，则更新订单信息
     */
    OrderListener orderListener = new OrderListener() {

        @Override
        public void onOrderStatusChanged(String orderId, Order order) {
            OrderPaymentActivity.this.onOrderUpdated(order);
        }

        @Override
        public void onOrderInfoChanged(String orderId, Order order) {
            OrderPaymentActivity.this.onOrderUpdated(order);
        }
    };

    /**
     * 订单有任何变化时，根据状态判断如何处理订单
     */
    private void onOrderUpdated(Order order) {
        // A null order is ignored.
        if (order == null) {
            return;
        }

        // When the order is already known, only an order with the same id replaces it. That update
        // can close the screen, but it never redraws the header or fees.
        if (this.orderInfo != null) {
            if (this.orderInfo.orderId == null || !this.orderInfo.orderId.equals(order.orderId)) {
                return;
            }
            this.orderInfo = order;
            if (OrderManager.isOrderEnded(this.orderInfo)
                    && (!OrderManager.needsPayment(this.orderInfo))) {  // 跳转到历史订单详情页
                goToDetailAndFinish();
            }
        } else {
            // When the order is not known yet, the match is on the id from the intent. The first
            // matching update either closes the screen or fills the header and redraws the fees
            // with it.
            if (this.orderId == null || !this.orderId.equals(order.orderId)) {
                return;
            }
            this.orderInfo = order;
            if (OrderManager.isOrderEnded(this.orderInfo)
                    && (!OrderManager.needsPayment(this.orderInfo))) {   // 跳转到历史订单详情页
                goToDetailAndFinish();
            } else {          // 更新订单信息
                updateHeader();
                bindFeeDetail();
            }
        }
    }

    /**
     * 初始化或更新订单头部信息
     */
    private void updateHeader() {
        // Even a header refresh leaves for the history page once the order has ended and no
        // payment is due.
        if (this.orderInfo != null && OrderManager.isOrderEnded(this.orderInfo)
                && (!OrderManager.needsPayment(this.orderInfo))) { // 跳转到历史订单详情页
            goToDetailAndFinish();
        } else {
            // Time and driver name keep the values from readIntent. Only the phone is refreshed
            // from the order.
            timeText.setText(startTime);
            driverText.setText(driverName);
            if (this.orderInfo != null) {
                driverPhone = this.orderInfo.driverPhone;
            }
        }
    }

    /**
     * 加载订单费用明细
     */
    private void loadFeeDetail() {
        // Resets to the loading state: the error page is hidden, the details are shown, and the
        // waiting view is on until a callback releases it.
        emptyView.setVisibility(View.GONE);
        detailView.setVisibility(View.VISIBLE);
        showWaiting2();
        if (this.feeRequest != null) {
            this.feeRequest.cancel();
        }

        this.feeRequest = OrderApi2.fetchOrderFeeRequest(orderId, new ResponseListener<OrderFeeDetail>() {
            @Override
            public void onSuccess(RequestHandle handle, OrderFeeDetail data) {
                releaseBaseViews();
                // destroyed is checked after the waiting view is released, so a late response
                // never binds into a closed screen.
                if (destroyed) return;

                // A null body shows the error page only when nothing has been loaded yet.
                // Otherwise the last fee detail stays on screen without notice.
                if (data == null) {
                    // 服务器错误
                    if (OrderPaymentActivity.this.feeDetail == null) {
                        showLoadError();
                    }
                } else {
                    feeDetail = data;
                    bindFeeDetail();
                }
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                releaseBaseViews();
                // On a network error the error page replaces an empty screen. If fees are already
                // shown, they stay and the error is only toasted.
                if (OrderPaymentActivity.this.feeDetail == null) {
                    showLoadError();
                } else {
                    ToastUtil.showMessage(error.getLocalizedMessage());
                }
            }
        });
    }


    /**
     * 数据绑定
     */
    private void bindFeeDetail() {
        // Does nothing until a fee detail exists. It is called after every fee fetch, on order
        // updates and on OrderRefreshEvent.
        if (this.feeDetail != null) {

            // onlinePayStatus 0 starts the move to the history page, and the binding below still
            // runs.
            if (Boolean.valueOf(this.feeDetail.onlinePayStatus == 0)) {
                goToDetailAndFinish();
            }


            // Each bind scrolls back to the top so the new amounts are seen first.
            scrollContainer.smoothScrollTo(0, 0);

            // 地址
            startAddressText.setText(feeDetail.startAddress);
            endAddressText.setText(feeDetail.endAddress);

            // 使用优惠券金额
            if (feeDetail.couponFee > 0D) {
                couponText.setText(String.format(Locale.getDefault(), "抵扣%.2f元", feeDetail.couponFee));
            } else {
                //1 可用的优惠券个数
                //2 绑定的优惠券
                //3 用户选择使用的优惠券
                int flag = 0;
                if (CouponManager.getInstance().getAvailableCoupons().size() > 0 || feeDetail.couponBind != null || feeDetail.couponUserSelect != null) {
                    flag = 1;
                }
                couponText.setText((flag == 1 || couponApplied)
                        ? "请选择优惠券"
                        : "暂无可用优惠券");
            }

            // A positive tip is shown as an amount, for example 10.0 becomes "10.00元". Otherwise
            // tipSkipped picks the prompt.
            if (this.feeDetail.tipInfo != null && this.feeDetail.tipInfo.tip > 0d) {
                tipFeeText.setText(String.format(Locale.getDefault(), "%.2f元", this.feeDetail.tipInfo.tip));
            } else {
                tipFeeText.setText(tipSkipped
                        ? "服务不错，来点打赏吧！"
                        : "请选择打赏金");
            }

            // 代收费明细
            List<OrderDetailBean.FeeItem> items = new ArrayList<OrderDetailBean.FeeItem>();
            // Collection fees are drawn without highlight. The list is hidden when the server
            // sends none or an empty list.
            if (feeDetail.collection_fee != null && feeDetail.collection_fee.size() > 0) {
                items.addAll(feeDetail.collection_fee);
            }
            if (items.size() > 0) {
                collectionFeeList.setAdapter(new FeeAdapter(items, false));
                collectionFeeList.setVisibility(View.VISIBLE);
            } else {
                collectionFeeList.setVisibility(View.GONE);
            }

            // 自费费用明细
            items = new ArrayList<OrderDetailBean.FeeItem>();
            // Settle fees are drawn highlighted, and the divider above them shows only when this
            // list has rows.
            if (feeDetail.settle_fee != null && feeDetail.settle_fee.size() > 0) {
                items.addAll(feeDetail.settle_fee);
            }
            if (items.size() > 0) {
                divider.setVisibility(View.VISIBLE);
                settleFeeList.setAdapter(new FeeAdapter(items, true));
                settleFeeList.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
                settleFeeList.setVisibility(View.GONE);
            }

            // 在线支付按钮
            if (feeDetail.cast > 0D) {
                payButton.setText(String.format(Locale.getDefault(), "在线支付%.2f元", feeDetail.cast));
            } else {
                if (feeDetail.accountPay == 0D) {
                    payButton.setText("确认支付");
                } else {
                    payButton.setText(String.format(Locale.getDefault(), "账户余额支付%.2f元", feeDetail.accountPay));
                }
            }
            // 是否隐藏优惠券和打赏
            if (orderInfo != null && !TextUtils.isEmpty(orderInfo.source)) {
                bookingSource = orderInfo.source;
                bookingType = orderInfo.bookingType;
            }
            // Both flags read bookingSource, not orderInfo.source. The coupon row is hidden only
            // for an Appointment booking whose source is "90", because then bookingCarFlag is
            // false and partnerOrderFlag is true. The tip row needs tipInfo present with
            // isEnable() true.
            boolean bookingCarFlag = orderInfo != null && (OrderType.Appointment.getCode().equals(orderInfo.bookingType)) && ("0".equals(bookingSource));
            boolean partnerOrderFlag = orderInfo != null && (OrderType.Appointment.getCode().equals(orderInfo.bookingType)) && ("90".equals(bookingSource));
            updateTipAndCouponVisibility((feeDetail != null && feeDetail.tipInfo != null && feeDetail.tipInfo.isEnable()) ? true : false, bookingCarFlag || (!partnerOrderFlag));
        }
    }

    /**
     * With both rows shown, the tip row takes the top half-rounded background and the coupon row
     * the bottom one, with a divider between them. A single row is fully rounded, and with neither
     * row the whole container is hidden.
     */
    private void updateTipAndCouponVisibility(boolean tipFlag, boolean couponFlag) {
        if (tipFlag && couponFlag) {
            tipCouponContainer.setVisibility(View.VISIBLE);
            tipFeeContainer.setVisibility(View.VISIBLE);
            tipDivider.setVisibility(View.VISIBLE);
            couponContainer.setVisibility(View.VISIBLE);
            tipFeeContainer.setBackgroundResource(R.drawable.clickable_bg_half_radius);
            couponContainer.setBackgroundResource(R.drawable.clickable_bg_half_bottom_radius);
        } else {
            tipDivider.setVisibility(View.GONE);
            if (tipFlag) {
                tipCouponContainer.setVisibility(View.VISIBLE);
                tipFeeContainer.setVisibility(View.VISIBLE);
                couponContainer.setVisibility(View.GONE);
                tipFeeContainer.setBackgroundResource(R.drawable.clickable_bg_radius);
            } else if (couponFlag) {
                tipCouponContainer.setVisibility(View.VISIBLE);
                tipFeeContainer.setVisibility(View.GONE);
                couponContainer.setVisibility(View.VISIBLE);
                couponContainer.setBackgroundResource(R.drawable.clickable_bg_radius);

            } else {
                tipCouponContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each click is reported to EventReporter before its action, except the driver call.
        switch (v.getId()) {
            case R.id.view_address_container: // 按钮，订单追踪
                EventReporter.report(EventPage.OrderTrace.getValue(), EventAction.Click.getValue());
                openOrderTrace();
                break;
            case R.id.tv_driver: // 按钮，打电话
                callDriver();
                break;
            case R.id.btn_pay: // 按钮，开始支付
                EventReporter.report(EventPage.PaymentOnline.getValue(), EventAction.Click.getValue());
                onPayClick();
                break;
            case R.id.view_tip_fee_container: // 按钮，显示打赏框
                EventReporter.reportEventId(EventPage.TipFee.getValue(), EventAction.Click.getValue(), orderId);
                showTipDialog();
                break;
            case R.id.view_coupon_container:
                EventReporter.report(EventPage.PaymentCoupon.getValue(), EventAction.Click.getValue());
                showCouponChoice();
                break;
            case R.id.btnRight: // 按钮，投诉
                // When no order is known, the complaint click is reported with empty source and
                // booking type.
                EventReporter.report((orderInfo != null ? orderInfo.source : ""),
                        (orderInfo != null ? orderInfo.bookingType : ""),
                        EventPage.PayComplain.getValue(), EventAction.Click.getValue());
                openComplainPage();
                break;

        }
    }


    // 拨打司机电话
    private void callDriver() {
        // The number is dialed only if it passes the mobile-number check. Otherwise the tap does
        // nothing.
        if (AppUtil.isMobileNumber(this.driverPhone)) {
            AppUtil.dial(this.driverPhone);
        }
    }


    /**
     * 打赏对话框
     */
    private void showTipDialog() {
        // Expects feeDetail and its tipInfo to be non-null. The tip row is only visible when
        // tipInfo exists and is enabled.
        final long tipStart = System.currentTimeMillis();
        EventReporter.report(EventPage.TipFeeDialog.getValue(), EventAction.Visit.getValue());//进入打赏弹出框
        TipDialog.show(feeDetail.tipInfo.tip, feeDetail.tipInfo.randomTip, feeDetail.tipInfo.tipArray, new ResultCallback<Double>() {
            @Override
            public void onResult(Double tip) {
                long tipEnd = System.currentTimeMillis();
                // The dialog stay is reported in whole seconds, measured from when it opened to
                // when a tip was picked.
                EventReporter.reportSec(EventPage.TipFeeDialog.getValue(), EventAction.StayTime.getValue(), (tipEnd - tipStart) / 1000);//打赏弹出框停留时长
                showWaiting2();
                // Skipping is recorded only when an existing tip becomes zero, for example from 10
                // to 0. From 0 to 0 it is not recorded.
                if (feeDetail.tipInfo.tip != 0d && tip == 0d) {
                    tipSkipped = true;
                }
                // The server returns the fee detail recomputed with the new tip, and it replaces
                // the current one.
                OrderApi2.fetchOrderFeeWithTip(orderId, tip, new ResponseListener<OrderFeeDetail>() {
                    @Override
                    public void onSuccess(RequestHandle handle, OrderFeeDetail data) {
                        releaseBaseViews();
                        // A null body is stored as well. bindFeeDetail then skips, and the old
                        // views stay on screen.
                        OrderPaymentActivity.this.feeDetail = data;
                        bindFeeDetail();
                    }

                    @Override
                    public void onError(RequestHandle handle, VolleyError error) {
                        releaseBaseViews();
                        ToastUtil.showMessage(error.getLocalizedMessage());
                    }
                });
            }
        });
    }

    /**
     * 优惠券选择框
     */
    private void showCouponChoice() {
        // The chooser receives the order id and source, plus the bound coupon, the user-selected
        // coupon and income from the current fee detail. feeDetail must therefore be loaded.
        OrderItem orderItem = new OrderItem();
        orderItem.orderId = orderId;
        orderItem.source = orderInfo != null ? orderInfo.source : null;
        CouponChoiceActivity.startFromOrder(1, orderItem,
                feeDetail.couponBind, feeDetail.couponUserSelect, feeDetail.income,
                new ResultCallback<List<CouponResponse>>() {
                    @Override
                    public void onResult(List<CouponResponse> couponResponses) {
                        // Set before any return, so the resume after the chooser closes never
                        // refetches over its result.
                        skipResumeRefresh = true;
                        // With no response list, the empty couponId is still sent and the fees are
                        // refetched.
                        String couponId = "";
                        // 重新加载费用明细
                        if (couponResponses != null && couponResponses.size() > 0) {
                            CouponResponse couponResponse = couponResponses.get(0);
                            couponId = couponResponse.couponId;
                            // Picking the same coupon again ends here, with no request.
                            if (!couponResponse.isCouponChanged) {
                                // 相同优惠券，不需要刷新
                                return;
                            }
                        }

                        showWaiting2();
                        OrderApi2.fetchOrderFeeWithBonus(orderId, couponId, new ResponseListener<OrderFeeDetail>() {
                            @Override
                            public void onSuccess(RequestHandle handle, OrderFeeDetail data) {
                                releaseBaseViews();
                                feeDetail = data;
                                // The coupon selection is saved before binding, so couponApplied
                                // is already true when the coupon text is chosen.
                                saveCouponSelection();
                                bindFeeDetail();
                            }

                            @Override
                            public void onError(RequestHandle handle, VolleyError error) {
                                releaseBaseViews();
                                ToastUtil.showMessage(error.getLocalizedMessage());
                            }
                        });
                    }
                });
    }

    /**
     * 保存优惠券选中状态
     */
    private void saveCouponSelection() {
        // Also called on each normal onResume. CouponManager gets the order only when it is known.
        couponApplied = true;
        if (orderInfo != null) {
            CouponManager.getInstance().setOrder(orderInfo);
            CouponManager.getInstance().setForOrder(true);
        }
    }


    /**
     * 处理在线支付开始
     */
    private void onPayClick() {
        // Only a cast of exactly zero takes the balance path. Any other amount opens the channel
        // dialog. Expects feeDetail to be loaded.
        if (feeDetail.cast == 0d) {
            payByAccount();
        } else {
            payOnline();
        }
    }

    /**
     * 处理余额支付
     */
    private void payByAccount() {
        // The back key is blocked until the request answers. Success goes through onPaySuccess,
        // failure through a toast.
        paying = true;
        showWaiting2();
        OrderApi2.payByAccount(orderId, new ResponseListener<OrderFeeDetail>() {

            @Override
            public void onSuccess(RequestHandle handle, OrderFeeDetail data) {
                releaseBaseViews();
                onPaySuccess();
                paying = false;
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                releaseBaseViews();
                ToastUtil.showMessage(error.getLocalizedMessage());
                paying = false;
            }
        });
    }


    /**
     * 处理在线支付
     */
    private void payOnline() {
        EventReporter.reportEventId(EventPage.OnlinePayDialog.getValue(), EventAction.Visit.getValue(), orderId);//展示支付通道选项
        // The dialog is kept in payDialog so onDestroy can dismiss it. Choosing a channel marks
        // paying and starts prepay for the current cast.
        payDialog = PaymentDialog.show(this, feeDetail.cast, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer payChannel) {
                paying = true;
                payWithChannel(orderId, feeDetail.cast, payChannel);
            }
        }, false);
    }


    /**
     * 进入投诉页
     */
    private void openComplainPage() {
        // Opens the complaint web page for this order with the global context.
        EDJBaseWebViewActivity.start(EDJApp.getGlobalContext(),
                AppConfig.getComplainUrl(orderId, null), false, false);
    }

    /**
     * 使用指定的支付通道支付现金
     *
     * @param orderId    订单号
     * @param money      金额(元)
     * @param payChannel 支付渠道
     */
    public void payWithChannel(String orderId, double money, int payChannel) {
        // The yuan amount is turned into fen and rounded to a whole number by formatting. For
        // example 0.29 * 100 is 28.999999999999996 in double and gives "29", where an int cast
        // would give 28.
        String moneyStr = String.format(Locale.getDefault(), "%.0f", money * 100);

        // This local map shadows the orderInfo field. It maps the single order id to its fen
        // amount string.
        HashMap<String, String> orderInfo = new HashMap<String, String>();
        orderInfo.put(orderId, moneyStr);

        Logger.d("PAYMENT", "fee:" + moneyStr
                + " pay channel:" + payChannel
                + " orderId:" + orderId);

        // prePay is given payHandler. Its MSG_PREPAY_SUCCESS case continues in onPrePaySuccess,
        // and MSG_PREPAY_FAILED shows the bundle's message.
        PaymentManager.getInstance().prePay(payHandler, moneyStr, payChannel, ParamKeys.PayType.PAY, orderInfo);
    }


    /**
     * 预支付成功
     */
    private void onPrePaySuccess(Bundle bundle) {
        // Reads the prepay bundle keys code, company and data. Only a non-null data with code 0
        // goes on to pay.
        int code = bundle.getInt("code");
        int company = bundle.getInt("company");
        String data = bundle.getString("data");
        Logger.d("PAYMENT", "prePaySuccess");
        if (data != null && code == 0) {
            OrderSubmitManager.getInstance().setPrePaySuccess(false);
            Integer payChannel = company;
            Logger.d("PAYMENT", "prePaySuccess company:" + company);
            // company picks the channel for the actual payment, and the prepay data is passed to
            // it.
            PaymentManager.getInstance().pay(this, payHandler, payChannel, data);
        } else {
            // A rejected prepay only unblocks the back key. No message is shown.
            paying = false;
        }

    }


    /**
     * 支付成功
     */
    private void onPaySuccess() {
        // Shared success path for the balance payment and several PayHandler cases. It tells
        // PaymentManager that this one order is paid, toasts, reports, and leaves.
        Logger.d("PAYMENT", "paySuccess orderId:" + orderId);
        ArrayList<String> payedOrders = new ArrayList<String>();
        payedOrders.add(orderId);
        PaymentManager.getInstance().notifyPaySuccess(ParamKeys.PayType.PAY, payedOrders);
        ToastUtil.showMessage("您的订单支付成功");
        reportPaySuccess();
        goToDetailAndFinish();
    }


    /**
     * 加载失败，处理显示
     */
    private void showLoadError() {
        // Replaces the details with the empty view and its retry, which calls loadFeeDetail.
        detailView.setVisibility(View.GONE);
        emptyView.setMessage("获取账单信息失败\n请按司机APP显示的金额付费");
        emptyView.setImage(R.drawable.placeholder_server_error);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void reportPaySuccess() {
        // The event carries the user's phone and the current time. The money entry is left out
        // when no fee detail is held.
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("phoneNumber", UserSession.getUserInfo().phone);
        props.put("currentTimes", TimeUtils.formatNow());
        if (feeDetail != null) {
            // Reported in whole fen, rounded, e.g. cast 12.5 gives 1250.
            props.put("money", (int) Math.round(feeDetail.cast * 100));
        }
        props.put("unit", "CNY");
        StatisticsHelper.onEvent(this, "id.pay", props);
    }

    /**
     * 进入订单追踪页
     */
    private void openOrderTrace() {
        // Nothing happens without an order id.
        if (!TextUtils.isEmpty(orderId)) {
            OrderTraceActivity.start(this, orderId, false);
        }
    }

    /**
     * 进入历史订单详情页
     */
    private void goToDetailAndFinish() {
        // The coupon selection state is reset even when the method returns early. Later calls do
        // nothing once finished is set. A logged-out user neither opens the page nor finishes.
        CouponManager.getInstance().setSelectState("0");
        if (finished || !UserSession.isLoggedIn()) {
            return;
        }
        // Without an order id the screen still finishes, but no detail page is opened.
        if (!TextUtils.isEmpty(orderId)) {
            Intent intent = new Intent(this, HistoryOrderDetailActivity.class);
            // CLEAR_TOP is set on the intent, and the booking source and type gathered in
            // bindFeeDetail go with it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("order_id", orderId);
            intent.putExtra("source", bookingSource);
            intent.putExtra("bookingType", bookingType);
            if (fromCurrentOrder) {
                intent.putExtra("from", "CurrentOrders");
            }
            startActivity(intent);
        }
        finish();
        // Marked after finish() so later calls from events or bindings return early.
        finished = true;
    }


    /**
     * 提供费用明细的ListView适配器
     */
    private class FeeAdapter extends BaseAdapter {
        /**
         * Holds the list it was given. bindFeeDetail builds a fresh list for each adapter.
         */
        private List<OrderDetailBean.FeeItem> items;
        /**
         * True only for the settle-fee list, which colors its values differently.
         */
        private boolean highlight; // 是否高亮

        public FeeAdapter(List<OrderDetailBean.FeeItem> items, boolean highlight) {
            this.items = items;
            this.highlight = highlight;
        }

        public void setFeeItems(List<OrderDetailBean.FeeItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, and only a missing row is inflated.
            if (view == null) {
                view = LayoutInflater.from(OrderPaymentActivity.this).inflate(R.layout.item_order_payment_fee, null);
            }
            TextView nameText = (TextView) view.findViewById(R.id.tv_name);
            TextView valueText = (TextView) view.findViewById(R.id.tv_value);

            OrderDetailBean.FeeItem feeItem = items.get(i);
            nameText.setText(feeItem.key);
            valueText.setText(feeItem.value);

            // Only the value text changes color. The name keeps the layout's style.
            int colorId = highlight
                    ? R.color.color_09a6ed
                    : R.color.text_color_666;
            valueText.setTextColor(getResources().getColor(colorId));

            return view;
        }
    }

    /**
     * Takes the latest time among the order's Accepted, Waiting and Driving steps. Returns an
     * empty string when there is no order, no steps, or no such step with a positive time.
     */
    private String formatWaitTime(Order orderInfo) {
        long time = 0l;
        String formatTime = "";
        if (orderInfo != null && orderInfo.getSteps() != null) {
            for (OrderStep orderStep : orderInfo.getSteps()) {
                if (OrderState.Accepted.equals(orderStep.getStatus()) || OrderState.Waiting.equals(orderStep.getStatus()) || OrderState.Driving.equals(orderStep.getStatus())) {
                    time = time < orderStep.time ? orderStep.time : time;
                }
            }
            // The step time is scaled by 1000 as text, by appending three zeros to its digits,
            // before it is formatted.
            formatTime = time > 0 ? TimeUtils.formatMinuteDateTime(time + "000") : "";
        }

        return formatTime;
    }

    /**
     * 处理支付回调
     */
    public class PayHandler extends Handler {
        PayHandler() {}

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2000) {
                showWaiting2();
            } else {
                releaseBaseViews();
                switch (msg.what) {
                    case PaymentManager.MSG_PREPAY_FAILED:
                        paying = false;
                        Logger.d("PAYMENT", "MSG_PREPAY_FAILED");
                        // For a failed prepay, obj must be a Bundle, and its message entry is
                        // toasted.
                        ToastUtil.showMessage(((Bundle) msg.obj).getString("message"));
                        break;

                    case PaymentManager.MSG_PREPAY_SUCCESS:
                        onPrePaySuccess((Bundle) msg.obj);
                        break;

                    case PaymentManager.MSG_PAY_ALIPAY:
                        paying = false;
                        Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS");
                        try {
                            // obj is the raw result string. Status "9000" counts as success, and
                            // any other status toasts the memo if there is one. A parse or lookup
                            // failure is only printed.
                            AlipayResult aliResult = new AlipayResult((String) msg.obj);
                            String resultStatus = aliResult.getResultStatus();
                            if (resultStatus.equals("9000")) {
                                Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 1");
                                onPaySuccess();
                            } else {
                                Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 2");
                                String s = aliResult.getMemo();
                                if (!TextUtils.isEmpty(s)) {
                                    ToastUtil.showMessage(s);
                                }
                            }
                        } catch (Exception e) {
                            Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 3");
                            e.printStackTrace();
                        }
                        break;

                    // Posted by onPayResult with the response code in arg1.
                    case 2031:
                        paying = false;
                        Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS");
                        if (msg.arg1 == 0) { // 0为成功
                            Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS 1");
                            onPaySuccess();
                        } else if (msg.arg1 != -2) {
                            Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS 2");
                            ToastUtil.showMessage(getString(R.string.payment_failed));
                        }
                        break;

                    case PaymentManager.MSG_PAY_UP_SUCCESS:
                        paying = false;
                        Logger.d("PAYMENT", "MSG_PAY_UP_SUCCESS");
                        onPaySuccess();
                        break;

                    // arg1 1 counts as success, -5 is ignored, and any other value toasts obj as a
                    // String.
                    case 2033:
                        paying = false;
                        try {
                            switch (msg.arg1) {
                                case -5: // 用户取消
                                    break;
                                case 1: // 支付成功
                                    onPaySuccess();
                                    break;
                                default:
                                    ToastUtil.showMessage((String) msg.obj);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // Posted by queryPayStatus and the jdpay_Result branch. It toasts, reports and
                    // leaves like onPaySuccess, but does not call notifyPaySuccess.
                    case 2034:
                        paying = false;
                        try {
                            ToastUtil.showMessage("您的订单支付成功");
                            reportPaySuccess();
                            goToDetailAndFinish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // These only show a toast. paying is left unchanged.
                    case 2021:
                    case 2022:
                        ToastUtil.showMessage(getString(R.string.open_wx_pay));
                        break;

                    case PaymentManager.MSG_PAY_FAILED:
                        paying = false;
                        Logger.d("PAYMENT", "MSG_PAY_FAILED");
                        ToastUtil.showMessage(getString(R.string.payment_failed));
                        break;
                }
            }
        }
    }

    @Override
    protected void finishActivity() {
        // The coupon selection state is reset before the base class finishes the screen.
        onBack();
        super.finishActivity();
    }

    @Override
    public void onBackPressed() {
        // While a payment is in progress the back key is ignored, so the result still reaches this
        // screen.
        if (!paying) {
            onBack();
            super.onBackPressed();
        }
    }

    /**
     * Resets the coupon selection state on every back or finish. fromCurrentOrder changes nothing
     * here.
     */
    private void onBack() {
        if (fromCurrentOrder) {
        }
        CouponManager.getInstance().setSelectState("0");
    }

    private void openOrderHistory() {
        // Opens the order history list with CLEAR_TOP, using the application context.
        Intent intent = new Intent(getApplicationContext(), OrderHistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void closeOrdersActivity() {
        // The app's activity registry is searched for a live OrdersActivity, and it is finished if
        // found.
        Activity activity = EDJApp.getInstance().getActivityOfClass(OrdersActivity.class);
        if (activity != null) {
            activity.finish();
        }
    }

}
