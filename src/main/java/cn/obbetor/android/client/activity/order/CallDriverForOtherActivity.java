/*
 * A screen for ordering one or more drivers to a start address, with a contact phone, an optional
 * destination, a driver count and a chosen set of coupons. onCreate reads the start address from
 * the intent or the current location, fills the header, registers with the coupon manager and
 * builds the driver-count picker from the user's allowed call count. Picking a driver count,
 * coupons or a destination updates shared fields (personCount, coupons, useCoupon, estimatedFee,
 * couponDiscount), and refreshCouponText turns these into coupon labels and a discounted fare. The
 * order button runs the login, network and confirm checks, validates the phone and address, then
 * calls OrderApi.submitOrder. The result code decides between opening the order, a retry dialog,
 * recharge, payment or a toast.
 */
package cn.obbetor.android.client.activity.order;

import cn.obbetor.android.client.data.AppCache;
import cn.obbetor.android.client.data.ApplicationStatusManager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.EDJWebViewActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.activity.account.MyAccountActivity;
import cn.obbetor.android.client.activity.award.CouponChoiceActivity;
import cn.obbetor.android.client.activity.order.edit.EditPhoneActivity;
import cn.obbetor.android.client.activity.payment.MultiPaymentActivity;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.beans.EstimateCost;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.controller.event.OrderEvent;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.data.CouponCallback;
import cn.obbetor.android.client.data.DaytimeTipManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.net.EstimateApi;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.data.api.UserApi;
import cn.obbetor.android.client.model.net.OrderSource;
import cn.obbetor.android.client.model.net.OrderCustomerLevelBlack;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.ui.order.OrderSubmitLauncher;
import cn.obbetor.android.client.ui.order.edit.EditAddressActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogHelper;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.PhoneUtils;
import cn.obbetor.android.client.util.ListenerUtil.SubmitResultCallback;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallDriverForOtherActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CouponCallback {

    public static int sharedCounter = 0;

    /**
     * 联系电话
     */
    private TextView phoneText;

    /**
     * 地址
     */
    private TextView addressText;
    private TextView couponNameText;
    /**
     * 打车优惠券
     */
    private TextView couponsText;
    /**
     * 付款金额
     */
    private TextView estimateText;
    private CheckBox accountPayCheckBox;

    private Button callOrderButton;

    private View phoneContainer;
    private View addressContainer;
    private View couponsContainer;
    private View estimateCostContainer;
    /**
     * Last estimate stored by loadEstimate on code 0. After a single-driver order succeeds, it is
     * cached against the new order id if it has a seq.
     */
    private EstimateCost estimateCost;

    private LinearLayout driverCountContainer;// 代驾司机数量容器

    private View driverCountLayout;// 选择代驾人数的浮层
    private View oneDriverLayout;// 只有一位代驾司机的布局
    private View cashPayView;// 现金抵价的布局view
    private View oneDriverCouponLayout;// 一位代驾司机并且有优惠券时显示的布局

    private TextView destinationText;

    private TextView choiceCountText;// 已选代驾人数
    private TextView driverCountText;// 选择代驾人数的提示文字
    /**
     * Request code for the login screen opened from inside checkAndSubmitOrder. A successful
     * result goes straight to doCallOrder, so the confirm dialog is not shown again.
     */
    private static final int LOGIN_REQUEST_CODE = 1003; // 登录

    public Address startAddress; // 当前所在的地址
    public Address destinationAddress; // 目的地
    public Address previousAddress; // 前一个地址
    /**
     * 当前代驾司机数量
     */
    public int personCount = 1;
    // 请求码
    private final int REQUEST_EDIT_PHONE = 3;
    /**
     * REQUEST_EDIT_ADDRESS is 0 and the coupon picker uses 1, so onActivityResult handles codes 0,
     * 1, 3, 4, 1001 and 1003. Any new screen started for a result needs a code outside this set.
     */
    private final int REQUEST_EDIT_ADDRESS = 0;
    private final int REQUEST_EDIT_DESTINATION = 4;
    /**
     * Coupons currently chosen for the order, sent to the server on submit. syncCouponSelection
     * and checkAndSubmitOrder can replace this field with a trimmed list rather than changing it
     * in place, so other objects should not keep a lasting reference to it.
     */
    private ArrayList<CouponInfo> coupons = new ArrayList<CouponInfo>();
    /**
     * Set to false only when the coupon picker returns an empty or null list. syncCouponSelection
     * sets it back to true, so changing the driver count turns coupons on again.
     */
    private boolean useCoupon = true;
    private boolean userSelectedCoupon = false;// 用户是否主动选取过优惠券，到CouponChoiceActivity显示页面后。是用户点击了确定按钮表示用户选取过了。

    // 预估金额
    private int estimatedFee = 0;
    /**
     * Amount subtracted from estimatedFee for display. refreshCouponText resets it to 0 and sets
     * it again only when exactly one coupon is selected.
     */
    private int couponDiscount = 0;
    private RelativeLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Times only the layout inflation, for the debug log.
        long start = System.currentTimeMillis();
        setView(R.layout.activity_call_driver_for_other);
        mLogger.debug("setView after: " + (System.currentTimeMillis() - start) + " ms");

        setTopTopic(getString(R.string.order_by_key));
        setLeftBtnBak(R.drawable.btn_title_back);

        // initViews must come first because refreshHeader writes into the views found there.
        // readDefaultAddress must run before refreshHeader, which shows the startAddress it sets.
        initViews();
        readDefaultAddress(getIntent());
        refreshHeader();

        // When the cached user info has no phone, fresh user info is fetched. On success the
        // driver-count picker that refreshHeader already built is rebuilt.
        if (UserSession.getUserInfo() != null && TextUtils.isEmpty(UserSession.getUserInfo().getPhone())) {
            loadUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addCallback in refreshHeader, so the coupon manager drops this screen
        // when it is destroyed.
        EDJApp.getInstance().getCouponManager().removeCallback(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button that validateAndCall disables before submitting, then recomputes
        // the coupon labels and fare from the manager's current coupon list.
        callOrderButton.setEnabled(true);
        refreshCouponText();
    }

    /**
     * 获取起始位置
     */
    private void readDefaultAddress(Intent intent) {

        // The intent's defaultAddress extra takes priority, and the application's current address
        // is used only as a fallback. If neither exists, startAddress stays null, and
        // checkAndSubmitOrder and validateAndCall then reject the order with a toast.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("defaultAddress")) {
                startAddress = (Address) intent.getExtras().getSerializable(
                        "defaultAddress");
            }
        }

        if (startAddress == null && ApplicationStatusManager.getCurrentAddress() != null) {
            startAddress = ApplicationStatusManager.getCurrentAddress();
        }
    }

    /**
     * Looks up the widgets and routes their clicks to onClick. It ends by filling coupons for the
     * initial single driver; if the manager has no coupons yet, the selection stays empty and
     * refreshCouponText tries to fill it again later.
     */
    private void initViews() {
        adContainer = (RelativeLayout) findViewById(R.id.rl_ad_container);
        phoneContainer = findViewById(R.id.view_phone_container);
        addressContainer = findViewById(R.id.view_address_container);
        couponsContainer = findViewById(R.id.view_coupons_container);
        estimateCostContainer = findViewById(R.id.estimate_cost_container);

        phoneText = (TextView) findViewById(R.id.tv_phone);
        addressText = (TextView) findViewById(R.id.tv_address);
        couponsText = (TextView) findViewById(R.id.tv_coupons);
        estimateText = (TextView) findViewById(R.id.tv_appointment_estimate);
        accountPayCheckBox = (CheckBox) findViewById(R.id.cb_account_pay);

        callOrderButton = (Button) findViewById(R.id.btn_call_order);

        oneDriverLayout = findViewById(R.id.call_one_driver_layout);
        driverCountContainer = (LinearLayout) findViewById(R.id.choice_driver_count_container);

        driverCountLayout = findViewById(R.id.choice_driver_count_layout);

        choiceCountText = (TextView) findViewById(R.id.choice_count);
        driverCountText = (TextView) findViewById(R.id.driver_count_text);

        cashPayView = findViewById(R.id.view_cash_pay);
        couponNameText = (TextView) findViewById(R.id.coupon_name);
        oneDriverCouponLayout = findViewById(R.id.coupon_layout_for_one_driver);
        destinationText = (TextView) findViewById(R.id.tv_destination);

        phoneContainer.setOnClickListener(this);
        addressContainer.setOnClickListener(this);
        couponsContainer.setOnClickListener(this);
        estimateCostContainer.setOnClickListener(this);
        callOrderButton.setOnClickListener(this);
        choiceCountText.setOnClickListener(this);
        cashPayView.setOnClickListener(this);
        oneDriverCouponLayout.setOnClickListener(this);
        driverCountLayout.setOnClickListener(this);
        // btnRight comes from BaseActivity. Here it is the price button, handled by the btnRight
        // case in onClick.
        btnRight.setOnClickListener(this);

        syncCouponSelection(personCount);
    }

    /**
     * loadEstimate posts message 1510 when the estimate call returns code 5. msg.obj carries the
     * server text that the dialog shows.
     */
    @Override
    protected void handlerEDMessage(Message msg) {
        switch (msg.what) {
            case 1510:
                showServiceCallDialog((String) msg.obj);
                break;
        }
    }

    private void showServiceCallDialog(String message) {
        // Only the right button dials. A dialling failure is caught and only logged, and the
        // dialog is dismissed first in either case.
        DialogUtils.showTwoButtonDialog(this, getString(R.string.tip_text), message,
                getString(R.string.common_cancle), getString(R.string.make_call),
                new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        dialog.dismiss();
                        if (button == ConfirmDialog.DialogButton.RIGHT) {
                            try {
                                PhoneUtils
                                        .dial(CallDriverForOtherActivity.this, "4000000000");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 填充代驾人数
     */
    private void fillDriverCount() {
        // The hint text and the number of items both come from getCallOrders, so the session must
        // already hold user info when this runs.
        driverCountText.setText(getString(R.string.choice_driver_count_text, UserSession.getUserInfo()
                .getCallOrders()));

        LayoutInflater inflater = getLayoutInflater();
        // Clearing and then re-adding the hint keeps the hint first and stops items from being
        // duplicated when loadUserInfo calls this again. With getCallOrders equal to 3, the
        // container ends as hint, 1, 2, 3; with 0, only the hint remains.
        driverCountContainer.removeAllViews();

        driverCountContainer.addView(driverCountText);
        for (int i = 1; i <= UserSession.getUserInfo().getCallOrders(); i++) {
            View view = inflater.inflate(R.layout.item_choice_driver_count, null);
            ((TextView) view.findViewById(R.id.count)).setText(i + "");
            // The tag holds the count as an Integer. driverCountClickListener reads it back
            // through toString and parseInt.
            view.setTag(i);
            view.setOnClickListener(driverCountClickListener);

            driverCountContainer.addView(view);
        }
    }

    /**
     * 获取司机人数
     */
    private void loadUserInfo() {
        // Shows a waiting view while the user info is fetched with the session token.
        showWaiting();

        UserApi.fetchUserInfo(UserSession.getToken(), new ConfigCallback<Integer, UserInfo, String>() {
            @Override
            public void onResult(Integer integer, UserInfo userInfo, String s) {
                // The waiting view is hidden whatever the outcome. Code 0 saves the info to the
                // session and rebuilds the picker; any other code toasts the server message.
                hideEmptyViewPlaceholder();
                if (integer == 0) {
                    UserSession.saveUserInfo(userInfo);
                    fillDriverCount();
                } else {
                    ToastUtil2.show(EDJApp.getInstance(), s);
                }
            }
        });
    }

    /**
     * Fills the header: the day tip, the phone number and the start address. It then registers for
     * coupon updates and starts loading them, shows the price button and builds the driver-count
     * picker. It reads the phone from the session user info, so that info must be present.
     */
    private synchronized void refreshHeader() {
        DaytimeTipManager.getInstance().showTip(CallDriverForOtherActivity.this, adContainer, DaytimeTipManager.getInstance().getTip(CallDriverForOtherActivity.this));
        phoneText.setText(UserSession.getUserInfo().getPhone());
        refreshStartAddress();

        EDJApp.getInstance().getCouponManager().addCallback(this);
        EDJApp.getInstance().getCouponManager().loadCoupons();

        btnRight.setText(getString(R.string.price_title));
        btnRight.setVisibility(View.VISIBLE);

        fillDriverCount();
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard on every click before dispatching on the view id.
        AppUtil.hideSoftInput(this);
        switch (v.getId()) {
            case R.id.view_address_container:
                // The chosen address returns as REQUEST_EDIT_ADDRESS. onActivityResult then
                // replaces startAddress and reloads the estimate.
                EditAddressActivity.start(this, getString(R.string.txt_input_location),
                        startAddress, null, REQUEST_EDIT_ADDRESS);
                break;
            case R.id.view_phone_container:
                EditPhoneActivity.startForResult(this, "联系电话", "请输入联系电话", phoneText
                                .getText().toString(), false,
                        REQUEST_EDIT_PHONE);
                break;
            // The fare row opens the destination editor in KeyOnly mode. The result updates
            // destinationAddress and triggers loadEstimate.
            case R.id.estimate_cost_container:
                EditAddressActivity.start(this, getString(R.string.txt_input_destination),
                        destinationAddress, EditAddressActivity.EditMode.KeyOnly,
                        REQUEST_EDIT_DESTINATION);
                break;
            case R.id.btn_call_order:
                // A logged-in user with an unpaid order is sent to payment instead of ordering. A
                // logged-out user is sent to login with code 1001, and a successful login re-runs
                // checkAndSubmitOrder.
                if (UserSession.isLoggedIn()) {
                    //判断是否有待付款的订单
                    if (EDJApp.getInstance().getOrderManager().hasUnpaidOrder()) {
                        openPayment();
                    } else {
                        EventTracker.track("call.order");
                        checkAndSubmitOrder();
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1001);
                }
                break;
            case R.id.choice_count:
                // The overlay is made visible before its fade-in starts; hideDriverCountPanel
                // hides it only after its fade-out ends.
                driverCountLayout.setVisibility(View.VISIBLE);
                showDriverCountPanel();
                break;
            case R.id.coupon_layout_for_one_driver:
                // Both coupon rows open the same multi-choice picker with the driver count and the
                // current selection. The 1 is the code handled by the coupon branch of
                // onActivityResult.
                CouponChoiceActivity.startMultiChoice(this, 1, personCount, coupons);
                break;
            case R.id.view_coupons_container:
                CouponChoiceActivity.startMultiChoice(this, 1, personCount, coupons);
                break;
            case R.id.view_cash_pay:
                // The whole cash row toggles the checkbox. createOrder sends the negation of its
                // checked state.
                accountPayCheckBox.toggle();
                break;
            case R.id.choice_driver_count_layout:
                hideDriverCountPanel();
                break;
            case R.id.btnRight: {
                EventTracker.track("price.call");
                StatisticsHelper.onEvent(this, "menuitemclick", "price");

                // The price page opens only once the current location has a city. Until then a
                // toast says the location is not yet known.
                Address address = ApplicationStatusManager.getCurrentAddress();

                if (address == null || TextUtils.isEmpty(address.getCity())) {
                    Toast.makeText(this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
                } else {
                    EDJWebViewActivity.start(this, "", "", UrlConfig.getPriceUrl(), false, false, false);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Handles taps on the items built by fillDriverCount. The tagged number becomes personCount,
     * the coupon selection is resized to match, the labels are recomputed and the panel closes.
     * For example, picking 2 with one coupon chosen adds one more unused coupon from the manager,
     * if there is one.
     */
    View.OnClickListener driverCountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int choiceCount = AppUtil.parseInt(v.getTag().toString());
            choiceCountText.setText(choiceCount + getString(R.string.ming_text));
            personCount = choiceCount;
            // The event name carries the count, for example B-person2 for two drivers.
            StatisticsHelper.onEvent(CallDriverForOtherActivity.this, "B-person" + personCount);
            syncCouponSelection(personCount);
            refreshCouponText();
            hideDriverCountPanel();
        }
    };

    /**
     * Slides the list in while fading in the overlay, both over 400 ms. The caller must make
     * driverCountLayout visible first, or the animation plays on a hidden view.
     */
    private void showDriverCountPanel() {
        Animation in = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        in.setDuration(400);
        Animation alphaIn = AnimationUtils.loadAnimation(this, R.anim.pop_alpha_in);
        alphaIn.setDuration(400);

        driverCountContainer.startAnimation(in);
        driverCountLayout.startAnimation(alphaIn);
    }

    private void hideDriverCountPanel() {
        Animation out = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        out.setDuration(400);
        Animation alphaOut = AnimationUtils.loadAnimation(this, R.anim.pop_alpha_out);
        alphaOut.setDuration(400);

        // GONE is set in onAnimationEnd so the overlay stays on screen while the fade-out plays.
        // Hiding it at once would cut the animation off.
        alphaOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                driverCountLayout.setVisibility(View.GONE);
            }
        });

        driverCountContainer.startAnimation(out);
        driverCountLayout.startAnimation(alphaOut);
    }

    /**
     * 验证数据并提交订单
     */
    private void checkAndSubmitOrder() {
        // Checks run in a fixed order: a driver count above 0, a start address, a network
        // connection, then login. A failed check shows a toast or opens login. A personCount of 0
        // does nothing at all.
        if (personCount > 0) {
            if (startAddress == null) {
                ToastUtil2.show(this, "请选择联系地址！");
            } else {
                if (AppUtil.isNetworkAvailable(this)) {
                    // Trims the selection so no more coupons than drivers are sent. For example, 3
                    // coupons with personCount 2 keeps the first 2.
                    if (personCount < coupons.size()) {
                        coupons = (ArrayList<CouponInfo>) AppUtil.subList(coupons, 0, personCount);
                    }

                    // Logging in from here returns with LOGIN_REQUEST_CODE, and that result calls
                    // doCallOrder directly.
                    if (!UserSession.isLoggedIn()) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivityForResult(intent, LOGIN_REQUEST_CODE);
                    } else {
                        // Only the right button of the confirm dialog submits; any other button
                        // just closes it.
                        DialogHelper.showOrderConfirmDialog(CallDriverForOtherActivity.this, new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (button == ConfirmDialog.DialogButton.RIGHT) {
                                    doCallOrder();
                                }
                            }
                        });
                    }
                } else {
                    ToastUtil2.show(this, R.string.network_connection_failure);
                }
            }
        }
    }

    private void doCallOrder() {

        StatisticsHelper.onEvent(this, "makeOrder", "calldriverforother");

        validateAndCall();
    }

    /**
     * Accepts any string of exactly 11 characters and does not check what the characters are.
     * validateAndCall trims the text before calling this, so surrounding spaces do not count.
     */
    private boolean isValidPhone(String phone) {
        if (phone.length() == 11) {
            return true;
        }
        return false;
    }

    /**
     * 刷新优惠券文案和预估金额
     */
    private void refreshCouponText() {
        // The discount is reset first so a value from an earlier coupon set does not carry over.
        // Only the single-coupon branches set it again, so with several coupons the fare shown is
        // not reduced.
        couponDiscount = 0;

        // All coupon labels depend on the manager having any coupons at all. With none, both
        // labels say there are no coupons.
        if (EDJApp.getInstance().getCouponManager().getCoupons().size() > 0) {
            toggleOneDriverView(View.VISIBLE);
            if (!useCoupon) {
                couponsText.setText(R.string.not_use_coupon);
                couponNameText.setText(R.string.not_use_coupon);
            } else {
                // If coupons are on but nothing is selected, the selection is refilled from the
                // manager before the labels are built.
                if (coupons.size() == 0) {
                    syncCouponSelection(personCount);
                }

                if (coupons.size() > 0) {
                    if (coupons.size() == 1) {

                        CouponInfo couponInfo = coupons.get(0);

                        // Bonus type 2 is priced as a rate from getDiscount and capped by
                        // getMaxAmount. Every other type uses getMoney as a fixed amount.
                        if ("2".equals(couponInfo.getBonusType())) {
                            // Without an estimate the rate cannot be turned into money. The label
                            // then shows the discount value, or the coupon name when the discount
                            // is empty.
                            if (estimatedFee == 0) {
                                if (!TextUtils.isEmpty(couponInfo.getDiscount())) {
                                    couponNameText.setText(String.format(getString(R.string.coupon_discount_name),
                                            couponInfo.getDiscount()));
                                    couponsText.setText(String.format(getString(R.string.coupon_discount_name),
                                            couponInfo.getDiscount()));
                                } else {
                                    couponNameText.setText(couponInfo.getName());
                                    couponsText.setText(couponInfo.getName());
                                }
                            } else {
                                // The discount is on a 10-point scale. For discount 8 and
                                // estimatedFee 100, (10 - 8) / 10 * 100 floors to 20; with
                                // maxAmount 15 the smaller value, 15, is used. An unparsable
                                // discount or maxAmount reads as 0: the rate then covers the whole
                                // fee, but the cap of 0 leaves couponDiscount at 0.
                                int cashDis = (int) Math.floor((double) ((10 - AppUtil.parseFloat(couponInfo.getDiscount(), 0f)) / 10) * estimatedFee);
                                int max = AppUtil.parseInt(couponInfo.getMaxAmount(), 0);
                                couponDiscount = (cashDis <= max) ? cashDis : max;

                                couponNameText.setText(String.format(getString(R.string.coupon_discount_worth),
                                        couponDiscount));
                                couponsText.setText(String.format(getString(R.string.coupon_discount_worth),
                                        couponDiscount));
                            }
                        } else {
                            // For a fixed-amount coupon, its money value becomes the discount. For
                            // example, money 10 on a fee of 50 makes updateEstimateText show 40.
                            couponDiscount = AppUtil.parseInt(coupons.get(0).getMoney());

                            couponsText.setText(String.format(getString(R.string.coupon_money_worth),
                                    couponDiscount));

                            couponNameText.setText(String.format(getString(R.string.coupon_money_worth),
                                    couponDiscount));
                        }
                    } else {
                        // With several coupons, rate coupons count at their maxAmount and fixed
                        // coupons at their money, so the label shows an upper bound on the saving.
                        int totalDisCashMax = 0;
                        int totalDisCash = 0;

                        for (CouponInfo couponInfo : coupons) {
                            if ("2".equals(couponInfo.getBonusType())) {
                                totalDisCashMax += AppUtil.parseInt(couponInfo.getMaxAmount());
                            } else {
                                totalDisCash += AppUtil.parseInt(couponInfo.getMoney());
                            }
                        }

                        // 全部是金额优惠券
                        if (totalDisCash > 0 && totalDisCashMax == 0) {
                            // The label is formatted with the number of coupons and the summed
                            // fixed amounts.
                            String couponStr = String.format(getString(R.string.coupons_money_worth),
                                    coupons.size(), totalDisCash);
                            couponsText.setText(couponStr);
                            couponNameText.setText(couponStr);
                        } else if (totalDisCash + totalDisCashMax > 0) {
                            // Mixed or rate-only selections use the max-worth label with the
                            // combined total. For example, two rate coupons capped at 15 and 20
                            // show 35. When every value is 0, neither label is updated.
                            String couponStrMax = String.format(getString(R.string.coupons_money_max_worth),
                                    coupons.size(),
                                    totalDisCash + totalDisCashMax);

                            couponsText.setText(couponStrMax);
                            couponNameText.setText(couponStrMax);
                        }
                    }
                }
            }
        } else {
            couponNameText.setText(getString(R.string.no_coupon_title));
            couponsText.setText(getString(R.string.no_coupon_title));
            toggleOneDriverView(View.GONE);
        }

        // The fare line is refreshed only once an estimate above 0 exists.
        if (estimatedFee > 0) {
            updateEstimateText(String.valueOf(estimatedFee));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, including a cancelled login or a cancelled
        // coupon pick.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Coupon picker result: is_user_select_coupon marks a choice the user confirmed,
                // and result_data holds the chosen coupons.
                userSelectedCoupon = data.getBooleanExtra("is_user_select_coupon", false);
                List<CouponInfo> resultList = (List<CouponInfo>) data.getSerializableExtra(
                        "result_data");

                // 监听页面 点击 切换红包
                if (resultList == null || coupons.size() != resultList.size()) {
                    EventTracker.track("coupon.change");
                } else {
                    // When the two sizes match, one change event is tracked for each previously
                    // chosen coupon that is missing from the result.
                    for (CouponInfo couponInfo : coupons) {
                        if (!resultList.contains(couponInfo)) {
                            EventTracker.track("coupon.change");
                        }
                    }
                }
                // 监听页面 点击 取消 红包
                if (!userSelectedCoupon) {
                    EventTracker.track("coupon.cancel");
                }
                // A non-empty result replaces the selection. An empty or null result clears it and
                // turns coupons off until the driver count is changed, because refreshCouponText
                // refills only while useCoupon is true.
                if (resultList != null && resultList.size() > 0) {
                    coupons.clear();
                    coupons.addAll(resultList);
                    useCoupon = true;
                } else {
                    coupons.clear();
                    useCoupon = false;
                }
            } else if (requestCode == REQUEST_EDIT_PHONE) {
                // Only a non-empty phone from the editor replaces the shown number, which
                // validateAndCall later reads for the order.
                String phone = data.getStringExtra("phone");
                if (!TextUtils.isEmpty(phone)) {
                    // 监听 修改手机号
                    if (!phoneText.getText().equals(phone)) {
                        EventTracker.track("phone.edit");
                    }

                    phoneText.setText(phone);
                }
            } else if (requestCode == REQUEST_EDIT_ADDRESS) {
                // The old start address is kept so that, after the new one is shown and the
                // estimate reloaded, a change can be tracked.
                previousAddress = startAddress;
                this.startAddress = (Address) data.getExtras().getSerializable(
                        "selected_address");
                refreshStartAddress();
                loadEstimate();
                // 监听页面 地址修改
                if (previousAddress != null) {
                    if (!previousAddress.equals(startAddress)) {
                        EventTracker.track("locaticon.edit");
                    }
                }
            } else if (requestCode == REQUEST_EDIT_DESTINATION) {
                // A new destination is shown and priced at once. The edit event is tracked on
                // every result, whether or not the destination changed.
                destinationAddress = (Address) data.getExtras().getSerializable(
                        "selected_address");
                refreshDestinationText();
                loadEstimate();

                // 监听 目的地修改
                EventTracker.track("destination.edit");
            }

            // Code 1001 comes from the order button when logged out, so a successful login resumes
            // the full check flow. LOGIN_REQUEST_CODE comes from inside that flow, so it submits
            // at once.
            if (requestCode == 1001) {
                checkAndSubmitOrder();
            }

            if (requestCode == LOGIN_REQUEST_CODE) {
                doCallOrder();
            }
        }
    }

    /**
     * Requests a fare for the current start and destination. Code 0 stores the estimate and, when
     * there is one, parses its fee into estimatedFee and redraws the coupons and fare. Code 5 goes
     * through the handler to the service-call dialog, and other codes toast the message. Every
     * non-zero code also clears the destination label.
     */
    private void loadEstimate() {
        EstimateApi.estimate(UserSession.getToken(), startAddress, destinationAddress, new ConfigCallback<Integer, String, EstimateCost>() {

            @Override
            public void onResult(Integer integer, String s, EstimateCost estimate) {
                if (integer == 0) {
                    estimateCost = estimate;
                    if (estimate != null) {
                        estimatedFee = AppUtil.parseInt(estimate.fee);
                        refreshCouponText();
                    }
                } else {
                    if (5 == integer) {

                        // Posting through mHandler delivers the message to handlerEDMessage as
                        // what 1510.
                        Message msg = mHandler.obtainMessage();
                        msg.obj = s;
                        msg.what = 1510;
                        mHandler.sendMessage(msg);
                    } else {
                        ToastUtil.showMessage(s);
                    }
                    destinationText.setText("");
                }
            }
        });

    }

    /**
     * 验证电话和地址后下单
     */
    private void validateAndCall() {
        // The trimmed phone must pass isValidPhone and startAddress must be set. The button is
        // then disabled and a wait dialog shown before submitting, so the button cannot be tapped
        // again while the request runs.
        String phone = phoneText.getText().toString().trim();

        if (!isValidPhone(phone)) {
            ToastUtil2.show(getApplicationContext(), R.string.onekey_order_input_error_phone);
        } else if (startAddress == null) {
            ToastUtil2.show(getApplicationContext(), R.string.onekey_order_input_error_address);
        } else {
            try {
                callOrderButton.setEnabled(false);

                showWaitingDialog(getString(R.string.pleasewait_waiting));

                createOrderWithCoupons(phone, coupons, false, null);
            } catch (Exception e) {
                // If building the request throws, the placeholder is hidden, but the button stays
                // disabled until the next onResume.
                hideEmptyViewPlaceholder();
                e.printStackTrace();
            }
            // Runs after every submit attempt, including one that threw.
            trackPersonCount();
        }
    }

    private void createOrderWithCoupons(String phone, ArrayList<CouponInfo> coupons, boolean isAttempt, OrderInfo remarkInfo) {
        // First submissions always use confirmAction; retries from the 508 and 4 dialogs in
        // createOrder switch to doAction.
        String api = OrderApi.confirmAction;

        createOrder(phone, coupons, isAttempt, remarkInfo, api);
    }

    /**
     * Submits the order and branches on the result code. The final and retry parameters let the
     * dialogs resubmit the same phone and coupons with the orderInfo returned by the server.
     */
    private void createOrder(final String phone, final ArrayList<CouponInfo> coupons, final boolean isAttempt, final OrderInfo remarkInfo, String api) {

        // The current location from ApplicationStatusManager is sent together with the chosen
        // startAddress, and the two can differ.
        OrderApi.submitOrder(this, UserSession.getToken(), personCount, "", phone, startAddress,
                ApplicationStatusManager.getCurrentAddress(), "baidu", useCoupon, coupons, true,
                !accountPayCheckBox.isChecked(), isAttempt, remarkInfo, api,
                new SubmitResultCallback<Integer, String, OrderInfo, String>() {
                    @Override
                    public void onSubmitResult(Integer integer, String orderId, final OrderInfo orderInfo, String msg) {
                        // On code 0 the order is stored and its screen opened. If the order
                        // manager is missing, the app is relaunched instead.
                        if (integer == 0) {
                            if (EDJApp.getInstance().getOrderManager() == null) {
                                EDJApp.relaunch(CallDriverForOtherActivity.this);
                            } else {
                                EDJApp.getInstance().getOrderManager().addOrder(orderId, orderInfo);
                                OrdersActivity.start(CallDriverForOtherActivity.this, orderId, null);
                                finish();

                                // The estimate is cached under the new order id only for
                                // single-driver orders whose estimate has a seq.
                                if (personCount == 1 && estimateCost != null && !TextUtils.isEmpty(estimateCost.seq)) {
                                    AppCache.estimateCache.put(orderId, estimateCost);
                                }
                            }
                        } else if (integer == 508) {
                            // Code 508 asks the user to confirm. Continue shows the wait view and
                            // resubmits with isAttempt true, the returned orderInfo as the remark
                            // and doAction; Cancel only closes the dialog.
                            hideEmptyViewPlaceholder();
                            DialogUtils.showTwoButtonDialog(CallDriverForOtherActivity.this,
                                    getString(R.string.tip_text), msg,
                                    "取消", "继续",
                                    new ConfirmDialog.DialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                            dialog.dismiss();
                                            if (button == ConfirmDialog.DialogButton.RIGHT) {
                                                showWaiting();
                                                createOrder(phone, coupons, true, orderInfo, OrderApi.doAction);
                                            }
                                        }
                                    });

                        } else if (integer == 3) {
                            // Code 3 offers a single recharge button that opens the account
                            // screen. The order is not resubmitted.
                            DialogUtils.showSingleButtonDialog(CallDriverForOtherActivity.this,
                                    getString(R.string.tip_text), msg,
                                    getString(R.string.recharge_text), new ConfirmDialog.DialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(CallDriverForOtherActivity.this,
                                                    MyAccountActivity.class);
                                            startActivity(intent);

                                        }
                                    });
                        } else if (integer == 4) {
                            // Code 4 has a single continue button that resubmits the same way as
                            // 508, with no cancel choice.
                            DialogUtils.showSingleButtonDialog(CallDriverForOtherActivity.this,
                                    getString(R.string.tip_text), msg, getString(R.string.common_continue),
                                    new ConfirmDialog.DialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                            dialog.dismiss();
                                            createOrder(phone, coupons, true, orderInfo,
                                                    OrderApi.doAction);
                                        }
                                    });
                        } else if (11 == integer) {
                            // Code 11 opens payment, the same route the order button takes when
                            // there is an unpaid order.
                            openPayment();
                        } else {
                            ToastUtil2.show(CallDriverForOtherActivity.this, msg);
                        }

                        // Runs for every code, so after a 508 or 4 dialog appears, the button is
                        // usable again while the dialog is still showing.
                        hideEmptyViewPlaceholder();
                        callOrderButton.setEnabled(true);
                    }
                });
    }

    private void openPayment() {
        startActivity(new Intent(this, MultiPaymentActivity.class));
    }

    /**
     * Delivered on the main thread by the event bus. A non-null data string is treated as an order
     * id and handled like a code 0 submit result, except that the order is not added to the
     * manager.
     */
    @Event(runOn = ThreadType.MAIN)
    void onOrderEvent(OrderEvent type) {
        String data = type.getData();
        if (null != data) {
            if (EDJApp.getInstance().getOrderManager() == null) {
                EDJApp.relaunch(CallDriverForOtherActivity.this);
            } else {
                OrdersActivity.start(CallDriverForOtherActivity.this, data, null);
                finish();

                if (personCount == 1 && estimateCost != null && !TextUtils.isEmpty(estimateCost.seq)) {
                    AppCache.estimateCache.put(data, estimateCost);
                }
            }
        }
        hideEmptyViewPlaceholder();
        callOrderButton.setEnabled(true);
    }


    private void createOrderWithType(int type, String phone, boolean isBlack, ArrayList<CouponInfo> mCoupons) {
        OrderSubmitLauncher.launch(OrderSource.ORDER_SUBMIT_CALL_OTHER, type, phone, isBlack, mCoupons, !accountPayCheckBox.isChecked(), false, OrderCustomerLevelBlack.CONFIRM);
    }

    /**
     * Only counts 1 to 4 have events; any other count is not tracked.
     */
    private void trackPersonCount() {
        switch (personCount) {
            case 1: {
                StatisticsHelper.onEvent(CallDriverForOtherActivity.this,
                        "B-person1-multiplayerorder");
                break;
            }
            case 2: {
                StatisticsHelper.onEvent(CallDriverForOtherActivity.this,
                        "B-person2-multiplayerorder");
                break;
            }
            case 3: {
                StatisticsHelper.onEvent(CallDriverForOtherActivity.this,
                        "B-person3-multiplayerorder");
                break;
            }
            case 4: {
                StatisticsHelper.onEvent(CallDriverForOtherActivity.this,
                        "B-person4-multiplayerorder");
                break;
            }
            default:
                break;
        }
    }

    /**
     * A missing start address shows the location-failure text instead of a name.
     */
    private void refreshStartAddress() {
        addressText.setText(startAddress == null ? getString(R.string.location_failure)
                : startAddress.getName());
    }

    private void refreshDestinationText() {
        destinationText
                .setText(destinationAddress == null ? getString(R.string.location_failure)
                        : destinationAddress.getName());
    }

    /**
     * 更新预估金额
     */
    private void updateEstimateText(String feeStr) {
        // Without a destination, the fare row shows the location-failure text and feeStr is not
        // used.
        if (destinationAddress == null) {
            estimateText.setText(destinationAddress == null ? getString(R.string.location_failure)
                    : feeStr + getString(R.string.yuan));
        } else {
            if (!TextUtils.isEmpty(feeStr)) {
                try {
                    // feeStr is parsed back into estimatedFee, so the string passed in overwrites
                    // the stored fee.
                    estimatedFee = AppUtil.parseInt(feeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (estimatedFee == 0) {
                    estimateText.setText("");
                } else {
                    // The discount is subtracted and the result clamped at 0: fee 100 with
                    // discount 15 shows 85, and fee 10 with discount 15 shows 0.
                    int totalFee = (estimatedFee - couponDiscount) <= 0 ? 0 : (estimatedFee - couponDiscount);
                    feeStr = totalFee + "";
                    estimateText.setText(feeStr + getString(R.string.yuan));
                }
            } else {
                estimateText.setText("");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onCouponsFailed(Integer code, String msg) {

    }

    /**
     * Coupon results are not used here; refreshCouponText reads the manager's coupon list
     * directly.
     */
    @Override
    public void onCouponsLoaded(HashMap<String, List<CouponInfo>> map) {

    }

    /**
     * Chooses the layout from personCount only: a count of 1 shows oneDriverLayout, and any other
     * count shows couponsContainer.
     */
    private void toggleOneDriverView(int visibility) {
        if (personCount == 1) {
            couponsContainer.setVisibility(View.GONE);
            oneDriverLayout.setVisibility(View.VISIBLE);
        } else {
            oneDriverLayout.setVisibility(View.GONE);
            couponsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 验证并确保当前选择红包的数量和司机数量一致
     *
     * @param driverCount 当前司机的数量
     */
    private void syncCouponSelection(int driverCount) {
        // Turns coupons back on, then resizes the selection to driverCount. Extra coupons are cut
        // from the end, and missing ones are added from the manager in its order, skipping ids
        // already chosen.
        useCoupon = true;
        if (coupons.size() > driverCount) {
            coupons = (ArrayList<CouponInfo>) AppUtil.subList(coupons, 0, driverCount);
        } else if (coupons.size() < driverCount) {
            // 填充优惠券
            if (EDJApp.getInstance().getCouponManager().getCoupons().size() > 0) {
                // Example: with driverCount 3, chosen [A] and manager [A, B, C, D], A is skipped
                // because its id is already chosen, B and C are added, and the loop stops at D
                // because the size has reached 3. If the manager has too few unused coupons, the
                // selection stays smaller than driverCount.
                for (CouponInfo couponInfo : EDJApp.getInstance().getCouponManager().getCoupons()) {

                    boolean contains = false;
                    for (CouponInfo choiceCoupon : coupons) {

                        if (choiceCoupon.getId().equals(couponInfo.getId())) {
                            contains = true;
                            break;
                        }
                    }

                    if (!contains) {
                        if (coupons.size() < driverCount) {
                            coupons.add(couponInfo);
                        } else {
                            break;
                        }
                    }

                }
            }
        }
    }

    private void setEstimateVisibility(int visibility) {
        estimateCostContainer.setVisibility(visibility);
    }
}
