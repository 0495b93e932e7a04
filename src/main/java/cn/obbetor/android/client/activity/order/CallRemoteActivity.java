/*
 * Shows the confirmation screen for a remote order and submits it. The order details come from an
 * OrderSubmitInfo in the launching intent. Without one, they come from a selected or current
 * address plus the session phone. loadSubmitInfo must run before fillOrderInfo and before
 * submission, because both read the address, phone and flags it sets. A tip typed by the user is
 * clamped to maxFee while it is typed. Confirming goes through login if needed, a network check
 * and a phone check, then OrderApi.submitOrder, whose callback opens the order screen, asks the
 * user and resubmits, or shows the server message.
 */
package cn.obbetor.android.client.activity.order;

import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.config2.AppState;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.module.order.OrderSubmitInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.ListenerUtil.SubmitResultCallback;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class CallRemoteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order type code sent with every OrderApi.submitOrder call made from this screen.
     */
    public static final int REMOTE_ORDER_TYPE = 1;

    private OrderSubmitInfo submitInfo;

    /**
     * Tip in whole units, kept in step with the fee field by the text watcher and read from the
     * field again just before sending; 0 when the field is empty.
     */
    public int fee = 0;
    private boolean showNameOnly = false;
    private boolean multiplayer = false;
    /**
     * Stays true unless an OrderSubmitInfo supplies its own coupon choice in sendOrderRequest.
     */
    private boolean useCoupon = true;

    private TextView addressView;

    View confirmView;
    ScrollView scrollView;

    private Logger logger = Logger.create("CallRemoteActivity");
    private TextView nameView;
    private TextView driverView;
    private TextView telephoneView;
    private TextView bonusView;
    private EditText feeInput;
    private Button confirmButton;
    private Button cancelButton;
    private TextView subPromptView;

    private View maskView;

    private Address address;
    private String phone;
    /**
     * Static, so a limit read from AppState in initViews stays in force for later instances too;
     * 50 applies only until that config is present.
     */
    public static int maxFee = 50;

    private int perKmPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_call_remote);
        StatisticsHelper.onEvent(this, "remote.order");
        setTopTopic(getString(R.string.order_call_remote));
        setLeftBtnBak(R.drawable.btn_title_back);
        initViews();
        // initViews must come first because fillOrderInfo writes into the views it looks up, and
        // loadSubmitInfo must precede fillOrderInfo because the latter reads address, phone and
        // showNameOnly.
        loadSubmitInfo(getIntent());
        fillOrderInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables confirming when the screen returns, since sendOrderRequest disables the
        // button while a request is pending.
        confirmButton.setEnabled(true);
    }

    /**
     * load submit info
     */
    private void loadSubmitInfo(Intent intent) {

        Bundle data = intent.getExtras();
        if (null != data) {
            submitInfo = (OrderSubmitInfo) data.getSerializable("submitInfo");
        }

        logger.debug("mPassedSubmitInfo = " + submitInfo);

        // With submit info, the address is rebuilt from its name and coordinates and the flags
        // come from it; without it, the flags keep their current values, which are false on first
        // load.
        if (null != submitInfo) {

            address = new Address();
            address.setName(submitInfo.getAddressName());
            address.setPoint(new LatLng(submitInfo.getLatitude(), submitInfo.getLongitude()));

            phone = submitInfo.getPhone();
            showNameOnly = submitInfo.isShowNameOnly();
            multiplayer = submitInfo.isMultiplayer();
        }
        else {
            if (null != data) {
                // Fallback order is the selected_address extra, then the app's current address;
                // address can still end up null, which submitOrder checks.
                address = (Address) data.getSerializable("selected_address");
            }
            if (null == address) {
                address = ApplicationStatusManager.getCurrentAddress();
            }

            phone = UserSession.getUserInfo().getPhone();

            // The phone from the user profile is preferred; the session phone is used when that
            // one is null or empty.
            if (TextUtils.isEmpty(phone)) {
                phone = UserSession.getUserPhone();
            }
        }

    }

    private void initViews() {
        confirmView = (View) findViewById(R.id.confirm_order);
        scrollView = ((ScrollView) findViewById(R.id.scroll_view));
        subPromptView = (TextView) findViewById(R.id.tv_remote_sub_prompt);

        maskView = (View) findViewById(R.id.view_confirm_mask);
        nameView = (TextView) findViewById(R.id.confirmOrderInfo_name);
        driverView = (TextView) findViewById(R.id.confirmOrderInfo_driver);
        telephoneView = (TextView) findViewById(R.id.confirmOrderInfo_telephone);
        addressView = (TextView) findViewById(R.id.confirmOrderInfo_address);
        bonusView = (TextView) findViewById(R.id.tv_bonus);

        feeInput = (EditText) findViewById(R.id.et_fee);
        confirmButton = (Button) findViewById(R.id.confirmOrderInfo_btn_confirm);
        cancelButton = (Button) findViewById(R.id.confirmOrderInfo_btn_cancel);

        nameView.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The tip limit is refreshed from app config each time the views are built.
        if (null != AppState.defineLongInstance) {
            maxFee = AppState.defineLongInstance.max_fee;
        }

        feeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String feeStr = feeInput.getText().toString();
                // Larger text while a value is present, smaller text once the field is cleared.
                if (!TextUtils.isEmpty(feeStr)) {
                    feeInput.setTextSize(24);
                    // Example with maxFee 50: typing 80 sets fee to 80, and the branch below
                    // writes 50 back into the field; that fires this watcher again with 50, which
                    // is not above the limit, so the recursion stops with fee at 50.
                    fee = AppUtil.parseInt(feeStr);
                    // 超过上限时回填为最大小费
                    if (fee > maxFee) {
                        feeInput.setText("" + maxFee);
                        fee = maxFee;
                        Toast.makeText(CallRemoteActivity.this, "给司机师傅的小费最多" + maxFee + "元", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                else {
                    feeInput.setTextSize(14);
                    fee = 0;
                }
            }
        });

    }

    private void fillOrderInfo() {
        UserInfo user = UserSession.getUserInfo();
        // Without an address or user info nothing is filled, and the views keep their layout
        // defaults.
        if (null != address && null != user) {

            if (null != AppState.defineLongInstance) {
                perKmPrice = AppState.defineLongInstance.per_kilometer_price;
                // Zero or more shows the per-km subsidy prompt; a negative price hides it but
                // keeps its space, since INVISIBLE is used rather than GONE.
                if (perKmPrice >= 0) {
                    subPromptView.setText("按司机距离补贴打车费(" + perKmPrice + "元/km)");
                    subPromptView.setVisibility(View.VISIBLE);
                }
                else {
                    subPromptView.setVisibility(View.INVISIBLE);
                }
            }

            driverView.setText("1名");

            // showNameOnly replaces the user's name and sex-based title with a fixed title before
            // the phone; otherwise sex 1 selects the first title and any other value the second.
            if (showNameOnly) {
                telephoneView.setText("先生(" + phone + ")");
            }
            else {
                telephoneView.setText(user.getName() + " " + (user.getSex() == 1 ? "先生" : "女士") + "(" + phone + ")");
            }

            addressView.setText(address.getName());

            confirmButton.setText("确认订单");

            if (submitInfo != null) {
                String bonus_sn = submitInfo.getBonusSN();
                String bonus_name = submitInfo.getBonusName();

                // The coupon line is shown only when a coupon name was passed; it is never hidden
                // here, so otherwise the layout's visibility applies.
                if (!TextUtils.isEmpty(bonus_name)) {
                    bonusView.setText("使用代驾券：" + bonus_name);
                    bonusView.setVisibility(View.VISIBLE);
                }

                logger.debug("initData >> bonus_sn = " + bonus_sn + ", bonus_name = " + bonus_name);
            }

        }

    }

    @Override
    public void onClick(View v) {
        AppUtil.hideSoftInput(this);
        switch (v.getId()) {
        case R.id.confirmOrderInfo_btn_confirm:
            // Without a session, the login screen opens with request code 1001, and
            // onActivityResult submits the order once login returns RESULT_OK.
            if (UserSession.isLoggedIn()) {
                submitOrder();
            }
            else {
                startActivityForResult(new Intent(this, LoginActivity.class), 1001);
            }
            break;
        case R.id.confirmOrderInfo_btn_cancel:
            finish();
            break;
        default:
            break;
        }
    }

    private void submitOrder() {

        // A null address means neither the intent nor the app's current location gave one, so
        // nothing can be sent.
        if (null == address) {
            ToastUtil2.show(this, "请返回首页重新定位当前位置");
            return;
        }

        if (AppUtil.isNetworkAvailable(this)) {
            sendOrderRequest();
        }
        else {
            ToastUtil2.show(this, R.string.network_connection_failure);
        }
    }

    private boolean isValidPhone(String phone) {
        return phone.length() == 11;
    }

    private void sendOrderRequest() {

        ArrayList<CouponInfo> couponInfoList = null;

        // Only the length is checked: exactly 11 characters passes.
        if (!isValidPhone(phone)) {
            ToastUtil2.show(getApplicationContext(), R.string.onekey_order_input_error_phone);
        }
        else {

            // If the field is empty, fee keeps the value the watcher set, which is 0 after
            // clearing.
            if (!TextUtils.isEmpty(feeInput.getText().toString())) {
                fee = AppUtil.parseInt(feeInput.getText().toString());
            }

            if (submitInfo != null) {

                useCoupon = submitInfo.isUseCoupon();

                String bonus_sn = submitInfo.getBonusSN();
                String bonus_name = submitInfo.getBonusName();

                // A one-entry coupon list is built only when a serial number exists; otherwise the
                // list stays null.
                if (null != bonus_sn) {
                    CouponInfo couponInfo = new CouponInfo();
                    couponInfo.setSn(bonus_sn);
                    couponInfo.setName(bonus_name);
                    couponInfoList = new ArrayList<>();
                    couponInfoList.add(couponInfo);
                }

                logger.debug("makeSureOrderRequest >> bonus_sn = " + bonus_sn + ", bonus_name = " + bonus_name);

            }

            try {
                // Disabled before the request so further taps do nothing while it is pending; the
                // result callback and onResume enable it again.
                confirmButton.setEnabled(false);

                showWaiting(getString(R.string.pleasewait_waiting));

                requestOrder(couponInfoList, false, null);

            }
            catch (Exception e) {
                hideWaiting();
                e.printStackTrace();
            }

            // Recorded after every attempt that passed the phone check, whatever the request's
            // outcome.
            trackMultiplayerEvent();
        }
    }

    private void requestOrder(final ArrayList<CouponInfo> couponInfoList, boolean ensureMultiplayerOrder,
                              final OrderSubmitInfo orderInfo) {

        // Both the order address and the app's current address are sent, and the fee goes as a
        // decimal string, so 20 becomes "20".
        OrderApi.submitOrder(

                this,

                UserSession.getToken(),

                REMOTE_ORDER_TYPE,

                "",

                phone,

                address,
                ApplicationStatusManager.getCurrentAddress(),
                "baidu", useCoupon, couponInfoList, OrderType.Remote, "" + fee, showNameOnly, multiplayer, ensureMultiplayerOrder, orderInfo, OrderApi.confirmAction, new SubmitResultCallback<Integer, String, OrderSubmitInfo, String>() {

                    @Override
                    public void onSubmitResult(Integer resultCode, String orderId, OrderSubmitInfo orderInfo, String message) {

                        // On success, an app without an order manager is relaunched; otherwise the
                        // new order is registered under the returned id before the order screen
                        // opens and this one closes.
                        if (resultCode == 0) {

                            if (EDJApp.getInstance().getOrderManager() == null) {
                                EDJApp.relaunch(CallRemoteActivity.this);
                            }
                            else {
                                EDJApp.getInstance().getOrderManager().addOrder(orderId, orderInfo);

                                OrdersActivity.start(CallRemoteActivity.this, orderId, null);

                                finish();
                            }
                        }
                        else if (resultCode == 508) {
                            // 用户确认继续后，带确认标志重新提交
                            DialogUtils.showConfirmDialog(CallRemoteActivity.this, "提示", message, "取消", "继续", new ConfirmDialog.DialogClickListener() {

                                @Override
                                public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
                                    dialog.dismiss();
                                    // The right button resubmits with the same coupon list and the
                                    // OrderSubmitInfo from this response; any other button only
                                    // closes the dialog.
                                    if (which == ConfirmDialog.DialogButton.RIGHT) {
                                        showWaiting();
                                        requestOrder(couponInfoList, true, orderInfo);
                                    }
                                }
                            });
                        }
                        else {
                            ToastUtil2.show(CallRemoteActivity.this, message);
                        }

                        // These run for every result code, including the dialog case, so the
                        // spinner is hidden and the button enabled while the dialog is open;
                        // choosing to continue shows the spinner again.
                        hideWaiting();
                        confirmButton.setEnabled(true);
                    };
                });

    };

    /**
     * 多人下单统计，当前固定按1人统计
     */
    private void trackMultiplayerEvent() {

        int multiplayerCount = 1;

        // Counts 1 to 4 map to separate event names; any other count records nothing.
        switch (multiplayerCount) {
        case 1:
            StatisticsHelper.onEvent(this, "B-person1-multiplayerorder");
            break;
        case 2:
            StatisticsHelper.onEvent(this, "B-person2-multiplayerorder");
            break;
        case 3:
            StatisticsHelper.onEvent(this, "B-person3-multiplayerorder");
            break;
        case 4:
            StatisticsHelper.onEvent(this, "B-person4-multiplayerorder");
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request started from onClick is handled here; the intent is reloaded and
        // the order submitted at once, so the user does not have to tap confirm again.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            loadSubmitInfo(getIntent());
            fillOrderInfo();
            submitOrder();
        }
    }
}
