/*
 * Shows a panel of fare estimates from which the user picks one and submits an order for it. The
 * view registers itself on AppGlobals.adEventBus when built, so onDetach must be called to
 * unregister it. Tapping a list item moves the selection and relabels the button. Tapping the
 * button builds a request from estimateData, estimateParam, the stored coordinates and the
 * selected cost and submits it through OrderSubmitManager. The callback then hides the panel,
 * posts SubmitResultEvent, calls the OnFinishListener and stops the timer. App state events
 * re-bind the data or stop the timer.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.AppStateEvent;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.order.response.MatchOrderInfo;
import cn.obbetor.android.client.order.response.OrderPollingData;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.EstimateParam;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.HorizontalListView;

import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class SpecialTimeOutView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * When false, picking the special-price item shows its discount_toast instead of offering to
     * keep waiting, and the list is not redrawn after a pick.
     */
    private boolean canContinue;
    public OnFinishListener callback;
    private boolean running;
    private View rootLayout;
    private TextView calculatingText;
    private TextView cancelText;
    private HorizontalListView listView;
    private EstimateCostAdapter adapter;
    private MatchOrderInfo estimateData;
    private OrderPollingData estimateResult;
    private Timer timer;

    public SpecialTimeOutView(@NonNull Context context) {
        this(context, null);
    }

    public SpecialTimeOutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        AppGlobals.adEventBus.register(this);
        initViews(context);
    }

    public void bindData(OrderPollingData estimate, OnFinishListener callback) {
    }

    public void onDetach() {
        AppGlobals.adEventBus.unregister(this);
    }

    /**
     * Can be called repeatedly: the timer is nulled after it is cancelled, so later calls only
     * clear running.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }

    /**
     * 提交订单
     */
    @Override
    public void onClick(View v) {
        // Builds the request from the selected cost, estimateData, estimateParam and the stored
        // coordinates; each must be set before the button is tapped, or a NullPointerException
        // follows.
        EstimateCost model = adapter.getSelectedCost();
        SubmitOneKeyReqModel req = new SubmitOneKeyReqModel();
        req.sureSubmit = "1";
        // The start and end points come from the stored coordinates, but their address text comes
        // from estimateData; the customer point uses estimateData's own coordinates.
        req.startAddress = AddressInfo2.of(startLat, startLng);
        AddressInfo2 startAddress = req.startAddress;
        //设置起点address
        startAddress.address = estimateData.startAddress;
        req.customerAddress = AddressInfo2.of(estimateData.customerLat, estimateData.customerLng);
        req.endAddress = AddressInfo2.of(endLat, endLng);
        AddressInfo2 endAddress = req.endAddress;
        //设置目标点address
        endAddress.address = estimateData.endAddress;

        req.seq = model.seq;
        // Cash payment is inferred from payType "2"; any other value submits the order as
        // non-cash.
        req.isCashPay = estimateParam.payType.equals("2");

        req.bookingType = OrderType.fromCode(model.channel);

        req.phone = estimateParam.contactPhone;
        // Special-price orders never use a coupon and go through submitWithoutBonus with
        // sub-business 20100. Other channels use a coupon only when bonusSn is non-empty, with
        // sub-business 20000. In both cases fashion depends only on whether the contact is the
        // signed-in user.
        if (OrderType.SpecialPrice.getCode().equals(model.channel)) {
            req.isUseCoupon = false;

            req.business = "10000";

            req.subBusiness = "20100";
            if (!isOwnPhone()) {
                req.fashion = "41800";
            } else {
                req.fashion = "40300";
            }
            submitWithoutBonus(req, model);
            EventReporter.report("0", "01021", EventPage.EstimateSelectBtn.getValue(), EventAction.Click.getValue());

        } else {
            req.isUseCoupon = !TextUtils.isEmpty(bonusSn);
            req.business = "10000";

            req.subBusiness = "20000";
            if (!isOwnPhone()) {
                req.fashion = "41800";
            } else {
                req.fashion = "40300";
            }
            submitWithBonus(req, bonusSn, model);
            EventReporter.report("0", "01003", EventPage.EstimateSelectBtn.getValue(), EventAction.Click.getValue());
        }

    }

    /**
     * 联系人是否为当前登录用户
     */
    public boolean isOwnPhone() {
        // Without a signed-in user or a chosen contact, the contact counts as the user's own
        // phone.
        if (UserSession.isLoggedIn() && HomeActivity.contactInfo != null) {
            return UserSession.getUserInfo().phone.equals(HomeActivity.contactInfo.phone);
        }
        return true;
    }

    private String bonusSn;

    /**
     * Takes bonus_sn from the first item on the OneKey channel; with no such item, bonusSn keeps
     * its earlier value.
     */
    private void updateBonus(List<EstimateCost> list) {
        for (EstimateCost model : list) {
            if (OrderType.OneKey.getCode().equals(model.channel)) {
                bonusSn = model.bonus_sn;
                break;
            }
        }
    }

    /**
     * The callback passes the reported success on to SubmitResultEvent and onFinish, as
     * submitWithoutBonus does.
     */
    private void submitWithBonus(SubmitMultiReqModel req, String bonus, EstimateCost model) {
        setLoading(true);
        OrderSubmitManager.getInstance().submitMultiWithBonus(req, bonus, model, new OrderSubmitManager.SubmitCallback() {
            @Override
            public void onSubmitResult(boolean success, String msg, String orderId, int reCharge, String hint, JSONObject params) {
                setLoading(false);
                SubmitResultEvent estimateResultEvent = new SubmitResultEvent(success, estimateData.matchId, orderId, msg);
                rootLayout.setVisibility(GONE);
                AppGlobals.adEventBus.post(estimateResultEvent);
                callback.onFinish(success);
                cancelTimer();
            }
        });
    }

    /**
     * Same flow as submitWithBonus with an empty bonus string; the only other difference is that
     * the result event is posted before the panel is hidden.
     */
    private void submitWithoutBonus(SubmitMultiReqModel req, EstimateCost model) {
        setLoading(true);

        OrderSubmitManager.getInstance().submitMultiWithBonus(req, "", model, new OrderSubmitManager.SubmitCallback() {
            @Override
            public void onSubmitResult(boolean success, String msg, String orderId, int reCharge, String hint, JSONObject params) {
                setLoading(false);
                SubmitResultEvent estimateResultEvent = new SubmitResultEvent(success, estimateData.matchId, orderId, msg);
                AppGlobals.adEventBus.post(estimateResultEvent);
                rootLayout.setVisibility(GONE);
                callback.onFinish(success);
                cancelTimer();
            }
        });
    }

    /**
     * Only an OrdersActivity on top receives the loading messages; with any other top activity
     * nothing is shown. Message 100 is sent when loading starts and 101 when it ends.
     */
    private void setLoading(boolean loading) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity instanceof OrdersActivity) {
            BaseActivity ordersActivity = (OrdersActivity) activity;
            // 显示/隐藏加载框
            if (loading) {
                ordersActivity.handler.sendEmptyMessage(100);
            } else {
                ordersActivity.handler.sendEmptyMessage(101);
            }
        }
    }

    public static interface OnFinishListener {
        void onFinish(boolean succ);
    }

    /**
     * Inflates the layout into this view and wires the cancel label as the submit button and the
     * list to an EstimateCostAdapter; this view is the listener for both.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_special_order_noresponse, this);
        rootLayout = findViewById(R.id.llRoot);
        listView = (HorizontalListView) findViewById(R.id.listview);
        calculatingText = (TextView) findViewById(R.id.tv_caculating);
        cancelText = (TextView) findViewById(R.id.id_tv_cancel);
        cancelText.setOnClickListener(this);
        adapter = new EstimateCostAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    private int selectedIndex = -1;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.selectPosition(position, false);
        //选中特惠专送时按钮提示继续等待，否则提示立即下单
        int specialIndex = adapter.findSpecialPriceIndex();
        // If the special-price item is picked while canContinue is false, the label stays as it
        // was and the item's discount_toast is shown, provided the adapter returns the item.
        if (position == specialIndex) {
            if (canContinue) {
                EventReporter.reportType(EventPage.EstimateTimeout.getValue(), EventAction.Click.getValue(), "01021");
                cancelText.setText("继续等待");
            } else {
                EstimateCost cost = adapter.getSpecialPriceCost();
                if (cost != null) {
                    ToastUtil.showMessage(cost.discount_toast);
                }
            }
        } else {
            cancelText.setText("立即下单");
            EventReporter.reportType(EventPage.EstimateTimeout.getValue(), EventAction.Click.getValue(), "01003");
        }
        // This is the only place the list is redrawn after a pick, and only when canContinue is
        // true.
        if (canContinue) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs on the main thread for app state changes: returning to the foreground re-binds with the
     * last stored result and listener, and going to the background stops the timer.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onMainEvent(AppStateEvent appStateEvent) {
        if (appStateEvent.isForeground()) {
            bindData(estimateResult, callback);
        } else {
            cancelTimer();
        }
    }

    /**
     * Inputs read by onClick: estimateParam supplies payType and contactPhone, and the coordinates
     * give the start and end points.
     */
    private EstimateParam estimateParam;
    private double startLat, startLng;
    private double endLat, endLng;
}
