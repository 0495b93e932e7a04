/*
 * Builds an order that calls one to four drivers for other people from a chosen start address and
 * contact phone, optionally paid with coupons by non-VIP users. The count field drives the screen:
 * each text change clamps the count into range, stores it in the static number, updates the plus
 * and minus buttons, and grows or trims the coupon selection to match. Address, phone and coupons
 * are edited in other screens and come back through onActivityResult. Tapping call checks login,
 * count, address and network, then shows a confirmation view; on confirm it posts a multi-driver
 * booking and opens the order screen for the returned booking id.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.ToastUtil2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.data.CouponDataListenerInterface;
import cn.obbetor.android.client.data.UserStatusListener;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetOrder;
import cn.obbetor.android.client.module.order.OrderSubmitInfo;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.actions.Action4;
import cn.obbetor.android.client.view.ConfirmOrderView;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 代叫司机
 */
public class CallDriverForOther extends BaseActivity implements
        View.OnClickListener, TextWatcher, CouponDataListenerInterface {
    /**
     * 代叫数量最大值
     */
    private static final int MAX_NUM = 4;
    /**
     * Static, so an address picked earlier outlives this screen; checkIntent replaces it only when
     * the intent supplies one or when it is still null.
     */
    public static Address selectedAddress; // 始发地

    private View viewAddressContainer;
    private View viewPhoneContainer;
    private View viewCouponsContainer;
    private View viewCouponLine;

    private TextView tvPhone; // 以哪个手机号下单
    private TextView tvAddress; // 起点地址
    private TextView tvCoupons; // 姨家券

    private EditText edtNum; // 代叫人数
    private Button btnAdd;
    private Button btnSub;

    private Button btnCallOrder;
    private ConfirmOrderView confirmOrderView;

    /**
     * Static flag shared with other screens; BindCouponActivity resets it to 0 on an invalid
     * login.
     */
    public static int isLogin = 0; // 0 表示未登录，1 表示已经登录
    private final int GET_PHONE_REQ_CODE = 3; // 编辑电话界面

    private final int GET_ADDRESS_REQ_CODE = 0; // 编辑地址界面

    /**
     * Static count read by the booking request, the coupon chooser and statistic; onTextChanged
     * keeps it between 1 and MAX_NUM.
     */
    public static int number = 1; // 当前的代叫数量
    /**
     * Coupons to apply, at most one per called driver; changeCouponWithNum and
     * checkAndBeginCallOrder trim the list to the count.
     */
    private List<CouponInfo> selectedCouponList = new ArrayList<CouponInfo>();


    /**
     * Registered in onCreate and removed in onDestroy; none of its callbacks takes any action.
     */
    private UserStatusListener userStatusListener = new UserStatusListener() {
        @Override
        public void onTokenChanged(String token) {

        }

        @Override
        public void onUserInfoUpdated(UserInfo info) {

        }

        @Override
        public void onLastUnReadMessageChanged(MessageListInfo info) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_call_driver_for_other);
        setTopTopic(getString(R.string.order_by_key));

        initview();

        // Runs after initview and before initData, because setAddressText in initData labels
        // whatever address this call selects.
        checkIntent(getIntent());

        UserStatusManager.addListener(userStatusListener);

        initData();
    }

    private void checkIntent(Intent intent) {
        // An intent extra takes precedence over any address kept from before.
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey("defaultAddress")) {
            selectedAddress = (Address) intent.getExtras().getSerializable(
                    "defaultAddress");
        }

        // 没有地址时使用当前定位地址
        if (selectedAddress == null
                && ApplicationStatusManager.getCurrentAddress() != null) {
            selectedAddress = ApplicationStatusManager.getCurrentAddress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is disabled while a booking is sent, and returning to the screen always makes
        // it usable again. The coupon row is then rebuilt from the current selection and the
        // unused coupons.
        btnCallOrder.setEnabled(true);
        updateCouponView();

    }


    @Override
    protected void onDestroy() {
        // Cancels the confirmation view and unregisters both listeners before the base teardown,
        // so the managers stop calling into this finished activity.
        confirmOrderView.cancel();

        EDJApp.getInstance().getCouponDataManager().removeListenner(this);
        UserStatusManager.removeListener(userStatusListener);
        super.onDestroy();

    }

    /**
     * 初始界面
     */
    private void initview() {
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnSub = (Button) findViewById(R.id.btn_sub);
        edtNum = (EditText) findViewById(R.id.edt_num);
        viewPhoneContainer = findViewById(R.id.view_phone_container);
        viewAddressContainer = findViewById(R.id.view_address_container);
        viewCouponsContainer = findViewById(R.id.view_coupons_container);
        viewCouponLine = findViewById(R.id.view_coupon_line);

        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvCoupons = (TextView) findViewById(R.id.tv_coupons);

        btnCallOrder = (Button) findViewById(R.id.btn_call_order);

        confirmOrderView = (ConfirmOrderView) findViewById(R.id.confirm_orderinfo_view);


        btnAdd.setOnClickListener(this);
        btnSub.setOnClickListener(this);
        edtNum.addTextChangedListener(this);

        viewPhoneContainer.setOnClickListener(this);
        viewAddressContainer.setOnClickListener(this);
        viewCouponsContainer.setOnClickListener(this);

        btnCallOrder.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Setting the text fires onTextChanged, which sets number to 1, the button states and the
        // coupon selection, so this must run after initview has registered the watcher.
        edtNum.setText("1"); // 默认代叫数量为1
        tvPhone.setText(UserStatusManager.getUserInfo().getPhone());

        setAddressText();

        // The listener is added before the refresh is requested, and it is removed again in
        // onDestroy.
        EDJApp.getInstance().getCouponDataManager().addListener(this);
        EDJApp.getInstance().getCouponDataManager().refreshCoupons();

    }


    @Override
    public void onClick(View v) {
        AppUtil.hideSoftInput(this);
        switch (v.getId()) {

            case R.id.view_address_container:
                EditAddress.startEditAddress(this, getString(R.string.edit_address),
                        selectedAddress, GET_ADDRESS_REQ_CODE);
                break;

            case R.id.btn_sub: // 减少代叫人数
                subNum();
                break;
            case R.id.btn_add: // 增加代叫人数
                addNum();
                break;
            case R.id.view_phone_container: // 编辑要下单的电话号码
                EditPhone.startEditPhone(this, "联系电话", "请输入联系电话",
                        tvPhone.getText().toString(), false,
                        GET_PHONE_REQ_CODE);

                break;
            case R.id.view_coupons_container: //编辑现金券

                // onActivityResult reads the chosen coupons under request code 1, the value passed
                // here together with the current count and selection.
                CouponChoiceActivity.launchActivityMultiple(this, 1, number, selectedCouponList);
                break;
            case R.id.btn_call_order:
                // When the user is not logged in, the login screen gets a callback that runs the
                // same checks once login finishes.
                if (UserStatusManager.isLogin()) {
                    checkAndBeginCallOrder();
                } else {
                    LoginActivity.start(this, new Runnable() {
                        @Override
                        public void run() {
                            checkAndBeginCallOrder();
                        }
                    });
                }



                break;

            default:
                break;
        }
    }

    /**
     * A count outside 1 to MAX_NUM does nothing and shows no message. With an address set and the
     * network available, extra coupons are dropped: with number 2 and three coupons selected, only
     * the first two are kept. Login is checked again because this method also runs as the
     * post-login callback.
     */
    private void checkAndBeginCallOrder() {
        if (number > 0 && number <= MAX_NUM) {
            if (selectedAddress == null) {
                ToastUtil2.show(this, "请选择联系地址！");
            } else {
                if (AppUtil.isNetworkAvailable(this)) {

                    if (number < selectedCouponList.size()) {
                        selectedCouponList = selectedCouponList.subList(0, number);
                    }
                    if (!UserStatusManager.isLogin()) {
                        LoginActivity.start(this, new Runnable() {
                            @Override
                            public void run() {
                                beginCallOrder();
                            }
                        });

                    } else {

                        beginCallOrder();
                    }

                } else {
                    ToastUtil2.show(this,
                            R.string.network_connection_failure);
                }
            }
        }
    }

    private void beginCallOrder() {
        // The order is only sent from the confirmation view: confirming logs an event and calls
        // makeSureOrderRequest, while cancelling does nothing here.
        confirmOrderView.setVisibility(View.VISIBLE);
        confirmOrderView.initialize(selectedAddress.getName(), tvPhone.getText().toString(), ConfirmOrderView.ConfirmOrderViewType.CallDriverForOther, null, number, new ConfirmOrderView.Callback() {
            @Override
            public void orderConfirmCallback() {
                TCAgent.onEvent(CallDriverForOther.this, "makeOrder", "calldriverforother");
                makeSureOrderRequest();

            }

            @Override
            public void orderCancelCallback() {

            }
        });

    }

    /**
     * Only the length is checked: any 11-character string such as "12345678901" passes, and a
     * 10-digit number fails.
     */
    private boolean isPhoneNum(String phoneNum) {
        return phoneNum.length() == 11;
    }

    /**
     * VIP users never see the coupon row. Others see it only when unused coupons exist, labelled
     * with the coupon's name for a single selection, a count for several, or the no-coupon text
     * for none.
     */
    private void updateCouponView() {
        if (UserStatusManager.getUserInfo().getIsVip()) {
            setCouponVisible(View.GONE);
        } else if (EDJApp.getInstance().getCouponDataManager().getUnusedcoupons().size() > 0) {
            setCouponVisible(View.VISIBLE);
            if (selectedCouponList.size() > 0) {
                if (selectedCouponList.size() == 1) {
                    tvCoupons.setText(selectedCouponList.get(0).getName());
                } else {
                    tvCoupons.setText(getString(R.string.many_coupons,
                            selectedCouponList.size()));
                }
            } else {
                tvCoupons.setText(R.string.not_use_coupon);
            }
        } else {
            //没有可用
            setCouponVisible(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Code 1 is the coupon chooser; an empty result keeps the earlier selection instead of
            // clearing it.
            if (requestCode == 1) {
                List<CouponInfo> resultList = (List<CouponInfo>) data.getSerializableExtra("result_data");
                if (resultList.size() > 0) {
                    selectedCouponList.clear();
                    selectedCouponList.addAll(resultList);
                    updateCouponView();
                }
            } else if (requestCode == GET_PHONE_REQ_CODE) {
                // An empty phone returned from the editor leaves the current number in place.
                if (!TextUtils.isEmpty(data.getStringExtra("phone"))) {
                    tvPhone.setText(data.getStringExtra("phone"));
                }
            } else if (requestCode == GET_ADDRESS_REQ_CODE) {
                // The returned address replaces the static one and the label is redrawn; if the
                // extra is missing the address becomes null, and the label then shows the
                // location-failure text.
                selectedAddress = (Address) data.getExtras()
                        .getSerializable("selected_address");
                setAddressText();

            }
        }
    }

    /**
     * Sends the booking only when the phone label has 11 characters and an address is set;
     * otherwise an input-error toast appears and nothing is sent.
     */
    private void makeSureOrderRequest() {
        String phoneNum = tvPhone.getText().toString().trim();
        if (!isPhoneNum(phoneNum) || selectedAddress == null) {
            ToastUtil2.show(getApplicationContext(),
                    R.string.onekey_order_input_error);
        } else {
            String bonus_sn = "";

            // 非vip用户才计算这些优惠卷
            if (!UserStatusManager.getUserInfo().getIsVip()
                    && selectedCouponList.size() > 0) {
                bonus_sn = AppUtil.generateCouponIds(selectedCouponList);

                EDJApp.getInstance().getCouponDataManager().consumeCoupons(selectedCouponList);
            }

            try {
                // The button stays disabled until the booking callback runs; if building the
                // request throws, only the waiting indicator is hidden, and onResume is what
                // re-enables the button.
                btnCallOrder.setEnabled(false);
                showWaiting(getString(R.string.pleasewait_waiting));
                NetOrder.multBooking(UserStatusManager.getToken(), number, "",
                        phoneNum, selectedAddress, ApplicationStatusManager.getCurrentAddress(),
                        "baidu"/* 百度地图 */, bonus_sn, new Action4<Integer, String, OrderSubmitInfo, String>() {
                            @Override
                            public void run(Integer state, String bookingId, OrderSubmitInfo submitInfo, String errorMsg) {
                                // State 0 stores the booking under its id and opens the order
                                // screen for it; any other state shows the error text. Both paths
                                // then hide the waiting indicator and re-enable the button.
                                if (state == 0) {
                                    EDJApp.getInstance().getBookOrderManager().addBookingOrder(bookingId, submitInfo);
                                    Orders.start(CallDriverForOther.this, bookingId, null);
                                } else {
                                    ToastUtil2.show(CallDriverForOther.this, errorMsg);
                                }

                                hideWaiting();
                                btnCallOrder.setEnabled(true);
                            }
                        });


            } catch (Exception e) {
                hideWaiting();
                e.printStackTrace();
            }
            // Counted once for each request sent, whatever the booking outcome, and also after the
            // exception path.
            statistic();
        }
    }

    private void statistic() {
        // Each count from 1 to MAX_NUM has its own event name; onTextChanged keeps number in that
        // range, so the default case records nothing.
        switch (this.number) {
            case 1:
                TCAgent.onEvent(this, "B-person1-multiplayerorder");
                break;
            case 2:
                TCAgent.onEvent(this, "B-person2-multiplayerorder");
                break;
            case 3:
                TCAgent.onEvent(this, "B-person3-multiplayerorder");
                break;
            case 4:
                TCAgent.onEvent(this, "B-person4-multiplayerorder");
                break;
            default:
                break;
        }
    }


    private void setAddressText() {
        // A null address shows the location-failure text instead of a name.
        tvAddress.setText(selectedAddress == null ? getString(R.string.location_failure) : selectedAddress.getName());
    }

    @Override
    public void afterTextChanged(Editable s) {


    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text that is not all digits, including an empty field, is reset to 1; that setText
        // re-enters this method with valid text.
        if (!checkNum()) {
            edtNum.setText("1");
            return;
        }

        // Clamps the typed value: "7" gives number 4 and "0" gives 1.
        number = getNum();
        if (number > MAX_NUM) {
            number = MAX_NUM;
        }
        if (number < 1) {
            number = 1;
        }

        // If clamping changed the value, the field is rewritten and the nested call does the
        // updates. For example, "7" is rewritten as "4", and only the call with "4" reaches the
        // else branch.
        if (number != getNum()) {
            edtNum.setText(String.valueOf(number));
        } else {
            setNumberButtonState();

            // The event name carries the count, for example "B-person3" for three drivers.
            TCAgent.onEvent(this, "B-person" + number);
            changeCouponWithNum(number);
            updateCouponView();
        }
    }

    private void setNumberButtonState() {
        int num = getNum();
        // Plus is disabled at MAX_NUM and minus at 1, so the buttons cannot step past the range
        // that onTextChanged enforces.
        btnAdd.setEnabled(num != MAX_NUM);
        btnSub.setEnabled(num != 1);

    }

    private boolean checkNum() {
        String strNum = edtNum.getText().toString().trim();
        // Accepts one or more ASCII digits and nothing else; "", "-1" and "2a" all fail.
        return strNum.matches("^\\d+$");
    }

    private void addNum() {
        // The new text passes through onTextChanged, which clamps it into range.
        setNum(getNum() + 1);
    }

    private void subNum() {
        setNum(getNum() - 1);
    }

    private int getNum() {
        String strNum = edtNum.getText().toString().trim();
        // Callers run this only after checkNum has passed, or after the field was set from a
        // number.
        return Integer.valueOf(strNum);
    }

    private void setNum(int num) {
        edtNum.setText(String.valueOf(num));
    }

    private void setCouponVisible(int visibility) {
        viewCouponLine.setVisibility(visibility);
        viewCouponsContainer.setVisibility(visibility);
    }

    /**
     * Trims or fills the selection to num coupons. Filling happens only when the unused list has
     * at least as many entries as are missing, counting entries already selected; unused coupons
     * whose sn is not yet selected are then added in list order until num is reached. For example,
     * with num 3, selected [A] and unused [A, B, C, D], B and C are added. With unused [A, B], the
     * check 2 >= 2 passes but only B is new, so the selection ends at two.
     */
    private void changeCouponWithNum(int num) {

        if (selectedCouponList.size() > num) {
            // Uses number, which equals num at the only call, and copies the sublist into a new
            // list.
            selectedCouponList = new ArrayList<CouponInfo>(selectedCouponList.subList(0, number));
        }

        if (selectedCouponList.size() < num) {
            if (EDJApp.getInstance().getCouponDataManager().getUnusedcoupons().size() >= num - selectedCouponList.size()) {
                for (CouponInfo unusedInfo : EDJApp.getInstance().getCouponDataManager().getUnusedcoupons()) {
                    Boolean isContained = false;
                    for (CouponInfo selectedInfo : selectedCouponList) {
                        if (selectedInfo.getSn().equals(unusedInfo.getSn())) {

                            isContained = true;
                            break;
                        }
                    }
                    if (!isContained) {
                        if (selectedCouponList.size() < num) {
                            selectedCouponList.add(unusedInfo);
                        } else {
                            //添加满了
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Refresh results are not used here; the coupon row is rebuilt in onResume and whenever the
     * count or the selection changes.
     */
    @Override
    public void couponRefreshFinished(List<CouponInfo> coupons) {

    }

    @Override
    public void couponRefreshFailed(Integer state, String msg) {

    }

}
