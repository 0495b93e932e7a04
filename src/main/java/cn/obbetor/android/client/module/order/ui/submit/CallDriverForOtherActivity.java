/*
 * Screen for booking one or more drivers, either for the signed-in user or for car owners whose
 * phone numbers are entered in a list. It gathers a pickup address, an optional destination, a
 * contact phone, a driver count and a coupon choice, then sends the order through
 * OrderApi.createOrder and answers its numbered result codes with retry, recharge or payment
 * dialogs. A pickup or destination change starts network requests for a dynamic fee and a cost
 * estimate, and each reply feeds updateCouponInfo, which recomputes the coupon deduction and then
 * the shown estimate. The coupon selection lives in the shared CouponManager singleton, so the
 * screen clears it on entry and on back, and rereads it on every resume.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.util.DialogUtils;

import cn.obbetor.android.client.order.cache.EstimateCostCache;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.analytics.tracker.EventTracker;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.core.event.OrderCreatedEvent;
import cn.obbetor.android.client.biz.manager.AdManager;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.net.OrderSource;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.model.net.OrderCustomerLevelBlack;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.account.MyAccountActivity;
import cn.obbetor.android.client.module.coupon.event.CouponEvent;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceActivity;

import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.ui.order.OrderSubmitLauncher;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.payment.MultiPaymentActivity;
import cn.obbetor.android.client.module.share.EstimateCostWebViewActivity;
import cn.obbetor.android.client.module.share.PriceWebViewActivity;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.InvoiceApi;
import cn.obbetor.android.client.net.OrderRequests;
import cn.obbetor.android.client.net.ServiceException;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ContactPicker;
import cn.obbetor.android.client.util.callback.OrderSubmitCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick switch on view id serves every tappable row
 * wired in initViews, plus the title's right button.
 */
@ViewMapping(R.layout.activity_call_driver_for_other)
public class CallDriverForOtherActivity extends BaseActivity implements OnClickListener {
    /**
     * Request code for a login started from inside checkAndSubmit; a successful result goes
     * straight to submitOrder, while LoginActivity.REQUEST_CODE reruns checkAndSubmit and its
     * confirm dialog.
     */
    private static final int REQUEST_CODE_LOGIN_CALLORDER = 1003;

    public static int personCountDefault = 0;

    /**
     * Filled in initContent by AdManager, using the ad type AdManager picks for this activity.
     */
    @ViewMapping(R.id.rl_ad_container) //
    private RelativeLayout adContainer;

    /**
     * Tapping this row opens personCountDialog after its maximum is refreshed from the user's
     * maxDriverCount.
     */
    @ViewMapping(R.id.layout_driverother_personcount) //
    private View personCountView;

    /**
     * This scroll view and the container inside it are measured by adjustDynamicLayout, which
     * stretches the dynamic fee block when the content is shorter than the viewport.
     */
    @ViewMapping(R.id.sv_container)
    private ScrollView scrollView;

    @ViewMapping(R.id.ll_container)
    private LinearLayout container;

    // 电话
    @ViewMapping(R.id.view_phone_container)
    private View phoneContainer;

    // 地址
    @ViewMapping(R.id.view_address_container)
    private View addressContainer;

    /**
     * Coupon row for several drivers; updateLayoutByCount shows it instead of callOneDriverLayout
     * whenever personCount is not 1, and it opens the same chooser as couponLayoutOneDriver.
     */
    @ViewMapping(R.id.view_coupons_container) //
    private View couponsContainer;

    // 目的地址
    @ViewMapping(R.id.dest_address_container)
    private View destAddressContainer;

    // 预约点击
    @ViewMapping(R.id.btn_call_order)
    private Button callOrderButton;

    @ViewMapping(R.id.tv_coupons) //
    private TextView couponsText; // 如果只有一个代驾抵用券，则显示其名称

    @ViewMapping(R.id.coupon_name) //
    private TextView couponNameText;// 如果只有一个代驾抵用券，则显示其名称

    @ViewMapping(R.id.cb_account_pay) //
    private CheckBox accountPayCheckBox; // 是否选择余额支付

    // 上车地址
    @ViewMapping(R.id.tv_address)
    private TextView addressText;

    // 估价金额
    @ViewMapping(R.id.tv_appointment_estimate)
    private TextView estimateText;

    // 联系人手机号码
    @ViewMapping(R.id.tv_phone)
    private TextView phoneText;

    /**
     * 单人代驾时显示的布局，代驾人数大于1时隐藏
     */
    @ViewMapping(R.id.call_one_driver_layout)
    private View callOneDriverLayout;

    /**
     * Tapping opens the estimate detail page, so the row starts disabled with its arrow hidden;
     * setEstimateText enables both only when the text looks like an amount.
     */
    @ViewMapping(R.id.view_estimate_container)
    private View estimateContainer;

    @ViewMapping(R.id.view_estimate_arrow)
    private View estimateArrow;

    /**
     * Shows the chosen driver count followed by a unit string; written by the count dialog
     * listener.
     */
    @ViewMapping(R.id.choice_count)
    private TextView choiceCountText;

    @ViewMapping(R.id.view_cash_pay)
    private View cashPayView; // 点击切换是否余额支付

    @ViewMapping(R.id.coupon_layout_for_one_driver)
    private View couponLayoutOneDriver; // 待驾券布局,用于单人代驾

    @ViewMapping(R.id.tv_destination)
    private TextView destinationText; // 目的地址

    @ViewMapping(R.id.ll_dynamic_container)
    private View dynamicContainer; // 代驾费动态布局

    @ViewMapping(R.id.tv_dynamic_symbol)
    private TextView dynamicSymbolText; // 代驾费动态符号

    @ViewMapping(R.id.tv_dynamic_fee)
    private TextView dynamicFeeText; // 代驾费动态费用金额

    @ViewMapping(R.id.tv_dynamic_top)
    private TextView dynamicTopText; // 代驾费动态顶部文字提示

    /**
     * Owner phone rows, shown only in owner mode; the row count follows personCount and each row
     * can import a number from contacts.
     */
    @ViewMapping(R.id.view_customer_phones)
    private ViewCustomerPhones customerPhonesView;

    /**
     * Switches between self mode (preferredMode 0) and owner mode (preferredMode 1); the listener
     * set in initViews swaps the phone views and may show a tip.
     */
    @ViewMapping(R.id.rg_preferred)
    private RadioGroup preferredGroup;
    @ViewMapping(R.id.rb_self)
    private RadioButton selfRadio;
    @ViewMapping(R.id.rb_owner)
    private RadioButton ownerRadio;

    /**
     * Tip bubbles faded in by animateView for up to ten seconds; any touch reaching onTouchEvent
     * hides both at once.
     */
    @ViewMapping(R.id.tv_tip_self)
    private View selfTipView;
    @ViewMapping(R.id.tv_tip_owner)
    private View ownerTipView;
    @ViewMapping(R.id.view_self_phone_top_line)
    private View selfPhoneTopLine;

    /** 选择人数 */
    private PersonCountDialog personCountDialog;

    /**
     * Index of the owner row whose import button was tapped; onActivityResult writes the picked
     * contact number back into that row.
     */
    private int selectedPhoneIndex;
    /**
     * Set from SelectContactActivity; it is copied into phoneText only when non-empty, and
     * placeOrder reads phoneText rather than this field.
     */
    private String contactPhone; // 选择的联系人手机号

    /**
     * Latest parsed estimate from loadEstimateCost; null until one arrives. After a single-driver
     * order succeeds it is cached under the new order number when it carries a seq.
     */
    private EstimateCost estimateCost = null;

    /**
     * Each in-flight request is kept so a repeat call can cancel the previous one before starting
     * another.
     */
    private JsonRequest driverRequest;
    private JsonRequest dynamicFeeRequest;
    private JsonRequest estimateRequest;

    /**
     * Full-screen transparent mask shown with a tip; showMaskDialog replaces it on every call, and
     * the ten-second runnables cancel whichever instance is current when they run.
     */
    private Dialog dialog;

    /**
     * 上次叫车地址
     */
    public AddressInfo2 previousAddress;
    /**
     * 当前选中的叫车地址
     */
    public AddressInfo2 pickupAddress;

    /**
     * 当前目的地址
     */
    public AddressInfo2 destAddress;
    /**
     * Request codes for onActivityResult; these four values and REQUEST_CODE_LOGIN_CALLORDER
     * differ from one another, so each result lands in a single case.
     */
    private final int REQUEST_SELECT_CONTACT = 3; // 填写替叫联系人的姓名简介
    private final int REQUEST_PICKUP_ADDRESS = 0; // 填写或者修改代驾地址
    private final int REQUEST_DEST_ADDRESS = 4;
    private final int REQUEST_CUSTOMER_PHONE = 5;

    /**
     * Number of drivers to book, as picked in personCountDialog; it drives the layout, coupon
     * trimming, the owner phone row count and the order request.
     */
    public int personCount = 1;

    /**
     * 0 when the self radio is checked, 1 for owner mode; in mode 1 submitOrderRequest sends the
     * account phone instead of phoneText.
     */
    private int preferredMode = 0;
    /**
     * Contact name returned by SelectContactActivity and sent with the order; stays empty until a
     * contact is picked.
     */
    private String contactName = "";

    /** 当前预估的费用 */
    private int estimateFee = 0;

    /**
     * Per-order surcharge when positive, discount when negative, from loadDynamicFee; 0 hides the
     * block, and a positive value makes placeOrder ask for confirmation first.
     */
    private int dynamicFee = 0;

    /** 当前选择的代驾券抵扣金额 */
    private int couponDeduction = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs in a fixed order: bind views, clear the shared coupon selection, wire
        // listeners, resolve the pickup address, then fill content, because initContent shows the
        // pickup name and requests the dynamic fee for that address.
        super.onCreate(savedInstanceState);
        // ViewMapUtil.map inflates the layout named in the class annotation and binds the
        // annotated fields, so every view field is used only after this line.
        addContentView(ViewMapUtil.map(this));
        long value = System.currentTimeMillis();
        traceLogger.debug("setView after: " + (System.currentTimeMillis() - value) + " ms", new Object[0]);

        setTitleText(getString(R.string.order_by_key));

        setLeftButtonBackground(R.drawable.btn_title_back);
        // Clearing here and again in the back button keeps a coupon choice from an earlier visit
        // out of this one, since CouponManager is shared.
        CouponManager.getInstance().setSelectedCoupons(null);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CouponManager.getInstance().setSelectedCoupons(null);
                finish();
            }
        });

        initViews();

        loadDefaultAddress(getIntent());

        initContent();
        // The driver list is loaded only for a signed-in user with an empty phone on record; its
        // success callback rebuilds the count dialog.
        if (UserSession.getUserInfo() != null && TextUtils.isEmpty(UserSession.getUserInfo().phone)) {
            loadDriverList();
        }

        // Registration lets onOrderEvent and onCouponChanged receive events on the main thread;
        // onDestroy removes it.
        AppGlobals.eventBus.register(CallDriverForOtherActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppGlobals.eventBus.unregister(CallDriverForOtherActivity.this);
    }

    /**
     * Runs after returning from any child screen, so the order button is unlocked and the coupon
     * labels are rebuilt from whatever CouponChoiceActivity left in CouponManager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        callOrderButton.setEnabled(true);
        updateCouponInfo();
    }

    /**
     * A touch not consumed by a child view hides both tip bubbles at once, without the fade used
     * by animateView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("TT", "event:" + event.getAction());
        selfTipView.setVisibility(View.GONE);
        ownerTipView.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }

    /**
     * An intent extra named defaultAddress wins; otherwise the current location address is used.
     * pickupAddress may still end up null, which refreshPickupText shows as a location failure.
     */
    private void loadDefaultAddress(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("defaultAddress"))
            pickupAddress = (AddressInfo2) intent.getExtras().getSerializable("defaultAddress");

        if (pickupAddress == null && AppGlobals.priceApi.getCurrentAddress() != null)
            pickupAddress = AppGlobals.priceApi.getCurrentAddress();
    }

    private void initViews() {
        // The estimate row stays inert until setEstimateText receives an amount.
        estimateArrow.setVisibility(View.GONE);

        estimateContainer.setEnabled(false);

        // 界面监听
        phoneContainer.setOnClickListener(this);
        addressContainer.setOnClickListener(this);
        couponsContainer.setOnClickListener(this);
        destAddressContainer.setOnClickListener(this);
        callOrderButton.setOnClickListener(this);
        personCountView.setOnClickListener(this);
        cashPayView.setOnClickListener(this);
        couponLayoutOneDriver.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        estimateContainer.setOnClickListener(this);

        // Remembers which owner row asked for an import, then opens the contact picker; the number
        // comes back under REQUEST_CUSTOMER_PHONE.
        customerPhonesView.setListener(new ViewCustomerPhones.PhoneImportListener() {
            @Override
            public void onImport(int position) {
                selectedPhoneIndex = position;
                ContactPicker.pickContact(CallDriverForOtherActivity.this, REQUEST_CUSTOMER_PHONE);
            }
        });

        preferredGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Self mode shows the single contact phone row and hides the owner phone list;
                // owner mode does the reverse.
                if (checkedId == R.id.rb_self) {
                    preferredMode = 0;
                    selfPhoneTopLine.setVisibility(View.VISIBLE);
                    customerPhonesView.setVisibility(View.GONE);
                    phoneContainer.setVisibility(View.VISIBLE);
                    // When ConfigManager says the tip is due, it fades in, a mask dialog catches
                    // the next tap, and a runnable posted for 10000 ms cancels the mask and fades
                    // the tip out. The mask's cancel listener removes that runnable if the user
                    // taps first.
                    if (ConfigManager.shouldShowSelfTip()) {
                        animateView(selfTipView, true);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                dialog.cancel();
                                animateView(selfTipView, false);

                            }
                        }, 10000);
                        showMaskDialog(true);
                    }
                } else {
                    preferredMode = 1;
                    selfPhoneTopLine.setVisibility(View.GONE);
                    customerPhonesView.setVisibility(View.VISIBLE);
                    phoneContainer.setVisibility(View.GONE);
                    if (ConfigManager.shouldShowOwnerTip()) {
                        animateView(ownerTipView, true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.cancel();
                                animateView(ownerTipView, false);

                            }
                        }, 10000);
                        showMaskDialog(false);
                    }
                }
            }
        });
        selfRadio.setChecked(true); // 必须在listener设置成功之后再选中，否则listener无法捕获

    }

    /**
     * Covers the window with a transparent cancelable dialog, so the first tap anywhere, or back,
     * closes the tip. On cancel it removes every pending handler callback and message, which also
     * drops any queued hotline message, fades out both tips, and passes false to the ConfigManager
     * setter of the tip chosen by self.
     */
    private void showMaskDialog(final boolean self) {
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        dialog = new Dialog(this, R.style.style_transparent_dialog);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacksAndMessages(null);
                animateView(selfTipView, false);
                animateView(ownerTipView, false);
                if (self) {
                    ConfigManager.setSelfTipShown(false);
                } else {
                    ConfigManager.setOwnerTipShown(false);
                }
            }
        });
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Returns early when the view already is in the requested state, so repeated calls do not
     * restart the fade. A fade-in makes the view visible before starting; a fade-out keeps it
     * visible until the animation ends and only then sets GONE.
     */
    private void animateView(final View view, final boolean show) {
        if ((view.getVisibility() == View.VISIBLE && show)
                || (view.getVisibility() == View.GONE && !show)) {
            return;
        }
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        Animation anim = AnimationUtils.loadAnimation(this, show ? R.anim.pop_alpha_in : R.anim.pop_alpha_out);
        // The 400 ms duration overrides whatever the animation resource declares.
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    view.setVisibility(View.GONE);
                }
            }
        });

        // Clearing first stops any running fade so the new one starts from its own beginning.
        view.clearAnimation();
        view.startAnimation(anim);
    }

    @Override
    protected void handleMessage2(Message msg) {

        // Message 1510 is sent by loadEstimateCost's error listener when the service error code is
        // 5, with the error text in obj; any other message code is ignored here.
        switch (msg.what) {

            case 1510: // 提示拨打客服电话

                String errorString = (String) msg.obj;

                showCallHotlineDialog(errorString);

                break;

        }

    }

    private void showCallHotlineDialog(String message) {
        // Shows the message with cancel and call buttons; only the right button dials the fixed
        // hotline number, and any exception from dialing is printed and swallowed.
        DialogUtils.showConfirmDialog(
                this,
                getString(R.string.tip_text),
                message,
                getString(R.string.common_cancle),
                getString(R.string.make_call),
                new DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, DialogButton button) {

                        dialog.dismiss();
                        if (button == DialogButton.RIGHT) {
                            try {

                                AppUtil.dial("4000000000");
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                });

    }

    private void setupPersonCountDialog() {
        // Builds the count dialog once and reuses it; every call refreshes its upper limit from
        // the user's maxDriverCount, and it runs both from initContent and after the driver list
        // loads.
        if (personCountDialog == null) {
            /** 选择人数 */
            personCountDialog = new PersonCountDialog(this);

            personCountDialog.setOnCountSelectedListener(new PersonCountDialog.PersonCountListener() {
                @Override
                public void onCountSelected(int count) {
                    // Example: choosing 3 sets personCount to 3, asks for three owner phone rows,
                    // relays out the fee block, logs B-person3, calls selectCoupons(3), and
                    // rebuilds the coupon labels.
                    choiceCountText.setText(count + getString(R.string.ming_text));
                    /**
                     * 设置人数
                     */

                    personCount = count;

                    customerPhonesView.setPhoneCount(count);

                    adjustDynamicLayout();

                    StatisticsHelper.onEvent(CallDriverForOtherActivity.this, "B-person"+personCount);

                    CouponManager.getInstance().selectCoupons(personCount);
                    updateCouponInfo();
                }
            });

        }
        personCountDialog.setMaxCount(UserSession.getUserInfo().maxDriverCount);

    }

    private void loadDriverList() {
        // Shows a waiting indicator, cancels any earlier driver list request, and on success only
        // builds the count dialog without reading the response body; on failure it toasts the
        // error text.
        showWaiting2();

        if (driverRequest != null)
            driverRequest.cancel();
        driverRequest = InvoiceApi.getDriverList(false, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideWaiting();
                setupPersonCountDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideWaiting();
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });

    }

    private synchronized void initContent() {

        // Fills the ad slot, the account phone, the pickup name and the price-table button,
        // prepares the count dialog, then starts the dynamic fee request for the pickup already
        // resolved in onCreate.
        AdManager.getInstance().show(this, adContainer, AdManager.getInstance().getAdType(this));

        phoneText.setText(UserSession.getUserInfo().phone);

        refreshPickupText();

        rightButton.setText(getString(R.string.price_title));
        rightButton.setVisibility(View.VISIBLE);
        setupPersonCountDialog();

        loadDynamicFee();

    }

    /**
     * 更新动态代驾费用
     */
    private void updateDynamicFee(int dynamicFee) {
        // Zero hides the block. Otherwise the sign picks the prompt and the + or - symbol, and the
        // magnitude is shown large with a small unit: for -5 the symbol is -, the discount prompt
        // appears, and 5 is drawn at 33dp followed by the unit at 14dp.
        if (dynamicFee == 0) {
            dynamicContainer.setVisibility(View.GONE);
        } else {
            dynamicContainer.setVisibility(View.VISIBLE);

            String symbol ="";
            String text = "";
            if (dynamicFee > 0) {
                text = "目前区域需求过旺，提高费用以保证尽快叫到司机。";
                symbol = "+";
            } else if (dynamicFee < 0) {
                text = "目前区域代驾优惠，赶快下单吧。";
                symbol = "-";
            }
            dynamicSymbolText.setText(symbol);
            dynamicTopText.setText(text);

            SpannableStringBuilder priceString = new SpannableStringBuilder();
            // feeLen marks where the number ends so the two spans split exactly between amount and
            // unit; Math.abs drops the sign because the symbol view shows it.
            priceString.append("" + Math.abs(dynamicFee));
            int feeLen = priceString.length();

            priceString.append(" 元/单");
            int len = priceString.length();

            AbsoluteSizeSpan feeSpan = new AbsoluteSizeSpan(33, true);
            AbsoluteSizeSpan unitSpan = new AbsoluteSizeSpan(14, true);
            priceString.setSpan(feeSpan, 0, feeLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceString.setSpan(unitSpan, feeLen, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            dynamicFeeText.setText(priceString);

            // Relayout is needed because the block just became visible and its text may have
            // changed its height.
            adjustDynamicLayout();
        }
    }

    /**
     * 调整动态费用的布局
     */
    private void adjustDynamicLayout() {
        // Resets the block to wrap its content, then after the next layout pass grows it by the
        // gap when the content is shorter than the scroll view, so the screen is filled. Example:
        // container 500, scroll view 700, block 100 gives a block height of 300. Nothing happens
        // while the block is hidden.
        if (dynamicContainer.getVisibility() == View.VISIBLE) {
            final ViewGroup.LayoutParams lp = dynamicContainer.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dynamicContainer.setLayoutParams(lp);
            // Posting to the decor view defers the check until after measurement, when
            // getMeasuredHeight reflects the wrap-content height just set.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (container.getMeasuredHeight() < scrollView.getMeasuredHeight()) {
                        lp.height = dynamicContainer.getMeasuredHeight() + scrollView.getMeasuredHeight()
                                - container.getMeasuredHeight();
                        dynamicContainer.setLayoutParams(lp);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // Hiding the keyboard and clearing focus in the owner phone list comes before any routing,
        // so a half-typed number loses focus before another screen opens.
        AppUtil.hideSoftInput(this);
        customerPhonesView.clearFocus();
        switch (v.getId()) {
            case R.id.view_address_container:
                EditAddressActivity.launch(this, getString(R.string.txt_input_location), pickupAddress, null,
                        REQUEST_PICKUP_ADDRESS);
                break;
            case R.id.view_phone_container:
                startActivityForResult(new Intent(this, SelectContactActivity.class), REQUEST_SELECT_CONTACT);
                break;
            case R.id.btnRight:
                // 点击代价表跳转
                EventTracker.track("price.call");
                StatisticsHelper.onEvent(CallDriverForOtherActivity.this, "menuitemclick", "price");
                // The price table needs a city; without a current address that has a city name,
                // the tap only shows a toast.
                AddressInfo2 priceAddress = AppGlobals.priceApi.getCurrentAddress();
                if (priceAddress != null && !TextUtils.isEmpty(priceAddress.getCityName())) {
                    PriceWebViewActivity.startPriceWebView(this, "", UrlConfig.buildCityPriceUrlDefault(0 + ""), priceAddress.getCityName());
                } else {
                    Toast.makeText(this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.dest_address_container:
                EditAddressWithCityActivity.startForResult(CallDriverForOtherActivity.this, getString(R.string.txt_input_destination),
                        destAddress, REQUEST_DEST_ADDRESS, EditAddressWithCityActivity.AddressMode.DestinationAddress);

                break;
            case R.id.view_estimate_container:
                // Opens the estimate detail only after a valid estimate has arrived, passing
                // couponDeduction so the page can show the discounted amount.
                if (estimateCost != null && estimateCost.isValid()) {
                    EstimateCostWebViewActivity.start(this, getString(R.string.estimate_cost_detail),
                            UrlConfig.getEstimatedPriceDetailUrl(), estimateCost, 0, couponDeduction, 0, null);
                }
                break;
            case R.id.btn_call_order:
                // A guest is sent to login with LoginActivity.REQUEST_CODE, whose successful
                // result reruns checkAndSubmit. Enterprise users go to the multi-payment screen
                // instead of submitting here.
                if (!UserSession.isLoggedIn()) {
                    Intent intent = new Intent(CallDriverForOtherActivity.this, LoginActivity.class);
                    startActivityForResult(intent, LoginActivity.REQUEST_CODE);
                } else {
                    // 企业用户先跳转多种支付方式页面
                    if (UserSession.isEnterpriseUser()) {
                        openMultiPayment();
                        break;
                    }
                    EventTracker.track("call.order");
                    checkAndSubmit();
                }
                break;
            case R.id.layout_driverother_personcount:// 添加人数
                // The maximum is refreshed before showing because the user info may have changed
                // since the dialog was built.
                personCountDialog.setMaxCount(UserSession.getUserInfo().maxDriverCount);
                personCountDialog.show();
                break;
            case R.id.coupon_layout_for_one_driver: // 抵用券验证
                // Both coupon rows open the same chooser with the current count and selection; the
                // choice comes back through CouponManager and is shown by onResume.
                CouponChoiceActivity.start(null, "", null, personCount, null, CouponManager.getInstance().getSelectedCoupons(), "", false);
                break;
            case R.id.view_coupons_container:
                CouponChoiceActivity.start(null, "", null, personCount, null, CouponManager.getInstance().getSelectedCoupons(), "", false);
                break;
            case R.id.view_cash_pay:// 点击 是否余额支付
                accountPayCheckBox.toggle();
                break;

        }
    }

    private void checkAndSubmit() {
        // In owner mode the phone list must be complete, valid and free of duplicates first; any
        // failure shows a one-button notice and stops. The job then runs at once: it checks the
        // pickup and the network, trims the coupon selection when it holds more coupons than
        // drivers, and either sends a guest to login or asks for confirmation before submitOrder.
        final boolean callOther = ownerRadio.isChecked();

        Runnable job = new Runnable() {

            @Override
            public void run() {

                // A count below 1 makes the whole job do nothing.
                if (personCount > 0) {
                    if (pickupAddress == null) {
                        ToastUtil.showMessage("请选择联系地址！");
                        return;
                    }

                    if (!AppUtil.isNetworkAvailable(CallDriverForOtherActivity.this)) {
                        ToastUtil.showMessage(R.string.network_connection_failure);
                        return;
                    }

                    ArrayList<CouponResponse> couponList = CouponManager.getInstance().getSelectedCoupons();

                    // Example: two drivers with three selected coupons calls selectCoupons(2)
                    // before submitting.
                    if (personCount < couponList.size()) {
                        CouponManager.getInstance().selectCoupons(personCount);
                    }

                    // Login from here uses REQUEST_CODE_LOGIN_CALLORDER, whose result goes
                    // straight to submitOrder without the confirm dialog below.
                    if (!UserSession.isLoggedIn()) {
                        Intent intent = new Intent(CallDriverForOtherActivity.this, LoginActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_LOGIN_CALLORDER);
                    } else {

                        DialogUtils.showTwoButtonDialog(CallDriverForOtherActivity.this, "确认下单", "确定要提交订单吗？", "取消", "确定", new DialogClickListener() {

                            @Override
                            public void onClick(Dialog dialog, DialogButton button) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (button == DialogButton.RIGHT) {
                                    submitOrder();
                                }
                            }
                        });
                    }
                }
            }

        };

        if (callOther) {
            if (customerPhonesView.hasInvalidPhone() || customerPhonesView.hasDuplicatePhone()
                    || customerPhonesView.hasEmptyPhone()) {
                DialogUtils.showOneButtonDialog(this, "提示", "为保证司机及时联系上车主，请确保车主手机号正确且完整", new DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, DialogButton button) {
                        dialog.dismiss();
                    }
                });
                return;
            }
        }

        job.run();

    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Logs the makeOrder statistic, then runs placeOrder; also reached directly from the
        // in-flow login result.
        StatisticsHelper.onEvent(CallDriverForOtherActivity.this, "makeOrder",
                "calldriverforother");

        placeOrder();
    }

    private boolean isValidPhone(String phone) {
        // Only the length is checked: any 11-character text passes, and anything shorter or longer
        // stops placeOrder with a toast.
        return (phone.length() == 11);
    }

    /**
     * Recomputes couponDeduction from the shared selection and writes the same label to both
     * coupon text views, then re-renders the estimate with the new deduction. The branches are: no
     * coupons, coupons disabled, one selected coupon (discount or cash), or several selected; with
     * coupons enabled but none selected, the labels keep their old text.
     */
    private void updateCouponInfo() {
        couponDeduction = 0; // 先置0
        // The layout switch comes first so the matching coupon row is visible before its text
        // changes.
        updateLayoutByCount();
        // 代驾券逻辑
        if (CouponManager.getInstance().getCouponCount() > 0) { // 大于0说明有券
            // The same isEnabled(4) switch is read again in submitOrderRequest, so the label and
            // the order agree on whether coupons apply.
            if (CouponManager.getInstance().isEnabled(4)) {// 券是启用的
                if (CouponManager.getInstance().getSelectedCoupons().size() > 0) {
                    // 券的数量为1可以以用券显示金额，否则以抵用券显示
                    if (CouponManager.getInstance().getSelectedCoupons().size() == 1) {// 券的数量为1
                        CouponResponse couponResponse = CouponManager.getInstance().getSelectedCoupons().get(0); // 得到券的详细信息

                        if (couponResponse.couponType == 2) { // 判断是折扣券还是抵用券，2为折扣券
                            if (estimateFee == 0) { // 未估价, 显示券名称
                                if (couponResponse.discountRate != 0) { // 判断券是否有折扣率，如果不存在，则显示全称
                                    couponNameText.setText(String.format(
                                            getString(R.string.coupon_discount_name), couponResponse.discountRate));
                                    couponsText.setText(String.format(getString(R.string.coupon_discount_name),
                                            couponResponse.discountRate));
                                } else {
                                    couponNameText.setText(couponResponse.couponDetail);
                                    couponsText.setText(couponResponse.couponName);
                                }
                            } else { // 已经估价
                                // For one discount coupon after an estimate, the deduction is the
                                // discount share of estimateFee, floored, then capped at
                                // maxAmount; a computed 30 with maxAmount 20 leaves
                                // couponDeduction at 20.
                                int couponMoney = (int) (Math
                                        .floor((double) ((10 - couponResponse.discountRate) / 10) * estimateFee));
                                int pocketMoney = (int) (couponResponse.maxAmount);
                                couponDeduction = couponMoney > pocketMoney ? pocketMoney : couponMoney;
                                couponNameText.setText(String.format(getString(R.string.coupon_discount_worth),
                                        couponDeduction));
                                couponsText.setText(String.format(getString(R.string.coupon_discount_worth),
                                        couponDeduction));
                            }
                        } else {// 抵用券
                            // One cash coupon deducts its couponMoney parsed as an integer,
                            // whatever the estimate; updateFeeText later floors the shown amount
                            // at zero.
                            couponDeduction = AppUtil.parseInt(CouponManager.getInstance().getSelectedCoupons().get(0).couponMoney);
                            couponsText.setText(String.format("代驾券抵扣%d元", couponDeduction));
                            couponNameText.setText(String.format("代驾券抵扣%d元", couponDeduction));
                        }
                    } else {// 多张券，只显示总券金额
                        // With several coupons couponDeduction stays 0, so the estimate shows the
                        // undiscounted fee and the label reports totals only. Cash coupons of 10
                        // and 15 give 25 with the all-cash string; adding a discount coupon with
                        // maxAmount 20 gives 45 with the max-worth string; if both sums are 0
                        // neither label is rewritten.
                        int pocketMoneys = 0;
                        int couponMoneys = 0;
                        for (CouponResponse item : CouponManager.getInstance().getSelectedCoupons()) {
                            if (item.couponType == 2) { // 获取折扣券的额度之和和代驾券金额总和
                                pocketMoneys += item.maxAmount;
                            } else {
                                couponMoneys += AppUtil.parseInt(item.couponMoney);
                            }
                        }
                        if (couponMoneys > 0 && pocketMoneys == 0) { // 当有多张券，但都是抵用券时
                            String totalCoupon = String.format(getString(R.string.coupons_money_worth),
                                    CouponManager.getInstance().getSelectedCoupons().size(), couponMoneys);
                            couponsText.setText(totalCoupon);
                            couponNameText.setText(totalCoupon);

                        } else if ((couponMoneys + pocketMoneys) > 0) {// 既有抵用券又有折扣券
                            String totalCoupon = String.format(getString(R.string.coupons_money_max_worth),
                                    CouponManager.getInstance().getSelectedCoupons().size(), (couponMoneys + pocketMoneys));
                            couponsText.setText(totalCoupon);
                            couponNameText.setText(totalCoupon);
                        }
                    }
                }
            } else { // 未启用券
                couponsText.setText(R.string.not_use_coupon);
                couponNameText.setText(R.string.not_use_coupon);
            }

        } else { // 0没有券
            couponsText.setText(R.string.no_coupon);
            couponNameText.setText(R.string.no_coupon);
        }

        // Only a positive estimate is re-rendered; until an estimate arrives, the estimate text is
        // left as it was.
        if (estimateFee > 0) {
            updateFeeText(String.valueOf(estimateFee));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; a cancelled picker or login leaves the screen
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICKUP_ADDRESS:
                    // The old pickup is kept only to log an edit event when the new one differs. A
                    // pickup change refetches both the estimate and the dynamic fee, while a
                    // destination change refetches only the estimate because loadDynamicFee sends
                    // just the pickup.
                    this.previousAddress = pickupAddress;
                    this.pickupAddress = (AddressInfo2) data.getExtras().getSerializable(
                            "selected_address");

                    refreshPickupText();
                    loadEstimateCost();
                    loadDynamicFee();

                    if (previousAddress != null && !previousAddress.equals(pickupAddress))
                        EventTracker.track("locaticon.edit"); // 地址被修改
                    return;
                case REQUEST_DEST_ADDRESS:
                    this.destAddress = (AddressInfo2) data.getExtras().getSerializable(
                            "selected_address");
                    refreshDestText();
                    loadEstimateCost();
                    EventTracker.track("destination.edit");
                    return;
                case REQUEST_SELECT_CONTACT:
                    // The name is stored even when the phone is empty, but phoneText changes only
                    // for a non-empty phone, with an edit event when it differs from what was
                    // shown.
                    contactName = data.getStringExtra("name");
                    contactPhone = data.getStringExtra("phone");
                    if (!TextUtils.isEmpty(contactPhone)) {
                        if (!phoneText.getText().toString().equals(contactPhone)) {
                            EventTracker.track("phone.edit");
                        }
                        phoneText.setText(contactPhone);
                    }
                    break;
                case REQUEST_CUSTOMER_PHONE:
                    // Writes into the row remembered in selectedPhoneIndex by the import listener;
                    // an empty result leaves that row unchanged.
                    String customerPhone = ContactPicker.getPhoneFromIntent(this, data);
                    if (!TextUtils.isEmpty(customerPhone)) {
                        customerPhonesView.setPhoneNumber(selectedPhoneIndex, customerPhone);
                    }
                    break;
                case LoginActivity.REQUEST_CODE://登录完成直接点击
                    checkAndSubmit();
                    break;
                case REQUEST_CODE_LOGIN_CALLORDER: // 登录成功后直接呼叫司机
                    submitOrder();
                    break;
            }
        }
    }

    /**
     * 获取动态代驾费用
     */
    private void loadDynamicFee() {
        // Cancels any pending fee request, then asks for the fee at the current pickup, which may
        // be null. A reply without a data object changes nothing; otherwise optInt yields 0 when
        // dynamic_fee is missing, which hides the block, and updateCouponInfo refreshes labels and
        // estimate. Errors show a toast.
        if (dynamicFeeRequest != null) {
            dynamicFeeRequest.cancel();
        }

        dynamicFeeRequest = OrderRequests.getDynamicFee(pickupAddress, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jo) {
                // 处理代价
                if (jo != null) {
                    try {
                        JSONObject data = jo.optJSONObject("data");
                        if (data != null) {
                            dynamicFee = data.optInt("dynamic_fee");
                            CallDriverForOtherActivity.this.updateDynamicFee(dynamicFee);

                            updateCouponInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }

    /**
     * 获取费用估算
     */
    private void loadEstimateCost() {
        // Cancels any pending estimate, then sends pickup and destination, either of which may be
        // null, with blank extra arguments.
        if (estimateRequest != null) {
            estimateRequest.cancel();
        }

        estimateRequest = OrderRequests.estimate(pickupAddress, destAddress, "", "", "", false,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jo) {
                        try {
                            // A successful reply replaces estimateCost and casts its fee to int,
                            // dropping any fraction, before updateCouponInfo recomputes the
                            // deduction and shown amount; a parse exception is logged and keeps
                            // the previous estimate.
                            EstimateCost estimateCost = new EstimateCost();
                            estimateCost.parserJson(jo);
                            CallDriverForOtherActivity.this.estimateCost = estimateCost;

                            estimateFee = (int) CallDriverForOtherActivity.this.estimateCost.fee;

                            // to get couponmoney
                            updateCouponInfo();

                        } catch (Exception e) {
                            AppUtil.logException(e);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Service error code 5 goes through the handler to the hotline dialog, and
                        // other service errors show a toast. Non-service errors show nothing, and
                        // every error clears the destination text.
                        if (error instanceof ServiceException) {
                            ServiceException se = (ServiceException) error;
                            if (se.code == 5) {
                                Message msg = handler.obtainMessage();
                                msg.obj = se.getLocalizedMessage();
                                msg.what = 1510;
                                handler.sendMessage(msg);

                            } else {
                                ToastUtil.showMessage(se.getLocalizedMessage());

                            }
                        }

                        destinationText.setText("");

                    }
                });

    }

    private void setEstimateText(String fee) {

        // The pattern must match the whole text: a digit, then at least one more character. An
        // amount followed by the yuan string enables the detail row and arrow, while an empty text
        // or the location failure text disables them.
        if (TextUtils.isEmpty(fee) || !fee.matches("\\d.+")) {
            estimateContainer.setEnabled(false);
            estimateArrow.setVisibility(View.GONE);
        } else {
            estimateContainer.setEnabled(true);
            estimateArrow.setVisibility(View.VISIBLE);
        }
        estimateText.setText(fee);
    }

    /**
     * 预约代驾
     */
    private void placeOrder() {
        // Validates the shown phone and the pickup, then either asks the user to accept a positive
        // dynamic fee or submits at once; both paths lock the order button and show waiting before
        // submitOrderRequest. The person-count statistic is logged once validation passes, even if
        // the fee dialog is later declined.
        final String phone = phoneText.getText().toString().trim();

        if (!isValidPhone(phone)) {
            ToastUtil.showMessage(R.string.onekey_order_input_error_phone);
            return;
        }

        if (pickupAddress == null) {
            ToastUtil.showMessage(R.string.onekey_order_input_error_address);
            return;
        }
        try {

            if (dynamicFee > 0) {
                DialogUtils.showDynamicFeeDialog(this, new DynamicFeeInfo(dynamicFee, 0, 0), new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, DialogButton button) {
                        // Declining restores the button and hides waiting, leaving the screen
                        // ready for another attempt.
                        if (button == DialogButton.LEFT) {
                            callOrderButton.setEnabled(true);
                            hideWaiting();

                            dialog.dismiss();
                        } else if (button == DialogButton.RIGHT) {
                            showWaiting2();
                            callOrderButton.setEnabled(false);
                            submitOrderRequest(phone,
                                    CouponManager.getInstance().getSelectedCoupons(), false, null, OrderApi.confirmAction);
                            EventTracker.track("driverdetail.order");
                        }
                    }
                });

            } else {
                showWaiting2();
                callOrderButton.setEnabled(false);
                submitOrderRequest(phone,
                        CouponManager.getInstance().getSelectedCoupons(), false, null, OrderApi.confirmAction);

                EventTracker.track("driverdetail.order");

            }

        }
        catch (Exception e) {
            hideWaiting();
            e.printStackTrace();
        }
        logPersonCountEvent();

    }

    private void submitOrderRequest(final String phone,
            final ArrayList<CouponResponse> couponList, boolean isStandNow, OrderInfo confirmedOrderInfo, String source) {
        final String finalPhone;
        // In owner mode the account phone goes out as the contact phone; otherwise the phone shown
        // on screen is sent. finalPhone is captured so retries resend the same value.
        if (preferredMode == 1 && UserSession.getUserInfo() != null) {
            finalPhone = UserSession.getUserInfo().phone;
        } else {
            finalPhone = phone;
        }
        // A fixed channel string is sent with every order.
        String channel="baidu";
        // The pay flag is the inverse of the balance checkbox. Retries after a 508 confirmation or
        // a code 4 notice call this method again with isStandNow true, the confirmedOrderInfo the
        // server returned, OrderApi.doAction, and the same coupon list.
        OrderApi.createOrder(
                this,
                UserSession.getUserId(),
                personCount,
                preferredMode,
                customerPhonesView.getPhoneNumbers(),
                "",
                finalPhone,
                contactName,
                pickupAddress,
                AppGlobals.priceApi.getCurrentAddress(),
                channel,
                CouponManager.getInstance().isEnabled(4),
                couponList,
                true,
                !accountPayCheckBox.isChecked(),
                isStandNow,
                confirmedOrderInfo,
                source, new OrderSubmitCallback<Integer, String, List<String>, OrderInfo, String>() {
                    @Override
                    public void onResult(Integer errorCode, String orderNum, List<String> recStrs, OrderInfo confirmedOrderInfo, String errorString) {
                        // On success, a missing order manager relaunches the app; otherwise the
                        // order is registered, the orders screen opens, this screen finishes, and
                        // a single-driver estimate with a seq is cached under the order number.
                        if (errorCode == 0) { // 下单成功
                            if (EDJApp.getInstance().getOrderManager() == null) {
                                EDJApp.relaunch(CallDriverForOtherActivity.this);
                            } else {
                                EDJApp.getInstance().getOrderManager().addOrder(orderNum, confirmedOrderInfo);
                                OrdersActivity.launch(CallDriverForOtherActivity.this, orderNum, false);

                                finish();
                                if (personCount == 1 && estimateCost != null && !TextUtils.isEmpty(estimateCost.seq)) {
                                    EstimateCostCache.putEstimateCost(orderNum, estimateCost);
                                }
                            }
                        } else if (errorCode == 508) {// 需用户确认后继续下单
                            // Code 508 needs the user's confirmation: Continue shows waiting and
                            // resubmits with the server's confirmedOrderInfo, while Cancel only
                            // closes the dialog.
                            hideWaiting();
                            DialogUtils.showConfirmDialog(CallDriverForOtherActivity.this, getString(R.string.tip_text),
                                    errorString, "取消", "继续", new DialogClickListener() {

                                        @Override
                                        public void onClick(Dialog dialog, DialogButton button) {

                                            dialog.dismiss();
                                            if (button == DialogButton.RIGHT) {
                                                showWaiting2();
                                                submitOrderRequest(finalPhone, couponList, true, confirmedOrderInfo, OrderApi.doAction);
                                            }

                                        }

                                    });
                        } else if (errorCode == 3) {
                            //余额不足，显示余额充值dialog
                            DialogUtils.showSingleButtonDialog(CallDriverForOtherActivity.this, getString(R.string.tip_text), errorString,
                                    getString(R.string.recharge_text), new DialogClickListener() {
                                        // Code 3 sends the user to the account screen to recharge;
                                        // the order is not resubmitted.
                                        @Override
                                        public void onClick(Dialog dialog, DialogButton button) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(CallDriverForOtherActivity.this, MyAccountActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } else if (errorCode == 4) { // 余额欠费
                            // Code 4 offers only a continue button, which resubmits the same way
                            // as a confirmed 508.
                            DialogUtils.showSingleButtonDialog(CallDriverForOtherActivity.this, getString(R.string.tip_text), errorString,
                                    getString(R.string.common_continue), new DialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, DialogButton button) {
                                            dialog.dismiss();
                                            submitOrderRequest( finalPhone, couponList, true, confirmedOrderInfo, OrderApi.doAction);
                                        }
                                    });
                        } else if (11 == errorCode) {
                            // Code 11 opens the multi-payment screen, the same target enterprise
                            // users reach from the order button.
                            openMultiPayment();
                        } else {
                            ToastUtil.showMessage(errorString);
                        }
                        // Runs after every branch, so waiting is hidden and the button unlocked
                        // even while a follow-up dialog is open; a retry shows waiting again on
                        // its own.
                        hideWaiting();
                        callOrderButton.setEnabled(true);
                    }
                });
    }

    private void openMultiPayment() {
        Intent intent = new Intent(CallDriverForOtherActivity.this, MultiPaymentActivity.class);
        startActivity(intent);
    }

    /**
     * Handles an order creation announced on the event bus, on the main thread. A non-null order
     * number follows the same success path as result code 0 in submitOrderRequest, minus
     * registering the order; in every case the waiting indicator is hidden and the order button
     * unlocked.
     */
    @Event(runOn = ThreadType.MAIN)
    void onOrderEvent(OrderCreatedEvent event) {
        // 判断请求是否成功
        String orderNum = event.getData();

        if (orderNum != null) { // 表示下单成功, 跳转到订单页面
            if (EDJApp.getInstance().getOrderManager() == null) {
                EDJApp.relaunch(this);
            } else {
                OrdersActivity.launch(this, orderNum, false);

                finish();
                if (personCount == 1 && estimateCost != null && !TextUtils.isEmpty(estimateCost.seq)) {
                    EstimateCostCache.putEstimateCost(orderNum, estimateCost);
                }
            }
        }

        // 无论成功还是失败, 都需要解锁界面
        hideWaiting();

        callOrderButton.setEnabled(true);
    }

    /**
     * Hands the order to OrderSubmitLauncher with the common source and the confirm level, passing
     * the inverse of the balance checkbox as submitOrderRequest does.
     */
    private void submitCallOther(int orderType, String customerPhone, boolean isConfirmed, ArrayList<CouponResponse> couponList) {
        OrderSubmitLauncher.launch(OrderSource.COMMON, orderType, customerPhone, isConfirmed, couponList, !accountPayCheckBox.isChecked(),
                false, OrderCustomerLevelBlack.CONFIRM);
    }

    /**
     * 记录统计信息,预约代驾时按钮
     */
    private void logPersonCountEvent() {
        // Only counts 1 to 4 have an event name; any other count logs nothing.
        switch (personCount) {
            case 1:
                StatisticsHelper.onEvent(this, "B-person1"+"-multiplayerorder");
                break;
            case 2:
                StatisticsHelper.onEvent(this, "B-person2"+"-multiplayerorder");
                break;
            case 3:
                StatisticsHelper.onEvent(this, "B-person3"+"-multiplayerorder");
                break;
            case 4:
                StatisticsHelper.onEvent(this, "B-person4"+"-multiplayerorder");
                break;
        }
    }

    /**
     * 设置上车点地址
     */
    private void refreshPickupText() {
        // A null pickup shows the location failure text rather than an empty row.
        addressText.setText(pickupAddress == null ? getString(R.string.location_failure) : pickupAddress.getName());
    }

    private void refreshDestText() {
        // A null destination shows the same location failure text as a missing pickup.
        destinationText.setText(destAddress == null ? getString(R.string.location_failure) : destAddress.getName());
    }

    private void updateFeeText(String fee) {
        // Without a destination the estimate reads as a location failure, which setEstimateText
        // treats as no amount. Otherwise the fee is parsed into estimateFee and the shown amount
        // is estimateFee minus couponDeduction, floored at zero: 58 with 20 off shows 38, and 58
        // with 70 off shows 0, each followed by the yuan string. A zero fee or empty input shows
        // nothing.
        if (destAddress == null) {
            setEstimateText(getString(R.string.location_failure));
        } else if (!TextUtils.isEmpty(fee)) {
            try {
                // If parsing throws NumberFormatException, estimateFee keeps its previous value
                // and the rest of the method still runs.
                estimateFee = AppUtil.parseInt(fee);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if(estimateFee == 0){
                setEstimateText("");
            } else {
                int couponsMoney = estimateFee - couponDeduction;
                if (couponsMoney < 0) {
                    couponsMoney = 0;
                }
                String amount = couponsMoney + getString(R.string.yuan);
                setEstimateText(amount);
            }

        } else {
            setEstimateText("");
        }
    }

    /** 根据代驾人数刷新界面布局 */
    private void updateLayoutByCount() {
        // One driver uses the inline coupon layout; any other count shows the separate coupons
        // row.
        if (personCount == 1) {
            couponsContainer.setVisibility(View.GONE);
            callOneDriverLayout.setVisibility(View.VISIBLE);
        } else {
            callOneDriverLayout.setVisibility(View.GONE);
            couponsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示或隐藏目的地址
     */
    private void setDestVisibility(int visibility) {
        // Takes a View visibility constant and applies it to the destination row.
        destAddressContainer.setVisibility(visibility);
    }

    // ////////////// Coupon Related //////////////
    //
    @Event(runOn = ThreadType.MAIN)
    public void onCouponChanged(CouponEvent event) {
        // Tracks the change only for signed-in users, as a change while a selection remains and as
        // a cancel when it is empty; the labels are refreshed by onResume, not here.
        if (UserSession.isLoggedIn()) {
            if (!CouponManager.getInstance().getSelectedCoupons().isEmpty()) {
                EventTracker.track("coupon.change");
            } else {
                EventTracker.track("coupon.cancel");
            }
        }
    }

}
