/*
 * Shows the driving coupon row on the order submit page and opens the coupon choice screen when it
 * is tapped. The constructor registers the view on the app event bus, so the owner must call
 * unregisterEventBus when finished with it. The coupons list is filled in two ways. loadCoupons
 * copies CouponManager's selected coupons while loadFromServer is true. onCouponListEvent replaces
 * the list with the coupons carried by a CouponsSelectedEvent. notifyCallback reports the first
 * coupon in the list, or null, to the callback. Each display method also writes its text into the
 * static couponHintText.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.biz.coupon.event.CouponsSelectedEvent;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.biz.home.event.PaymentTipsEvent;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.data.event.CouponReloadEvent;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.beans.BonusInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.account.event.LoginEvent;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceActivity;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.RollTextView;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialOrderEvent;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;

import java.util.ArrayList;

/**
 * 下单页的代驾券选择视图.
 */
@ViewMapping(R.layout.view_submit_order_coupon)
public class SubmitOrderCouponView extends FrameLayout implements View.OnClickListener {
    /**
     * “无可用代驾券”
     */
    public static final String NO_COUPON_HINT = "无可用代驾券";
    /**
     * “代驾券仅限本人支付使用”
     */
    public static final String COUPON_PERSONAL_HINT = "代驾券仅限本人支付使用";

    /**
     * Static, so every instance shares one value. It holds the last text written by
     * updateCouponText, showCouponText, showNoCoupon or showCoupon, for example "券已选择2张" when two
     * coupons are selected. showBonus does not update it.
     */
    public static String couponHintText = "";

    /**
     * 代驾券。
     */
    @ViewMapping(R.id.tv_coupon)
    private RollTextView couponText;


    /**
     * 代驾券容器。
     */
    @ViewMapping(R.id.view_coupon)
    private ConstraintLayout couponContainer;


    /**
     * Read when the coupon row is tapped, for tracking and for CouponChoiceActivity. It must be
     * set through setOrderConfig or setCallItemSelected before such a click, because its fields
     * are read without a null check.
     */
    private SubmitOrderConfig.SubmitOrderConfigItem orderConfigItem;

    /**
     * While true, loadCoupons copies the manager's selected coupons and the login and reload
     * events reload the list. While false, loadCoupons leaves the list empty and those events only
     * refresh the view. reset and refreshCoupons set it back to true.
     */
    private boolean loadFromServer = true;

    private ArrayList<CouponResponse> coupons = new ArrayList<>();


    /**
     * Sent as "1" or "0" in click tracking and passed to the coupon choice screen.
     */
    private boolean couponSelected;


    private BonusInfo selectedBonus;
    /**
     * Stored by setBonusInfo and passed unchanged to CouponChoiceActivity when the row is tapped.
     */
    private BonusInfo bonusInfo;


    /**
     * Set by loadCoupons. A value above 1 stops notifyCallback from reporting anything. A value of
     * 1 makes updateCouponText show the no-coupon choice.
     */
    private int selectType;
    /**
     * When false, a tap shows disabledToast instead of opening the coupon screen.
     */
    private boolean couponEnabled = true;

    /**
     * Each instance keeps its own callback, set through setCallback.
     */
    private SubmitOrderCouponCallback callback;
    private String disabledToast;
    private boolean fromRefresh;
    private String fallbackText;

    /**
     * ViewMapUtil.map must run first because it binds couponContainer and couponText.
     * loadCoupons(1) runs before any callback exists, so nothing is notified until setCallback is
     * called.
     */
    public SubmitOrderCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
        couponContainer.setOnClickListener(this);
        AppGlobals.adEventBus.register(this);
        loadCoupons(1);
    }


    /**
     * Sends the first coupon in the list, or null when the list is empty. If selectType is 2,
     * nothing is sent even when the list has coupons.
     */
    private void notifyCallback() {
        if (selectType > 1) {
            return;
        }
        if (callback != null) {
            CouponResponse coupon = null;
            if (coupons.size() > 0) {
                coupon = coupons.get(0);
            }
            callback.onCouponChanged(coupon);
        }
    }


    /**
     * The count text needs all three conditions. For example, lastResultCount 3, selectType 2 and
     * two selected coupons give "券已选择2张" in red. With selectType 1, the gray "不使用代驾券" text is
     * shown whatever the counts are.
     */
    private void updateCouponText() {
        couponText.setVisibility(VISIBLE);
        if (CouponChoiceActivity.lastResultCount != 0 && selectType != 1 && CouponManager.getInstance().getSelectedCoupons().size() != 0) {
            couponText.setTextColor(getResources().getColor(R.color.red_FF4B14));
            couponText.setText("券已选择" + CouponManager.getInstance().getSelectedCoupons().size() + "张");
            couponHintText = "券已选择" + CouponManager.getInstance().getSelectedCoupons().size() + "张";
        } else {
            couponText.setTextColor(getResources().getColor(R.color.text_color_FF646566));
            couponText.setText("不使用代驾券");
            couponHintText = "不使用代驾券";
        }
    }

    /**
     * 刷新代驾券状态.
     */
    private void refreshCouponState() {
        // The callback is notified even when coupons are available and the text is left as it was.
        if (CouponManager.getInstance().getAvailableCoupons().size() == 0) {
            showNoCoupon();
        }
        if (callback != null) {
            callback.onCouponStateChanged();
        }
    }


    /**
     * 加载代驾券列表.
     */
    public void loadCoupons(int selectType) {
        // The list is cleared before the new coupons are added, so repeated loads do not pile up
        // entries. The manager's select type is set before its selection is read, so both use the
        // same type.
        this.selectType = selectType;
        coupons.clear();
        if (loadFromServer) {
            CouponManager.getInstance().setSelectType(selectType);
            coupons.addAll(CouponManager.getInstance().getSelectedCoupons());
        }
        refreshView();
    }

    /**
     * Only records the flag for tracking and for the coupon screen. The display is not changed.
     */
    public void setUseCoupon(boolean use) {
        this.couponSelected = use;
    }

    /**
     * Returns the live list, not a copy. A caller that changes it also changes what
     * notifyCallback, updateCouponDisplay and the coupon screen receive.
     */
    public ArrayList<CouponResponse> getCoupons() {
        return coupons;
    }


    public SubmitOrderCouponCallback getCallback() {
        return callback;
    }

    public interface SubmitOrderCouponCallback {
        /**
         * 当点击代驾券时回调
         */
        void onCouponClick();

        /**
         * 当切换选择代驾券时
         */
        void onCouponChanged(CouponResponse coupon);

        void onCouponStateChanged();
    }

    /**
     * Must be called when the view is discarded, because the constructor registered it on the
     * shared bus.
     */
    public void unregisterEventBus() {
        AppGlobals.adEventBus.unregister(this);
    }

    /**
     * loadFromServer is set to true before loadCoupons, so the list is refilled from the manager
     * with select type 1. After that, coupons are re-enabled.
     */
    public void reset() {
        fromRefresh = false;
        loadFromServer = true;
        loadCoupons(1);
        couponSelected = false;
        setCouponEnabled(true);
    }

    /**
     * 刷新代驾券.
     */
    public void refreshCoupons() {
        fromRefresh = true;
        loadFromServer = true;
        loadCoupons(1);
        couponSelected = false;
        setCouponEnabled(true);
    }

    /**
     * Shows the first coupon's name when the list has one. Otherwise it falls back to
     * updateCouponText, which shows either the selected count or the no-coupon choice.
     */
    public void updateCouponDisplay() {
        //如果代驾券有就选择真实代驾券
        CouponResponse coupon = null;
        if (coupons.size() > 0) {
            coupon = coupons.get(0);
        }
        if (coupon == null) {
            updateCouponText();
        } else {
            showCoupon(coupon);
        }
    }


    @Override
    public void onClick(View v) {
        // The payment tip is dismissed and its preference is turned off before the fast-click,
        // network and login checks. This happens even for taps that are later ignored.
        if (UserSession.isAuthenticated()) {
            // When authenticated, SubmitOrderPresenter.contactInfo.phone must be non-null, because equals is
            // called on it.
            if (SubmitOrderPresenter.contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                AppGlobals.adEventBus.post(new PaymentTipsEvent(null));
                AppGlobals.appConfigPrefs.edit().putBoolean("show_choose_payment_tips", false).apply();
            }
        }

        // This activity hosts the network error dialog and the login screen.
        Activity topActivity = EDJApp.getInstance().getFirstActivity();
        if (AppUtil.isFastClick()) {
            return;
        }

        if (!AppUtil.isNetworkAvailable(topActivity)) {
            DialogUtils.showNetworkErrorTip(topActivity);
            return;
        }

        if(!UserSession.isLoggedIn()) {
            ActivityNavigator.startLogin(topActivity);
            return;
        }

        if (v.getId() == R.id.view_coupon) {
            // Coupons can be disabled by setCouponEnabled or by a special-order event.
            if (!couponEnabled) {
                ToastUtil.showMessage(disabledToast);
                return;
            }

            String selectedState = couponSelected ? "1" : "0";
            EventReporter.reportState(orderConfigItem.source, orderConfigItem.bookingType, EventPage.SelectCoupon.getValue(), EventAction.Click.getValue(), selectedState);
            callback.onCouponClick();

            // When loadFromServer is false, the manager's selection is emptied first. The ids
            // passed to the coupon screen are then read from that empty selection.
            if (!loadFromServer) {
                CouponManager.getInstance().setSelectedCoupons(new ArrayList<>(0));
            }

            String couponSelectIds = CouponManager.getInstance().getSelectedCouponIds();
            // Passes this view's own list object, not a copy.
            CouponChoiceActivity.start(bonusInfo, selectedState, orderConfigItem, selectType, null, coupons, couponSelectIds, false);

        }
    }

    /**
     * In the fallback case the text is hidden when fallbackText is empty. Otherwise the no-coupon
     * hint is shown. Both cases use the lighter 8F gray.
     */
    private void showCouponText(boolean isFallback) {
        couponText.setTextColor(getResources().getColor(R.color.text_color_8F646566));
        if (isFallback) {
            if (!TextUtils.isEmpty(fallbackText)) {
                couponText.setVisibility(VISIBLE);
                couponText.setText(fallbackText);
            } else {
                couponText.setVisibility(View.INVISIBLE);
            }
            couponHintText = fallbackText;
        } else {
            couponText.setVisibility(VISIBLE);
            couponText.setText("无可用代驾券");
            couponHintText = "无可用代驾券";
        }

    }

    public void setBonusInfo(BonusInfo bonusInfo) {
        this.bonusInfo = bonusInfo;
    }


    /**
     * Every call resets the toast to the personal-payment hint, whatever the value of enabled.
     */
    public void setCouponEnabled(boolean enabled) {
        this.couponEnabled = enabled;
        disabledToast = COUPON_PERSONAL_HINT;
        refreshView();
    }

    /**
     * Only sets a background and a red text color. Later display calls may set the color again.
     */
    public void highlightCoupon() {
        couponContainer.setBackgroundResource(R.drawable.clickable_bg);
        couponText.setTextColor(getResources().getColor(R.color.red_FF4B14));
    }

    /**
     * The new callback is notified at once, so it receives the current first coupon without
     * waiting for an event.
     */
    public void setCallback(SubmitOrderCouponCallback callback) {
        this.callback = callback;
        notifyCallback();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onAccountEvent(LoginEvent event) {
        // When loadFromServer is true, the list is reloaded with the current selectType, not reset
        // to 1.
        if (loadFromServer) {
            loadCoupons(selectType);
        } else {
            //由于不需要重新获取，只需更新view
            refreshView();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEvent(CouponReloadEvent event) {
        if (loadFromServer) {
            loadCoupons(selectType);
        } else {
            //由于不需要重新获取，只需更新view
            refreshView();
        }
    }

    /**
     * If coupons are available, an empty event list sets loadFromServer to false and a non-empty
     * one sets it to true. If none are available, it stays true. For example, 3 available and an
     * empty event gives false. The list is then replaced with the event data and the callback is
     * told.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onCouponListEvent(CouponsSelectedEvent event) {
        if (CouponManager.getInstance().getAvailableCoupons().size() > 0) {
            loadFromServer = event.getData().size() > 0;
        } else {
            loadFromServer = true;
        }
        coupons.clear();
        coupons.addAll(event.getData());
        refreshView();

        notifyCallback();
    }

    /**
     * A null bonus shows "不使用代驾券" in gray. A named bonus shows its name in red. A nameless bonus
     * hides the text but still turns it red.
     */
    public void showBonus(BonusInfo bonusInfo) {
        if (bonusInfo == null) {
            couponText.setVisibility(VISIBLE);
            couponText.setText("不使用代驾券");
            couponText.setTextColor(getResources().getColor(R.color.text_color_FF646566));
        } else {
            selectedBonus = bonusInfo;
            if (!TextUtils.isEmpty(selectedBonus.bonus_name)) {
                couponText.setVisibility(VISIBLE);
                couponText.setText(selectedBonus.bonus_name);
            } else {
                couponText.setText("");
                couponText.setVisibility(View.INVISIBLE);
            }
            couponText.setTextColor(getResources().getColor(R.color.red_FF4B14));
        }
    }


    /**
     * When coupons are disabled, showCouponText(false) writes the same hint again with the lighter
     * 8F gray.
     */
    public void showNoCoupon() {
        couponText.setVisibility(VISIBLE);
        couponText.setText("无可用代驾券");
        couponHintText = "无可用代驾券";
        if (couponEnabled) {
            couponText.setTextColor(getResources().getColor(R.color.text_color_FF646566));
        } else {
            showCouponText(false);
        }
    }

    /**
     * 显示券
     */
    private void showCoupon(CouponResponse coupon) {
        // An empty name hides the text but keeps its space in the layout. couponHintText still
        // takes the name, even when it is empty.
        if (!TextUtils.isEmpty(coupon.couponName)) {
            couponText.setVisibility(VISIBLE);
            couponText.setText(coupon.couponName);
        } else {
            couponText.setText("");
            couponText.setVisibility(View.INVISIBLE);
        }
        couponHintText = coupon.couponName;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderEvent(ConfigChangedEvent event) {
        refreshCouponState();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onSpecialOrderEvent(SpecialOrderEvent event) {
        // Disabling only sets the flag without refreshing. Enabling turns coupons back on.
        if (event.getData().isCouponDisabled()) {
            couponEnabled = false;
        } else {
            setCouponEnabled(true);
        }
    }


    /**
     * Only true has an effect. It switches the order config to the call item from
     * OrderSubmitManager. false changes nothing.
     */
    public void setCallItemSelected(boolean isCalledOrder) {
        if (isCalledOrder) {
            couponSelected = true;
            orderConfigItem = OrderSubmitManager.getOrderConfig().getCallItem();
        }
    }

    public void setOrderConfig(SubmitOrderConfig.SubmitOrderConfigItem orderConfigItem) {
        this.orderConfigItem = orderConfigItem;
    }

    private void refreshView() {
    }

    public void onFlowStepChanged(int flowStep) {
    }
}
