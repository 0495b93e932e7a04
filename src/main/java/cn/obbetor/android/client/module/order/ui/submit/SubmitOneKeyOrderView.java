/*
 * Drives the bottom order panel in two modes: a one-key order, where the user books a single
 * driver for themselves, and a multi-person mode, where the user books one or more drivers for a
 * chosen contact and picks how to pay. Clicks pass a shared gate (a live top activity and a
 * logged-in user), then validateOrder, then either a RemoteOrderEvent or a confirm dialog. The
 * confirm dialog sends the order to the remote, one-key or multi submit path. The state these
 * paths share is driverCount, multiOrderMode, payWayType, contactInfo and contactSelected. Picking
 * a contact enters multi mode and resetOrder restores the one-key defaults. The view registers on
 * the EventBus in its constructor and unregisters in onDetach.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.analytics.tracker.EventTracker;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.app.common.ActivityLauncher;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.core.event.DriverCountEvent;
import cn.obbetor.android.client.logic.event.RemoteOrderEvent;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.account.event.AccountChangedEvent;

import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.manager.OrderManager;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil.ItemCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 1、一键下单
 * 2、多人用车模式
 */
@ViewMapping(R.layout.view_submit_one_key_order)
public class SubmitOneKeyOrderView extends BaseSubmitOrderView implements View.OnClickListener, AddServiceView2.ServiceListener {

    /**
     * Root of the mapped layout; initViews finds the non-mapped children through it, and
     * updateLayout casts its layout params to FrameLayout.LayoutParams.
     */
    @ViewMapping(R.id.view_root)
    private LinearLayout rootLayout;

    /**
     * Hidden by updateLayout once both addresses are known, and shown again by resetOrder.
     */
    @ViewMapping(R.id.line_contact_driver)
    View lineContactDriver;

    /**
     * Unlike the mapped fields, this and submitButton are looked up by id in initViews, so they
     * stay null until initViews has run.
     */
    private TextView driverNumberText;// 司机个数
    private Button submitButton;


    @ViewMapping(R.id.rl_choose_contact)
    private View contactChooser;

    @ViewMapping(R.id.fl_choose_pay_way)
    private View payWayChooser;

    @ViewMapping(R.id.tv_choose_pay_way)
    private TextView payWayText;

    @ViewMapping(R.id.tv_choose_contact)
    private TextView contactText;

    private SubmitOrderEstimatePriceView estimatePriceView;
    /**
     * Number of drivers, from 1 up to the user's maxDriverCount, because the picker returns index
     * + 1; setDriverCount keeps the label, service view, coupon view and DriverCountEvent in step
     * with it.
     */
    public int driverCount = 1;
    private Context context;
    /**
     * Recomputed on every updateContactText call; it becomes false only when the contact's phone
     * differs from the logged-in user's.
     */
    private boolean isSelfContact = true;
    private ContactInfo contactInfo;
    /**
     * True only after the contact picker has returned a contact. For a contact with the user's own
     * phone it chooses between the "联系自己" and "选联系人" labels.
     */
    private boolean contactSelected = false;
    /**
     * Holds a PayWayType constant. updatePayWayText forces it back to NONE whenever the view is
     * not in multi mode.
     */
    private int payWayType = PayWayType.NONE;
    private boolean confirmed = false;
    /**
     * The label last computed by updatePayWayText in multi mode; bindData applies it again, and it
     * stays null until multi mode has been entered once.
     */
    private String payWayLabel;

    public SubmitOneKeyOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View rootView = ViewMapUtil.map(this);
        addView(rootView);
        EventBus.register(this);
    }

    @Override
    public void onRefresh() {
        requestEstimate();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.unregister(this);
    }

    /**
     * The id lookups must run before the listeners are wired and before refreshViews, because
     * setDriverCount writes to driverNumberText. initDefaultContact runs before refreshViews so
     * that the first contact label reflects a logged-in user.
     */
    @Override
    protected void initViews() {
        super.initViews();
        driverNumberText = (TextView) rootLayout.findViewById(R.id.tv_driver_number);
        submitButton = (Button) rootLayout.findViewById(R.id.btn_submit);
        estimatePriceView = (SubmitOrderEstimatePriceView) rootLayout.findViewById(R.id.estimate_price_view);

        submitButton.setOnClickListener(this);
        serviceView.setEditable(false);
        payWayChooser.setOnClickListener(this);
        driverNumberText.setOnClickListener(this);
        contactChooser.setOnClickListener(this);

        serviceView.showHeadFlag(false, null);
        serviceView.showServiceIcons(true);
        AddServiceView2.addListener(this);
        initDefaultContact();
        refreshViews();
    }


    /**
     * Set by enterMultiOrderMode and cleared by resetOrder. It shows the pay-way chooser, makes
     * isOrderReady true without an end address, and sends submission through checkPayBeforeSubmit
     * and submitMultiOrder.
     */
    private boolean multiOrderMode = false;

    public boolean isMultiOrderMode() {
        return this.multiOrderMode;
    }

    /**
     * After the base binding it refreshes the title, layout and height. Only when an end address
     * is given does it switch the button to "确认下单", hide the service summary and show both
     * addresses in orderInfoView.
     */
    @Override
    public void bindData(AddressInfo2 startInfo, AddressInfo2 endInfo) {
        super.bindData(startInfo, endInfo);
        getOrderPanel().setTitle("确认下单");
        updateLayout();
        if (getOrderPanel() != null) {
            getOrderPanel().refreshLayout();
        }
        adjustHeight();
        if (endInfo != null) {
            submitButton.setText("确认下单");
            onOrderTabChanged();
            updateContactText();
            payWayText.setText(payWayLabel);

            serviceView.setVisibility(View.GONE);
            orderInfoView.setTip("");
            orderInfoView.setAddresses(startInfo, endInfo);
        }
    }

    /**
     * Applies the same gate as onClick. An invalid top activity shows the network tip, a
     * logged-out user is sent to ActivityLauncher, and otherwise the contact picker opens with
     * isSelf true.
     */
    @Override
    public void onCheckLogin() {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            if (!AppUtil.isActivityValid(activity)) {
                DialogUtils.showNetworkErrorTip(activity);
            } else if (!UserSession.isLoggedIn()) {
                ActivityLauncher.getInstance().startActivity(activity);
            } else {
                selectContact(true);
            }
        }
    }

    /**
     * Switches to multi mode: it shows the contact chooser, hides the end-address icon, locks
     * service selection and loads the multi config item from OrderManager's order config.
     */
    public void enterMultiOrderMode() {
        multiOrderMode = true;
        getOrderPanel().setTitle("确认下单");
        updateLayout();
        if (getOrderPanel() != null) {
            getOrderPanel().refreshLayout();
        }
        adjustHeight();

        contactChooser.setVisibility(View.VISIBLE);
        submitButton.setText("立即下单");
        serviceView.showEndAddressIcon(false);
        addServiceView.setSelectable(false);
        setConfigItem(OrderManager.getOrderConfig().getMultiItem());
    }

    @Override
    public boolean isInputEnabled() {
        return !isOrderReady();
    }

    @Override
    public boolean isEstimateVisible() {
        return true;
    }


    /**
     * && binds tighter than ||, so this is true when an end address is set, or in multi mode even
     * if serviceView is null.
     */
    @Override
    public boolean isOrderReady() {
        return serviceView != null && serviceView.getEndAddress() != null || multiOrderMode;
    }


    /**
     * Services are fetched again each time this page becomes the selected one.
     */
    @Override
    public void onPageSelected(boolean selected) {
        super.onPageSelected(selected);
        if (addServiceView != null && selected) {
            addServiceView.requestServices();
        }
    }


    /**
     * Creates a contact only when none exists and a user is logged in. It uses the user's own
     * phone with an empty name, so updateContactText treats it as a self contact. An existing
     * contact is left as it is.
     */
    private void initDefaultContact() {
        if (contactInfo == null) {
            if (UserSession.isLoggedIn()) {
                contactInfo = new ContactInfo();
                contactInfo.name = "";
                contactInfo.phone = UserSession.getUserInfo().phone;
            }
        }

    }

    /**
     * multiOrderMode is cleared before refreshViews so that updatePayWayText hides the chooser.
     * contactInfo is nulled before initDefaultContact so that the default contact is rebuilt from
     * the current user.
     */
    @Override
    public void resetOrder() {
        super.resetOrder();
        submitButton.setText("一键下单");
        addServiceView.setSelectable(true);
        serviceView.setVisibility(View.VISIBLE);
        serviceView.setSingleDriverMode(true);
        serviceView.setHeadTip(null);
        setEndAddress((AddressInfo2) null);
        contactChooser.setVisibility(View.GONE);
        lineContactDriver.setVisibility(View.VISIBLE);
        driverCount = 1;
        multiOrderMode = false;
        confirmed = false;
        contactSelected = false;

        setConfigItem(OrderManager.getOrderConfig().getOneKeyItem());

        contactInfo = null;
        // Set directly because updatePayWayText leaves this text untouched outside multi mode.
        payWayText.setText("选择支付方式");

        initDefaultContact();
        payWayType = PayWayType.NONE;

        couponView.reset();
        addServiceView.requestServices();
        refreshViews();
        updateLayout();
        adjustHeight();
        getOrderPanel().refreshLayout();
    }


    /**
     * Does nothing when there is no top activity. Fast repeat clicks are dropped before the gate,
     * so a quick double tap cannot validate or submit twice.
     */
    @Override
    public void onClick(View v) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            if (AppUtil.isFastClick()) {
                return;
            }
            if (!AppUtil.isActivityValid(activity)) {
                DialogUtils.showNetworkErrorTip(activity);
            } else if (!UserSession.isLoggedIn()) {
                ActivityLauncher.getInstance().startActivity(activity);
            } else {
                switch (v.getId()) {
                    case R.id.btn_submit:
                        validateOrder(new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean aBoolean) {
                                if (aBoolean) {
                                    confirmed = true;
                                    if (driverCount == 1 && !multiOrderMode) {
                                        EventBus.post(new RemoteOrderEvent(false));
                                        showLoading(true);
                                    } else {
                                        showConfirmDialog();
                                    }
                                }
                            }
                        });
                        break;

                    case R.id.tv_driver_number:
                        showDriverCountDialog();
                        break;

                    case R.id.rl_choose_contact:
                        selectContact(false);
                        break;

                    case R.id.fl_choose_pay_way:
                        showPayWayDialog();
                        break;
                }
            }
        }
    }


    /**
     * If either address is missing, only the top margin is reset to 0. Otherwise it refreshes the
     * title, the coupon cash flag and the estimate visibility, and hides the contact-driver line.
     */
    private void updateLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        if (serviceView == null || serviceView.getStartAddress() == null || serviceView.getEndAddress() == null) {
            params.topMargin = DensityUtil.dp2px(getContext(), 0.0f);
            this.setLayoutParams(params);
        } else {
            if (getOrderPanel() != null) {
                getOrderPanel().setTitle("确认下单");
            }
            boolean visible = shouldShowEstimate();
            updateEstimate();
            estimatePriceView.setVisibility(visible ? View.VISIBLE : View.GONE);

            lineContactDriver.setVisibility(View.GONE);
            // post runs adjustHeight in a later pass of the UI message queue, after the visibility
            // changes above have been applied.
            post(new Runnable() {
                @Override
                public void run() {
                    adjustHeight();
                }
            });
        }
    }

    /**
     * Re-applying the current driverCount pushes it to every dependent view, then the contact and
     * pay-way labels are brought up to date.
     */
    private void refreshViews() {
        setDriverCount(driverCount);
        updateContactText();
        updatePayWayText();
    }


    /**
     * The checks run in order: login, order limit, service selection, start address. The first
     * failure reports false and skips the rest, so the callback is called exactly once and
     * synchronously. A missing start address also shows the txt_input_start_address toast.
     */
    private void validateOrder(ResultCallback<Boolean> callback) {
        boolean finalResult = true;
        if (finalResult) {
            finalResult = checkLoginState();
            if (!finalResult) {
                callback.onResult(false);
            }
        }
        if (finalResult) {
            finalResult = checkOrderLimit();
            if (!finalResult) {
                callback.onResult(false);
            }
        }

        if (finalResult) {
            finalResult = checkServiceSelection();
            if (!finalResult) {
                callback.onResult(false);
            }
        }
        if (finalResult) {
            if (serviceView.getStartAddress() == null) {
                ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_start_address));
                callback.onResult(false);
            } else {
                callback.onResult(true);
            }
        }
    }


    /**
     * Tells the coupon view whether cash payment is chosen; with only setDriverCount calling it
     * here, it is refreshed on each count or layout change.
     */
    private void updateEstimate() {
        couponView.setCashPay(isCashPayment());
    }

    /**
     * For example, picking the third picker item gives count 3: the label reads "3名司机",
     * single-driver mode turns off and the coupon view goes multi-driver. In multi mode
     * orderInfoView keeps the multi mode set when the contact was picked.
     */
    private void setDriverCount(int count) {
        driverNumberText.setText(String.format(Locale.getDefault(), "%d名司机", count));
        driverCount = count;
        addServiceView.setDriverCount(count);
        EventBus.post(new DriverCountEvent(this.driverCount));
        serviceView.setSingleDriverMode(count == 1);
        serviceView.showEndAddressIcon(!multiOrderMode);
        couponView.setMultiDriver(count > 1);

        if (!multiOrderMode) {
            orderInfoView.setMultiMode(count > 1);
            orderInfoView.refresh();
        }
        getOrderPanel().refreshLayout();
        updatePayWayText();
        updateEstimate();

    }

    /**
     * Empty hook that bindData calls once an end address is bound.
     */
    public void onOrderTabChanged() {
    }

    /**
     * A null contact only refreshes the pay text and the coupon cash flag. A contact with the
     * user's phone requests an estimate only when it was picked. Any other contact is labelled
     * "联系\n" plus the phone when its name is empty or equals the phone, otherwise name, newline,
     * phone, and it always requests an estimate.
     */
    private void updateContactText() {
        isSelfContact = true;
        couponView.setSelfOrder(isSelfOrdering());
        if (contactInfo != null) {
            if (UserSession.isLoggedIn() && UserSession.getUserInfo().phone.equals(contactInfo.phone)) {
                contactText.setText(contactSelected ? "联系自己" : "选联系人");
                if (contactSelected) {
                    orderInfoView.setMultiMode(true);
                    requestEstimate();
                }
                updatePayWayText();
            } else {
                if (TextUtils.isEmpty(contactInfo.name) || contactInfo.nameEqualsPhone()) {
                    contactText.setText("联系\n" + contactInfo.phone);
                } else {
                    contactText.setText(contactInfo.name + "\n" + contactInfo.phone);
                }

                isSelfContact = false;
                updatePayWayText();
                requestEstimate();
            }

        } else {
            updatePayWayText();
            updateEstimate();
        }
    }

    /**
     * 更新支付方式文字
     */
    private void updatePayWayText() {
        // Outside multi mode the choice is discarded, so a cash selection never survives a return
        // to one-key mode. An unknown type leaves the label null.
        if (!multiOrderMode) {
            payWayType = PayWayType.NONE;
            payWayChooser.setVisibility(View.GONE);
        } else {
            payWayChooser.setVisibility(View.VISIBLE);
            String payWayText = null;
            switch (payWayType) {
                case PayWayType.CASH:
                    payWayText = "乘客现金支付";
                    break;
                case PayWayType.NONE:
                    payWayText = "选择支付方式";
                    break;
                case PayWayType.SELF:
                    payWayText = "本人支付";
                    break;
                case PayWayType.VIP:
                    payWayText = "VIP账户支付";
                    break;

            }
            this.payWayLabel = payWayText;
            this.payWayText.setText(payWayText);
        }
    }

    /**
     * Offers "1" up to maxDriverCount as strings; a maximum of 0 or less gives an empty list. The
     * callback turns the zero-based index back into a count.
     */
    private void showDriverCountDialog() {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < UserSession.getUserInfo().maxDriverCount; i++) {
            items.add(String.valueOf(i + 1));
        }
        PickerDialog.show(-1, PickerDialog.TYPE_DRIVER, "选择司机数量", items, new ItemCallback<PickerDialog, Integer, String>() {
            @Override
            public void onItemSelected(PickerDialog listDialog, Integer index, String item) {
                setDriverCount(index + 1);
                updateLayout();
            }
        }, null);
    }

    private boolean isCashPayment() {
        return payWayType == PayWayType.CASH;
    }

    /**
     * Item 0 is labelled and stored as VIP or SELF according to the VIP status at the moment of
     * selection, and item 1 is CASH. updateLayout then pushes the cash flag to the coupon view.
     */
    private void showPayWayDialog() {
        List<String> items = new ArrayList<String>();
        items.add(UserSession.isVip() ? "VIP账户支付" : "本人支付");
        items.add("乘客现金支付");
        PickerDialog.show(-1, PickerDialog.TYPE_PAY, "请选择支付方式", items, new ItemCallback<PickerDialog, Integer, String>() {
            @Override
            public void onItemSelected(PickerDialog listDialog, Integer index, String s) {
                payWayType = index == 0 ? (UserSession.isVip() ? PayWayType.VIP : PayWayType.SELF) : PayWayType.CASH;
                updatePayWayText();
                updateLayout();
            }
        }, null);
    }


    /**
     * 司机数大于1时，始终显示预估；
     * 否则，如果配置不要求填写目的地，则显示预估；要求填写目的地时，仅当输入了目的地才显示预估
     */
    private boolean shouldShowEstimate() {
        boolean result = driverCount > 1;
        if (!result) {
            boolean isEndOptional = SubmitOrderConfig.needEndAddress() ? false : true;
            // When the end address is optional the ternary returns true; otherwise it depends only
            // on whether an end address exists.
            result = isEndOptional ? isEndOptional : serviceView.getEndAddress() != null;
        }
        return result;
    }


    //选择联系人页面
    private void selectContact(final boolean isSelf) {

        SelectContactActivity.pick(isSelf, new ResultCallback<ContactInfo>() {
            @Override
            public void onResult(ContactInfo contactInfo) {
                if (contactInfo != null) {
                    contactSelected = true;
                    SubmitOneKeyOrderView.this.contactInfo = contactInfo;
                    enterMultiOrderMode();
                    updateContactText();
                    couponView.onContactChanged();
                    orderInfoView.setMultiMode(true);
                    orderInfoView.refresh();
                } else {
                    resetOrder();
                }
            }
        });
    }

    /**
     * Counts as self unless a user is logged in and the contact's phone differs from theirs;
     * having no contact or being logged out both give true.
     */
    private boolean isSelfOrdering() {
        boolean selfOrdering = true;
        if (UserSession.isLoggedIn() && contactInfo != null) {
            if (!UserSession.getUserInfo().phone.equals(contactInfo.phone)) {
                selfOrdering = false;
            }
        }
        return selfOrdering;
    }

    /**
     * Dismissing the dialog also clears the loading state. Only the right button ("确定") submits: a
     * self order for one driver outside multi mode goes remote when a subsidy is available and
     * one-key when not, and every other case goes through the multi path.
     */
    private void showConfirmDialog() {
        DialogUtils.showTwoButtonDialog(EDJApp.getInstance().getTopActivity(), "确认下单", "确定要提交订单吗？", "取消", "确定", new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, DialogButton button) {
                if (dialog != null) {
                    dialog.dismiss();
                    showLoading(false);
                }

                if (button == DialogButton.RIGHT) {
                    if (isSelfOrdering() && (driverCount == 1) && !multiOrderMode) {
                        if (AppGlobals.locationApi.isSubsidyAvailable()) {
                            prepareRemoteOrder();
                            logRemoteOrderEvent();
                        } else {
                            prepareOneKeyOrder();
                            logSelfCallEvent();
                        }
                    } else {
                        checkPayBeforeSubmit();
                        logMultiOrderEvent();
                    }
                }

            }
        });
    }

    /**
     * Each failure path re-enables the submit button: a failed base check, multi mode with no pay
     * way chosen (with a toast), or an exception thrown while checking.
     */
    private void checkPayBeforeSubmit() {
        try {
            checkBeforeSubmit(new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean success) {
                    if (success) {
                        if (multiOrderMode && payWayType == PayWayType.NONE) {
                            ToastUtil.showLongMessage("请选择支付方式后下单");
                            submitButton.setEnabled(true);
                        } else {
                            submitMultiOrder();
                        }
                    } else {
                        submitButton.setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            submitButton.setEnabled(true);
            e.printStackTrace();
        }
    }


    /**
     * The per-count events exist only for 1 to 4 drivers; any other count logs only the general
     * makeOrder event.
     */
    private void logMultiOrderEvent() {
        StatisticsHelper.onEvent(getContext(), "makeOrder", "calldriverforother");

        switch (driverCount) {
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
        }
    }


    /**
     * Needs contactInfo to be set, from initDefaultContact or the picker. The coupon view's choice
     * is resolved through CouponManager by bouns_id, and couponList then holds exactly that one
     * entry, which may be null. Service-selected coupons take priority. For example, cash pay with
     * two service coupons and no coupon-view choice gives isUseCoupon false and coupons null.
     */
    private void submitMultiOrder() {
        ArrayList<CouponResponse> couponList = null;
        SubmitMultiReqModel req = new SubmitMultiReqModel();
        couponList = new ArrayList<CouponResponse>();
        req.contactMode = 0;
        req.phone = contactInfo.phone;
        req.phoneName = (contactInfo.name == null) ? "" : contactInfo.name;
        req.customerPhones = "";
        req.startAddress = serviceView.getStartAddress();
        req.endAddress = serviceView.getEndAddress();
        req.number = driverCount;
        CouponResponse coupon = null;

        if (couponView.getSelectedCoupon() != null) {
            String couponId = couponView.getSelectedCoupon().bouns_id;
            coupon = CouponManager.findCoupon(CouponManager.getInstance().getCoupons(), couponId);
        }

        if (couponList.size() > 0) {
            couponList.clear();
        }
        couponList.add(coupon);
        req.isUseCoupon = ((!isCashPayment() && addServiceView.getSelectedCoupons().size() > 0) || coupon != null);
        req.coupons = req.isUseCoupon ?
                (addServiceView.getSelectedCoupons().size() > 0 ? addServiceView.getSelectedCoupons() : couponList)
                : null;

        if (multiOrderMode) {
            req.isCashPay = isCashPayment();
        }
        showLoading(true);
        // On success onOrderSubmitted is called only for one driver, and the form resets 500 ms
        // later. Error code 19 hands the server JSON to handleOrderError, re-runs the base check
        // and resubmits if it passes. Any other error only restores the button and clears loading.
        OrderManager.getInstance().submitMultiOrder(req, new OrderManager.OrderCallback() {
            @Override
            public void onSubmitResult(boolean success, String msg, int errorCode, String orderId, JSONObject object) {
                submitButton.setEnabled(true);
                showLoading(false);
                if (success) {
                    if (driverCount == 1) {
                        onOrderSubmitted(msg, couponView.getSelectedCoupon());
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetOrder();
                        }
                    }, 500);
                } else {
                    if (errorCode == 19) {
                        handleOrderError(object);
                        checkBeforeSubmit(new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean success) {
                                if (success) {
                                    submitMultiOrder();
                                }
                            }
                        });

                    }
                }
            }
        });
    }


    /**
     * Runs the base pre-submit check and submits as OrderType.OneKey only when it passes.
     */
    private void prepareOneKeyOrder() {
        checkBeforeSubmit(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                if (success) {
                    submitOrder(OrderType.OneKey);
                }
            }
        });
    }


    /**
     * Uses the remote-specific check. When it fails, a RemoteOrderEvent(true) is posted instead of
     * submitting.
     */
    private void prepareRemoteOrder() {
        checkRemoteBeforeSubmit(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                if (aBoolean) {
                    submitOrder(OrderType.Remote);
                } else {
                    EventBus.post(new RemoteOrderEvent(true));
                }
            }
        });
    }

    /**
     * The phone is always the logged-in user's own. Service-selected coupons are sent when there
     * are any, otherwise extraCoupons with zero or one coupon resolved from the coupon view. On
     * success the form resets after 500 ms only if the order is still ready, and services are
     * fetched again. Error code 19 retries with the same order type after handleOrderError and a
     * passing check.
     */
    private void submitOrder(final OrderType type) {
        ArrayList<CouponResponse> extraCoupons = null;
        ArrayList<CouponResponse> couponList = addServiceView.getSelectedCoupons();
        SubmitOneKeyReqModel mainInfoModel = new SubmitOneKeyReqModel();
        mainInfoModel.bookingType = type;
        mainInfoModel.phone = UserSession.getUserInfo().phone;
        mainInfoModel.startAddress = serviceView.getStartAddress();
        mainInfoModel.endAddress = serviceView.getEndAddress();

        CouponResponse coupon = null;

        if (couponView.getSelectedCoupon() != null) {
            String couponId = couponView.getSelectedCoupon().bouns_id;
            coupon = CouponManager.findCoupon(CouponManager.getInstance().getCoupons(), couponId);
        }

        mainInfoModel.isUseCoupon = (couponList.size() > 0 || coupon != null);
        if (extraCoupons == null) {
            extraCoupons = new ArrayList<CouponResponse>();
        }
        extraCoupons.clear();
        if (coupon != null) {
            extraCoupons.add(coupon);
        }

        mainInfoModel.coupons = (couponList != null && couponList.size() > 0) ? couponList : extraCoupons;
        showLoading(true);
        OrderManager.getInstance().submitOneKeyOrder(mainInfoModel, new OrderManager.OrderCallback() {
            @Override
            public void onSubmitResult(final boolean success, String msg, int errorCode, String orderId, JSONObject object) {
                showLoading(false);
                if (success) {
                    onOrderSubmitted(msg, couponView.getSelectedCoupon());
                    if (isOrderReady()) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetOrder();
                            }
                        }, 500);
                    }
                    addServiceView.requestServices();
                } else {
                    if (errorCode == 19) {
                        handleOrderError(object);
                        checkBeforeSubmit(new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean success) {
                                if (success) {
                                    submitOrder(type);
                                }
                            }
                        });

                    }
                }
            }
        });


    }

    private void logSelfCallEvent() {
        StatisticsHelper.onEvent(getContext(), "calldriverself");
        StatisticsHelper.onEvent(getContext(), "makeOrder", "calldriverself");
    }

    /**
     * The remotefee value is added only when nearby info exists and its display subsidy is
     * non-empty; otherwise an empty map is tracked.
     */
    private void logRemoteOrderEvent() {
        StatisticsHelper.onEvent(getContext(), "B-person1-multiplayerorder");
        HashMap<String, Object> remoteValues = new HashMap<>();
		if (AppGlobals.locationApi.getNearbyInfo() != null && !TextUtils.isEmpty(AppGlobals.locationApi.getNearbyInfo().getDisplaySubsidy())) {
			remoteValues.put("remotefee", AppGlobals.locationApi.getNearbyInfo().getDisplaySubsidy());
		}
        EventTracker.track("remote.order", remoteValues);
    }


    /**
     * Runs on the main thread. A login creates a default contact only if none exists, then
     * refreshes the labels. A logout just drops the contact and does not refresh them.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onAccountChanged(AccountChangedEvent event) {
        if (UserSession.isLoggedIn()) {
            initDefaultContact();
            updateContactText();
        } else {
            contactInfo = null;
        }

    }

    /**
     * NONE stays until the user picks. SELF or VIP is fixed by the VIP status when the item is
     * picked, and only CASH makes isCashPayment true.
     */
    interface PayWayType {
        int NONE = 0;
        int CASH = 1;
        int SELF = 2;
        int VIP = 3;
    }

}
