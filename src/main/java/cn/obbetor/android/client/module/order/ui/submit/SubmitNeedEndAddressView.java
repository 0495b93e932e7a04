/*
 * Runs a two-step order-submit panel: a first submit layout collects addresses, contact and pay
 * type, and a second sure-submit layout shows fare estimates, coupon, pay rows and the submit
 * button. Much of the state is shared through static fields of SubmitOrderPresenter (configItem,
 * contactInfo, orderNumber) and the static flags of this class, so the methods below read and
 * write the same values. The presenter does the business and network work and calls back through
 * the SubmitOrderView methods, while the event bus delivers estimate, payment, network and order
 * events to the @Event handlers on the main thread. Events arrive from construction until release
 * unregisters them, and the row views cached in onReady stay null until onReady has run.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.util.ListenerUtil;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.biz.address.event.MapStateEvent;
import cn.obbetor.android.client.biz.address.event.PaymentTipEvent;
import cn.obbetor.android.client.biz.address.event.SubmitPanelEvent;
import cn.obbetor.android.client.biz.address.event.SureSubmitModeEvent;

import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.core.event.AppForegroundEvent;
import cn.obbetor.android.client.core.event.DJWXPayFinishEvent;
import cn.obbetor.android.client.core.event.DismissRequireDialogEvent;
import cn.obbetor.android.client.core.event.DriverAskVisibleEvent;
import cn.obbetor.android.client.core.event.DriverCountEvent;
import cn.obbetor.android.client.core.event.DynamicFeeEvent;
import cn.obbetor.android.client.core.event.EndTextInfoEvent;
import cn.obbetor.android.client.core.event.EstimateBoundEvent;
import cn.obbetor.android.client.core.event.EstimateCostEvent;
import cn.obbetor.android.client.core.event.EstimateVisibleEvent;
import cn.obbetor.android.client.core.event.FemalePrepayCancelEvent;
import cn.obbetor.android.client.core.event.ForecastRecommendEvent;
import cn.obbetor.android.client.core.event.NetworkChangedEvent;
import cn.obbetor.android.client.core.event.OpenNoticeEvent;
import cn.obbetor.android.client.core.event.OrderCreatedEvent;
import cn.obbetor.android.client.core.event.OrderExtraEvent;
import cn.obbetor.android.client.core.event.OrderFailedEvent;
import cn.obbetor.android.client.core.event.OrderOptionEvent;
import cn.obbetor.android.client.core.event.Orders2HomeEvent;
import cn.obbetor.android.client.core.event.PageConfigEvent;
import cn.obbetor.android.client.core.event.PaymentBarVisibleEvent;
import cn.obbetor.android.client.core.event.ShowCancelEvent;
import cn.obbetor.android.client.core.event.StopPrepayPollEvent;
import cn.obbetor.android.client.core.event.SubmitModeEvent;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.manager.config.PayConfig;
import cn.obbetor.android.client.data.order.model.OrderFailedInfo;
import cn.obbetor.android.client.order.response.NoticeBundle;
import cn.obbetor.android.client.daijia.LoopAdItem;
import cn.obbetor.android.client.entity.PageConfigResponse;
import cn.obbetor.android.client.entity.ViewPosition;
import cn.obbetor.android.client.model.beans.BonusInfo;
import cn.obbetor.android.client.model.beans.DaijiaEndTxtInfo;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.Notice;
import cn.obbetor.android.client.model.beans.SubmitBtnModel;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.model.beans.homeViews.ViewItem;
import cn.obbetor.android.client.module.account.event.LoginStateEvent;
import cn.obbetor.android.client.module.account.event.AccountChangedEvent;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceActivity;
import cn.obbetor.android.client.module.daijiarequire.RequireDialog;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.specialorder.ConfirmSubmitEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.EstimateCollapseEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.EstimateExpiredEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.EstimateRefreshEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.PageTypeEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialOrderAdapter;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.PayScene;
import cn.obbetor.android.client.module.payment.PayCallback;
import cn.obbetor.android.client.module.payment.event.PaymentInfoEvent;
import cn.obbetor.android.client.module.share.CommonWebViewActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.network.PageConfigApi;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.order.model.StatusResponse;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.ui.view.HomeTabState;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.ScreenUtil3;
import cn.obbetor.android.client.util.PlaceViewLayoutHelper;

import com.android.volley.VolleyError;
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@ViewMapping(R.layout.view_submit_common_order)
public class SubmitNeedEndAddressView extends MVPBaseSubmitOrderView<SubmitOrderView, SubmitOrderPresenter> implements View.OnClickListener, SubmitOrderView, PlaceHolderView.PlaceHolderListener, FemalePrepayInfoView.PrepayListener {
    /**
     * Static, so shared by every instance. onConfirmSubmitEvent sets it just before resubmitting,
     * and reset clears it.
     */
    public static boolean isResubmit;
    /**
     * Static flag for the second step. hideLoading sets it, and reset and resetSubmitViews clear
     * it. onOrderFailedEvent ignores failures while it is false, and refreshContact rebinds the
     * selected estimate only while it is true.
     */
    public static boolean isSureSubmitMode;
    /**
     * Preference key for the payment-tip bubble, read with a default of true. It is written false
     * once a VIP user who is also the contact taps submit, require, payment or contact, or the
     * multi-driver button. After that, onPaymentBarVisibleEvent stops showing the tip.
     */
    public static final String SHOW_PAYMENT_TIPS_KEY = "show_choose_payment_tips";
    public static final String SPECIAL_ORDER_TYPE = "2";
    /**
     * Static. Each bindEstimateCost replaces it with the bonus info of the estimate being bound,
     * which may be null.
     */
    public static BonusInfo currentBonusInfo;
    /**
     * Filled from AppState.viewCache in onReady, like the next three rows. Each stays null when
     * the rendered panel has no view under its id, so most uses check for null first.
     */
    private BtnSubmitView submitButton;
    private SubmitOrderTopView orderTopView;
    private RemarkView remarkView;
    private CancelRoleView cancelRoleView;
    @ViewMapping(R.id.view_root_submit)
    private LinearLayout submitRootLayout;
    @ViewMapping(R.id.view_root_sure)
    private LinearLayout sureRootLayout;
    @ViewMapping(R.id.tv_choose_pay_way)
    private PaymentView paymentView;
    @ViewMapping(R.id.tv_choose_contact)
    private SelectContactView contactView;
    @ViewMapping(R.id.view_placeholder)
    private PlaceHolderView placeHolderView;
    @ViewMapping(R.id.view_female_prepay)
    private FemalePrepayInfoView femalePrepayView;

    /**
     * The poll task and its timer are created together in onPrePay and cancelled and nulled
     * together wherever polling stops. A null task means no poll is running, and onPrePay starts a
     * new poll only then.
     */
    private PrePayPollTask prePayPollTask = null;
    private Timer prePayTimer = null;
    /**
     * Set when a redirect notice opens the web page. checkWebReturnTimeout measures the time away
     * from this value.
     */
    private long lastPopupTime = 0L;
    /**
     * Order number handed over by the last onPrePay call. Each poll tick queries the status of
     * this number.
     */
    private String prePayOrderNo = "";
    /**
     * Type passed to the latest loadPageConfig call, so that onPageTypeEvent can reload the same
     * type with a new page type.
     */
    private int pendingRequestType = 0;
    /**
     * Kept so that DismissRequireDialogEvent can close the dialog opened by the require row. It is
     * cleared after dismissal.
     */
    private RequireDialog requireDialog = null;
    /**
     * Code of the last redirect notice. When it equals 1240005, a late return from the web page
     * does not expire the estimate.
     */
    private int lastErrorCode = 0;

    private Context context;

    /**
     * Delegates with null attributes, which gives the same setup as inflation from XML.
     */
    public SubmitNeedEndAddressView(Context context) {
        this(context, null);
    }

    /**
     * The layout is built and attached before the view registers on the bus. From this point the
     * view receives events until release or unregisterEvents is called.
     */
    public SubmitNeedEndAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // ViewMapUtil.map inflates the layout named in @ViewMapping, fills the annotated fields
        // and returns the root view, which addView then attaches.
        addView(ViewMapUtil.map(this));
        registerEvents();
    }

    /**
     * Called only from the left button of the female-prepay cancel dialog. Loading is shown
     * through the listener before the presenter cancels the order on the map view.
     */
    private void cancelFemaleAppointment() {
        listener.setLoading(true);
        presenter.cancelOrder(mapView2);
    }

    // Returning from the notice web page after more than two minutes invalidates the estimate
    private void checkWebReturnTimeout() {
        // Example: if the notice opened at t and the app returns at t + 150000, elapsed is 150000,
        // which is over 120000, so an expiry is posted unless the web page is no longer on top or
        // the last code was 1240005.
        long elapsed = System.currentTimeMillis() - lastPopupTime;
        if (isWebViewOnTop() && lastErrorCode != 1240005 && elapsed > 120000L) {
            AppGlobals.eventBus.post(new EstimateExpiredEvent(null));
        }
    }

    /**
     * Measures the payment row on its next pre-draw, after layout has placed it, and posts its
     * position so the tip bubble can point at it. The listener removes itself first, so it runs
     * once per call, and returning true lets the frame draw.
     */
    private void showPaymentTip() {
        paymentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                paymentView.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] location = new int[2];
                paymentView.getLocationOnScreen(location);
                Logger.d("paymentview", "left:" + location[0], new Object[0]);
                Logger.d("paymentview", "top:" + location[1], new Object[0]);
                ViewPosition position = new ViewPosition();
                position.left = location[0];
                int statusBarHeight = AppUtil.getStatusBarHeight(context);
                // The top is made relative to the area below the status bar. Example: a screen y
                // of 1800 with a 72 px status bar gives 1728. A y at or above the bar height is
                // used unchanged.
                if (location[1] > statusBarHeight) {
                    position.top = location[1] - statusBarHeight;
                } else {
                    position.top = location[1];
                }
                position.width = paymentView.getWidth();
                Logger.d("paymentview", "w:" + position.width, new Object[0]);
                AppGlobals.eventBus.post(new PaymentTipEvent(position));
                return true;
            }
        });
    }

    /**
     * Re-applies the stored driver count, then the contact, then the pay label. onReady calls it
     * only once a uiView exists, and reset calls it after setConfigItem has set the count back to
     * 1.
     */
    private void initDriverCount() {
        applyDriverCount(SubmitOrderPresenter.orderNumber);
        refreshContact();
        presenter.showPayType(context, paymentView);
    }

    /**
     * Compares the class of the top activity of the first running task with CommonWebViewActivity.
     * The result tells checkWebReturnTimeout whether the user is coming back through the notice
     * page.
     */
    private boolean isWebViewOnTop() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getRunningTasks(1).get(0).topActivity.getClassName()
                .equals(CommonWebViewActivity.class.getName());
    }

    /**
     * Returns at once when the panel has no contact row. With a contact set, it shows it and, only
     * for a logged-in user in sure-submit mode, rebinds the estimate the adapter has selected,
     * passing false so no forecast event is posted.
     */
    private void refreshContact() {
        if (contactView == null) {
            return;
        }
        ContactInfo info = SubmitOrderPresenter.contactInfo;
        if (info != null) {
            setContactInfo(info);
            if (UserSession.isLoggedIn() && isSureSubmitMode) {
                EstimateCost cost = null;
                if (estimateView != null) {
                    SpecialOrderAdapter adapter = estimateView.adapter;
                    if (adapter != null) {
                        cost = adapter.getSelected();
                    }
                }
                if (cost != null) {
                    bindEstimateCost(cost, false);
                }
            }
        }
        // A contact change recorded by selectContact puts the map into multi mode before the pay
        // label is refreshed.
        if (presenter.contactChanged) {
            mapView2.setMultiMode(true);
        }
        presenter.showPayType(context, paymentView);
    }

    /**
     * The listener shows a fixed label with the flag set to true. onShowCancelEvent calls this
     * when its event carries data.
     */
    private void showCancelButton() {
        if (listener != null) {
            listener.showToast("\u53d6\u6d88", true);
        }
    }

    /**
     * When both the start and the destination are known, it shows the appointment or long-distance
     * message, then sets the estimate row's enabled state and visibility from the same end-address
     * check. Otherwise it only zeroes the top margin and updates the enabled state. The cast
     * requires the parent of submitRootLayout to hand out FrameLayout params.
     */
    private void updateSubmitLayout() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) submitRootLayout.getLayoutParams();
        if (startAddressView != null && endAddressView != null && startAddressView.getAddress() != null
                && endAddressView.getDestAddress() != null) {
            if (listener != null) {
                if (SubmitOrderPresenter.configItem.isAppointment()) {
                    listener.showMessage(context.getResources().getString(R.string.sure_apointment_text));
                } else if (SubmitOrderPresenter.configItem.isLongDistance()) {
                    listener.showMessage(context.getResources().getString(R.string.sure_long_distance_text));
                }
            }
            boolean needEstimate = presenter.isEndAddressValid(SubmitOrderPresenter.configItem, endAddressView);
            // The argument is ignored: updateEstimateState always derives enabled from
            // presenter.isEndAddressValid.
            updateEstimateState(false);
            estimateView.setVisibility(needEstimate ? VISIBLE : GONE);
            // The layout request is posted so it runs after the visibility change has been
            // handled, rather than during the current pass.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        } else {
            layoutParams.topMargin = DensityUtil.dp2px(getContext(), 0.0F);
            submitRootLayout.setLayoutParams(layoutParams);
            updateEstimateState(false);
        }
    }

    /**
     * Only the coupon row is refreshed, and nothing happens when the panel has none.
     */
    @Override
    public void refreshView() {
        if (couponView != null) {
            couponView.refreshCoupons();
        }
    }

    @Override
    protected void onReady() {
        // A missing config item falls back to the common item of the current order config, so
        // later code can dereference configItem.
        if (SubmitOrderPresenter.configItem == null) {
            SubmitOrderPresenter.configItem = OrderSubmitManager.getOrderConfig().getCommonItem();
        }
        // The panel views are rendered first; the lookups below read them from
        // AppState.viewCache afterwards.
        presenter.bindOrderView(submitRootLayout, false, SubmitOrderPresenter.configItem, context, endAddressView);
        super.onReady();
        // Each cast assumes the cache holds a view of that type under that id. A missing entry
        // gives null, and the null checks below skip that row.
        submitButton = (BtnSubmitView) AppState.viewCache.get(R.id.btn_submit);
        paymentView = (PaymentView) AppState.viewCache.get(R.id.payment);
        contactView = (SelectContactView) AppState.viewCache.get(R.id.select_contacts);
        orderTopView = (SubmitOrderTopView) AppState.viewCache.get(R.id.submit_order_top_view);
        cancelRoleView = (CancelRoleView) AppState.viewCache.get(R.id.view_cancel_role);
        remarkView = (RemarkView) AppState.viewCache.get(R.id.root_remark_view);
        if (submitButton != null) {
            submitButton.setOnClickListener(this);
        }
        if (cancelRoleView != null) {
            cancelRoleView.setOnClickListener(this);
        }
        if (remarkView != null) {
            remarkView.setOnClickListener(this);
        }
        // On this panel the start address is shown for the current order kind, but it cannot be
        // edited and has no call icon.
        if (startAddressView != null) {
            startAddressView.setEnabled(false);
            startAddressView.setOrderItem(SubmitOrderPresenter.configItem);
            startAddressView.setCallIconVisible(false);
        }
        if (paymentView != null) {
            paymentView.setOnClickListener(this);
        }
        if (orderTopView != null) {
            orderTopView.setOnClickListener(this);
        }
        if (driverNumView != null) {
            driverNumView.setOnClickListener(this);
        }
        if (contactView != null) {
            contactView.setOnClickListener(this);
        }
        if (tipView != null) {
            tipView.setOnClickListener(this);
        }
        if (requireView != null) {
            requireView.setOnClickListener(this);
        }
        if (friendPhoneView != null) {
            friendPhoneView.setOnClickListener(this);
        }
        if (driverNumView != null) {
            driverNumView.setOnClickListener(this);
        }
        // The destination row is shown, cannot be deleted and shows its hint. The presenter then
        // fills it for the current config, and its hint text is set last.
        if (endAddressView != null) {
            endAddressView.setVisibility(VISIBLE);
            endAddressView.setDeletable(false);
            endAddressView.setHintVisible(true);
            endAddressView.setOrderConfig(SubmitOrderPresenter.configItem);
            presenter.updateEndAddress(SubmitOrderPresenter.configItem, startAddressView, endAddressView, false);
            presenter.showEndHint(endAddressView);
        }
        // Clicks on the placeholder button and on the prepay pay action come back through
        // onButtonClick and onPay.
        placeHolderView.setListener(this);
        femalePrepayView.setPrepayListener(this);
        presenter.fillDefaultContact();
        if (presenter.uiView != null) {
            initDriverCount();
        }
        if (startAddressView != null) {
            // The multi-driver button first sends logged-out users to login. It reports the click
            // only before sure-submit, marks the presenter flag once, and clears the tip for a VIP
            // booking for themselves. Then it opens driver-count selection with the current
            // sure-submit and paying states.
            startAddressView.setCallback(new StartAddressView.MultiDriverListener() {
                @Override
                public void onMultiDriverClick() {
                    if (!UserSession.isLoggedIn()) {
                        ActivityNavigator.startLogin(EDJApp.getInstance().getTopActivity());
                        return;
                    }
                    if (!isValid()) {
                        EventReporter.report(EventPage.MultiDriverButton.getValue(), EventAction.Click.getValue());
                    }
                    if (!presenter.multiDriverClicked) {
                        presenter.multiDriverClicked = true;
                    }
                    if (UserSession.isVip()) {
                        if (SubmitOrderPresenter.contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                            AppGlobals.eventBus.post(new PaymentTipEvent(null));
                            AppGlobals.appPrefs.edit().putBoolean(SHOW_PAYMENT_TIPS_KEY, false).apply();
                        }
                    }
                    presenter.selectDriverCount(isValid(), isPaying(), SubmitOrderPresenter.configItem);
                }
            });
        }
    }

    /**
     * The base view reads time through this method, so it gets the chosen appointment time: 0 for
     * an appointment order with no time chosen yet, otherwise the time set when the config was
     * applied.
     */
    @Override
    protected long currentTimeMillis() {
        return presenter.appointmentTime;
    }

    /**
     * In sure-submit mode a config change resets the whole panel. Otherwise it re-applies the end
     * address, hides the call icon again and re-renders the rows with the rebuild flag set to
     * true.
     */
    public void refreshConfig() {
        presenter.isAppointmentChanged = true;
        if (isValid()) {
            reset();
            return;
        }
        presenter.updateEndAddress(SubmitOrderPresenter.configItem, startAddressView, endAddressView, false);
        if (startAddressView != null) {
            startAddressView.setCallIconVisible(false);
        }
        presenter.bindOrderView(submitRootLayout, true, SubmitOrderPresenter.configItem, context, endAddressView);
    }

    public SubmitOrderConfig.SubmitOrderConfigItem getConfigItem() {
        return SubmitOrderPresenter.configItem;
    }

    public EndAddressView getEndAddressView() {
        return endAddressView;
    }

    /**
     * Called from the constructor. It must be paired with unregisterEvents, which release calls.
     */
    public void registerEvents() {
        AppGlobals.eventBus.register(this);
    }

    /**
     * Returns to the first step. It clears the sure-submit flags, hides the tip bubble with a null
     * position, tells listeners the panel and mode have changed, resets the contact labels to the
     * default text and restores the user's own phone as the contact. Then it shows the submit
     * items. The map state event is posted only when HomeTabState.mode is 1.
     */
    public void resetSubmitViews() {
        isSureSubmitMode = false;
        SpecialEstimateView.sureSubmitShown = false;
        AppGlobals.eventBus.post(new PaymentTipEvent(null));
        AppGlobals.eventBus.post(new SubmitPanelEvent(false));
        if (HomeTabState.mode == 1) {
            AppGlobals.eventBus.post(new MapStateEvent(0));
        }
        AppGlobals.eventBus.post(new SureSubmitModeEvent(isSureSubmitMode));
        if (friendPhoneView != null) {
            friendPhoneView.setText(context.getResources().getString(R.string.daijiao_text));
        }
        // Unlike friendPhoneView, contactView is used without a null check, so this must run after
        // onReady has found the contact row.
        contactView.setText(context.getResources().getString(R.string.daijiao_text));
        if (UserSession.isLoggedIn()) {
            // For a logged-in user this writes into contactInfo, so contactInfo must already
            // exist, for example from fillDefaultContact.
            SubmitOrderPresenter.contactInfo.phone = UserSession.getUserInfo().phone;
        }
        // CallMore orders never show the multi-driver button. Every other kind shows it again in
        // the first step.
        if (PageRoute.parseIdFromUrl(SubmitOrderPresenter.configItem.actionUrl) == PageRoute.CallMore.getCode()) {
            startAddressView.setMultiDriverVisible(false);
        } else {
            startAddressView.setMultiDriverVisible(true);
        }
        UiView uiView = presenter.uiView;
        endAddressView.setOrderConfig(SubmitOrderPresenter.configItem);
        if (uiView == null) {
            return;
        }
        List<ViewItem> submit = uiView.submit;
        // The two layouts are passed in the reverse order of the call in hideLoading, which moves
        // the sureSubmit items the other way.
        PlaceViewLayoutHelper.showViewItems(context, sureRootLayout, submitRootLayout, submit);
    }

    public void unregisterEvents() {
        AppGlobals.eventBus.unregister(this);
    }

    /**
     * Used after a contact is picked. It records the start point as chosen for the current config,
     * hides loading, requests layout and shows the contact row.
     */
    public void refreshStartAddress() {
        presenter.markAddressChosen(startPoint, SubmitOrderPresenter.configItem);
        if (listener != null) {
            listener.hideLoading();
        }
        requestLayout();
        if (contactView != null) {
            contactView.setVisibility(VISIBLE);
        }
    }

    /**
     * Only home items can be active, and only while the panel is still in the first step (isValid
     * false).
     */
    @Override
    public boolean isActive() {
        if (SubmitOrderPresenter.configItem.isHomeItem()) {
            return !isValid();
        }
        return false;
    }

    /**
     * Null-safe variant, so it can be called before any config item is set.
     */
    public boolean isHomeItem() {
        SubmitOrderConfig.SubmitOrderConfigItem item = SubmitOrderPresenter.configItem;
        return item != null && item.isHomeItem();
    }

    /**
     * Fast repeated taps are dropped first. source and bookingType are worked out once for the
     * whole switch: while isPaying is true they are "0" and the Multi code, otherwise they come
     * from the config item.
     */
    @Override
    public void onClick(View view) {
        if (presenter.isClickTooFast()) {
            return;
        }
        String source = isPaying() ? "0" : SubmitOrderPresenter.configItem.source;
        String bookingType = isPaying() ? OrderType.Multi.getCode() : SubmitOrderPresenter.configItem.bookingType;
        switch (view.getId()) {
            case R.id.btn_submit: {
                if (UserSession.isVip()) {
                    if (SubmitOrderPresenter.contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                        AppGlobals.eventBus.post(new PaymentTipEvent(null));
                        AppGlobals.appPrefs.edit().putBoolean(SHOW_PAYMENT_TIPS_KEY, false).apply();
                    }
                }
                // An appointment order with no time chosen skips the loading check and only logs.
                // It then falls through to the pay check and submit below. Any other order is held
                // back with a toast while the estimate is still loading.
                if (SubmitOrderPresenter.configItem.isAppointmentOrder() && presenter.appointmentTime == 0L) {
                    Logger.d("submit", "isAppointmentOrder", new Object[0]);
                } else if (estimateView != null && estimateView.isLoading()) {
                    Toast.makeText(context, "\u670d\u52a1\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // For kinds other than female, appointment and long distance, a pay row that still
                // shows the choose-pay label opens the pay dialog instead of submitting. CallMore
                // does this for any contact, and other kinds only when the contact is someone
                // else, so a self-booking submits with the label unchanged.
                int actionType = PageRoute.parseIdFromUrl(SubmitOrderPresenter.configItem.actionUrl);
                if (actionType != PageRoute.FemailDriver.getCode()
                        && actionType != PageRoute.AppointmentOrder.getCode()
                        && actionType != PageRoute.LongDistance.getCode() && paymentView != null
                        && context.getResources().getString(R.string.choose_pay_type).equals(paymentView.getText())) {
                    if (actionType == PageRoute.CallMore.getCode()) {
                        presenter.showPayDialog(context, paymentView);
                        break;
                    }
                    ContactInfo info = SubmitOrderPresenter.contactInfo;
                    // Assumes a logged-in user, because getUserInfo is dereferenced. break leaves
                    // the switch without reaching submitOrder.
                    if (info != null && !info.phone.equals(UserSession.getUserInfo().phone)) {
                        presenter.showPayDialog(context, paymentView);
                        break;
                    }
                }
                // Parameters left over from an earlier confirm round are dropped, so this submit
                // starts without them.
                if (presenter.appParams != null) {
                    presenter.appParams.clear();
                    presenter.appParams = null;
                }
                presenter.submitOrder(context, SubmitOrderPresenter.configItem, startAddressView, endAddressView,
                        estimateView, couponView);
                break;
            }
            case R.id.daijia_require: {
                if (UserSession.isVip()) {
                    if (SubmitOrderPresenter.contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                        AppGlobals.eventBus.post(new PaymentTipEvent(null));
                        AppGlobals.appPrefs.edit().putBoolean(SHOW_PAYMENT_TIPS_KEY, false).apply();
                    }
                }
                // The ask list is passed only when the estimate has a non-empty driverAskList, and
                // null otherwise. The dialog is kept so it can be dismissed by event.
                HashMap<String, String> askList = presenter.estimateCost != null
                        && presenter.estimateCost.driverAskList != null
                        && presenter.estimateCost.driverAskList.size() > 0 ? presenter.estimateCost.driverAskList : null;
                requireDialog = RequireDialog.createAndShow(SpecialEstimateView.driverAskTitle,
                        SpecialEstimateView.driverAskSubTitle,
                        presenter.estimateCost != null ? presenter.estimateCost.subBussiness : null, askList, null, null);
                break;
            }
            // Opens the contact picker in friend-phone mode, where the result is written to both
            // the friend-phone and contact labels.
            case R.id.input_friend_phone:
                selectContact(false, true);
                break;
            case R.id.payment:
                if (UserSession.isVip()) {
                    if (SubmitOrderPresenter.contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                        AppGlobals.eventBus.post(new PaymentTipEvent(null));
                        AppGlobals.appPrefs.edit().putBoolean(SHOW_PAYMENT_TIPS_KEY, false).apply();
                    }
                }
                presenter.showPayDialog(context, paymentView);
                break;
            // The estimate list is collapsed before the remarks page opens with the current
            // remark. The result callback writes the edited remark back into the row.
            case R.id.root_remark_view: {
                EventReporter.report(EventPage.Remark.getValue(), EventAction.Click.getValue());
                setExpanded(false);
                AppointmentRemarksActivity.openRemarks(SubmitOrderPresenter.configItem, source, remarkView.getRemark(),
                        new ListenerUtil.ResultCallback<String>() {
                    @Override
                    public void onResult(String remark) {
                        remarkView.setRemark(remark);
                    }
                });
                break;
            }
            case R.id.select_contacts:
                if (UserSession.isVip()) {
                    if (SubmitOrderPresenter.contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                        AppGlobals.eventBus.post(new PaymentTipEvent(null));
                        AppGlobals.appPrefs.edit().putBoolean(SHOW_PAYMENT_TIPS_KEY, false).apply();
                    }
                }
                EventReporter.report(source, bookingType, EventPage.ChangeContact.getValue(),
                        EventAction.Click.getValue());
                selectContact(false, false);
                break;
            // Only users whose level is above 1 can choose a driver count. Example: level 1 gets
            // the toast, level 2 opens the selector, which also needs the driver-number row to
            // exist.
            case R.id.select_driver_num:
                if (UserSession.getUserInfo() != null && UserSession.getUserInfo().level > 1) {
                    if (driverNumView != null) {
                        presenter.selectDriverCount(isValid(), isPaying(), SubmitOrderPresenter.configItem);
                    }
                    break;
                }
                Toast.makeText(context, "\u5f53\u524d\u7b49\u7ea7\u4e0d\u652f\u6301\u53eb\u591a\u540d", Toast.LENGTH_SHORT).show();
                break;
            case R.id.submit_order_top_view: {
                SubmitOrderConfig.SubmitOrderConfigItem item = SubmitOrderPresenter.configItem;
                EventReporter.report(item.source, item.bookingType, EventPage.SelectTime.getValue(),
                        EventAction.Click.getValue());
                presenter.showTimePicker(SubmitOrderPresenter.configItem);
                break;
            }
            // The tip row only reports the click here. Choosing a tip is not handled in this
            // switch.
            case R.id.tip_view:
                EventReporter.report(EventPage.TipView.getValue(), EventAction.Click.getValue());
                break;
            case R.id.view_cancel_role:
                EDJBaseWebViewActivity.start(getContext(), UrlConfig.getChauffeuseCancelRuleUrl(), false, false);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false only for a one-key order with at most one driver. Examples: one-key with 2
     * drivers gives true, and a non-one-key order with 1 driver also gives true.
     */
    @Override
    public boolean isPaying() {
        boolean singleMode = presenter.isOneKeyOrder();
        boolean multi = true;
        if (singleMode && SubmitOrderPresenter.orderNumber <= 1) {
            multi = false;
        }
        return multi;
    }

    /**
     * Disables the submit button for 2000 ms and then re-enables it on the UI handler, which
     * blocks repeated submits during that window. submitButton must be non-null, so onReady must
     * have found it.
     */
    @Override
    public void closePage() {
        submitButton.setEnabled(false);
        Globals.UI_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitButton.setEnabled(true);
            }
        }, 2000L);
    }

    /**
     * Besides the base cleanup, it unregisters from the bus and stops any prepay poll. Cancelling
     * the Timer ends its thread, and cancelling the task stops further ticks.
     */
    @Override
    public void release() {
        super.release();
        unregisterEvents();
        if (prePayPollTask != null) {
            prePayPollTask.cancel();
            prePayPollTask = null;
        }
        if (prePayTimer != null) {
            prePayTimer.cancel();
            prePayTimer = null;
        }
    }

    @Override
    public void reset() {
        Log.d("xiadan11", "reset");
        isSureSubmitMode = false;
        presenter.estimateCost = null;
        SubmitOrderPresenter.cachedStartAddress = null;
        SpecialEstimateView.needRefresh = true;
        SpecialEstimateView.isRouteWithFlag = false;
        SpecialEstimateView.promoSource = "";
        SpecialEstimateView.promoCode = "";
        isResubmit = false;
        // The shared extra-params map is emptied before it is dropped, which also empties the map
        // for any holder of the same reference.
        HashMap<String, String> askList = SpecialEstimateView.extraParams;
        if (askList != null) {
            askList.clear();
            SpecialEstimateView.extraParams = null;
        }
        if (startAddressView != null) {
            startAddressView.setCallMode(false);
        }
        // A count of -1 marks the coupon choice result as not yet known.
        CouponChoiceActivity.lastResultCount = -1;
        // During a submit only the flags above are reset, and the views keep their state.
        if (presenter.isSubmitting) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        String source = isPaying() ? "0" : SubmitOrderPresenter.configItem.source;
        String bookingType = isPaying() ? OrderType.Multi.getCode() : SubmitOrderPresenter.configItem.bookingType;
        // Stay time in whole seconds, using integer division. Example: 45300 ms since the last
        // address time reports 45.
        EventReporter.reportSec(source, bookingType, EventPage.SureSubmit.getValue(), EventAction.StayTime.getValue(),
                (currentTimeMillis - presenter.lastAddressTime) / 1000L);
        resetSubmitViews();
        loadPageConfig(PageConfigApi.TYPE_SUBMIT, "");
        AppGlobals.eventBus.post(new SubmitModeEvent(true));
        presenter.resetState();
        mapView2.setAutoLocate(true);
        mapView2.setOrderConfig(SubmitOrderPresenter.configItem);
        mapView2.clearMapLayer();
        mapView2.clearRouteOverlay();
        presenter.isWaitingOrder = false;
        super.reset();
        if (remarkView != null) {
            remarkView.setRemark("");
        }
        // Both address rows become editable again only when the submit layout contains the start
        // and end places.
        if (PlaceViewLayoutHelper.hasStartAndEndPlaces(submitRootLayout)) {
            endAddressView.setEnabled(true);
            startAddressView.setEnabled(true);
        }
        // The end place is cleared with the kept end point, so the panel is no longer valid and
        // the kind tabs come back.
        setEndPoint((AddressInfo2) null);
        endAddressView.setDestAddress(null);
        if (contactView != null) {
            contactView.setVisibility(GONE);
            contactView.setLineVisibility(GONE);
        }
        if (paymentView != null) {
            paymentView.setTopLineVisibility(GONE);
        }
        if (tipView != null) {
            tipView.resetTip();
        }
        // setConfigItem sets the driver count back to 1 and the appointment time for this kind.
        // The contact is then cleared and refilled with the default.
        setConfigItem(SubmitOrderPresenter.configItem, false);
        SubmitOrderPresenter.contactInfo = null;
        if (femalePrepayView != null) {
            femalePrepayView.reset();
        }
        presenter.fillDefaultContact();
        // The estimate row is reset and given a fresh adapter, so no previous selection survives.
        estimateView.reset();
        estimateView.initAdapter();
        if (couponView != null) {
            couponView.refreshCoupons();
        }
        listener.showToast("", false);
        mapView2.setStartEnd("", "");
        if (orderTopView != null) {
            orderTopView.showDepartureTime();
        }
        if (SubmitOrderPresenter.configItem.isAppointmentOrder()) {
            presenter.appointmentTime = 0L;
        } else {
            presenter.appointmentTime = System.currentTimeMillis();
        }
        // Applies the count of 1 set by setConfigItem to the labels, map, tip row and pay label
        // before the layout is recomputed.
        initDriverCount();
        updateSubmitLayout();
        requestLayout();
        listener.hideLoading();
        // The require row stays hidden until bindEstimateCost receives an estimate that carries
        // driver_ask. requireView must be non-null here.
        requireView.setVisibility(GONE);
    }

    /**
     * Null-safe: with no config item this gives false.
     */
    public boolean isRealtimeOrder() {
        SubmitOrderConfig.SubmitOrderConfigItem item = SubmitOrderPresenter.configItem;
        return item != null && !item.isAppointmentOrder();
    }

    /**
     * Only the sure-submit step is reset, and only after 500 ms on this view's queue. In the first
     * step the call does nothing.
     */
    @Override
    public void updateView() {
        if (isValid()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, 500L);
        }
    }

    /**
     * Requests a new estimate for the current contact phone, or for an empty phone when there is
     * no contact or it has no phone, along with the inherited pay and address types.
     */
    @Override
    public void clearInput() {
        ContactInfo info = SubmitOrderPresenter.contactInfo;
        if (info != null && !TextUtils.isEmpty(info.phone)) {
            requestEstimate(SubmitOrderPresenter.contactInfo.phone, payType, addressType);
            return;
        }
        requestEstimate("", payType, addressType);
    }

    /**
     * Maps the payment label to an index, which is not the same as the payType codes. A VIP label
     * or payTypeNames entry 3 gives 2, the personal label or entry 1 gives 0, and the cash label
     * or entry 2 gives 1. Example: a label equal to person_pay_text returns 0. An empty label, a
     * missing user or name map, or an unknown label falls back to the presenter's value.
     */
    @Override
    public int getSelectedIndex() {
        if (paymentView != null && !TextUtils.isEmpty(paymentView.getText()) && UserSession.getUserInfo() != null
                && UserSession.getUserInfo().payTypeNames != null) {
            if (!paymentView.getText().equals(UserSession.getUserInfo().payTypeNames.get(3))
                    && !paymentView.getText().equals(context.getResources().getString(R.string.vip_pay_text))
                    && !paymentView.getText().equals(context.getResources().getString(R.string.vip2_pay_text))) {
                if (!paymentView.getText().equals(UserSession.getUserInfo().payTypeNames.get(1))
                        && !paymentView.getText().equals(context.getResources().getString(R.string.person_pay_text))) {
                    if (!paymentView.getText().equals(UserSession.getUserInfo().payTypeNames.get(2))
                            && !paymentView.getText().equals(context.getResources().getString(R.string.cash_pay_text))) {
                        return presenter.getPayTypeValue();
                    }
                    return 1;
                }
                return 0;
            }
            return 2;
        }
        return presenter.getPayTypeValue();
    }

    /**
     * A coupon click opens the pay detail through the presenter.
     */
    @Override
    public void onCouponClick() {
        presenter.openPayDetail();
    }

    /**
     * Enters the sure-submit step. It sets the flag and broadcasts it, shows the estimate row and
     * starts a refresh, then moves the sureSubmit items into the sure layout, sets the default pay
     * type, wires the rows and loads the sure-submit page config. Without a uiView it stops after
     * the estimate refresh.
     */
    @Override
    public void hideLoading() {
        isSureSubmitMode = true;
        AppGlobals.eventBus.post(new SureSubmitModeEvent(isSureSubmitMode));
        estimateView.setVisibility(VISIBLE);
        estimateView.onRefreshEstimate(null);
        SpecialEstimateView.bookingMode = 1;
        UiView uiView = presenter.uiView;
        endAddressView.setOrderConfig(SubmitOrderPresenter.configItem);
        if (uiView == null) {
            return;
        }
        SpecialEstimateView.needRefresh = true;
        List<ViewItem> sureSubmit = uiView.sureSubmit;
        PlaceViewLayoutHelper.showViewItems(context, submitRootLayout, sureRootLayout, sureSubmit);
        // The multi-driver button and the end address line now follow what the sure layout
        // contains.
        addPanel(sureRootLayout);
        if (PageRoute.parseIdFromUrl(SubmitOrderPresenter.configItem.actionUrl) == PageRoute.CallMore.getCode()) {
            if (startAddressView != null) {
                startAddressView.setCallMode(true);
                if (contactView != null) {
                    contactView.setLineVisibility(VISIBLE);
                }
                if (paymentView != null) {
                    paymentView.setTopLineVisibility(VISIBLE);
                }
            }
            // Default pay type by kind. CallMore uses 0 with index 0. A VIP uses the value stored
            // under their phone, defaulting to 3, with index 0 for 3 and 1 otherwise. Everyone
            // else gets 1 with index 0. Example: a VIP with 1 stored gets payType 1 and index 1.
            presenter.payType = 0;
            presenter.payTypeIndex = 0;
        } else if (UserSession.isVip()) {
            presenter.payType = AppGlobals.appPrefs.getInt(UserSession.getUserInfo().phone, 3);
            if (presenter.payType == 3) {
                presenter.payTypeIndex = 0;
            } else {
                presenter.payTypeIndex = 1;
            }
        } else {
            presenter.payType = 1;
            presenter.payTypeIndex = 0;
        }
        if (cancelRoleView != null) {
            cancelRoleView.setOnClickListener(this);
        }
        if (remarkView != null) {
            remarkView.setOnClickListener(this);
        }
        if (contactView != null) {
            contactView.setVisibility(VISIBLE);
        }
        loadPageConfig(PageConfigApi.TYPE_SURE_SUBMIT, "");
        AppGlobals.eventBus.post(new SubmitModeEvent(false));
    }

    /**
     * The parameter is not read. estimateView must be non-null, because it is dereferenced
     * directly.
     */
    private void updateEstimateState(boolean unused) {
        estimateView.setEnabled(presenter.isEndAddressValid(SubmitOrderPresenter.configItem, endAddressView));
    }

    /**
     * Each call returns a new SubmitOrderPresenter with no shared instance state, although the
     * presenter's static fields are still shared.
     */
    @Override
    protected SubmitOrderPresenter applyDefaultPadding() {
        return new SubmitOrderPresenter();
    }

    /**
     * The count reported by the presenter is applied through applyDriverCount to every row that
     * shows it.
     */
    @Override
    public void showProgress(int count) {
        applyDriverCount(count);
    }

    /**
     * The text goes to the multi-driver label on the start address row. startAddressView must
     * exist.
     */
    @Override
    public void showHint(String text) {
        startAddressView.setMultiDriverText(text);
    }

    /**
     * Closing the dialog recomputes the submit layout from the current addresses.
     */
    @Override
    public void dismissDialog2() {
        updateSubmitLayout();
    }

    /**
     * The text goes to the payment row instead of a toast. paymentView must be non-null.
     */
    @Override
    public void showToast(String text) {
        paymentView.setText(text);
    }

    /**
     * An unverified user sees a placeholder with a fixed button label and icon in place of the
     * submit rows. A verified user gets the rows back. The verify state is reported as "0" or "1"
     * only when report is true.
     */
    public void updateFemaleVerify(boolean report) {
        if (!UserSession.isAuthenticated()) {
            submitRootLayout.setVisibility(GONE);
            placeHolderView.setVisibility(VISIBLE);
            placeHolderView.setButtonText("\u5b9e\u540d\u8ba4\u8bc1");
            placeHolderView.setIconResource(R.drawable.nsj_xct);
            if (report) {
                SubmitOrderConfig.SubmitOrderConfigItem item = SubmitOrderPresenter.configItem;
                EventReporter.reportVerify(item.source, item.bookingType, EventPage.FemaleVerify.getValue(),
                        EventAction.Visit.getValue(), "0");
            }
        } else {
            if (report) {
                SubmitOrderConfig.SubmitOrderConfigItem item = SubmitOrderPresenter.configItem;
                EventReporter.reportVerify(item.source, item.bookingType, EventPage.FemaleVerify.getValue(),
                        EventAction.Visit.getValue(), "1");
            }
            placeHolderView.setVisibility(GONE);
            submitRootLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * The count itself is not used. The coupon row is reset so coupons are chosen again.
     */
    @Override
    public void setCarCount(int count) {
        if (couponView != null) {
            couponView.reset();
        }
    }

    /**
     * The text is shown as the value of the top (time) row when that row exists.
     */
    @Override
    public void showError(String text) {
        if (orderTopView != null) {
            orderTopView.setValue(text);
        }
    }

    @Override
    public boolean isValid() {
        boolean sure;
        // With an end address, or when the presenter skips the end address, this is always
        // sure-submit. Without one, only a CallMore order whose sure layout is visible counts. The
        // result is also written to the shared static BaseSubmitOrderView.sharedFlag.
        if (endAddressView == null || endAddressView.getDestAddress() == null) {
            if (!presenter.skipEndAddress) {
                sure = PageRoute.parseIdFromUrl(SubmitOrderPresenter.configItem.actionUrl) == PageRoute.CallMore.getCode()
                        && sureRootLayout.getVisibility() == VISIBLE;
            } else {
                sure = true;
            }
        } else {
            sure = true;
        }
        BaseSubmitOrderView.sharedFlag = sure;
        return sure;
    }

    /**
     * The tip is shown as the distance line of the female prepay view.
     */
    @Override
    public void showWarning(String tip) {
        femalePrepayView.setDistance(tip);
    }

    /**
     * Starts an estimate refresh with no source view, in the same way the refresh events do.
     */
    @Override
    public void refreshPrice() {
        onEstimateUpdated((SpecialEstimateView) null);
    }

    /**
     * Pushes one driver count to every place that shows it. Example with count 3: the labels read
     * 3, orderNumber becomes 3, isPaying turns true, so the map takes the call item config, the
     * multi-driver button is hidden, the estimate and tip switch to multi, and the map multi
     * branch below is skipped.
     */
    private void applyDriverCount(int count) {
        if (startAddressView != null) {
            startAddressView.setMultiDriverText(count + "\u540d\u53f8\u673a");
        }
        // The driver-count row (叫多人) shows the count chosen, and its title again at one driver.
        if (driverNumView != null) {
            driverNumView.setText(count > 1 ? count + "\u540d\u53f8\u673a" : "\u9009\u62e9\u53f8\u673a\u6570\u91cf");
        }
        // orderNumber is written before isPaying is read below, so isPaying already sees the new
        // count.
        SubmitOrderPresenter.orderNumber = count;
        if (mapView2 != null) {
            mapView2.setDriverCount(count);
            if (isPaying()) {
                mapView2.setOrderConfig(OrderSubmitManager.getOrderConfig().getCallItem());
            } else {
                mapView2.setOrderConfig(SubmitOrderPresenter.configItem);
            }
        }
        // Mirrors the count into AppState and posts it, so other screens can read the current
        // value.
        AppState.driverCount = count;
        AppGlobals.eventBus.post(new DriverCountEvent(SubmitOrderPresenter.orderNumber));
        if (endAddressView != null) {
            endAddressView.refreshCallItem(count != 1);
        }
        if (startAddressView != null) {
            if (PageRoute.parseIdFromUrl(SubmitOrderPresenter.configItem.actionUrl) == PageRoute.CallMore.getCode()) {
                startAddressView.setMultiDriverVisible(false);
            } else {
                startAddressView.setMultiDriverVisible(count == 1);
            }
        }
        if (estimateView != null) {
            estimateView.setMultiOrder(count > 1);
        }
        if (tipView != null) {
            tipView.setPassengerCount(count);
            tipView.setMultiDriver(isPaying());
        }
        // This branch runs only when isPaying() is false, which requires count <= 1. So multi
        // mode on the map is always switched off here.
        if (!isPaying() && mapView2 != null) {
            mapView2.setMultiMode(count > 1);
            mapView2.updateMarkers();
        }
        if (listener != null) {
            listener.hideLoading();
        }
        // The pay label is refreshed last, after the count has changed the paying state.
        presenter.showPayType(context, paymentView);
    }

    /**
     * Stores the layout description and shows the submit rows only when it is non-null. The panel
     * is then put back into the first step.
     */
    public void setUiView(UiView uiView) {
        presenter.uiView = uiView;
        if (presenter.uiView != null) {
            submitRootLayout.setVisibility(VISIBLE);
        } else {
            submitRootLayout.setVisibility(GONE);
        }
        resetSubmitViews();
        // The rows just shown give way to the real-name placeholder again while a female order needs it.
        if (SubmitOrderPresenter.configItem.isFemaleOrder()) {
            updateFemaleVerify(false);
        }
    }

    /**
     * Coupons are refreshed only when called with true, after the base class has applied the
     * state.
     */
    @Override
    public void setBusy(boolean visible) {
        super.setBusy(visible);
        if (couponView != null && visible) {
            couponView.refreshCoupons();
        }
    }

    /**
     * The text argument is not used. A non-null estimate is bound with the forecast event enabled.
     */
    @Override
    public void showEstimate(String text, EstimateCost cost) {
        if (cost != null) {
            bindEstimateCost(cost, true);
        }
    }

    /**
     * The flag decides whether the tip row offers a tip.
     */
    @Override
    public void setSubmitEnabled(boolean enabled) {
        if (tipView != null) {
            tipView.setShowTip(enabled);
        }
    }

    /**
     * Expands or collapses the estimate list through the base view.
     */
    @Override
    public void setEstimateVisible(boolean expanded) {
        setExpanded(expanded);
    }

    /**
     * Asks on the top activity whether to give up the female appointment. Only the left button
     * cancels, and any button closes the dialog.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onFemalePrepayCancelEvent(FemalePrepayCancelEvent event) {
        DialogUtils.showConfirmDialog(EDJApp.getInstance().getTopActivity(), "",
                "\u8fd8\u5dee\u4e00\u6b65\u9884\u4ed8\u5c31\u53ef\u4ee5\u9884\u7ea6\u5973\u53f8\u673a\u4e86\u54e6\uff0c\u786e\u8ba4\u53d6\u6d88\uff1f",
                "\u53d6\u6d88\u9884\u7ea6", "\u7ee7\u7eed\u4e0b\u5355", new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                if (button == ConfirmDialog.DialogButton.LEFT) {
                    cancelFemaleAppointment();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Stops a running prepay poll when asked. Nothing happens when no poll is running.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onStopPrepayPollEvent(StopPrepayPollEvent event) {
        if (prePayPollTask != null) {
            prePayPollTask.cancel();
            prePayPollTask = null;
        }
        if (prePayTimer != null) {
            prePayTimer.cancel();
            prePayTimer = null;
        }
    }

    /**
     * After the base class handles the new address, the listener's label and loading are cleared.
     * A non-null address turns off map auto-locate and asks the presenter to confirm the order
     * with all rows. That part runs only when a listener is set, and the layout is recomputed
     * either way.
     */
    @Override
    public void onAddressChanged(AddressInfo2 address) {
        super.onAddressChanged(address);
        if (listener != null) {
            listener.showToast("", false);
            listener.hideLoading();
            if (address != null) {
                mapView2.setAutoLocate(false);
                presenter.confirmOrder(mapView2, address, SubmitOrderPresenter.configItem, couponView,
                        estimateView, endAddressView, startAddressView);
            }
        }
        updateSubmitLayout();
        requestLayout();
    }

    /**
     * Polls only while the payment page is visible. Once it is gone, the timer is stopped instead
     * of querying. Otherwise it asks for the prepay status of orderNo.
     */
    private void queryPrepayStatus(String orderNo) {
        if (!EDJPaymentActivity.isVisible) {
            if (prePayPollTask != null) {
                prePayPollTask.cancel();
                prePayPollTask = null;
            }
            if (prePayTimer != null) {
                prePayTimer.cancel();
                prePayTimer = null;
            }
            return;
        }
        PayApi.queryPayStatus(orderNo, PayChannel.PrePay.getValue(), PayScene.DaijiaOrderPayment.getValue(),
                new ResponseListener<StatusResponse>() {
            @Override
            public void onSuccess(RequestHandle request, StatusResponse result) {
                // Statuses other than "2" are logged only, so polling continues.
                if (result != null && !TextUtils.isEmpty(result.status)) {
                    Logger.d("edjpay__", "result.status:" + result.status, new Object[0]);
                    // Submits only while EDJPaymentActivity.isVisible is still set, then
                    // clears it. onPaySuccess follows the same rule, so whichever of the poll or
                    // the pay callback reports success first submits, and the other finds the flag
                    // cleared.
                    if ("2".equals(result.status)) {
                        if (EDJPaymentActivity.isVisible) {
                            Logger.d("edjpay__", "reqPaymentStatus submit", new Object[0]);
                            presenter.submitOrder(context, SubmitOrderPresenter.configItem, startAddressView,
                                    endAddressView, estimateView, couponView);
                        } else {
                            Logger.d("edjpay__", "no reqPaymentStatus submit", new Object[0]);
                        }
                        EDJPaymentActivity.isVisible = false;
                        // PaymentInfoEvent is posted for status "2" whether or not this poll was
                        // the one that submitted.
                        AppGlobals.eventBus.post(new PaymentInfoEvent(PayChannel.PrePay));
                    }
                }
            }

            @Override
            public void onError(RequestHandle request, VolleyError error) {
                // Polling stops on error only when a top activity exists and reports a working
                // network. With no network the timer keeps running, so polling resumes once the
                // connection is back.
                Activity activity = EDJApp.getInstance().getTopActivity();
                if (activity != null && NetWorkUtils.IsNetWorkEnable(activity)) {
                    if (prePayPollTask != null) {
                        prePayPollTask.cancel();
                        prePayPollTask = null;
                    }
                    if (prePayTimer != null) {
                        prePayTimer.cancel();
                        prePayTimer = null;
                    }
                }
            }
        });
    }

    /**
     * Closes and drops the dialog opened from the require row. Nothing happens when none is open.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onDismissRequireDialogEvent(DismissRequireDialogEvent event) {
        Dialog dialog = requireDialog;
        if (dialog != null) {
            dialog.dismiss();
            requireDialog = null;
        }
    }

    /**
     * An event without data is ignored. Otherwise the estimate becomes the presenter's current one
     * and is selected in the list before it is bound with the forecast event enabled.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEstimateCostEvent(EstimateCostEvent event) {
        EstimateCost data = event.getData();
        if (data != null) {
            presenter.estimateCost = data;
            if (estimateView != null) {
                estimateView.setSelectedCost(data);
            }
            bindEstimateCost(data, true);
        }
    }

    /**
     * Delegates to the listener, which must be set.
     */
    @Override
    public void setLoading(boolean shown) {
        listener.setLoading(shown);
    }

    /**
     * Company users lose the cancel-rule row, and the contact row is shown. The payment label
     * comes from the given text, or the choose label when the text is empty. For a VIP booking for
     * themselves it comes from the stored pay type instead. The tip row is deselected.
     */
    @Override
    public void showTitle(String text) {
        if (UserSession.getUserInfo() != null && UserSession.getUserInfo().isCompanyUser()) {
            if (cancelRoleView != null) {
                cancelRoleView.setVisibility(GONE);
            }
        }
        if (contactView != null) {
            contactView.setVisibility(VISIBLE);
        }
        if (paymentView != null) {
            if (PageRoute.parseIdFromUrl(SubmitOrderPresenter.configItem.actionUrl) == PageRoute.CallMore.getCode()) {
                paymentView.setText(TextUtils.isEmpty(text)
                        ? context.getResources().getString(R.string.choose_pay_type) : text);
            } else if (UserSession.isVip() && UserSession.getUserInfo().phone.equals(SubmitOrderPresenter.contactInfo.phone)) {
                SharedPreferences preferences = AppGlobals.appPrefs;
                String phone = UserSession.getUserInfo().phone;
                // Example: a stored value of 1 gives the personal label with index 1 and payType
                // 1. Any other stored value, such as 2, gives the VIP label with index 0 and
                // payType 3. When payTypeNames exists, its entry for that payType replaces the
                // label.
                int payType = 3;
                int savedPayType = preferences.getInt(phone, 3);
                if (savedPayType == 1) {
                    paymentView.setText(context.getResources().getString(R.string.person_pay_text));
                    presenter.payTypeIndex = 1;
                    payType = savedPayType;
                } else {
                    paymentView.setText(context.getResources().getString(R.string.vip_pay_text));
                    presenter.payTypeIndex = 0;
                }
                if (UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null) {
                    paymentView.setText(UserSession.getUserInfo().payTypeNames.get(payType));
                }
            } else {
                paymentView.setText(TextUtils.isEmpty(text)
                        ? context.getResources().getString(R.string.choose_pay_type) : text);
            }
        }
        if (tipView != null) {
            tipView.setSelected(false);
        }
    }

    /**
     * Passes the route distance and duration to the map. An event without data is ignored.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEndTextInfoEvent(EndTextInfoEvent event) {
        DaijiaEndTxtInfo data = event.getData();
        if (data != null) {
            mapView2.setStartEnd(data.distance, data.duration);
        }
    }

    /**
     * Shows or hides the coupon, contact and payment rows together. While the tip preference is
     * still true, the tip is shown 500 ms later, after the rows are laid out, only for a visible
     * bar on a non-new appointment order where the estimate allows tips and a VIP books for
     * themselves. In every other case the tip is hidden.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onPaymentBarVisibleEvent(PaymentBarVisibleEvent event) {
        boolean visible = event.getData();
        couponView.setVisibility(visible ? VISIBLE : GONE);
        contactView.setVisibility(visible ? VISIBLE : GONE);
        paymentView.setVisibility(visible ? VISIBLE : GONE);
        if (AppGlobals.appPrefs.getBoolean(SHOW_PAYMENT_TIPS_KEY, true)) {
            if (!SubmitOrderPresenter.configItem.isNewAppointmentOrder() && SpecialEstimateView.showPaymentTips
                    && visible && UserSession.isVip()
                    && SubmitOrderPresenter.contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                Globals.UI_HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPaymentTip();
                    }
                }, 500L);
                return;
            }
            AppGlobals.eventBus.post(new PaymentTipEvent(null));
        }
    }

    /**
     * The require row follows the flag carried by the event.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onDriverAskVisibleEvent(DriverAskVisibleEvent event) {
        boolean visible = event.getData();
        requireView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Applies a chosen estimate to the panel. It sets the bonus, splits the bottom bar between
     * contact, coupon and payment, posts the forecast when asked, shows the require row, replaces
     * the shared extra params, sets the submit button text and scrolls the list to the selection.
     * The user info, contactInfo and submitButton must be non-null.
     */
    public void bindEstimateCost(EstimateCost cost, boolean notifyForecast) {
        SubmitNeedEndAddressView.currentBonusInfo = null;
        BonusInfo info = SubmitNeedEndAddressView.currentBonusInfo = cost.bonus_info;
        couponView.setBonusInfo(info);
        int actionType = PageRoute.parseIdFromUrl(SubmitOrderPresenter.configItem.actionUrl);
        String userPhone = UserSession.getUserInfo().phone;
        // For a self-booking, the share depends on kind, VIP and bonus. Example: not CallMore, no
        // route flag, a bonus with both id and sn, and a non-VIP user gives 50/50/0 with the bonus
        // shown, while a VIP gets 33/33/34. Without such a bonus, a VIP gets 50/0/50 and a non-VIP
        // gets 100/0/0.
        if (userPhone.equals(SubmitOrderPresenter.contactInfo.phone)) {
            contactView.setText(context.getResources().getString(R.string.daijiao_text));
            if (actionType == PageRoute.CallMore.getCode()) {
                setBottomWeights(50, 0, 50);
            } else if (SpecialEstimateView.isRouteWithFlag) {
                // With the route flag, any bonus info reserves space for the coupon row, but the
                // row is handed a null bonus.
                if (cost.bonus_info != null) {
                    if (UserSession.isVip()) {
                        setBottomWeights(33, 33, 34);
                    } else {
                        setBottomWeights(50, 50, 0);
                    }
                    couponView.showBonus((BonusInfo) null);
                } else if (UserSession.isVip()) {
                    setBottomWeights(50, 0, 50);
                } else {
                    setBottomWeights(100, 0, 0);
                }
            } else {
                BonusInfo bonusInfo = cost.bonus_info;
                if (bonusInfo != null && !TextUtils.isEmpty(bonusInfo.bonus_id)
                        && !TextUtils.isEmpty(cost.bonus_info.bonus_sn)) {
                    if (UserSession.isVip()) {
                        setBottomWeights(33, 33, 34);
                    } else {
                        setBottomWeights(50, 50, 0);
                    }
                    couponView.showBonus(cost.bonus_info);
                } else if (UserSession.isVip()) {
                    setBottomWeights(50, 0, 50);
                } else {
                    setBottomWeights(100, 0, 0);
                }
            }
        } else {
            // When someone else is the contact, the payment row keeps a share in every branch,
            // either 33/33/34 with a coupon or 50/0/50 without one.
            contactView.setText(SubmitOrderPresenter.contactInfo.phone);
            if (actionType == PageRoute.CallMore.getCode()) {
                setBottomWeights(50, 0, 50);
            } else if (SpecialEstimateView.isRouteWithFlag) {
                if (cost.bonus_info != null) {
                    setBottomWeights(33, 33, 34);
                    couponView.showBonus((BonusInfo) null);
                } else {
                    setBottomWeights(50, 0, 50);
                }
            } else {
                BonusInfo bonusInfo = cost.bonus_info;
                if (bonusInfo != null && !TextUtils.isEmpty(bonusInfo.bonus_id)
                        && !TextUtils.isEmpty(cost.bonus_info.bonus_sn)) {
                    setBottomWeights(33, 33, 34);
                    couponView.showBonus(cost.bonus_info);
                } else {
                    setBottomWeights(50, 0, 50);
                }
            }
        }
        // The forecast event is posted with the estimate's recommendation, or with null to clear
        // it, only when notifyForecast is true.
        if (notifyForecast) {
            LoopAdItem forecastRecommend = cost.forecastRecommend;
            if (forecastRecommend != null) {
                AppGlobals.eventBus.post(new ForecastRecommendEvent(forecastRecommend));
            } else {
                AppGlobals.eventBus.post(new ForecastRecommendEvent(null));
            }
        }
        if (cost.driver_ask != null) {
            requireView.setVisibility(VISIBLE);
            requireView.bind(cost.driver_ask);
        } else {
            requireView.setVisibility(GONE);
        }
        // The previous extra params are emptied and dropped before the new ones are set, so the
        // params never mix two estimates. They are replaced only by a non-empty ask list.
        HashMap<String, String> askList = SpecialEstimateView.extraParams;
        if (askList != null) {
            askList.clear();
            SpecialEstimateView.extraParams = null;
        }
        HashMap<String, String> driverAskList = cost.driverAskList;
        if (driverAskList != null && driverAskList.size() > 0) {
            SpecialEstimateView.extraParams = cost.driverAskList;
        }
        // Without button info, or with an empty title, the default submit text is used. The
        // subtitle is shown only when it is non-empty.
        SubmitBtnModel buttonInfo = cost.buttonInfo;
        if (buttonInfo != null) {
            if (!TextUtils.isEmpty(buttonInfo.title)) {
                submitButton.setSubmitText(cost.buttonInfo.title);
            } else {
                submitButton.setSubmitText(context.getResources().getString(R.string.daijia_submit_text));
            }
            if (!TextUtils.isEmpty(cost.buttonInfo.subTitle)) {
                submitButton.showSubText(cost.buttonInfo.subTitle);
            } else {
                submitButton.hideSubText();
            }
        } else {
            submitButton.setSubmitText(context.getResources().getString(R.string.daijia_submit_text));
            submitButton.hideSubText();
        }
        if (estimateView != null) {
            SpecialOrderAdapter adapter = estimateView.adapter;
            // Lists of three or more items scroll so the selection stays in view. Example with 5
            // items: index 4 goes to the bottom, index 0 to the top and index 2 to the center.
            // Lists of two or fewer items do not scroll.
            if (adapter != null && adapter.getCount() > 2) {
                int position = estimateView.adapter.getSelectedIndex() == estimateView.adapter.getCount() - 1
                        ? SpecialEstimateView.SCROLL_BOTTOM
                        : estimateView.adapter.getSelectedIndex() == 0 ? SpecialEstimateView.SCROLL_TOP
                        : SpecialEstimateView.SCROLL_CENTER;
                estimateView.scrollList(position);
            }
        }
        AppGlobals.eventBus.post(new EstimateBoundEvent(null));
    }

    /**
     * Same as showEstimate: the text is not used, and a non-null estimate is bound with the
     * forecast event enabled.
     */
    @Override
    public void showEstimateDetail(String text, EstimateCost cost) {
        if (cost != null) {
            bindEstimateCost(cost, true);
        }
    }

    /**
     * After the base refresh, the presenter is handed the view so it can fill in the estimates.
     */
    @Override
    public void onEstimateRefresh(SpecialEstimateView view) {
        super.onEstimateRefresh(view);
        presenter.bindEstimateView(view);
    }

    /**
     * Reloads the page config of the last requested type with the page type from the event.
     * Example: empty data reloads with "A".
     */
    @Event(runOn = ThreadType.MAIN)
    public void onPageTypeEvent(PageTypeEvent event) {
        String data = event.getData();
        String pageType = TextUtils.isEmpty(data) ? "A" : data;
        loadPageConfig(pendingRequestType, pageType);
    }

    /**
     * Coming to the foreground checks the web-return timeout. With a destination set and a valid
     * top activity, it also refreshes the estimate and restarts the price timer. Going to the
     * background stops the timer.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onAppForegroundEvent(AppForegroundEvent event) {
        if (event.isForeground()) {
            checkWebReturnTimeout();
            if (endAddressView != null && endAddressView.getDestAddress() != null
                    && AppUtil.isActivityValid(EDJApp.getInstance().getTopActivity())) {
                onEstimateUpdated((SpecialEstimateView) null);
                startPriceTimer();
            }
        } else {
            stopPriceTimer();
        }
    }

    /**
     * Regaining the connection runs the same checks as returning to the foreground. Losing it
     * changes nothing here.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onNetworkChangedEvent(NetworkChangedEvent event) {
        if (event.isConnected()) {
            checkWebReturnTimeout();
            if (endAddressView != null && endAddressView.getDestAddress() != null
                    && AppUtil.isActivityValid(EDJApp.getInstance().getTopActivity())) {
                onEstimateUpdated((SpecialEstimateView) null);
                startPriceTimer();
            }
        }
    }

    /**
     * A null item is ignored. Otherwise the item becomes the shared config, the driver count goes
     * back to 1, both address rows and the top row follow the item's kind, and the female check
     * and tip row are set up. Example: an appointment item gets an appointment time of 0 and an
     * empty remark, while any other item takes the current time.
     */
    public void setConfigItem(SubmitOrderConfig.SubmitOrderConfigItem item, boolean force) {
        if (item == null) {
            return;
        }
        SubmitOrderPresenter.configItem = item;
        SubmitOrderPresenter.orderNumber = 1;
        AppState.driverCount = 1;
        if (endAddressView != null) {
            endAddressView.setCityChoiceMode(item.isLongDistance());
            endAddressView.setOrderConfig(SubmitOrderPresenter.configItem);
            presenter.updateEndAddress(SubmitOrderPresenter.configItem, startAddressView, endAddressView, force);
        }
        if (startAddressView != null) {
            startAddressView.setOrderItem(SubmitOrderPresenter.configItem);
            startAddressView.setLongDistance(item.isLongDistance());
        }
        if (item.isAppointmentOrder()) {
            if (orderTopView != null) {
                orderTopView.setNameAndHint("\u51fa\u53d1\u65f6\u95f4", "\u9009\u62e9\u51fa\u53d1\u65f6\u95f4");
                orderTopView.setValue("\u9884\u7ea6\u51fa\u53d1\u65f6\u95f4");
            }
            presenter.appointmentTime = 0L;
            if (remarkView != null) {
                remarkView.setRemark("");
            }
        } else {
            presenter.appointmentTime = System.currentTimeMillis();
        }
        // Female orders check real-name status and report the visit. All other kinds hide the
        // placeholder.
        if (SubmitOrderPresenter.configItem.isFemaleOrder()) {
            updateFemaleVerify(true);
        } else {
            placeHolderView.setVisibility(GONE);
        }
        if (SubmitOrderPresenter.orderNumber > 1) {
            endAddressView.refreshCallItem(false);
        }
        if (estimateView != null) {
            estimateView.setMultiOrder(false);
        }
        if (tipView != null) {
            tipView.setCurrentItem(item);
            tipView.setPassengerCount(SubmitOrderPresenter.orderNumber);
        }
    }

    /**
     * An account change rechecks verification for female orders without reporting it.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onRealNameVerifiedEvent(AccountChangedEvent event) {
        if (SubmitOrderPresenter.configItem.isFemaleOrder()) {
            updateFemaleVerify(false);
        }
    }

    /**
     * Starts an estimate refresh with no source view.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEstimateRefreshEvent(EstimateRefreshEvent event) {
        onEstimateUpdated((SpecialEstimateView) null);
    }

    /**
     * When the event carries false, every app param except "sure_submit" is removed before
     * resubmitting. Example: keys sure_submit, a and b leave only sure_submit. When it carries
     * true, all params are kept.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onConfirmSubmitEvent(ConfirmSubmitEvent event) {
        if (!event.getData()) {
            if (presenter.appParams != null) {
                Iterator<Map.Entry<String, String>> iterator = presenter.appParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    if (!iterator.next().getKey().equals("sure_submit")) {
                        iterator.remove();
                    }
                }
            }
        }
        isResubmit = true;
        presenter.submitOrder(context, SubmitOrderPresenter.configItem, startAddressView, endAddressView,
                estimateView, couponView);
    }

    /**
     * A null view is ignored. In sure-submit mode the panel is reset. Otherwise the submit items
     * are shown in submitRootLayout, which is passed as both layouts. Either way, addPanel then
     * follows the submit layout.
     */
    @Override
    public void showBanner(UiView view) {
        if (view == null) {
            return;
        }
        if (isValid()) {
            reset();
        } else {
            LinearLayout layout = submitRootLayout;
            PlaceViewLayoutHelper.showViewItems(context, layout, layout, view.submit);
        }
        addPanel(submitRootLayout);
    }

    /**
     * Opens the payment page for the order, with the unused flag and text replaced by fixed zeros
     * and empty values. The callback starts the prepay poll and submits the order once payment
     * succeeds.
     */
    @Override
    public void showOrder(String orderNo, PayInfo payInfo, int payType, int amount, int unusedFlag,
                            String unusedText, String extra) {
        EDJPaymentActivity.start(orderNo, payInfo, payType, amount, 0, 0, extra, 0.0, "",
                new PayCallback() {
            @Override
            public void onPrePay(String prepayOrderNo) {
                // The order number is updated on every call, but a poll is started only if none is
                // running. Its interval comes from the cached PayConfig, and 0 or a missing config
                // means 3 s. Example: an interval of 5 gives a first query at once and then one
                // every 5000 ms.
                prePayOrderNo = prepayOrderNo;
                Logger.d("edjpay__", "startPrePay", new Object[0]);
                if (prePayPollTask == null) {
                    PayConfig payConfig = ConfigManager.getInstance().getCached(PayConfig.class);
                    int interval;
                    if (payConfig != null) {
                        interval = payConfig.getPollInterval();
                    } else {
                        interval = 0;
                    }
                    int seconds = interval == 0 ? 3 : interval;
                    Logger.d("edjpay__", "startPrePay111", new Object[0]);
                    prePayPollTask = new PrePayPollTask();
                    prePayTimer = new Timer();
                    prePayTimer.schedule(prePayPollTask, 0L, seconds * 1000);
                }
            }

            @Override
            public void onPaySuccess(String paidOrderNo) {
                // User info is refreshed after a successful payment, with no callback.
                UserSession.refreshUserInfo((ListenerUtil.ResultCallback2<Boolean, VolleyError>) null);
                if (EDJPaymentActivity.isVisible) {
                    Logger.d("edjpay__", "paySuccess submit", new Object[0]);
                    presenter.submitOrder(context, SubmitOrderPresenter.configItem, startAddressView,
                            endAddressView, estimateView, couponView);
                }
                EDJPaymentActivity.isVisible = false;
                AppGlobals.eventBus.post(new PaymentInfoEvent(PayChannel.PrePay));
            }

            @Override
            public void onPayError(String failedOrderNo, ApiError error) {
            }

            @Override
            public void onBalancePay(String resultOrderNo, String message, JSONObject object) {
            }
        });
    }

    /**
     * After a WeChat payment finishes, the orders page opens when the top activity is still valid.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onDJWXPayFinishEvent(DJWXPayFinishEvent event) {
        Logger.d("edjpay__", "DJWXPayFinishEvent", new Object[0]);
        if (AppUtil.isActivityValid(EDJApp.getInstance().getTopActivity())) {
            Logger.d("edjpay__", "dj jump again", new Object[0]);
            OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), "", false);
        } else {
            Logger.d("edjpay__", "dj not jump again", new Object[0]);
        }
    }

    /**
     * Failures are handled only in the sure-submit step. A CallMore order resets the panel. A
     * one-key order with failure data hides the marker and draws the failed route from the
     * returned start and end points.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderFailedEvent(OrderFailedEvent event) {
        if (!isSureSubmitMode) {
            return;
        }
        if (presenter.isCallMoreOrder()) {
            Logger.d("order_failed", "isCallMore2", new Object[0]);
            reset();
        } else if (presenter.isOneKeyOrder()) {
            OrderFailedInfo data = event.getData();
            Logger.d("order_failed", "OrderFailedEvent", new Object[0]);
            if (data != null) {
                mapView2.hideMarker();
                AddressInfo2 start = new AddressInfo2();
                start.cityName = data.startCity;
                start.detail = data.startDetail;
                start.latitude = data.startLat;
                start.longitude = data.startLng;
                start.address = data.startAddress;
                AddressInfo2 end = new AddressInfo2();
                end.detail = data.endDetail;
                end.latitude = data.endLat;
                end.longitude = data.endLng;
                end.address = data.endAddress;
                mapView2.showOrderRoute(start, end);
            }
        }
    }

    /**
     * Remembers the type for onPageTypeEvent, then posts the response, or null on error, so
     * listeners get a PageConfigEvent either way.
     */
    private void loadPageConfig(int type, String pageType) {
        pendingRequestType = type;
        PageConfigApi.request(type, pageType, "", new ResponseListener<PageConfigResponse>() {
            @Override
            public void onSuccess(RequestHandle request, PageConfigResponse response) {
                AppGlobals.eventBus.post(new PageConfigEvent(response));
            }

            @Override
            public void onError(RequestHandle request, VolleyError error) {
                AppGlobals.eventBus.post(new PageConfigEvent(null));
            }
        });
    }

    /**
     * Outside CallMore, the multi-driver button is shown only for a single driver when the given
     * layout contains both place rows. The end address line follows the same place check.
     */
    @Override
    public void addPanel(LinearLayout layout) {
        if (startAddressView != null) {
            int actionType = PageRoute.parseIdFromUrl(SubmitOrderPresenter.configItem.actionUrl);
            int callMore = PageRoute.CallMore.getCode();
            if (actionType == callMore) {
                startAddressView.setMultiDriverVisible(false);
            } else {
                startAddressView.setMultiDriverVisible(SubmitOrderPresenter.orderNumber == 1
                        && PlaceViewLayoutHelper.hasStartAndEndPlaces(layout));
            }
        }
        if (endAddressView != null) {
            endAddressView.setLineVisibility(PlaceViewLayoutHelper.hasStartAndEndPlaces(layout));
        }
    }

    /**
     * The value is passed to the base setTip.
     */
    @Override
    public void showCountdown(int tip) {
        setTip(tip);
    }

    /**
     * Applies the item without forcing the end address update.
     */
    @Override
    public void showConfig(SubmitOrderConfig.SubmitOrderConfigItem item) {
        setConfigItem(item, false);
    }

    /**
     * Coming back from the orders page resets the panel to the first step.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrders2HomeEvent(Orders2HomeEvent event) {
        Logger.d("order_failed", "Orders2HomeEvent", new Object[0]);
        reset();
    }

    /**
     * Shows the order notice dialog before submitting. Code 1340006 gives type 1, which shows the
     * destination. Any other code gives type 2, which shows the contact, using a fixed self label
     * or a fixed prefix followed by the phone. The name comes from the cached start address, else
     * from the start row. Confirming submits, and the second callback resets the panel or reopens
     * the contact picker.
     */
    @Override
    public void addItem(NoticeBundle orderNotice, int code) {
        int noticeType;
        if (code == 1340006) {
            noticeType = 1;
        } else {
            noticeType = 2;
        }
        Notice notice = orderNotice.popup;
        String title = notice != null && !TextUtils.isEmpty(notice.title) ? orderNotice.popup.title : "";
        AddressInfo2 pickupAddress = SubmitOrderPresenter.cachedStartAddress;
        String name;
        if (pickupAddress != null) {
            name = pickupAddress.getName();
        } else {
            name = startAddressView != null && startAddressView.getAddress() != null
                    && !TextUtils.isEmpty(startAddressView.getAddress().address)
                    ? startAddressView.getAddress().address : "";
        }
        String detail;
        if (noticeType == 1) {
            detail = endAddressView != null && endAddressView.getDestAddress() != null
                    && !TextUtils.isEmpty(endAddressView.getDestAddress().address)
                    ? endAddressView.getDestAddress().address : "";
        } else if (UserSession.getUserInfo().phone.equals(SubmitOrderPresenter.contactInfo.phone)) {
            detail = "\u8054\u7cfb\u81ea\u5df1";
        } else {
            detail = "\u8054\u7cfb" + SubmitOrderPresenter.contactInfo.phone;
        }
        OrderNoticeDialog.show(title, name, detail, noticeType, new ListenerUtil.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean confirmed) {
                // The confirm callback submits without looking at the Boolean it receives.
                presenter.submitOrder(context, SubmitOrderPresenter.configItem, startAddressView, endAddressView,
                        estimateView, couponView);
            }
        }, new ListenerUtil.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean backToHome) {
                if (backToHome) {
                    reset();
                } else {
                    selectContact(false, false);
                }
            }
        });
    }

    /**
     * The text goes to the price line of the female prepay view.
     */
    @Override
    public void showTip(SpannableString info) {
        femalePrepayView.setPriceText(info);
    }

    /**
     * The text goes to the pay line of the female prepay view.
     */
    @Override
    public void showMessage(String info) {
        femalePrepayView.setPayText(info);
    }

    /**
     * Opens the notice page only when the redirect has a URL and a title is given. The code and
     * time are recorded first, so checkWebReturnTimeout can judge the return later.
     */
    @Override
    public void addItemWithLabel(NoticeBundle orderNotice, String title, int code) {
        Notice linkNotice = orderNotice.redirect;
        if (linkNotice != null && !TextUtils.isEmpty(linkNotice.url) && !TextUtils.isEmpty(title)) {
            lastErrorCode = code;
            lastPopupTime = System.currentTimeMillis();
            AppGlobals.eventBus.post(new OpenNoticeEvent(null));
            CommonWebViewActivity.open(EDJApp.getInstance().getTopActivity(), "", orderNotice.redirect.url, title, 4);
        }
    }

    /**
     * Shows the cancel label only when the event carries data.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onShowCancelEvent(ShowCancelEvent event) {
        if (event != null && event.getData() != null) {
            showCancelButton();
        }
    }

    /**
     * Stores the extra order data on the presenter for later submits. Events without data are
     * ignored.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderExtraEvent(OrderExtraEvent event) {
        if (event != null && event.getData() != null) {
            presenter.orderExtra = event.getData();
        }
    }

    /**
     * After an order is created, the sure layout is made visible before the panel resets. The map
     * is marked for refresh, and the orders page opens on the top activity.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderCreatedEvent(OrderCreatedEvent event) {
        sureRootLayout.setVisibility(VISIBLE);
        reset();
        mapView2.setNeedRefresh(true);
        OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), "", false);
    }

    /**
     * Order option events are handed to the presenter unchanged.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderOptionEvent(OrderOptionEvent event) {
        presenter.handleOrderEvent(event);
    }

    /**
     * The dialog is closed only when fee info exists, is no longer valid and the dialog is
     * showing.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onDynamicFeeEvent(DynamicFeeEvent event) {
        DynamicFeeInfo feeInfo = AppState.dynamicFeeInfo;
        if (feeInfo != null && !feeInfo.isValid()) {
            Dialog dialog = this.dialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The estimate row follows the event's flag.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEstimateVisibleEvent(EstimateVisibleEvent event) {
        if (event != null) {
            estimateView.setVisibility(event.getData() ? VISIBLE : GONE);
        }
    }

    // Splits the bottom bar between contact, coupon and payment by percentage of the usable width
    public void setBottomWeights(int contactPercent, int couponPercent, int paymentPercent) {
        // The usable width is the screen width minus 19 dp. Example: on a 1080 px screen at
        // density 3, that is 1080 - 57 = 1023. A 33/33/34 split then gives 337, 337 and 347 px,
        // and integer division leaves 2 px unused. Each row is 50 dp high.
        int totalWidth = ScreenUtil3.getScreenWidth() - DensityUtil.dp2px(context, 19.0F);
        contactView.setLayoutParams(new LinearLayout.LayoutParams(contactPercent * totalWidth / 100,
                DensityUtil.dp2px(context, 50.0F)));
        couponView.setLayoutParams(new LinearLayout.LayoutParams(couponPercent * totalWidth / 100,
                DensityUtil.dp2px(context, 50.0F)));
        paymentView.setLayoutParams(new LinearLayout.LayoutParams(totalWidth * paymentPercent / 100,
                DensityUtil.dp2px(context, 50.0F)));
    }

    /**
     * The picker opens with the current contact as "my number", the other person's phone, or an
     * empty string. The result is applied in one of two ways. In friend-phone mode only the labels
     * and pay type change. In normal mode the contact is replaced and the rows, pay type and map
     * are refreshed. Cancelling the normal picker resets the panel.
     */
    private void selectContact(boolean multiple, final boolean forFriendPhone) {
        ContactInfo info = SubmitOrderPresenter.contactInfo;
        String current;
        if (info != null) {
            if (!TextUtils.isEmpty(info.phone)) {
                if (UserSession.getUserInfo().phone.equals(SubmitOrderPresenter.contactInfo.phone)) {
                    current = context.getResources().getString(R.string.my_number);
                } else {
                    current = SubmitOrderPresenter.contactInfo.phone;
                }
            } else {
                current = "";
            }
        } else {
            current = "";
        }
        SelectContactActivity.startSelectWithNumber(multiple, current, new ListenerUtil.ResultCallback<ContactInfo>() {
            @Override
            public void onResult(ContactInfo selected) {
                int actionType = PageRoute.parseIdFromUrl(SubmitOrderPresenter.configItem.actionUrl);
                if (forFriendPhone) {
                    if (selected != null) {
                        if (!TextUtils.isEmpty(selected.phone)) {
                            if (UserSession.getUserInfo().phone.equals(selected.phone)) {
                                friendPhoneView.setText(context.getResources().getString(R.string.daijiao_text));
                                contactView.setText(context.getResources().getString(R.string.daijiao_text));
                            } else {
                                friendPhoneView.setText(selected.phone);
                                contactView.setText(selected.phone);
                                // Booking for another person sets payType 1 for a non-VIP on a
                                // kind other than CallMore, and 0 otherwise, always with index 0.
                                if (!UserSession.isVip() && actionType != PageRoute.CallMore.getCode()) {
                                    presenter.payType = 1;
                                } else {
                                    presenter.payType = 0;
                                }
                                presenter.payTypeIndex = 0;
                                presenter.showPayType(context, paymentView);
                            }
                        }
                        // The picked phone is stored even when empty, which requires contactInfo
                        // to exist.
                        SubmitOrderPresenter.contactInfo.phone = selected.phone;
                    } else {
                        friendPhoneView.setText(context.getResources().getString(R.string.daijiao_text));
                    }
                } else if (selected != null) {
                    if (endAddressView != null) {
                        endAddressView.refreshCallItem(SubmitOrderPresenter.orderNumber != 1);
                    }
                    if (startAddressView != null) {
                        if (actionType == PageRoute.CallMore.getCode()) {
                            startAddressView.setMultiDriverVisible(false);
                        } else {
                            startAddressView.setMultiDriverVisible(SubmitOrderPresenter.orderNumber == 1);
                        }
                    }
                    // selfCount counts how many of the old and new contacts are the user. A value
                    // of 1 means the booking switched between the user and someone else. Example:
                    // old contact self and new contact a friend gives 1.
                    int selfCount;
                    if (UserSession.getUserInfo().phone.equals(SubmitOrderPresenter.contactInfo.phone)) {
                        selfCount = 1;
                    } else {
                        selfCount = 0;
                    }
                    // The change flag is worked out before contactInfo is replaced, so
                    // refreshContact can use it to switch the map to multi mode.
                    presenter.contactChanged = !selected.phone.equals(SubmitOrderPresenter.contactInfo.phone);
                    SubmitOrderPresenter.contactInfo = selected;
                    if (UserSession.getUserInfo().phone.equals(SubmitOrderPresenter.contactInfo.phone)) {
                        selfCount++;
                    }
                    refreshStartAddress();
                    refreshContact();
                    int companyPay;
                    if (presenter.payType == 2) {
                        companyPay = 1;
                    } else {
                        companyPay = 0;
                    }
                    // A VIP whose contact changed, outside CallMore, gets their stored pay type
                    // (default 3) when switching to self, and 0 otherwise. A non-VIP who switches
                    // between self and another person gets 1.
                    if (UserSession.isVip()) {
                        if (presenter.contactChanged && actionType != PageRoute.CallMore.getCode()) {
                            if (selected.phone.equals(UserSession.getUserInfo().phone)) {
                                presenter.payType = AppGlobals.appPrefs.getInt(UserSession.getUserInfo().phone, 3);
                                if (presenter.payType == 3) {
                                    presenter.payTypeIndex = 0;
                                } else {
                                    presenter.payTypeIndex = 1;
                                }
                            } else {
                                presenter.payType = 0;
                                presenter.payTypeIndex = 0;
                            }
                            presenter.showPayType(context, paymentView);
                        }
                    } else {
                        if (actionType != PageRoute.CallMore.getCode()) {
                            if (presenter.contactChanged && selfCount == 1) {
                                presenter.payType = 1;
                                presenter.payTypeIndex = 0;
                            }
                        }
                        presenter.showPayType(context, paymentView);
                    }
                    // companyPay holds whether the old payType was 2. The expression equals 1 only
                    // when payType moved into or out of 2. Example: 2 to 1 gives 1 and 1 to 2
                    // gives 0 + 1. Staying at 2 gives 2 and staying off 2 gives 0, so neither of
                    // those recomputes the layout.
                    if ((presenter.payType == 2 ? companyPay + 1 : companyPay) == 1) {
                        updateSubmitLayout();
                    }
                    mapView2.setMultiMode(true);
                    mapView2.updateMarkers();
                } else {
                    reset();
                }
            }
        });
    }

    /**
     * Logging in fills the default contact and refreshes the rows. Logging out only drops the
     * contact.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onLoginStateEvent(LoginStateEvent event) {
        if (UserSession.isLoggedIn()) {
            presenter.fillDefaultContact();
            refreshContact();
        } else {
            SubmitOrderPresenter.contactInfo = null;
        }
    }

    /**
     * Collapses the estimate list.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onEstimateCollapseEvent(EstimateCollapseEvent event) {
        setExpanded(false);
    }

    /**
     * The placeholder button starts female real-name verification through the presenter.
     */
    @Override
    public void onButtonClick() {
        presenter.verifyFemale(context);
    }

    /**
     * The pay action of the female prepay view submits the order with the current rows.
     */
    @Override
    public void onPay() {
        presenter.submitOrder(context, SubmitOrderPresenter.configItem, startAddressView, endAddressView, estimateView, couponView);
    }

    // Polls the prepay status of the current order
    class PrePayPollTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's thread, so each tick is posted to the UI handler, and
            // the query and the fields it touches are used on the main thread. An exception from a
            // query is printed instead of escaping the posted runnable.
            Globals.UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        queryPrepayStatus(prePayOrderNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * These values match the literal payType codes used above, where 3 is the VIP default and 1
     * shows the personal label. They differ from the indices returned by getSelectedIndex.
     */
    interface PayType {
        int NONE = 0;
        int PERSONAL = 1;
        int CASH = 2;
        int VIP = 3;
    }
}
