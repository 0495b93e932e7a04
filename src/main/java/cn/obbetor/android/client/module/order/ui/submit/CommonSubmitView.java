/*
 * Drives the order-confirmation form. It builds the form's rows from home-view configuration, then
 * moves between a plain one-key layout, a confirm layout once a location result arrives, and a
 * multi mode used after a contact is chosen. The submit button goes through checks, an optional
 * added-service dialog and one of several submitters. State is shared through fields (peopleCount,
 * multiMode, payType, contactInfo, appointmentTime) and through the static SubmitState, whose
 * viewMap supplies most child views in bindViews. The constructor registers on the event bus and
 * onDetachCleanup unregisters; most event handlers return early when
 * SubmitOrderConfig.forceEndAddress() is true.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.module.account.LoginActivity;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.analytics.tracker.EventTracker;

import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventAction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.core.event.CancelAppointmentEvent;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.core.event.DynamicFeeEvent;
import cn.obbetor.android.client.core.event.DynamicFeeStateEvent;
import cn.obbetor.android.client.core.event.EstimateCostEvent;
import cn.obbetor.android.client.core.event.LineToggleEvent;
import cn.obbetor.android.client.core.event.OrderFinishEvent;
import cn.obbetor.android.client.core.event.OrderInfoEvent;
import cn.obbetor.android.client.core.event.OrderRefreshEvent;
import cn.obbetor.android.client.core.event.PeopleCountEvent;
import cn.obbetor.android.client.core.event.ShortDistanceEvent;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.manager.ConfigCenter;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.core.manager.SubmitState;
import cn.obbetor.android.client.core.manager.config.FirstOrderConfig;
import cn.obbetor.android.client.core.manager.config.HomeCard;
import cn.obbetor.android.client.core.manager.config.HomeViewItem;
import cn.obbetor.android.client.core.manager.config.HomeViewsConfig;
import cn.obbetor.android.client.core.manager.config.IncServiceConfig;
import cn.obbetor.android.client.config.AppConfig;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.SaveServiceData;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.model.beans.homeViews.ViewItem;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.account.event.FemaleVerifyEvent;
import cn.obbetor.android.client.module.account.event.LoginStateEvent;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.location.data.LocationResult;
import cn.obbetor.android.client.module.order.AppointmentSubmitter;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.FemaleAppointmentSubmitter;
import cn.obbetor.android.client.module.order.FemaleOneKeySubmitter;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.module.order.OrderManager;
import cn.obbetor.android.client.module.order.ui.submit.SubmitCallback;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.helper.OrderHelper;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.FemaleIdentityVerifyActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.asset.AssetJsonReader;
import cn.obbetor.android.client.net.data.IncServiceItem;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.view.TimeSelectorDialog;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.SpanBuilder;
import cn.obbetor.android.client.util.PlaceViewLayoutHelper;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;
import cn.obbetor.android.client.util.ListenerUtil.ItemCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Inflated through ViewMapUtil.map from the annotated layout; bindViews registers this instance as
 * the listener for added-service changes, the female prepay panel and the verification
 * placeholder.
 */
@ViewMapping(R.layout.view_submit_common_order)
public class CommonSubmitView extends BaseSubmitOrderView implements View.OnClickListener,
        AddServiceView2.ServiceChangeListener, FemalePrepayInfoView.PrepayListener,
        PlaceHolderView.PlaceHolderListener {

    private static final String TAG = "SubmitCommonOrderView";
    /**
     * Preference key recording whether the added-service reminder was shown on the last submit.
     * showServiceDialog stores true when it shows the dialog and submitWithoutDialog stores false,
     * so the non-first-order path in onClick offers the dialog again only after a submit that
     * skipped it.
     */
    public static final String LAST_TIP_DIALOG_KEY = "last_tip_dialog";

    /**
     * Kept from the constructor and handed to PlaceViewLayoutHelper and AssetJsonReader when rows
     * are built or asset files are read.
     */
    private Context context;
    /**
     * 确认下单页面
     */
    @ViewMapping(R.id.view_root_submit)
    private LinearLayout rootSubmitLayout;

    /**
     * Container for the rows placed by showSureSubmitViews; showPayViews hides it when the female
     * prepay panel takes over, and onOrderFinishEvent shows it again.
     */
    @ViewMapping(R.id.view_root_sure)
    private LinearLayout rootSureLayout;
    /**
     * 呼叫代驾的时候，确认下单页面
     */
    @ViewMapping(R.id.view_root_daijiao_submit)
    private LinearLayout rootDaijiaoSubmitLayout;
    /**
     * 呼叫代驾的时候，下单页面
     */
    @ViewMapping(R.id.view_root_daijiao_sure)
    private LinearLayout rootDaijiaoSureLayout;
    /**
     * 支付方式选择
     */
    @ViewMapping(R.id.tv_choose_pay_way)
    private PaymentView paymentView;
    /**
     * 联系人的选择
     */
    @ViewMapping(R.id.tv_choose_contact)
    private SelectContactView contactView;
    /**
     * Looked up from SubmitState.viewMap in bindViews rather than through ViewMapping, so it stays
     * null until bindViews runs and whenever the current layout has no such row; remarkView works
     * the same way.
     */
    private CancelRoleView cancelRoleView;
    private RemarkView remarkView;

    /**
     * Shown in place of rootSubmitLayout when a female order still needs identity verification;
     * its listener (this instance) receives onPay.
     */
    @ViewMapping(R.id.view_placeholder)
    private PlaceHolderView placeholderView;
    /**
     * Prepay panel for female appointment orders: resetOrder hides and resets it, showPayViews
     * fills and shows it.
     */
    @ViewMapping(R.id.view_female_prepay)
    private FemalePrepayInfoView femalePrepayView;

    /**
     * Layout description for the current config item, looked up in refreshSubmitLayout; its submit
     * and sureSubmit lists decide which rows show, and a null value hides rootSubmitLayout.
     */
    private UiView uiView;

    /**
     * Active submit config item. Most branches read it without a null check (appointment, female,
     * home, long distance), so bindViews or setConfigItem must have set it first; bindViews falls
     * back to the common item from OrderSubmitManager.
     */
    private SubmitOrderConfig.SubmitOrderConfigItem commonItem;

    /**
     * Created lazily by resetViews, only on the path where no remote HomeViewsConfig is cached.
     */
    private AssetJsonReader localConfigCache;

    /**
     * Person the order is for. initContactInfo fills it with the logged-in user's phone and an
     * empty name, selectContact replaces it, and resetOrder or logout clears it. submitMultiOrder
     * and submitMultiRequest read its phone directly, so it must be set before they run.
     */
    private ContactInfo contactInfo;

    /**
     * Short-distance hint dialog created in onEstimateViewBound. While it is non-null a second one
     * is not opened; its click handler sets it back to null.
     */
    private Dialog confirmDialog;

    /**
     * Set true once a female appointment prepay order exists. confirmSubmit then opens the pay
     * details instead of creating another order; resetOrder clears it.
     */
    private boolean appointmentConfirmed;

    /**
     * Estimate for the prepay order, set by onPrepayEstimateSubmit or EstimateCostEvent and
     * rendered by refreshPriceViews.
     */
    private EstimateCost estimateCost;

    /**
     * Order info used for the pay details and for the order screen opened on OrderFinishEvent;
     * filled from the order manager in onPrepayEstimateSubmit or from OrderInfoEvent.
     */
    private OrderInfo orderModel;

    /**
     * Coupon handed to the pay detail screen; onOrderCostEvent builds one from the estimate's
     * deduction.
     */
    private CouponResponse couponResponse;

    /**
     * Last label chosen by refreshPayText in multi mode; onLocationChanged re-applies it to
     * paymentView.
     */
    private String payText;

    /**
     * Id of the prepay order; cancelAppointment sends it when cancelling.
     */
    private String orderId;

    /**
     * Child view looked up in bindViews, like the fields below it. In the female appointment flow
     * it is disabled while the order is being created, and re-enabled by the submitter callbacks
     * and after multi submits.
     */
    private BtnSubmitView submitButton;

    private SelectDriverView driverView;

    /**
     * Created on the first showTimePicker call; later calls only change its type and show it.
     */
    private TimeSelectorDialog timePickerDialog;

    private AddServiceView2 addServiceView;

    private SubmitOrderEstimatePriceView estimatePriceView;

    private SubmitOrderTopView topView;

    /**
     * Departure time in epoch milliseconds. For appointment items, 0 means not chosen yet, and
     * checkBeforeSubmit then opens the picker. Other items get the current time.
     */
    private long appointmentTime;

    /**
     * Set when the confirm layout appears or multi mode starts; resetOrder reports the whole
     * seconds since then as stay time.
     */
    long submitTime;

    /**
     * Number of drivers requested, 1 by default. setPeopleCount mirrors it into
     * SubmitState.driverCount; any value above 1 locks the end address and switches bottomView to
     * the call item.
     */
    public int peopleCount = 1;

    /**
     * Set once SelectContactActivity returns a contact. It switches the self-contact label from
     * the pick prompt to contact-self and makes refreshContactText set contact mode on bottomView.
     */
    private boolean contactSelected = false;
    /**
     * 0为选择支付方式，1为乘客现金支付，2为本人支付，3为VIP账户支付
     */
    private int payType = 0;

    /**
     * True after showMultiMode, i.e. when ordering for a chosen contact. It makes coupons,
     * services and bottomView use the call item, turns the pay labels on, and makes
     * submitWithPayCheck demand a pay type.
     */
    private boolean multiMode = false;

    /**
     * Rows of the home card (URL ending in 101) and the call card (URL ending in 102), rebuilt by
     * resetViews and copied into SubmitState.homeViewItems and callViewItems; localViews holds the
     * bundled asset's items and supplies uiView entries by name.
     */
    private List<HomeViewItem> homeItems = new ArrayList<>();
    private List<HomeViewItem> localViews = new ArrayList<>();
    private List<HomeViewItem> callItems = new ArrayList<>();

    /**
     * Picker positions, where -1 means nothing picked yet. They are passed back to
     * PickerDialog.show so the picker reopens on the previous choice; resetOrder sets them back to
     * -1.
     */
    private int driverIndex = -1;
    private int payIndex = -1;

    /**
     * Together these key SubmitState.getSavedServices. sourceCode stays "0"; bookingType becomes
     * the multi code in showMultiMode and returns to the one-key code in resetOrder.
     */
    private String sourceCode = "0";
    private String bookingType = OrderType.OneKey.getCode();

    /**
     * Delegates with null attributes, for creating the view from code.
     */
    public CommonSubmitView(Context context) {
        this(context, null);
    }

    public CommonSubmitView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // 初始化View
        addView(ViewMapUtil.map(this));

        // Registration lets the @Event handlers below run on the main thread; only onDetachCleanup
        // unregisters, so the instance keeps receiving events until it is detached.
        AppGlobals.eventBus.register(this);
    }

    @Override
    public void onPay() {
        // Reports the verify click with the item's source and booking type, then goes through the
        // same login and verification routing as checkFemaleVerify.
        EventReporter.report(commonItem.source, commonItem.bookingType, EventPage.FemaleVerify.getValue(),
                EventAction.Click.getValue());

        checkFemaleVerify();
    }

    public void checkFemaleVerify() {
        // Without a login the top activity opens LoginActivity and the method stops; with no top
        // activity nothing happens at all.
        if (!UserSession.isLoggedIn()) {
            // 没有登录
            Activity activity = EDJApp.getInstance().getTopActivity();
            if (activity != null) {
                LoginActivity.start(activity);
            }
            return;
        }

        // 用户已登录
        if (UserSession.getUserInfo().isFemaleVerified()) {
            // The female-verified branch and the not-verified branch both log the same statistics
            // event and open FemaleIdentityVerifyActivity; only a user who is verified but not
            // female-verified gets the apology toast.
            StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.verify.click",
                    "female_verify");
            FemaleIdentityVerifyActivity.start(true);
        } else if (!UserSession.getUserInfo().isVerified()) {
            StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.verify.click",
                    "female_verify");
            FemaleIdentityVerifyActivity.start(true);
        } else {
            ToastUtil.showMessage(getContext().getResources().getString(R.string.sory_for_verify));
        }
    }

    /**
     * Opens the pay detail screen with the stored prepay order, estimate and coupon, which stay
     * null until onPrepayEstimateSubmit or the order events set them.
     */
    @Override
    public void showPayDetail() {
        // 打开支付详情页
        OrderHelper.launch(orderModel, estimateCost, couponResponse, 1, "PAY_DETAIL", null);
    }

    // 服务发生改变，刷新出发时间
    @Override
    public void onServiceChanged() {
        // Reached through the static listener that bindViews installs with
        // AddServiceView2.setServiceListener.
        refreshSubmitTime();
    }

    @Override
    protected void bindViews() {
        // setConfigItem may have chosen an item before binding; only when none is set is the
        // common item from OrderSubmitManager used.
        if (commonItem == null) {
            commonItem = OrderSubmitManager.getOrderConfig().getCommonItem();
        }

        // The form rows are rebuilt first, then the base class binds and the child views are read
        // from SubmitState.viewMap. Any lookup can come back null, which the checks that follow
        // allow for.
        refreshSubmitLayout(false);

        super.bindViews();

        // 其他的View获取
        addServiceView = (AddServiceView2) SubmitState.viewMap.get(R.id.incr_view);
        driverView = (SelectDriverView) SubmitState.viewMap.get(R.id.tv_driver_number);
        submitButton = (BtnSubmitView) SubmitState.viewMap.get(R.id.btn_submit);
        paymentView = (PaymentView) SubmitState.viewMap.get(R.id.payment);
        contactView = (SelectContactView) SubmitState.viewMap.get(R.id.select_contacts);
        estimatePriceView = (SubmitOrderEstimatePriceView) SubmitState.viewMap.get(R.id.estimate_price_view);
        topView = (SubmitOrderTopView) SubmitState.viewMap.get(R.id.submit_order_top_view);
        cancelRoleView = (CancelRoleView) SubmitState.viewMap.get(R.id.view_cancel_role);
        remarkView = (RemarkView) SubmitState.viewMap.get(R.id.root_remark_view);

        if (submitButton != null) {
            submitButton.setOnClickListener(this);
        }

        if (cancelRoleView != null) {
            cancelRoleView.setOnClickListener(this);
        }

        if (remarkView != null) {
            remarkView.setOnClickListener(this);
        }

        // 初始化地址控件数据
        if (startAddressView != null) {
            startAddressView.setRefresh(false);
            startAddressView.setOrderItem(commonItem);
        }

        if (paymentView != null) {
            paymentView.setOnClickListener(this);
        }

        if (topView != null) {
            topView.setOnClickListener(this);
        }

        if (driverView != null) {
            driverView.setOnClickListener(this);
        }
        if (contactView != null) {
            contactView.setOnClickListener(this);
        }

        // 设置优惠券
        if (couponView != null) {
            couponView.setOrderItem(commonItem);
        }

        if (callTypeView != null) {
            callTypeView.setOnClickListener(this);
        }

        // 设置增值服务控件，默认是一键下单
        if (addServiceView != null) {
            addServiceView.setOrderItem(commonItem);
            addServiceView.setServiceMode(OrderType.OneKey.getCode());
        }

        // 设置终点地址
        if (endAddressView != null) {
            endAddressView.setRefresh(false);
            endAddressView.setClearable(true);
            endAddressView.setOrderItem(commonItem);

            // 更新起点地址的状态
            if (startAddressView != null) {
                // The start address is forced to require an end only for a home item while the
                // config demands an end address.
                startAddressView.setForceEnd(commonItem.isHomeItem() && SubmitOrderConfig.forceEndAddress());
            }

            updateEndHint();
        }

        // These two are ViewMapping fields inflated in the constructor, so unlike the map lookups
        // they are used without null checks.
        placeholderView.setListener(this);
        femalePrepayView.setPrepayListener(this);

        // 更新服务回调
        AddServiceView2.setServiceListener(this);

        // Defaults the contact to the logged-in user before any labels are drawn.
        initContactInfo();

        // refreshAll re-applies people count, contact label and pay label, and only runs once a UI
        // layout was found.
        if (uiView != null) {
            refreshAll();
        }
    }

    /**
     * 更新终点输入框提示
     */
    public void updateEndHint() {
        if (endAddressView != null) {
            // The hint comes from the view item of type end_place; when there is none, the field
            // keeps its current hint.
            ViewItem viewItem = PlaceViewLayoutHelper.findViewItemByType("end_place");

            if (viewItem != null) {
                endAddressView.setHint(viewItem.hint);
            }
        }
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void refreshSubmitLayout(boolean showAddress) {
        // Does nothing until a config item exists. It rebuilds the view item lists, looks up the
        // UI layout for the item, lays out rootSubmitLayout from SubmitState.homeViewItems with
        // showAddress passed through, and then shows the submit rows.
        if (commonItem != null) {
            resetViews();

            uiView = PlaceViewLayoutHelper.findUiViewByAction(commonItem);
            if (uiView != null) {
                rootSubmitLayout.setVisibility(View.VISIBLE);
            } else {
                rootSubmitLayout.setVisibility(View.GONE);
            }

            PlaceViewLayoutHelper.initViews(context, rootSubmitLayout, SubmitState.homeViewItems, showAddress);

            // With an end address or multi mode already in effect this resets the whole order;
            // otherwise it places the submit rows.
            showNoForceViews(uiView);

            rootSubmitLayout.setBackgroundResource(R.drawable.table_background);

            updateEndHint();
        }
    }

    /**
     * Shows the plain submit rows of the given layout; isLocationChanged true puts them in
     * rootSubmitLayout outside multi mode.
     */
    public void setUiView(UiView uiView) {
        this.uiView = uiView;
        if (this.uiView != null) {
            rootSubmitLayout.setVisibility(View.VISIBLE);
        } else {
            rootSubmitLayout.setVisibility(View.GONE);
        }

        showSubmitViews(uiView, true);
    }

    /**
     * 获取到新的配置，需要更新
     *
     * @param event
     */
    @Event(runOn = ThreadType.MAIN)
    public void onConfigEvent(ConfigChangedEvent event) {

        // 只响应主界面的事件
        if (SubmitState.mainView != null && this != SubmitState.mainView) {
            // Another instance is registered as SubmitState.mainView, so this one ignores the
            // event; when no main view is set, every registered instance handles it.
            return;
        }

        // Any top activity other than HomeActivity is finished before the form reacts to the new
        // config.
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null && !(activity instanceof HomeActivity)) {
            activity.finish();
        }

        // A logged-out user with an end address or in multi mode gets a full reset instead of a
        // rebuild.
        if (!UserSession.isLoggedIn() && hasEndOrMultiMode()) {
            resetOrder();
            return;
        }

        // When the end address is forced, only the payment, driver and coupon pickers go back to
        // their first entry and the layout is left as it is.
        if (SubmitOrderConfig.forceEndAddress()) {
            if (paymentView != null) {
                paymentView.setSelection(0);
            }
            if (driverView != null) {
                driverView.setSelection(0);
            }
            if (couponView != null) {
                couponView.setSelection(0);
            }
            return;
        }
        // Otherwise the layout is rebuilt from the new config with addresses shown.
        refreshSubmitLayout(true);

    }

    @Event(runOn = ThreadType.MAIN)
    public void onLineToggleEvent(LineToggleEvent event) {
        // The event's boolean shows or hides the divider lines inside the driver, coupon and
        // contact rows; a forced end address makes the handler ignore it.
        if (SubmitOrderConfig.forceEndAddress()) {
            return;
        }
        boolean isVisible = event.getData();

        if (driverView != null) {
            driverView.findViewById(R.id.seleDriverLine).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        if (!SubmitOrderConfig.forceEndAddress()) {
            if (couponView != null) {
                couponView.findViewById(R.id.couponLine).setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
        if (!SubmitOrderConfig.forceEndAddress()) {
            if (contactView != null) {
                contactView.findViewById(R.id.contact_line).setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * 处理取消预约事件
     *
     * @param event
     */
    @Event(runOn = ThreadType.MAIN)
    public void onCancelAppointmentEvent(CancelAppointmentEvent event) {
        if (SubmitOrderConfig.forceEndAddress()) {
            return;
        }
        // Asks before cancelling the pending female appointment. Only the left button cancels, and
        // either button dismisses the dialog.
        String msg = "还差一步预付就可以预约女司机了哦，确认取消？";
        DialogUtils.showConfirmDialog(EDJApp.getInstance().getTopActivity(), "", msg,
                "取消预约", "继续下单", new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        if (button == ConfirmDialog.DialogButton.LEFT) {// 取消预约
                            cancelAppointment();
                        }
                        dialog.dismiss();
                    }
                });
    }

    private void cancelAppointment() {
        // Sends a cancel request for the stored orderId. On success it shows the server message,
        // resets the form and refreshes bottomView; on a Volley error it only shows a failure
        // toast. orderStateView is refreshed before the call and in both outcomes.
        orderStateView.refresh(true);
        OrderApi.cancelBooking(orderId, "1", "", "", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The listener is raw, so the response arrives as Object and is cast to
                // BaseResponse.
                onCancelResult((BaseResponse) response);
            }

            public void onCancelResult(BaseResponse response) {
                orderStateView.refresh(true);
                ToastUtil.showMessage(response.message);
                resetOrder();
                bottomView.refreshState(true);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                orderStateView.refresh(true);
                ToastUtil.showMessage("取消失败");
            }
        });
    }

    public SubmitOrderConfig.SubmitOrderConfigItem getCommonItem2() {
        return commonItem;
    }

    /**
     * A null item changes nothing. Otherwise the driver count goes back to 1 and the services,
     * addresses, coupon, price, driver and call-type views are pointed at the new item. force also
     * reports that the service row was shown.
     */
    public void setConfigItem(SubmitOrderConfig.SubmitOrderConfigItem item, boolean force) {
        if (item != null) {
            commonItem = item;

            peopleCount = 1;
            SubmitState.driverCount = 1;

            if (addServiceView != null) {
                addServiceView.setOrderItem(item);
                if (force) {
                    addServiceView.trackServiceShow();
                }
            }

            if (endAddressView != null) {
                endAddressView.setLongDistance(item.isLongDistance());
                endAddressView.setOrderItem(item);
                endAddressView.setEditable(true);

                updateLayoutState(rootSubmitLayout);
            }

            if (couponView != null) {
                couponView.setOrderItem(commonItem);
            }

            if (startAddressView != null) {
                startAddressView.setOrderItem(commonItem);
            }

            // Appointment items start with no time (0) and an empty remark, so checkBeforeSubmit
            // will ask for a time; other items take the current time.
            if (item.isAppointmentOrder()) {
                if (topView != null) {
                    topView.setTitle("出发时间", "选择出发时间");
                    topView.setTimeText("预约出发时间");
                }

                appointmentTime = 0;

                if (remarkView != null) {
                    remarkView.setRemark("");
                }

            } else {
                appointmentTime = System.currentTimeMillis();
            }

            // Female items show either the verification placeholder or the form; other items only
            // hide the placeholder.
            if (commonItem.isFemaleOrder()) {
                showFemaleVerify(true);
            } else {
                // 隐藏占位页面
                placeholderView.setVisibility(View.GONE);
            }

            // The coupon row ends up on the call item in multi mode and on the new item otherwise.
            if (couponView != null) {
                couponView.setOrderItem(item);
                if (multiMode) {
                    couponView.setOrderItem(OrderSubmitManager.getOrderConfig().getCallItem());
                }
            }

            if (priceView != null) {
                priceView.setMultiPeople(false);
            }

            // callTypeView is set back to single-person here only when a driver row exists; its
            // setOrderItem below runs regardless.
            if (driverView != null) {
                driverView.setCount(1);
                if (callTypeView != null) {
                    callTypeView.setMultiPeople(false);
                }
            }

            if (callTypeView != null) {
                callTypeView.setOrderItem(item);
            }
        }
    }

    /**
     * Chooses between the placeholder and the form from isFemaleVerifyNeeded. With track true it
     * reports a verify visit whose last argument is "0" when verification is still needed and "1"
     * when it is not.
     */
    public void showFemaleVerify(boolean track) {
        if (isFemaleVerifyNeeded()) {
            // 用户需要实名认证
            rootSubmitLayout.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);

            placeholderView.setText("实名认证");
            placeholderView.setImage(R.drawable.nsj_xct);

            if (track) {
                EventReporter.reportVerify(commonItem.source, commonItem.bookingType,
                        EventPage.FemaleVerify.getValue(), EventAction.Visit.getValue(), "0");
            }
        } else {

            // 隐藏占位页面
            placeholderView.setVisibility(View.GONE);
            rootSubmitLayout.setVisibility(View.VISIBLE);

            if (track) {
                EventReporter.reportVerify(commonItem.source, commonItem.bookingType,
                        EventPage.FemaleVerify.getValue(), EventAction.Visit.getValue(), "1");
            }
        }
    }

    public boolean isFemaleVerifyNeeded() {
        UserInfo ua = UserSession.getUserInfo();
        // Verification is needed when no user info exists or either flag is false; only a user
        // with both flags set passes.
        return ua == null || !ua.isVerified() || !ua.isFemaleVerified();
    }

    /**
     * 处理女性认证信息
     *
     * @param event
     */
    @Event(runOn = ThreadType.MAIN)
    public void onFemaleVerifyEvent(FemaleVerifyEvent event) {
        if (SubmitOrderConfig.forceEndAddress()) {
            return;
        }

        // commonItem is read directly, so it must already be set; items that are not female orders
        // ignore the event.
        if (!commonItem.isFemaleOrder()) {
            return;
        }
        showFemaleVerify(false);
    }

    /**
     * Clears the local and shared view item lists, then refills them from the remote
     * HomeViewsConfig or, when none is cached, from the bundled default asset. It also stores the
     * first_order preference, which showServiceDialog and the submit path read later.
     */
    public void resetViews() {
        homeItems.clear();
        localViews.clear();
        callItems.clear();
        SubmitState.homeViewItems.clear();
        SubmitState.callViewItems.clear();

        HomeViewsConfig viewsData = (HomeViewsConfig) ConfigCenter.getInstance().get(HomeViewsConfig.class);

        // 判断是否是首单，以判断是否显示增值服务
        FirstOrderConfig state = (FirstOrderConfig) ConfigCenter.getInstance().get(FirstOrderConfig.class);
        // first_order is stored true only when the config exists, is enabled and reports a first
        // order; every other case stores false.
        if (state != null && state.enabled && state.firstOrder) {
            AppGlobals.appPrefs.edit().putBoolean("first_order", true).apply();
            if (addServiceView != null) {
                addServiceView.setFirstOrder(true);
            }
        } else {
            AppGlobals.appPrefs.edit().putBoolean("first_order", false).apply();
            if (addServiceView != null) {
                addServiceView.setFirstOrder(false);
            }
        }

        if (viewsData != null) {
            // With remote config, the bundled items are loaded first so addAllViews can attach
            // their uiView by name.
            localViews = loadLocalViews("notForceDestLocalViews.json");
            addAllViews(viewsData);

        } else {
            if (localConfigCache == null) {
                localConfigCache = new AssetJsonReader(context);
            }

            // Read or parse failures of the default asset are only printed, which leaves the lists
            // empty before they are copied into SubmitState.
            try {
                String content = localConfigCache.read("notForceDestDefaultViews.json");
                viewsData = AppGlobals.gson.fromJson(content, HomeViewsConfig.class);
                addDefaultViews(viewsData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SubmitState.homeViewItems.addAll(homeItems);
        SubmitState.callViewItems.addAll(callItems);
        // The shared lists are refilled before initHomeTabItem runs.
        OrderSubmitManager.getOrderConfig().initHomeTabItem();
    }

    /**
     * Reads an asset file and returns the items of every card whose url is the home card URL; on a
     * read or parse error it returns whatever was gathered, possibly an empty list. The locals
     * shadow the fields of the same name and leave them untouched.
     */
    public List<HomeViewItem> loadLocalViews(String filename) {
        AssetJsonReader localConfigCache = new AssetJsonReader(context);

        List<HomeViewItem> localViews = new ArrayList<>();

        try {
            String content = localConfigCache.read(filename);
            HomeViewsConfig viewsData = AppGlobals.gson.fromJson(content, HomeViewsConfig.class);
            if (viewsData != null && viewsData.cards != null && viewsData.cards.size() > 0) {
                for (HomeCard card : viewsData.cards) {
                    if (card.items != null && "obbetor://101".equals(card.url)) {
                        localViews.addAll(card.items);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localViews;
    }

    /**
     * Appends home and call card items. Each named home item takes the matching bundled uiView; an
     * item with no bundled match keeps the uiView it already has.
     */
    public void addAllViews(HomeViewsConfig viewsData) {
        List<HomeCard> cards = viewsData.cards;
        if (cards != null && cards.size() > 0) {
            for (HomeCard card : cards) {
                if (card.items != null) {
                    if ("obbetor://101".equals(card.url)) {

                        homeItems.addAll(card.items);
                        // The loop covers the whole homeItems list after each home card is added,
                        // so items from an earlier card are matched again; the match only
                        // reassigns the same bundled uiView.
                        for (int i = 0; i < homeItems.size(); i++) {
                            if (!TextUtils.isEmpty(homeItems.get(i).name)) {
                                UiView uiView = findUiView(homeItems.get(i).name);
                                if (uiView != null) {
                                    homeItems.get(i).uiView = uiView;
                                }
                            }
                        }
                    }
                    if ("obbetor://102".equals(card.url)) {
                        callItems.addAll(card.items);
                    }
                }
            }
        }

    }

    /**
     * Splits cards into home and call items like addAllViews but attaches no bundled uiView. A
     * null config throws here, inside the try block of resetViews, and is caught there.
     */
    public void addDefaultViews(HomeViewsConfig viewsData) {

        List<HomeCard> cards = viewsData.cards;
        if (cards != null && cards.size() > 0) {
            for (HomeCard card : cards) {
                if (card.items != null) {
                    if ("obbetor://101".equals(card.url)) {
                        homeItems.addAll(card.items);
                    }

                    if ("obbetor://102".equals(card.url)) {
                        callItems.addAll(card.items);
                    }
                }
            }
        }
    }

    /**
     * Linear search of localViews by exact name: it returns the first match's uiView, or null when
     * no name matches.
     */
    private UiView findUiView(String localUiViewStr) {
        if (localViews != null) {
            for (int i = 0; i < localViews.size(); i++) {
                if (!TextUtils.isEmpty(localViews.get(i).name) && localUiViewStr.equals(localViews.get(i).name)) {
                    return localViews.get(i).uiView;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 地址数据完善，显示确认叫车布局
     *
     * @param receiver
     */
    @Override
    public void onLocationChanged(LocationResult receiver) {
        // After the base class handles the location, a non-null result switches to the confirm
        // layout. It points the services at the call or common item, reports the active services
        // for the current booking type, and shows the sure rows. For some appointments it also
        // loads a return time. The view refreshes at the end run even when the result is null.
        super.onLocationChanged(receiver);

        if (getSubmitBar() != null) {
            getSubmitBar().setTitle("确认下单");
            getSubmitBar().setCancelText("", false);
            getSubmitBar().refresh();

            if (receiver != null) {
                // Multi mode reports under the multi booking code instead of the item's own code.
                String curBookingType = multiMode ? OrderType.Multi.getCode() : commonItem.bookingType;

                if (addServiceView != null) {
                    addServiceView.setIncServiceFlag(true);
                    if (multiMode) {
                        addServiceView.setOrderItem(OrderSubmitManager.getOrderConfig().getCallItem());
                    } else {
                        addServiceView.setOrderItem(OrderSubmitManager.getOrderConfig().getCommonItem());
                    }
                }

                // 当前模式拥有的增值服务
                IncServiceConfig viewData = (IncServiceConfig) ConfigCenter.getInstance().get(IncServiceConfig.class);
                if (viewData != null && viewData.services != null && viewData.services.size() > 0) {
                    List<IncServiceItem> serviceItems = new ArrayList<>();
                    for (int j = 0; j < viewData.services.size(); j++) {
                        // A service counts as offered when its status is "0" and its bookingType
                        // matches the current code.
                        if (viewData.services.get(j).status.equals("0")
                                && viewData.services.get(j).bookingType.equals(curBookingType)) {
                            serviceItems.add(viewData.services.get(j));
                        }
                    }

                    if (serviceItems.size() > 0) {
                        // Ids get commas only between entries, while every name gets a trailing
                        // comma: services 5 and 7 named A and B give ids "5,7" and names "A,B,".
                        StringBuilder serviceIds = new StringBuilder();
                        StringBuilder names = new StringBuilder();
                        for (int j = 0; j < serviceItems.size(); j++) {
                            serviceIds.append(serviceItems.get(j).serviceId);
                            names.append(serviceItems.get(j).serviceName);
                            if (j < serviceItems.size() - 1) {
                                serviceIds.append(",");
                            }
                            names.append(",");
                        }

                        EventReporter.reportNameEventIdAndConfirm(commonItem.source, commonItem.bookingType,
                                EventPage.IncServiceShowNum.getValue(), EventAction.Visit.getValue(),
                                names.toString(), serviceIds.toString(),
                                "1");
                    }
                }

                if (commonItem.isFemaleOrder()) {
                    StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.sure", "female_sure");
                }

                // Starts the stay timer that resetOrder reports.
                submitTime = System.currentTimeMillis();

                // Long-distance nearby info reports under source "0" and the remote code;
                // otherwise multi mode reports "0" with the multi code, and plain mode reports the
                // item's own source and booking type.
                if (AppGlobals.locationApi.getNearbyInfo() != null
                        && AppGlobals.locationApi.getNearbyInfo().isLongDistance()) {
                    EventReporter.report("0", OrderType.Remote.getCode(), EventPage.SureSubmit.getValue(),
                            EventAction.Visit.getValue());
                } else {
                    EventReporter.report(isMultiSource() ? "0" : commonItem.source,
                            isMultiSource() ? OrderType.Multi.getCode() : commonItem.bookingType,
                            EventPage.SureSubmit.getValue(), EventAction.Visit.getValue());
                }

                // 显示确定下单页面
                if (multiMode) {
                    // Multi mode uses the daijiao sure layout; otherwise the rows come from the
                    // current uiView's sureSubmit list.
                    showDaijiaoSure();
                } else {
                    showSureSubmitViews(uiView);
                }
                if (couponView != null) {
                    couponView.setShowing(true);
                }

                // The cancel-rules row is hidden when the user info asks for it.
                if (UserSession.getUserInfo().isCancelRuleHidden() && cancelRoleView != null) {
                    cancelRoleView.setVisibility(View.GONE);
                }

                refreshContactText();
                if (paymentView != null) {
                    paymentView.setPayText(payText);
                }

                if (callTypeView != null) {
                    callTypeView.setExpanded(false);
                }

                bottomView.setTips("");
                // A return time is loaded only for appointment items other than female ones, and
                // only when a start address view exists.
                if (commonItem.isAppointmentOrderExceptFemale() && startAddressView != null) {
                    bottomView.loadReturnTime(startAddressView.getAddress(), receiver);
                }
            }
        }
        // updateViews2 may itself post another updateViews when both addresses are known.
        updateViews2();
        updateViews();
    }

    /**
     * Moves the uiView submit rows into a container. In multi mode it picks the daijiao sure or
     * submit layout, depending on whether a call item is selected. Otherwise isLocationChanged
     * picks rootSubmitLayout (true) or rootSureLayout (false). Address row state is updated only
     * outside multi mode.
     */
    public void showSubmitViews(UiView uiView, boolean isLocationChanged) {

        if (uiView != null) {
            List<ViewItem> items = uiView.submit;

            if (multiMode) {
                if (getSelectedCallItem() != null) {
                    PlaceViewLayoutHelper.showViewItems(context, rootDaijiaoSureLayout, rootSubmitLayout, items);
                } else {
                    PlaceViewLayoutHelper.showViewItems(context, rootDaijiaoSubmitLayout, rootSubmitLayout, items);
                }
            } else {
                if (isLocationChanged) {
                    PlaceViewLayoutHelper.showViewItems(context, rootSubmitLayout, rootSubmitLayout, items);
                } else {
                    PlaceViewLayoutHelper.showViewItems(context, rootSureLayout, rootSubmitLayout, items);
                }

                updateLayoutState(rootSubmitLayout);
            }
        }

    }

    public void showNoForceViews(UiView uiView) {

        if (uiView != null) {

            // An end address or multi mode already in effect means the form is reset rather than
            // redrawn.
            if (hasEndOrMultiMode()) {
                resetOrder();
            } else {
                List<ViewItem> items = uiView.submit;
                PlaceViewLayoutHelper.showViewItems(context, rootSubmitLayout, rootSubmitLayout, items);
            }

            updateLayoutState(rootSubmitLayout);
        }
    }

    public void showSureSubmitViews(UiView uiView) {
        if (uiView != null) {
            List<ViewItem> sureItems = uiView.sureSubmit;

            PlaceViewLayoutHelper.showViewItems(context, rootSubmitLayout, rootSureLayout, sureItems);

            updateLayoutState(rootSureLayout);

            // Click listeners on the cancel-rule and remark rows are set again once the sure rows
            // are in place.
            if (cancelRoleView != null) {
                cancelRoleView.setOnClickListener(this);
            }
            if (remarkView != null) {
                remarkView.setOnClickListener(this);
            }

        }
    }

    /**
     * Daijiao layouts take their rows from the helper's home item lists rather than from uiView.
     */
    public void showDaijiaoSubmit() {
        List<ViewItem> submitItems = PlaceViewLayoutHelper.getHomeSubmitItems();

        PlaceViewLayoutHelper.showViewItems(context, rootSubmitLayout, rootDaijiaoSubmitLayout, submitItems);

        updateLayoutState(rootDaijiaoSubmitLayout);
    }

    public void showDaijiaoSure() {
        List<ViewItem> sureItems = PlaceViewLayoutHelper.getHomeSureSubmitItems();

        PlaceViewLayoutHelper.showViewItems(context, rootDaijiaoSubmitLayout, rootDaijiaoSureLayout, sureItems);

        updateLayoutState(rootDaijiaoSureLayout);
    }

    /**
     * 根据页面更新，更新起点、终点按钮显示状态
     *
     * @param currRootLayout 当前的视图
     */
    public void updateLayoutState(LinearLayout currRootLayout) {
        // The range row shows only for one driver when the container holds both place rows; the
        // end address row follows the place check alone.
        if (startAddressView != null) {
            startAddressView.setRangeVisible(peopleCount == 1 && PlaceViewLayoutHelper.hasStartAndEndPlaces(currRootLayout));
        }

        if (endAddressView != null) {
            endAddressView.setAddressVisible(PlaceViewLayoutHelper.hasStartAndEndPlaces(currRootLayout));
        }
    }

    /**
     * 显示选择呼叫人界面
     */
    @Override
    public void onCallerClick() {
        // With no top activity nothing happens; logged-out users are sent to login, others to
        // contact selection for another person.
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            if (!UserSession.isLoggedIn()) {
                LoginActivity.start(activity);
            } else {
                // 选择其他人叫车
                selectContact(true);
            }
        }
    }


    /**
     * Switches the form to ordering for someone else. Services, coupons, bottom view, address
     * rows, call type and price all move to multi mode, the payment picker returns to its first
     * entry, and a sure-submit visit is reported. selectContact calls it after a contact comes
     * back.
     */
    public void showMultiMode() {
        if (addServiceView != null) {
            addServiceView.setIncServiceFlag(true);
            addServiceView.setServiceMode(OrderType.Multi.getCode());
            addServiceView.setOrderItem(OrderSubmitManager.getOrderConfig().getCallItem());
            addServiceView.trackServiceShow();
        }

        if (couponView != null) {
            couponView.setMultiMode(true);
        }

        bookingType = OrderType.Multi.getCode();
        IncServiceConfig viewData = (IncServiceConfig) ConfigCenter.getInstance().get(IncServiceConfig.class);
        if (viewData != null) {
            if (viewData.services != null && viewData.services.size() > 0) {
                List<IncServiceItem> serviceItems = new ArrayList<>();

                for (int j = 0; j < viewData.services.size(); j++) {
                    // The contact content is hidden only when multi-mode services exist and the
                    // services row is visible, and shown when none exist; with no services
                    // configured at all it is left as it is.
                    if (viewData.services.get(j).status.equals("0") && viewData.services.get(j).bookingType
                            .equals(OrderType.Multi.getCode())) {
                        serviceItems.add(viewData.services.get(j));
                    }
                }

                if (serviceItems.size() > 0) {
                    if (contactView != null && addServiceView != null
                            && addServiceView.getServiceLayoutVisibility() == View.VISIBLE) {
                        // 代驾隐藏联系人
                        contactView.setContentVisibility(View.GONE);
                    }

                } else {
                    if (contactView != null) {
                        contactView.setContentVisibility(View.VISIBLE);
                    }
                }
            }
        }

        multiMode = true;
        bottomView.setOrderItem(OrderSubmitManager.getOrderConfig().getCallItem());

        getSubmitBar().setTitle("确认下单");

        // The stay timer restarts on entering multi mode.
        submitTime = System.currentTimeMillis();
        EventReporter.report("0", AppGlobals.locationApi.getNearbyInfo() != null
                        && AppGlobals.locationApi.getNearbyInfo().isLongDistance()
                        ? OrderType.Remote.getCode() : OrderType.Multi.getCode(),
                EventPage.SureSubmit.getValue(), EventAction.Visit.getValue());

        updateViews2();

        if (getSubmitBar() != null) {
            getSubmitBar().refresh();
        }

        updateViews();

        if (contactView != null) {
            contactView.setVisibility(View.VISIBLE);
        }

        couponView.setShowing(true);

        if (startAddressView != null) {
            // The start address is locked while ordering for someone else.
            startAddressView.setEditable(false);
            startAddressView.setMultiMode(true);
        }
        if (endAddressView != null) {
            endAddressView.setMultiMode(true);
        }

        if (callTypeView != null) {
            callTypeView.setMultiMode(true);
        }

        if (paymentView != null) {
            paymentView.setSelection(0);
        }

        if (priceView != null) {
            priceView.setMultiMode(true);
        }

        showCallTypeItem(OrderSubmitManager.getOrderConfig().getCallItem());
    }

    public boolean isMultiSource() {
        return multiMode;
    }

    /**
     * A home submit means a home item still in its plain state: no end address chosen and not in
     * multi mode.
     */
    @Override
    public boolean isHomeSubmit() {
        return commonItem.isHomeItem() && !hasEndOrMultiMode();
    }

    @Override
    public boolean isNotAppointment() {
        return !commonItem.isAppointmentOrder();
    }

    @Override
    public boolean isHomeItem() {
        return commonItem.isHomeItem();
    }

    /**
     * True once an end address is chosen or multi mode is on. Several paths use it to decide
     * whether the form must be reset after a submit or a config change.
     */
    @Override
    public boolean hasEndOrMultiMode() {
        return (endAddressView != null && endAddressView.getAddress() != null) || multiMode;
    }

    /**
     * The base binding runs again after a price change; coupons are cleared only when update is
     * true.
     */
    @Override
    public void onPriceChanged(boolean update) {
        super.onPriceChanged(update);

        super.bindViews();
        if (couponView != null && update) {
            couponView.reset();
        }

    }

    /**
     * Only an empty contact is filled, and only while logged in.
     */
    private void initContactInfo() {
        if (contactInfo == null && UserSession.isLoggedIn()) {
            contactInfo = new ContactInfo();
            contactInfo.name = "";
            contactInfo.phone = UserSession.getUserInfo().phone;
        }
    }

    /**
     * Returns the form to its one-key starting state. Services, rows, contact, pay type, people
     * count, coupons, time and multi flags are reset, then the bars are refreshed. The time since
     * submitTime is reported in whole seconds. Callers include successful submits, cancellations,
     * config changes and a contact picker that returns nothing.
     */
    @Override
    public void resetOrder() {

        if (addServiceView != null) {
            // 所有模式重置增值服务状态
            addServiceView.resetState();

            // Service display is tracked again only when the submit layout holds both place rows.
            if (PlaceViewLayoutHelper.hasStartAndEndPlaces(rootSubmitLayout)) {
                addServiceView.trackServiceShow();
            }
        }

        bookingType = OrderType.OneKey.getCode();

        // multiMode is still set at this point, so a multi order's rows go back through the
        // daijiao branch of showSubmitViews; otherwise they go into rootSureLayout.
        showSubmitViews(uiView, false);

        bottomView.setOrderItem(commonItem);
        femalePrepayView.setVisibility(View.GONE);

        appointmentConfirmed = false;

        super.resetOrder();

        if (remarkView != null) {
            remarkView.setRemark("");
        }

        if (endAddressView != null) {
            endAddressView.setExpanded(false);
        }
        if (startAddressView != null) {
            startAddressView.setExpanded(false);
        }

        onDynamicFeeDismiss(null);

        if (contactView != null) {
            contactView.setVisibility(View.GONE);
        }

        // The counters return to their defaults before refreshAll, so setPeopleCount re-applies a
        // single driver.
        peopleCount = 1;
        driverIndex = -1;
        payIndex = -1;

        multiMode = false;

        contactSelected = false;

        priceView.setMultiMode(false);

        if (callTypeView != null) {
            callTypeView.reset();
        }

        showCallTypeItem(commonItem);

        contactInfo = null;

        if (paymentView != null) {
            paymentView.setPayText("选择支付方式");
            payType = 0;
        }

        femalePrepayView.reset();

        initContactInfo();

        payType = 0;

        priceView.reset();

        if (couponView != null) {
            couponView.reset();
        }

        getSubmitBar().setCancelText("", false);

        if (topView != null) {
            topView.reset();
        }
        // Same time rule as setConfigItem: 0 for appointments so a time must be picked, the
        // current time otherwise.
        if (commonItem.isAppointmentOrder()) {
            appointmentTime = 0;
        } else {
            appointmentTime = System.currentTimeMillis();
        }

        refreshAll();

        updateViews2();

        updateViews();

        getSubmitBar().refresh();

        // Stay time uses integer division, so 2,999 ms reports 0 and 95,400 ms reports 95.
        long submitTime2 = System.currentTimeMillis();

        if (AppGlobals.locationApi.getNearbyInfo() != null
                && AppGlobals.locationApi.getNearbyInfo().isLongDistance()) {
            EventReporter.reportSec("0", OrderType.Remote.getCode(), EventPage.SureSubmit.getValue(),
                    EventAction.StayTime.getValue(), (submitTime2 - submitTime) / 1000L);
        } else {
            EventReporter.reportSec(isMultiSource() ? "0" : commonItem.source,
                    isMultiSource() ? OrderType.Multi.getCode() : commonItem.bookingType,
                    EventPage.SureSubmit.getValue(), EventAction.StayTime.getValue(),
                    (submitTime2 - submitTime) / 1000L);
        }
    }

    /**
     * Builds a multi request from the contact, addresses, people count and coupons and sends it to
     * OrderApi.checkMultiOrder. The callback then chooses between the added-service dialog and a
     * direct submit; a failed check also stores first_order false.
     */
    private void submitMultiOrder() {
        SubmitMultiReqModel model = new SubmitMultiReqModel();

        ArrayList<CouponResponse> coupons = new ArrayList<>();

        model.contactMode = 0;
        model.phone = contactInfo.phone;
        model.phoneName = contactInfo.name == null ? "" : contactInfo.name;
        model.customerPhones = "";
        model.startAddress = startAddressView == null ? null : startAddressView.getAddress();
        model.endAddress = endAddressView == null ? null : endAddressView.getAddress();
        model.number = peopleCount;
        CouponResponse response = null;
        if (priceView != null && priceView.getEstimateCost() != null) {
            String bouns_id = priceView.getEstimateCost().bouns_id;
            response = CouponManager.findCoupon(CouponManager.getInstance().getCoupons(), bouns_id);
        }

        if (coupons.size() > 0) {
            coupons.clear();
        }
        // The list holds the coupon matching the estimate's bouns_id, or a single null entry when
        // none matches.
        coupons.add(response);

        // Cash pay starts with coupon use off, and any selected coupon turns it on. The second
        // line turns it on whenever an estimate coupon was found. Example: cash pay, nothing
        // selected, estimate coupon found gives false, then true, and the estimate coupon list is
        // sent.
        model.isUseCoupon = isCashPay() ? false : couponView.getSelectedCoupons().size() > 0 ? true : false;
        model.isUseCoupon = model.isUseCoupon ? true : response == null ? false : true;
        model.coupons = model.isUseCoupon
                ? (couponView.getSelectedCoupons().size() > 0 ? couponView.getSelectedCoupons() : coupons) : null;

        if (multiMode) {
            model.isCashPay = isCashPay();
        }

        OrderApi.checkMultiOrder(model, new ResultCallback2<Integer, Boolean>() {

            @Override
            public void onResult(Integer code, Boolean success) {
                if (success) {
                    // A passing check leads to the service dialog only for multi-or-one-key items
                    // with at most one driver.
                    if (commonItem.isMultiOrOneKey() && SubmitState.driverCount <= 1) {
                        showServiceDialog();
                    } else {
                        submitWithoutDialog();
                    }
                } else {
                    AppGlobals.appPrefs.edit().putBoolean("first_order", false).apply();
                    submitWithoutDialog();
                }
            }

        });
    }

    /**
     * 显示增值服务dialog
     */
    private void showServiceDialog() {
        // Submits directly when there are no services to offer. Otherwise the message is the
        // default tip text, or the selected-service text when first_order is set and a service is
        // checked; it stays empty when the config has no tips.
        if (addServiceView == null || addServiceView.getServiceItems() == null
                || addServiceView.getServiceItems().size() <= 0) {
            // 没有设置服务,不出弹框
            submitWithoutDialog();
        } else {
            String msg = "";
            boolean selectedService = false;
            FirstOrderConfig state = (FirstOrderConfig) ConfigCenter.getInstance().get(FirstOrderConfig.class);
            if (state != null && state.tips != null) {
                msg = state.tips.defaultText;
                if (AppGlobals.appPrefs.getBoolean("first_order", true)) {
                    for (int k = 0; k < addServiceView.getServiceItems().size(); k++) {
                        if (((IncServiceItem) addServiceView.getServiceItems().get(k)).checked) {
                            selectedService = true;
                            msg = state.tips.selectedText;
                            break;
                        }
                    }
                }
            }
            // The dialog shows when a service was selected, when this is not a first order, or
            // when the last submit skipped the dialog; otherwise it submits directly. Showing it
            // stores LAST_TIP_DIALOG_KEY as true.
            if (selectedService || !AppGlobals.appPrefs.getBoolean("first_order", true) || (AppGlobals.appPrefs
                    .getBoolean(LAST_TIP_DIALOG_KEY, false) == false)) {
                // 首单选择了服务或者不是首单或者上次没有弹出dialog时都提醒
                AppGlobals.appPrefs.edit().putBoolean(LAST_TIP_DIALOG_KEY, true).apply();
                StringBuilder serviceIds = new StringBuilder();
                StringBuilder names = new StringBuilder();
                for (int j = 0; j < addServiceView.getServiceItems().size(); j++) {
                    serviceIds.append(((IncServiceItem) addServiceView.getServiceItems().get(j)).serviceId);
                    names.append(((IncServiceItem) addServiceView.getServiceItems().get(j)).serviceName);
                    if (j < addServiceView.getServiceItems().size() - 1) {
                        serviceIds.append(",");
                    }
                    names.append(",");
                }

                EventReporter.reportNameAndEventId(commonItem.source, commonItem.bookingType,
                        EventPage.IncServiceDialogShow.getValue(), EventAction.Visit.getValue(),
                        names.toString(), serviceIds.toString());

                DialogUtils.showConfirmDialog(
                        EDJApp.getInstance().getTopActivity(), "",
                        msg, "取消", "确定", new ConfirmDialog.DialogClickListener() {

                            @Override
                            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                // The handler does not read which button was pressed: either one
                                // runs checkBeforeSubmit and, if it passes, reports the saved
                                // services and confirms the submit.
                                checkBeforeSubmit(new ResultCallback<Boolean>() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        if (result) {
                                            List<SaveServiceData> serviceDataList =
                                                    SubmitState.getSavedServices(sourceCode, bookingType);
                                            StringBuffer serviceIds = new StringBuffer();
                                            StringBuffer names = new StringBuffer();
                                            // Here names are joined the same way as ids, with
                                            // commas only between entries.
                                            if (serviceDataList != null && serviceDataList.size() > 0) {
                                                for (int i = 0; i < serviceDataList.size(); i++) {
                                                    serviceIds.append(serviceDataList.get(i).getServiceId());
                                                    names.append(serviceDataList.get(i).getServiceName());
                                                    if (i < serviceDataList.size() - 1) {
                                                        serviceIds.append(",");
                                                        names.append(",");
                                                    }
                                                }
                                            } else {
                                                serviceIds.append("");
                                            }
                                            EventReporter.reportNameAndEventId(commonItem.source, commonItem.bookingType,
                                                    EventPage.IncServiceDialogShow.getValue(),
                                                    EventAction.Click.getValue(),
                                                    names.toString(), serviceIds.toString());

                                            confirmSubmit();
                                        }

                                    }
                                });

                            }
                        });
            } else {
                submitWithoutDialog();
            }
        }
    }

    /**
     * Clears LAST_TIP_DIALOG_KEY so a later submit may offer the dialog again, then confirms only
     * if checkBeforeSubmit passes.
     */
    private void submitWithoutDialog() {
        AppGlobals.appPrefs.edit().putBoolean(LAST_TIP_DIALOG_KEY, false).apply();
        checkBeforeSubmit(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    confirmSubmit();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Every click is dropped without a top activity or during a fast repeat. GPS off shows a
        // dialog and a logged-out user is sent to login before any per-view handling.
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null || AppUtil.isFastClick()) {
            return;
        }

        if (!AppUtil.isGpsEnabled(activity)) {
            // 检查是否开启位置服务
            DialogUtils.showGpsDisabledDialog(activity);
            return;
        }

        if (!UserSession.isLoggedIn()) {
            // 未登录
            LoginActivity.start(activity);
            return;
        }

        // 根据点击的元素，显示不同的结果
        switch (view.getId()) {
            case R.id.payment:
                showPayPicker();
                break;
            // The remark screen hands back text, which is written into the remark row.
            case R.id.root_remark_view:
                EventReporter.report(EventPage.Remark.getValue(), EventAction.Click.getValue());
                // 关闭键盘输入
                closeKeyboard();

                // 进入到备注信息界面
                AppointmentRemarksActivity.start(commonItem, "0", remarkView.getRemark(),
                        new ResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        remarkView.setRemark(result);
                    }
                });
                break;
            // Reports the click, then picks a route. Items that are neither home nor call items
            // submit directly. With first-order config enabled, a first order goes through
            // submitMultiOrder and a later order may get the service dialog. Without that config
            // it submits directly.
            case R.id.btn_submit:
                StringBuilder serviceIds = new StringBuilder();
                StringBuilder names = new StringBuilder();

                // Saved services are joined as in onLocationChanged: commas only between ids, a
                // trailing comma after every name.
                if (SubmitState.getSavedServices(sourceCode, bookingType) != null
                        && SubmitState.getSavedServices(sourceCode, bookingType).size() > 0) {

                    for (int i = 0; i < SubmitState.getSavedServices(sourceCode, bookingType).size(); i++) {
                        serviceIds.append(((SaveServiceData) SubmitState.getSavedServices(sourceCode, bookingType)
                                .get(i)).getServiceId());
                        names.append(((SaveServiceData) SubmitState.getSavedServices(sourceCode, bookingType)
                                .get(i)).getServiceName());
                        if (i < SubmitState.getSavedServices(sourceCode, bookingType).size() - 1) {
                            serviceIds.append(",");
                        }
                        names.append(",");
                    }
                } else {
                    serviceIds.append("");
                }

                String source = isMultiSource() ? "0" : commonItem.source;
                String curBookingType = isMultiSource() ? OrderType.Multi.getCode() : commonItem.bookingType;

                // A plain order with no end address reports SubmitOneKey with the services;
                // anything else reports SureSubmit with the people count.
                if (endAddressView != null && endAddressView.getAddress() == null && !multiMode) {
                    // 未选择终点的一键下单
                    EventReporter.reportNameAndEventId(source, curBookingType, EventPage.SubmitOneKey.getValue(),
                            EventAction.Click.getValue(), names.toString(), serviceIds.toString());
                } else {
                    EventReporter.reportTypeAndIndex(source, curBookingType, EventPage.SureSubmit.getValue(),
                            EventAction.Click.getValue(), "1", "" + peopleCount);
                }

                // Any item that is neither a home nor a call item skips the first-order and dialog
                // logic.
                if (!commonItem.isHomeItem() && !commonItem.isCallItem()) {
                    submitWithoutDialog();
                    break;
                }

                FirstOrderConfig state = (FirstOrderConfig) ConfigCenter.getInstance().get(FirstOrderConfig.class);
                if (state != null && state.enabled) {
                    if (AppGlobals.appPrefs.getBoolean("first_order", true)) {
                        submitMultiOrder();
                    } else {
                        // The dialog is considered only when last_use_adds is false, no service is
                        // saved and the last submit did not show it; even then it is used only for
                        // single-driver multi-or-one-key items.
                        if (!AppGlobals.appPrefs.getBoolean("last_use_adds", false)
                                && SubmitState.getSavedServices(sourceCode, bookingType).size() <= 0
                                && !AppGlobals.appPrefs.getBoolean(LAST_TIP_DIALOG_KEY, false)) {
                            if (commonItem.isMultiOrOneKey()
                                    && SubmitState.driverCount <= 1) {
                                showServiceDialog();
                            } else {
                                submitWithoutDialog();
                            }
                        } else {
                            submitWithoutDialog();
                        }
                    }
                } else {
                    submitWithoutDialog();
                }
                break;
            case R.id.submit_order_top_view:
                EventReporter.report(commonItem.source, commonItem.bookingType, EventPage.SelectTime.getValue(),
                        EventAction.Click.getValue());
                showTimePicker();
                break;
            case R.id.tip_view:
                EventReporter.report(EventPage.TipView.getValue(), EventAction.Click.getValue());
                break;
            case R.id.select_contacts:
                selectContact(false);
                break;
            case R.id.tv_driver_number:
                showDriverPicker();
                break;
            case R.id.view_cancel_role:
                // 跳转到取消规则页面
                EDJBaseWebViewActivity.start(getContext(), AppConfig.getCancelRuleUrl(), false, false);
                break;
            default:
                break;
        }

    }

    /**
     * 按订单类型提交订单
     */
    public void confirmSubmit() {
        // Routes by item kind in a fixed order: home, female one-key, female appointment, other
        // appointment. Anything else is only logged. A null commonItem does nothing.
        if (commonItem != null) {
            if (commonItem.isHomeItem()) {
                confirmHomeOrder();
            } else if (commonItem.isFemaleOneKey()) {
                // For female one-key, onEstimateSubmit runs only when the submitter says to
                // continue.
                FemaleOneKeySubmitter handler = new FemaleOneKeySubmitter(startAddressView, endAddressView, priceView,
                        new SubmitCallback() {

                    @Override
                    public void onSubmitResult(boolean result) {
                        refreshSubmitBar(result);
                    }

                    @Override
                    public void onSubmitSuccess(boolean isContinue, String orderId, EstimateCost cost,
                            CouponResponse couponResponse) {
                        if (isContinue) {
                            onEstimateSubmit(orderId, cost);
                        }
                    }
                });
                handler.submit();
            } else if (commonItem.isFemaleAppointment()) {
                // The first time, a prepay notice is shown, and only its right button creates the
                // order, with submit disabled until the submitter answers. A bound result goes to
                // onPrepayEstimateSubmit; otherwise submit is enabled again. Once prepay exists,
                // the pay details open instead.
                if (!appointmentConfirmed) {
                    // 提醒用户需要有预付环节
                    String msg = "女司机很宝贵，需要预付噢（出发前2小时支持免费取消！）";
                    DialogUtils.showConfirmDialog(EDJApp.getInstance().getTopActivity(), "", msg,
                            "取消预约", "继续下单", new ConfirmDialog.DialogClickListener() {

                                @Override
                                public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                    if (button == ConfirmDialog.DialogButton.RIGHT) {// 继续下单
                                        submitButton.setEnabled(false);
                                        FemaleAppointmentSubmitter handler = new FemaleAppointmentSubmitter(
                                                startAddressView, endAddressView, appointmentTime,
                                                couponResponse, priceView, new SubmitCallback() {

                                            @Override
                                            public void onSubmitResult(boolean result) {
                                                refreshSubmitBar(result);
                                            }

                                            @Override
                                            public void onSubmitSuccess(boolean isBound, String orderId,
                                                    EstimateCost ec, CouponResponse couponResponse) {
                                                if (isBound) {
                                                    onPrepayEstimateSubmit(orderId, ec, couponResponse);
                                                } else {
                                                    submitButton.setEnabled(true);
                                                }
                                            }
                                        });
                                        handler.submit();
                                    }
                                    dialog.dismiss();
                                }

                            });
                    // Runs as soon as the dialog is shown, before any button is pressed; the
                    // disabling only happens inside the right-button handler.
                    submitButton.setEnabled(true);
                } else {
                    // 显示预付信息
                    OrderHelper.launch(orderModel, estimateCost, couponResponse, 1, "PAY_DETAIL", null);
                    submitButton.setEnabled(true);
                }
            } else if (commonItem.isAppointmentOrder()) {
                // Other appointment orders hand the remark row and the chosen time to the
                // submitter; the estimate is confirmed only when it says to continue.
                AppointmentSubmitter handler = new AppointmentSubmitter(commonItem, startAddressView, endAddressView,
                        remarkView, appointmentTime, priceView, new SubmitCallback() {

                    @Override
                    public void onSubmitResult(boolean result) {
                        refreshSubmitBar(result);
                    }

                    @Override
                    public void onSubmitSuccess(boolean isContiueSubmit, String orderId, EstimateCost cost,
                            CouponResponse couponResponse) {
                        if (isContiueSubmit) {
                            onEstimateSubmit(orderId, cost);
                        }
                    }
                });
                handler.submit();

            } else {
                // 不合法，日志处理
                Logger.create("handleSubmit").warn("不支持的下单方式");
            }
        }
    }

    /**
     * Confirms the estimate, then resets the form 500 ms later when an end address or multi mode
     * is in effect.
     */
    public void onEstimateSubmit(String orderId, EstimateCost ec) {

        onEstimateConfirmed(orderId, ec);

        if (hasEndOrMultiMode()) {
            // postDelayed runs the reset on the view's main thread after the confirmation steps.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    resetOrder();
                }

            }, 500);
        }
    }

    /**
     * Stores the prepay order state and loads its info from the order manager. If the estimate
     * needs no payment it opens the bonus-free screen; otherwise it shows the prepay panel and the
     * pay details.
     */
    public void onPrepayEstimateSubmit(String orderId, EstimateCost ec, CouponResponse couponResponse) {

        this.appointmentConfirmed = true;
        this.orderId = orderId;
        this.estimateCost = ec;
        this.couponResponse = couponResponse;

        onEstimateConfirmed(orderId, ec);

        // If the manager has no order for this id, orderModel keeps its previous value.
        cn.obbetor.android.client.module.order.Order om = EDJApp.getInstance().getOrderManager().getOrder(orderId);
        if (om != null) {
            this.orderModel = om.getOrderInfo();
        }

        if (orderModel != null) {
            orderModel.setOrderId(orderId);
            orderModel.setEstimateCost(ec);

            refreshOrderViews();
        }

        // needNotPay sends the user to the bonus-free screen with bonus_sn instead of the pay
        // details.
        if (estimateCost != null && estimateCost.needNotPay()) {
            OrderHelper.launchBonusFree(orderId, estimateCost.bonus_sn);
        } else {
            showPayViews();
            OrderHelper.launch(orderModel, estimateCost, couponResponse, 1, "PAY_DETAIL", null);
        }

        submitButton.setEnabled(true);
    }

    private void refreshOrderViews() {
        if (getSubmitBar() != null) {
            getSubmitBar().setTitle("女用户专属-预付");
            getSubmitBar().setCancelText("", false);
        }
    }

    /**
     * Replaces the sure rows with the prepay panel and clears appointmentTime, so a later
     * appointment submit asks for a time again.
     */
    public void showPayViews() {
        rootSureLayout.setVisibility(View.GONE);
        femalePrepayView.setVisibility(View.VISIBLE);

        femalePrepayView.setEstimateCost(estimateCost);
        priceView.setEstimateCost(estimateCost);

        refreshPriceViews();
        refreshPayFlags();

        appointmentTime = 0;
    }

    /**
     * Any non-null refresh data restores the confirm title and shows an active cancel text.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEvent(OrderRefreshEvent event) {
        if (SubmitOrderConfig.forceEndAddress()) {
            return;
        }
        if (event == null || event.getData() == null) {
            return;
        }
        refreshPayFlags();
    }

    /**
     * Keeps the latest order info for the pay details and the finish redirect.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderModelEvent(OrderInfoEvent event) {
        if (SubmitOrderConfig.forceEndAddress()) {
            return;
        }
        if (event == null || event.getData() == null) {
            return;
        }
        orderModel = event.getData();
    }

    private void refreshPayFlags() {
        if (getSubmitBar() != null) {
            getSubmitBar().setTitle("确认下单");
            getSubmitBar().setCancelText("取消", true);
        }
    }

    /**
     * Restores the sure rows, resets the form and opens the order screen for orderModel's id, so
     * orderModel must be set by the time this event arrives.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderFinishEvent(OrderFinishEvent event) {
        if (SubmitOrderConfig.forceEndAddress()) {
            return;
        }
        rootSureLayout.setVisibility(View.VISIBLE);
        resetOrder();
        bottomView.refreshState(true);

        // 跳转到订单详情
        OrdersActivity.start(EDJApp.getInstance().getTopActivity(), orderModel.getOrderId(), null);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderCostEvent(EstimateCostEvent event) {
        if (SubmitOrderConfig.forceEndAddress()) {
            return;
        }
        if (event != null && event.getData() != null) {
            this.estimateCost = event.getData();
            // A positive deduction builds a fresh coupon from the estimate's bonus_sn, bouns_id
            // and deduct amount; with no deduction the previous couponResponse is kept.
            if (estimateCost != null && estimateCost.getDeductMoney() > 0) {
                // 如果有抵扣,增加返现卡信息
                couponResponse = new CouponResponse();
                couponResponse.couponSN = estimateCost.bonus_sn;
                couponResponse.couponId = estimateCost.bouns_id;
                couponResponse.couponMoney = String.valueOf(estimateCost.getDeductMoney());
            }

            refreshPriceViews();
        }
    }

    /**
     * Fills the prepay panel from the estimate: distance, fee text and pay button. With no
     * estimate, distance and button text are set to null and the fee text is left unchanged.
     */
    public void refreshPriceViews() {

        if (estimateCost != null) {
            femalePrepayView.setDistance(estimateCost.estimate_distance);
        } else {
            femalePrepayView.setDistance((String) null);
        }

        if (estimateCost != null) {
            String beforePay = estimateCost.fee
                    + getContext().getString(R.string.yuan);

            // The fee string is the double fee followed by the unit text, so fee 58.0 becomes
            // "58.0" plus the unit; size 30 is applied from index 0 to length-1, covering every
            // character but the last.
            SpannableString highLightText = new SpanBuilder(beforePay).setAbsoluteSize(
                    30, 0, beforePay.length() - 1).build();

            femalePrepayView.setFeeText(highLightText);
        }

        if (estimateCost != null) {
            double fee = estimateCost.fee;
            // The button label uses the default locale and two decimals, so fee 58.0 gives the
            // confirm label followed by "58.00元".
            String afterPay = "确认支付"
                    + String.format(Locale.getDefault(), "%.2f元", fee);
            femalePrepayView.setPayButtonText(afterPay);
        } else {
            femalePrepayView.setPayButtonText(null);
        }
    }

    /**
     * 动态费用失效时，关闭动态费用弹框
     *
     * @param state
     */
    @Event(runOn = ThreadType.MAIN)
    public void onDynamicFeeStateEvent(DynamicFeeStateEvent state) {
        if (SubmitOrderConfig.forceEndAddress()) {
            return;
        }

        DynamicFeeInfo dynamicFeeInfo = SubmitState.dynamicFeeInfo;
        // The dynamic fee dialog closes only when the stored info has turned invalid while the
        // dialog is showing.
        if (dynamicFeeInfo != null && !dynamicFeeInfo.isValid() && dynamicFeeDialog != null
                && dynamicFeeDialog.isShowing()) {
            dynamicFeeDialog.dismiss();
            onDynamicFeeHidden();
        }
    }

    /**
     * With both addresses known, it sets the bar title by item kind (appointment, long distance,
     * other), shows the estimate row when shouldShowEndAddress allows, and posts another
     * updateViews. Otherwise it removes the top margin. Both paths refresh the coupon pay state.
     */
    private void updateViews2() {

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootSubmitLayout.getLayoutParams();
        if (startAddressView != null && endAddressView != null && startAddressView.getAddress() != null
                && endAddressView.getAddress() != null) {

            if (getSubmitBar() != null) {
                if (commonItem.isAppointment()) {
                    getSubmitBar().setTitle("确认预约下单");
                } else if (commonItem.isLongDistance()) {
                    getSubmitBar().setTitle("确认长途下单");
                } else {
                    getSubmitBar().setTitle("确认下单");
                }
            }

            // Despite its name, this value only controls the estimate price row.
            boolean needEnd = shouldShowEndAddress();

            updateCouponState(false);

            estimatePriceView.setVisibility(needEnd ? View.VISIBLE : View.GONE);

            post(new Runnable() {

                @Override
                public void run() {
                    updateViews();
                }

            });
        } else {
            // dp2px of 0 gives a zero top margin.
            params.topMargin = DensityUtil.dp2px(getContext(), 0);
            rootSubmitLayout.setLayoutParams(params);

            updateCouponState(false);
        }
    }

    /**
     * 刷新人数、联系人、支付方式
     */
    private void refreshAll() {
        // setPeopleCount re-applies the current count everywhere, then the contact and pay labels
        // are redrawn.
        setPeopleCount(peopleCount);

        refreshContactText();

        refreshPayText();
    }

    /**
     * Maps the item to a picker type, checking appointment first, then female appointment, then
     * long distance; any other item gets -1 with a warning.
     */
    private void showTimePicker() {
        int type = TimeType.TYPE_APPOINTMENT;

        if (commonItem.isAppointment()) {
            // 预约订单使用默认类型
        } else if (commonItem.isFemaleAppointment()) {
            type = TimeType.TYPE_FEMALE;
        } else if (commonItem.isLongDistance()) {
            type = TimeType.TYPE_REMOTE;
        } else {
            Logger.create("TimeSelector").warn("不支持的type");
            type = -1;
        }

        // The first call only creates the dialog through TimeSelectorDialog.create; later calls
        // update its type and call show.
        if (timePickerDialog == null) {
            timePickerDialog = TimeSelectorDialog.create("", type, true, new ResultCallback<Long>() {

                @Override
                public void onResult(Long result) {
                    // The picked time replaces appointmentTime and is shown as month, day and
                    // 24-hour time, e.g. 03月07日 18:30, before the layout and submit time refresh.
                    appointmentTime = result;
                    if (topView != null) {
                        topView.setTimeText(TimeUtils.formatDateWithPattern(new Date(result), "MM月dd日 HH:mm"));
                    }
                    updateViews2();
                    refreshSubmitTime();
                }
            });
        } else {
            timePickerDialog.setType(type);
            timePickerDialog.show();
        }
    }

    /**
     * 下单前检查时间、电话、地址和预估费用
     */
    private void checkBeforeSubmit(ResultCallback<Boolean> handler) {
        // Runs the checks in order and reports false at the first failure. It looks at the
        // appointment time, phone, profile, submit rules and start address, and for appointments
        // also the end address and the estimate. A missing time opens the picker. A missing
        // estimate refreshes an expired time and then either re-estimates or asks the user to
        // retry, while still reporting false.
        if (commonItem.isAppointmentOrder() && appointmentTime == 0) {
            showTimePicker();
            handler.onResult(false);
            return;
        }

        if (!checkPhone()) {
            handler.onResult(false);
            return;
        }

        if (!checkProfile()) {
            handler.onResult(false);
            return;
        }

        if (!checkSubmitRules()) {
            handler.onResult(false);
            return;
        }

        if (startAddressView != null && startAddressView.getAddress() == null) {
            ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_start_address));
            handler.onResult(false);
            return;
        }

        // 预约订单需要终点和预估费用
        if (commonItem.isAppointmentOrder()) {

            if (endAddressView != null && endAddressView.getAddress() == null) {
                ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_address_end));
                handler.onResult(false);
                return;
            }

            if (priceView != null && priceView.getEstimateCost() == null) {
                if (priceView.isTimeExpired()) {
                    refreshSubmitTime();
                }

                if (priceView.canEstimate()) {
                    // Passing null re-enters this class's override, which may show the
                    // short-distance hint.
                    onEstimateViewBound((SubmitOrderEstimatePriceView) null);
                } else {
                    ToastUtil.showLongMessage("正在预估费用中，请稍后重试");
                }

                handler.onResult(false);
                return;
            }
        }

        handler.onResult(true);
    }

    /**
     * Cash pay is payType 1; changeFormat is passed through to the price view.
     */
    private void updateCouponState(boolean changeFormat) {
        priceView.setPayState(isCashPay(), changeFormat);
    }

    /**
     * 每次改变出行人数时，重新计算价格
     *
     * @param tempCount
     */
    private void setPeopleCount(int tempCount) {
        // Spreads a driver count over the form. For 3 drivers: bottomView uses the call item, the
        // end address is not editable, the range row hides, price and call type switch to multi
        // people, and PeopleCountEvent(3) is posted. For 1 driver outside multi mode, bottomView
        // uses commonItem.
        if (driverView != null) {
            driverView.setCount(tempCount);
        }

        priceView.setPeopleCount(tempCount);

        if (bottomView != null) {
            // Outside multi mode, a single driver keeps the item's own order type; more drivers or
            // multi mode use the call item.
            if (!multiMode && tempCount <= 1) {
                bottomView.setOrderItem(commonItem);
            } else {
                bottomView.setOrderItem(OrderSubmitManager.getOrderConfig().getCallItem());
            }
        }

        peopleCount = tempCount;
        SubmitState.driverCount = tempCount;

        if (couponView != null) {
            couponView.setPeopleCount(tempCount);
        }

        AppGlobals.eventBus.post(new PeopleCountEvent(peopleCount));

        // Only a single driver may edit the end address or see the range row.
        if (endAddressView != null) {
            endAddressView.setEditable(tempCount == 1);
        }

        if (startAddressView != null) {
            startAddressView.setRangeVisible(tempCount == 1);
        }

        if (priceView != null) {
            priceView.setMultiPeople(tempCount > 1);
        }

        if (callTypeView != null) {
            callTypeView.setMultiPeople(tempCount > 1);
        }

        if (!multiMode && bottomView != null) {
            bottomView.setContactMode(tempCount > 1);
            bottomView.update();
        }

        if (getSubmitBar() != null) {
            getSubmitBar().refresh();
        }

        refreshPayText();

        updateCouponState(true);
    }

    /**
     * Redraws the contact label and the pay text. For the user's own phone the label depends on
     * contactSelected; for someone else it shows name and phone on two lines, or a generic label
     * with the phone when the name is empty or equals the phone.
     */
    private void refreshContactText() {
        if (contactView != null) {
            if (priceView != null) {
                priceView.setSelfContact(isSelfContact());
            }

            if (callTypeView != null) {
                callTypeView.setSelfContact(isSelfContact());
            }

            if (contactInfo != null) {
                // A chosen self contact also turns on contact mode and refreshes the submit time.
                if (UserSession.isLoggedIn() && UserSession.getUserInfo().phone.equals(contactInfo.phone)) {

                    // 选择的是自己
                    if (contactView != null) {
                        contactView.setContactText(contactSelected ? "联系自己" : "选联系人");
                    }

                    if (contactSelected) {
                        bottomView.setContactMode(true);
                        refreshSubmitTime();
                    }

                    refreshPayText();
                } else {
                    if (!TextUtils.isEmpty(contactInfo.name) && !contactInfo.nameEqualsPhone()) {
                        contactView.setContactText(contactInfo.name + "\n" + contactInfo.phone);
                    } else {
                        contactView.setContactText("联系\n" + contactInfo.phone);
                    }

                    refreshPayText();
                }
            } else {
                refreshPayText();
                updateCouponState(true);
            }
        }
    }

    /**
     * Outside multi mode it only forces payType to 0 and leaves the shown text alone. In multi
     * mode it maps 0 to 3 to labels, and any other value sets a null text.
     */
    private void refreshPayText() {
        if (paymentView != null) {
            if (!multiMode) {
                // 一键下单没有选择支付方式
                payType = 0;
            } else {
                String text = null;
                switch (payType) {
                    case 0:
                        text = "选择支付方式";
                        break;
                    case 1:
                        text = "乘客现金支付";
                        break;
                    case 2:
                        text = "本人支付";
                        break;
                    case 3:
                        text = "VIP账户支付";
                        break;
                    default:
                        break;
                }
                payText = text;
                paymentView.setPayText(text);
            }
        }

    }

    /**
     * Reports the click, then offers 1 to maxDriverCount drivers. A max of 4 lists 1, 2, 3, 4;
     * picking position 2 stores index 2 and sets 3 drivers. Visit, open and close are reported as
     * well, and the close report recomputes its flag when it fires.
     */
    private void showDriverPicker() {
        String flag = hasEndOrMultiMode() ? "1" : "0";
        String source = isMultiSource() ? "0" : commonItem.source;
        String bookingType = isMultiSource() ? OrderType.Multi.getCode() : commonItem.bookingType;

        EventReporter.reportState(source,
                bookingType, EventPage.SelectDriver.getValue(), EventAction.Click.getValue(), flag);

        if (driverView != null) {
            List<String> driverNumber = new ArrayList<>();
            // A maxDriverCount of 0 or less gives an empty list.
            for (int i = 0; i < UserSession.getUserInfo().maxDriverCount; i++) {
                driverNumber.add(String.valueOf(i + 1));
            }
            EventReporter.reportState(source,
                    bookingType, EventPage.SelectDriver.getValue(), EventAction.Visit.getValue(), flag);
            PickerDialog.setFlag(flag);

            final String trackSource = source;
            final String trackBookingType = bookingType;
            final String trackFlag = flag;
            PickerDialog.show(driverIndex, PickerDialog.TYPE_DRIVER, "选择司机数量", driverNumber,
                    new ItemCallback<PickerDialog, Integer, String>() {
                        @Override
                        public void onItemSelected(PickerDialog dialog, Integer position, String item) {
                            driverIndex = position;

                            EventReporter.reportTypeAndIndex(trackSource, trackBookingType,
                                    EventPage.SelectDriver.getValue(), EventAction.Open.getValue(), trackFlag,
                                    "" + (position.intValue() + 1));
                            setPeopleCount(position.intValue() + 1);

                            updateViews2();
                        }
                    }, new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            if (result) {
                                String flag = hasEndOrMultiMode() ? "1" : "0";

                                EventReporter.reportState(trackSource, trackBookingType,
                                        EventPage.SelectDriver.getValue(), EventAction.Close.getValue(), flag);
                            }
                        }
                    });
        }
    }

    private boolean isCashPay() {
        return payType == 1;
    }

    /**
     * Offers two entries: own pay (or VIP pay for VIP users) first, cash second.
     */
    private void showPayPicker() {

        List<String> paymentList = new ArrayList<String>();
        paymentList.add(UserSession.isVip() ? "VIP账户支付" : "本人支付");
        paymentList.add("乘客现金支付");

        EventReporter.report(EventPage.SelectPay.getValue(), EventAction.Visit.getValue());
        PickerDialog.show(payIndex, PickerDialog.TYPE_PAY, "请选择支付方式", paymentList,
                new ItemCallback<PickerDialog, Integer, String>() {

                    @Override
                    public void onItemSelected(PickerDialog dialog, Integer position, String item) {
                        payIndex = position;
                        // Position 0 maps to payType 3 for VIP users and 2 otherwise; position 1
                        // maps to 1, cash.
                        payType = position.intValue() == 0 ? (UserSession.isVip() ? 3 : 2) : 1;
                        refreshPayText();

                        trackPayOpen(payType);

                        updateViews2();

                        if (callTypeView != null) {
                            // 修改叫车类型
                            callTypeView.setCashPay(isCashPay());
                        }
                    }
                }, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (result) {
                            String flag = hasEndOrMultiMode() ? "1" : "0";

                            EventReporter.reportState(EventPage.SelectPay.getValue(), EventAction.Close.getValue(),
                                    flag);
                        }
                    }
                });
    }

    /**
     * Labels the pay type for the report; 0 or any unknown value reports an empty type.
     */
    private void trackPayOpen(int position) {
        String payType = "";
        switch (position) {
            case 1:
                payType = "乘客现金支付";
                break;
            case 2:
                payType = "本人支付";
                break;
            case 3:
                payType = "VIP账户支付";
                break;
            default:
                break;
        }

        EventReporter.reportType(EventPage.SelectPay.getValue(), EventAction.Open.getValue(), payType);
    }

    /**
     * 是否显示预估费用
     *
     * @return boolean
     */
    private boolean shouldShowEndAddress() {
        // More than one driver shows the row. For one driver there are three cases. An appointment
        // item needs an end address and a non-zero time. When the config needs an end address, an
        // end address is required. When it doesn't, the row shows.
        boolean showEnd = true;
        if (peopleCount <= 1) {
            boolean noNeedEnd = !SubmitOrderConfig.needEndAddress();

            if (commonItem.isAppointmentOrder()) {
                if (endAddressView == null || endAddressView.getAddress() == null || getAppointmentTime() == 0L) {
                    showEnd = false;
                }
            } else if (!noNeedEnd) {
                if (endAddressView == null || endAddressView.getAddress() == null) {
                    showEnd = false;
                }
            } else {
                // Reached only when no end address is needed, so this sets true.
                showEnd = noNeedEnd;
            }
        }

        return showEnd;
    }

    @Override
    protected long getAppointmentTime() {
        return appointmentTime;
    }

    /**
     * 选择联系人
     *
     * @param isDaijia
     */
    private void selectContact(boolean isDaijia) {
        // A null result resets the order. Otherwise the address rows are locked unless there is
        // one driver, the daijiao submit layout shows if not yet in multi mode, and the contact is
        // stored before showMultiMode and the label refresh.
        EventReporter.report(EventPage.CallSubmit.getValue(), EventAction.Click.getValue());

        SelectContactActivity.start(isDaijia, new ResultCallback<ContactInfo>() {
            @Override
            public void onResult(ContactInfo result) {
                if (result == null) {
                    // 没有选择联系人，重置下单流程
                    resetOrder();
                } else {
                    if (endAddressView != null) {
                        endAddressView.setEditable(peopleCount == 1);
                    }

                    if (startAddressView != null) {
                        startAddressView.setRangeVisible(peopleCount == 1);
                    }

                    if (!multiMode) {
                        showDaijiaoSubmit();
                    }

                    // Set before refreshContactText so the label reflects the new contact.
                    contactSelected = true;
                    contactInfo = result;

                    showMultiMode();
                    refreshContactText();

                    priceView.refresh();

                    bottomView.setContactMode(true);
                    bottomView.update();
                }
            }
        });

    }

    /**
     * The ternary binds after &&: when logged in with a contact, the two phones are compared; when
     * logged out or with no contact, the result is true.
     */
    private boolean isSelfContact() {
        return UserSession.isLoggedIn() && contactInfo != null
                ? UserSession.getUserInfo().phone.equals(contactInfo.phone) : true;
    }

    /**
     * 确认提交首页订单
     */
    private void confirmHomeOrder() {
        // After the user confirms, a single self order outside multi mode goes out as a remote
        // order when a subsidy is available and as a one-key order otherwise; anything else goes
        // through the pay check.
        DialogUtils.showTwoButtonDialog(EDJApp.getInstance().getTopActivity(), "确认下单", "确定要呼叫代驾吗？", "取消", "立即呼叫",
                new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                if (dialog != null) {
                    dialog.dismiss();
                    // The submit bar is reset only when a dialog object was passed.
                    refreshSubmitBar(false);
                }

                if (button == ConfirmDialog.DialogButton.RIGHT) { // 立即呼叫
                    if (isSelfContact() && peopleCount == 1 && !multiMode) {
                        if (AppGlobals.locationApi.isSubsidyAvailable()) {
                            // 远程呼叫代驾
                            submitRemoteOrder();
                            reportRemoteCall();
                        } else {
                            // 自己叫自己
                            submitOneKeyRequest(OrderType.OneKey, "0");
                            reportSelfCall();
                        }
                    } else {
                        // 代叫
                        submitWithPayCheck();
                        reportCallForOthers();
                    }
                }

            }
        });
    }

    /**
     * In multi mode, payType 0 means no pay choice yet, so the submit stops with a toast and the
     * button is enabled again.
     */
    private void submitWithPayCheck() {
        if (multiMode && payType == 0) { // 代驾模式下，判断是否选择了支付方式
            ToastUtil.showLongMessage("请选择支付方式后下单");
            EventReporter.report(EventPage.SubmitNoSelectPay.getValue(), EventAction.Click.getValue());
            submitButton.setEnabled(true);
        } else {
            submitMultiRequest("0");
        }
    }

    /**
     * 上报呼叫其他人的统计数据
     */
    private void reportCallForOthers() {
        StatisticsHelper.onEvent(getContext(), "makeOrder", "calldriverforother");
        // Counts above 4 log only the general call-for-others event.
        switch (peopleCount) {
            case 1:
                StatisticsHelper.onEvent(getContext(), "B-person1-multiplayerorder");
                break;
            case 2:
                StatisticsHelper.onEvent(getContext(), "B-person2-multiplayerorder");
                break;
            case 3:
                StatisticsHelper.onEvent(getContext(), "B-person3-multiplayerorder");
                break;
            case 4:
                StatisticsHelper.onEvent(getContext(), "B-person4-multiplayerorder");
                break;
            default:
                break;
        }
    }

    /**
     * Shows at most one hint, suggesting the appointment item when that item is enabled and the
     * daily one otherwise. Going ahead resets the form and posts ShortDistanceEvent.
     */
    @Override
    public void onEstimateViewBound(SubmitOrderEstimatePriceView view) {
        super.onEstimateViewBound(view);

        Activity activity = EDJApp.getInstance().getTopActivity();

        if (activity != null) {
            SubmitOrderConfig.SubmitOrderConfigItem appointItem =
                    OrderSubmitManager.getOrderConfig().getConfigAppointmentItem();

            boolean enabled = SubmitOrderConfig.isEnabled(appointItem);
            String msg = String.format("目的地与出发地在相同城市，使用%s更划算",
                    enabled ? "预约代驾" : "日常代驾");

            // The hint only needs the suggested item to exist and no hint to be open.
            if ((!enabled ? OrderSubmitManager.getOrderConfig().getCommonItem() : appointItem) != null
                    && confirmDialog == null) {

                confirmDialog = DialogUtils.showConfirmDialog(activity, "提示", msg, "取消", "去下单",
                        new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                confirmDialog = null;
                                if (button == ConfirmDialog.DialogButton.RIGHT) {
                                    resetOrder();
                                    AppGlobals.eventBus.post(new ShortDistanceEvent(null));
                                }
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * 代驾模式下单
     *
     * @param sureSubmit 是否来自直接下单的确认框
     */
    private void submitMultiRequest(String sureSubmit) {

        // Sends the multi order with the contact's phone, the user's phone as customer, and the
        // estimate seq and coupons. On success a single driver confirms the estimate, and the form
        // resets 500 ms later. Status 1140001 parses dynamic fee info and 19 shows a fee panel;
        // once the user confirms, the request is sent again with sureSubmit "1".
        SubmitMultiReqModel model = new SubmitMultiReqModel();

        ArrayList<CouponResponse> coupons = new ArrayList<>();

        model.contactMode = 0;
        model.phone = contactInfo.phone;
        model.sureSubmit = sureSubmit;

        model.phoneName = contactInfo.name == null ? "" : contactInfo.name;
        model.customerPhones = UserSession.getUserInfo().phone;
        model.startAddress = startAddressView == null ? null : startAddressView.getAddress();
        model.endAddress = endAddressView == null ? null : endAddressView.getAddress();
        model.number = peopleCount;
        CouponResponse response = null;
        if (priceView != null && priceView.getEstimateCost() != null) {
            model.seq = priceView.getEstimateCost().seq;
            String bouns_id = priceView.getEstimateCost().bouns_id;
            response = CouponManager.findCoupon(CouponManager.getInstance().getCoupons(), bouns_id);
        }

        if (coupons.size() > 0) {
            coupons.clear();
        }

        coupons.add(response);

        // Same coupon rule as submitMultiOrder: cash pay starts with coupon use off, a selected
        // coupon or a found estimate coupon turns it on, and selected coupons take priority.
        model.isUseCoupon = isCashPay() ? false : couponView.getSelectedCoupons().size() > 0 ? true : false;
        model.isUseCoupon = model.isUseCoupon ? true : response == null ? false : true;
        model.coupons = model.isUseCoupon
                ? (couponView.getSelectedCoupons().size() > 0 ? couponView.getSelectedCoupons() : coupons) : null;

        // 代驾下单支付方式，是否现金支付
        if (multiMode) {
            model.isCashPay = isCashPay();
        }

        // The bar shows busy until the submitter answers; the callback sets it back and re-enables
        // the button.
        refreshSubmitBar(true);

        OrderHelper.getSubmitter().submit(model, new OrderHelper.SubmitListener() {
            @Override
            public void onSubmitDone(boolean result, String orderId, int status, String msg, JSONObject jsonObject) {
                submitButton.setEnabled(true);
                refreshSubmitBar(false);
                if (result) {
                    if (peopleCount == 1) {
                        onEstimateConfirmed(orderId, priceView.getEstimateCost());
                    }

                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            resetOrder();// 下单成功，删除信息
                        }

                    }, 500);
                } else if (status == 19 || status == 1140001) {
                    // 显示价格面板，确认后重新调用下单接口
                    if (status == 1140001) {
                        // Status 1140001 stores fee info from the response and posts
                        // DynamicFeeEvent; status 19 passes the response to showNoForceFee. Other
                        // failures only leave the button and bar restored.
                        parseDynamicFee(jsonObject);
                    } else {
                        showNoForceFee(jsonObject);
                    }

                    confirmDynamicFee(new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            if (result) {
                                submitMultiRequest("1");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 远程呼叫代驾
     */
    private void submitRemoteOrder() {
        // A passing remote check submits a remote one-key order; a failing one posts
        // DynamicFeeEvent(true).
        checkRemoteSubmit(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    submitOneKeyRequest(OrderType.Remote, "0");
                } else {
                    AppGlobals.eventBus.post(new DynamicFeeEvent(true));
                }

            }
        });
    }

    /**
     * 一键下单
     */
    private void submitOneKeyRequest(OrderType type, String sureSubmit) {

        // Coupons sent are the selected ones when any exist, otherwise a list holding the
        // estimate's coupon if one was found, otherwise an empty list.
        ArrayList<CouponResponse> couponList = couponView == null ? null : couponView.getSelectedCoupons();

        ArrayList<CouponResponse> coupons = new ArrayList<>();
        SubmitOneKeyReqModel model = new SubmitOneKeyReqModel();

        model.sureSubmit = sureSubmit;
        model.bookingType = type;
        model.phone = UserSession.getUserInfo().phone;
        model.startAddress = startAddressView == null ? null : startAddressView.getAddress();
        model.endAddress = endAddressView == null ? null : endAddressView.getAddress();

        CouponResponse response = null;
        if (priceView != null && priceView.getEstimateCost() != null) {
            model.seq = priceView.getEstimateCost().seq;
            String bouns_id = priceView.getEstimateCost().bouns_id;
            response = CouponManager.findCoupon(CouponManager.getInstance().getCoupons(), bouns_id);
        }

        // Coupon use is on when a selection exists or an estimate coupon was found: nothing
        // selected and no match gives false with an empty list.
        model.isUseCoupon = couponList != null && couponList.size() > 0 ? true : response == null ? false : true;
        coupons.clear();
        if (response != null) {
            coupons.add(response);
        }
        model.coupons = couponList == null ? coupons : couponList.size() <= 0 ? coupons : couponList;

        refreshSubmitBar(true);

        OrderHelper.getSubmitter().submit(model, new OrderHelper.SubmitListener() {
            @Override
            public void onSubmitDone(boolean result, String orderId, int status, String msg, JSONObject jsonObject) {
                refreshSubmitBar(false);
                // On success the estimate is confirmed and the coupon view cleared at once; the
                // form reset waits 500 ms and happens only with an end address or multi mode.
                if (result) {
                    onEstimateConfirmed(orderId, priceView.getEstimateCost());
                    if (hasEndOrMultiMode()) {

                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                resetOrder();// 下单成功，删除信息
                            }
                        }, 500);
                    }
                    if (couponView != null) {
                        couponView.reset();
                    }

                } else if (status == 19 || status == 1140001) {
                    // 显示价格面板，确认后重新调用下单接口
                    if (status == 1140001) {
                        parseDynamicFee(jsonObject);
                    } else {
                        showNoForceFee(jsonObject);
                    }

                    confirmDynamicFee(new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            if (result) {
                                // The retry keeps the original order type and marks the request as
                                // confirmed with sureSubmit "1".
                                submitOneKeyRequest(type, "1");
                            }

                        }
                    });
                }
            }
        });

    }

    /**
     * Reads data.dynamic_info into SubmitState.dynamicFeeInfo and posts DynamicFeeEvent(true);
     * when either level is missing, the stored state is left untouched.
     */
    private void parseDynamicFee(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject jsonData = jsonObject.optJSONObject("data");
            if (jsonData != null) {
                JSONObject dynamicInfo = jsonData.optJSONObject("dynamic_info");
                if (dynamicInfo != null) {
                    SubmitState.dynamicFeeInfo = AppGlobals.gson.fromJson(dynamicInfo.toString(),
                            DynamicFeeInfo.class);
                    AppGlobals.eventBus.post(new DynamicFeeEvent(true));
                }
            }
        }
    }

    /**
     * 上报自己叫自己的统计数据
     */
    private void reportSelfCall() {
        // Logs the self-call event on its own and under the makeOrder group.
        StatisticsHelper.onEvent(getContext(), "calldriverself");
        StatisticsHelper.onEvent(getContext(), "makeOrder", "calldriverself");
    }

    /**
     * 上报远程呼叫的统计数据
     */
    private void reportRemoteCall() {
        StatisticsHelper.onEvent(getContext(), "B-person1-multiplayerorder");
        HashMap<String, Object> map = new HashMap<>();
        // remotefee is added only when the nearby info has non-empty subsidy text; otherwise the
        // event is tracked with an empty map.
        if (AppGlobals.locationApi.getNearbyInfo() != null
                && !TextUtils.isEmpty(AppGlobals.locationApi.getNearbyInfo().getDisplaySubsidy())) {
            map.put("remotefee", AppGlobals.locationApi.getNearbyInfo().getDisplaySubsidy());
        }
        EventTracker.track("remote.order", map);
    }

    /**
     * 切换用户
     *
     * @param event
     */
    @Event(runOn = ThreadType.MAIN)
    public void onLoginStateEvent(LoginStateEvent event) {
        if (SubmitOrderConfig.forceEndAddress()) {
            return;
        }
        // Login refills the contact and redraws the label; logout only clears the contact and
        // leaves the label as it is.
        if (UserSession.isLoggedIn()) {
            initContactInfo();
            refreshContactText();
        } else {
            contactInfo = null;
        }
    }

    @Override
    public void onDetachCleanup() {
        // Unregisters from the event bus registered in the constructor, after the base cleanup.
        super.onDetachCleanup();
        AppGlobals.eventBus.unregister(this);
    }

    /**
     * Values passed to TimeSelectorDialog; showTimePicker uses -1 for unsupported items.
     */
    interface TimeType {
        /**
         * showTimePicker keeps this value for plain appointment items and uses the remote and
         * female values for the other two supported kinds.
         */
        int TYPE_APPOINTMENT = 0;
        int TYPE_NOW = 1;
        int TYPE_REMOTE = 2;
        int TYPE_FEMALE = 3;
    }

}
