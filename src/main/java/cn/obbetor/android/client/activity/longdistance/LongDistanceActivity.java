/*
 * Lets a logged-in user book a long-distance appointment order. The user picks a start address, a
 * destination, a date, hour and minute, an optional tip and remarks, and then submits. Picker
 * results come back through onActivityResult into the address, remarks and phone fields. Each
 * address or time change runs requestEstimate, after checkSameCity for addresses; the server
 * estimate fills estimateFee and estimateCost, and showEstimate shows fee plus tip. The date, hour
 * and minute pickers are rebuilt in that order, and a change in one rebuilds the next, within
 * configured time ranges and the current clock. submitOrder validates the form, creates the order,
 * registers it locally and opens the orders screen.
 */
package cn.obbetor.android.client.activity.longdistance;

import cn.obbetor.android.client.router.PageRoute;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.data.AppCache;
import cn.obbetor.android.client.data.ApplicationStatusManager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.EDJWebViewActivity;
import cn.obbetor.android.client.activity.appointment.AppointmentRemarksActivity;
import cn.obbetor.android.client.activity.citychoice.CityChoiceActivity;
import cn.obbetor.android.client.activity.estimatee.EstimateActivity;
import cn.obbetor.android.client.activity.order.OrdersActivity;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.EstimateCost;
import cn.obbetor.android.client.beans.TimeRangeItem;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.net.EstimateApi;
import cn.obbetor.android.client.d.a.PositionSource;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.m.a.DistanceType;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.ui.order.edit.EditAddressActivity;
import cn.obbetor.android.client.ui.order.edit.EditAddressWithCityActivity;
import cn.obbetor.android.client.view.PickerView;
import cn.obbetor.android.client.view.PickerViewListview;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.androidquery.callback.AjaxStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

public class LongDistanceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell which screen returned; the start-address
     * code is 0.
     */
    private final int requestCodeEndAddress = 4;
    private final int requestCodeStartAddress = 0;
    private final int requestCodeRemarks = 5;
    private final int requestCodePhone = 3;
    /**
     * Remarks text returned by the remarks editor; it is handed back to the editor on the next
     * open and sent with the order.
     */
    private String remarks = "";
    /**
     * Chosen appointment time in epoch seconds, set by confirmTime; 0 means no time is confirmed
     * yet, and both submitOrder and requestEstimate stop on it.
     */
    private long orderTimestamp = 0;
    /**
     * Server estimate parsed as an int; 0 means no usable estimate, so submitOrder asks for one
     * and the estimate text stays blank.
     */
    private int estimateFee = 0;
    private String cityId = "";
    /**
     * Set to the appointment type just before each submission and read again by the response
     * callback.
     */
    public OrderType orderType;

    private PickerView datePicker;
    private PickerView hourPicker;
    private PickerView minutePicker;
    private TextView phoneText;
    private LinearLayout phoneContainer;
    private TextView startAddressText;
    private LinearLayout startAddressContainer;
    private TextView endAddressText;
    private LinearLayout estimateCostContainer;

    public TextView dateCancelText;
    public TextView dateConfirmText;
    public View dateContainer;
    public TextView addTipText;
    public View remarksButton;
    public View appointmentTimeLayout;
    public TextView appointmentTimeText;
    public TextView startTagText;
    public TextView endTagText;
    public TextView tip1CountText;
    public TextView tip2CountText;
    public TextView tip3CountText;

    // 长途费用
    private TextView  estimateText;
    private Button    callOrderButton;
    private Address   startAddress;
    public Address   endAddress;
    /**
     * Tip values from the long-distance config, added once in initData; the tip chooser opens only
     * when it holds at least three entries.
     */
    ArrayList<String> feeRangeList = new ArrayList<String>();
    private View destinationLayout;
    private ImageView commuteLogo;
    private TextView longDistanceText;

    /**
     * Currently selected tip, parsed from the chosen tip label; added to estimateFee both for
     * display and for the submitted amount.
     */
    private int tipAmount = 0;

    public TextView tip1YuanText;
    public TextView tip2YuanText;
    public TextView tip3YuanText;

    public View tip1Container;
    public View tip2Container;
    public View tip3Container;

    public View tipContainer;
    public View remarkTipContainer;
    public View addTipParent;
    public View tip4Container;
    private TextView couponsText;
    /**
     * Last estimate object from the server, kept so the estimate row can open its breakdown and so
     * clearEstimate can blank its fee.
     */
    private EstimateCost estimateCost;
    private View      viewEstimateContainer;
    public  View     addTipYuan;

    /**
     * initViews runs first because every later step dereferences the view fields it sets; initData
     * then fills the pickers before the click listeners are attached.
     */
    @b.a.a_2
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_longdistance_layout);
        initViews();
        initTitle();
        initData();
        initListeners();
    }

    /**
     * Shows the back button and the phone and appointment-time rows, and sets the long-distance
     * title.
     */
    private void initTitle() {
        backButton.setVisibility(View.VISIBLE);
        String strTitle = getString(R.string.longdistance_title);
        setTopTopic(strTitle);
        phoneContainer.setVisibility(View.VISIBLE);
        appointmentTimeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores any result other than RESULT_OK. An address result replaces the matching field and
     * redraws it. A new estimate is requested only when checkSameCity reports that the two ends
     * are in different cities. The start address is also stored in AppCache so that
     * showStartAddress can restore it later.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeEndAddress) {
                Bundle bundle = data.getExtras();
                endAddress = (Address) bundle.getSerializable("selected_address");
                showEndAddress();
                if (!checkSameCity()) {
                    requestEstimate();
                }
            } else if (requestCode == requestCodeStartAddress) {
                Bundle bundle = data.getExtras();
                startAddress = (Address) bundle.getSerializable("selected_address");
                AppCache.setStartAddress(startAddress);
                showStartAddress();
                if (!checkSameCity()) {
                    requestEstimate();
                }
            } else if (requestCode == requestCodeRemarks) {
                // The remarks button drawable shows whether remarks exist: the normal drawable for
                // empty text, the selected drawable otherwise.
                if (data != null) {
                    remarks = (String) data.getExtras().get("remarks");

                    if (TextUtils.isEmpty(remarks)) {
                        remarksButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.remark_normal));
                    } else {
                        remarksButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.remarks_selected));
                    }

                }
            } else if (requestCode == requestCodePhone) {

                // An empty returned phone leaves the number already shown.
                String phone = data.getStringExtra("phone");
                if (!TextUtils.isEmpty(phone)) {
                    phoneText.setText(phone);
                }
            }
        }
    }

    /**
     * Single dispatcher for the views registered in initListeners, keyed on view id. The address
     * pickers and order submission are guarded by AppUtil.isFastClick, and the address pickers
     * first require login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_address_container: {//开始地点选择
                if (!AppUtil.isFastClick()) {
                    if (!AppUtil.isLogin(this)) {
                        DialogUtils.showLogin(this);
                        break;
                    }
                    String title = getString(R.string.txt_input_location);
                    Address address = null;
                    // A start address with neither city nor name is passed on as is. Otherwise a
                    // fresh Address carries only the city and city id, falling back to a fixed
                    // default city with id "1" when there is no start address.
                    if (startAddress != null && TextUtils.isEmpty(startAddress.getCity()) && TextUtils.isEmpty
                            (startAddress.getName())) {
                        address = startAddress;
                    } else {
                        address = new Address();
                        address.setCity(startAddress == null ? "北京" : startAddress.getCity());
                        address.setCityId(startAddress == null ? "1" : startAddress.getCityId());
                    }

                    // The 0 passed here equals requestCodeStartAddress, the code under which
                    // onActivityResult reads the picked start address.
                    EditAddressWithCityActivity.start(this, title, address, EditAddressActivity.EditMode.KeyOnly, 0,
                            EditAddressWithCityActivity.FromMode.StartAddress);
                }
            }
            break;
            case R.id.appointment_time_layout:
                setDateItems();
                // The date list is rebuilt each time before the panel is shown, so whether today
                // is offered follows the current time.
                dateContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.estimate_cost_container:// 目的地区域
            case R.id.tv_destination: {
                if (!AppUtil.isFastClick()) {
                    if (!AppUtil.isLogin(this)) {
                        DialogUtils.showLogin(this);
                        break;
                    }
                    String title = getString(R.string.txt_input_destination);

                    // The destination comes from a city picker started for requestCodeEndAddress;
                    // onActivityResult stores the returned address and runs the same-city check.
                    CityChoiceActivity.startForResult(this, EditAddressWithCityActivity.FromMode.DestinationAddress,
                            requestCodeEndAddress);
                }
            }
            break;
            case R.id.view_estimate_container:{
                // The breakdown screen opens only for a valid estimate and receives the current
                // tip along with it.
                if(estimateCost != null && estimateCost.isValid()) {
                    EstimateActivity.start(this, estimateCost, tipAmount);
                }
            }
            break;
            case R.id.do_remarks:
                Intent remarksIntent = new Intent();
                // Preset remark choices come from the long-distance config, or an empty list when
                // no config is loaded; the current remarks are passed so the editor starts from
                // them.
                if (AppCache.getConfig() != null && AppCache.getConfig().mLongDistanceConfigInfoBean != null) {
                    remarksIntent.putExtra("remarks_items", AppCache.getConfig()
                            .mLongDistanceConfigInfoBean.getRemarksItemList());
                } else {
                    remarksIntent.putExtra("remarks_items", new ArrayList());
                }
                remarksIntent.putExtra("remarks", remarks);
                remarksIntent.setClass(this, AppointmentRemarksActivity.class);
                startActivityForResult(remarksIntent, requestCodeRemarks);
                break;

            case R.id.add_tip_parent:
                // With fewer than three configured tip values the chooser is not opened; a failure
                // toast is shown instead.
                if (feeRangeList.size() < 3) {
                    ToastUtil.showLongMessage("获取内容失败，不能选择小费");
                    return;
                }

                remarkTipContainer.setVisibility(View.GONE);
                tipContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.tip_1_container:

                // Each tip option first resets all three options to gray, then highlights itself
                // in blue and takes the tip from its own label text, which initData filled from
                // feeRangeList, so that label must hold a plain integer.
                resetTipViews();
                tip1CountText.setTextColor(getColorById(R.color.color_09a6ed));
                tip1YuanText.setTextColor(getColorById(R.color.color_09a6ed));
                tip1Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                tipAmount = Integer.valueOf(tip1CountText.getText().toString());
                updateTipView();

                break;
            case R.id.tip_2_container:
                resetTipViews();
                tip2CountText.setTextColor(getColorById(R.color.color_09a6ed));
                tip2YuanText.setTextColor(getColorById(R.color.color_09a6ed));
                tip2Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                tipAmount = Integer.valueOf(tip2CountText.getText().toString());
                updateTipView();
                break;
            case R.id.tip_3_container:
                resetTipViews();
                tip3CountText.setTextColor(getColorById(R.color.color_09a6ed));
                tip3YuanText.setTextColor(getColorById(R.color.color_09a6ed));
                tip3Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                tipAmount = Integer.valueOf(tip3CountText.getText().toString());
                updateTipView();
                break;
            // The fourth option clears the highlight and sets the tip back to zero.
            case R.id.tip_4_container:
                resetTipViews();
                tipAmount = 0;
                updateTipView();
                break;
            case R.id.btn_call_order:
                if (!AppUtil.isFastClick()) {
                    submitOrder(PositionSource.ORDER_BUTTON);
                }
                break;
            case R.id.date_cancel:
                dateContainer.setVisibility(View.GONE);
                break;
            case R.id.date_confirm:
                confirmTime();
                break;
            case R.id.btnRight:
                // The price page opens only once a start city is known; without one a toast says
                // the location has not been obtained yet.
                EventTracker.track("price.call");

                if (startAddress == null || TextUtils.isEmpty(startAddress.getCity())) {
                    Toast.makeText(this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
                } else {
                    EDJWebViewActivity.start(this, "", "", UrlConfig
                            .getPriceUrl(), false, false, false);
                }

                break;

        }

    }

    /**
     * Checks the inputs in a fixed order and stops at the first failure with a toast: an
     * 11-character phone, a confirmed time, a start address, an end address, then a nonzero
     * estimate. A missing estimate also starts requestEstimate, so a later tap can succeed once
     * the estimate arrives. The addresses and phone are captured before the request is sent.
     */
    private void submitOrder(String positionSource) {
        final Address start = startAddress;
        final Address end = endAddress;
        final String phone = phoneText.getText().toString();


        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            if (!TextUtils.isEmpty(phone)) {
                ToastUtil.showLongMessage("请输入正确的手机号");
            } else {
                ToastUtil.showLongMessage("请输入手机号");
            }
            return;
        }
        if (orderTimestamp == 0) {
            ToastUtil.showLongMessage("请确认预约时间");
            return;
        }
        if (startAddress == null) {
            ToastUtil.showLongMessage("请选择出发地址");
            return;
        }
        if (endAddress == null) {
            ToastUtil.showLongMessage("请选择目的地址");
            return;
        }

        if (estimateFee == 0) {
            requestEstimate();
            ToastUtil.showLongMessage("正在预估费用中，请稍后重试");
            return;
        }

        // 长途固定预约单
        orderType = OrderType.Appointment;
        // Fee and tip are summed as ints: an estimate of 300 and a tip of 20 give totalFee 320 and
        // moneyString "320", and the tip is sent separately as "20".
        final String tipString =  tipAmount + "";
        final int totalFee = estimateFee + tipAmount;
        final String moneyString =  (estimateFee + tipAmount +  "");
        // orderTimestamp holds seconds; it is converted to milliseconds for both the request and
        // the stored OrderInfo.
        final long timeMillis = orderTimestamp * 1000;

        // The waiting indicator is hidden at the top of the callback, on every response path.
        showWaiting();
        ApiCallback callback = new ApiCallback() {

            @Override
            public void onResponse(String requestTag, JSONObject response, AjaxStatus error) {
                // A null response keeps code -1 and the network-check message, so it ends in the
                // error toast.
                int code = -1;
                hideWaiting();
                String message = EDJApp.getInstance().getString(R.string.check_network);
                if (response != null) {
                    code = response.optInt("code");
                    message = response.optString("message");
                }
                if (code == 0) {
                    // On success, the local order record is built from the screen state at
                    // response time plus the server's booking id and order time.
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setPhone(phone);
                    orderInfo.setStartAddress(startAddress);
                    orderInfo.setEndAddress(endAddress);
                    orderInfo.setRealTime(false);
                    orderInfo.setTip(tipString);
                    orderInfo.setFee(totalFee);
                    orderInfo.setRemarks(remarks);
                    orderInfo.setOrderType(orderType);
                    orderInfo.setBookingTime(timeMillis);
                    orderInfo.setDistanceType(DistanceType.LongDistance.getValue());
                    orderInfo.setOrderTime(new Date());
                    // Only the booking id and order time are read from the data object, and the
                    // server order time replaces the local one set just above. When the response
                    // has no data object, nothing more happens after the waiting indicator is
                    // hidden.
                    JSONObject dataJson = response.optJSONObject("data");
                    if (dataJson != null) {
                        String orderID = dataJson.optString("bookingId");
                        try {
                            orderInfo.setOrderTime(new Date(dataJson.optLong("orderTime")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Without an order manager the app is relaunched and the order is not
                        // registered. Otherwise the order is added under its booking id, the
                        // orders screen opens on it and this screen closes.
                        if (EDJApp.getInstance().getOrderManager() == null) {
                            EDJApp.relaunch((Context)LongDistanceActivity.this);
                        } else {
                            EDJApp.getInstance().getOrderManager().addOrder(orderID, orderInfo);
                            OrdersActivity.start(LongDistanceActivity.this, orderID, null);
                            finish();
                        }

                    }
                } else {
                    ToastUtil.showMessage(message);
                }
            }
        };
        // The current location, the captured start and end, the cityId field and a fixed
        // non-real-time flag go with the request; the millisecond time is sent as a decimal
        // string.
        OrderApi.createOrder(UserSession.getToken(), phone, ApplicationStatusManager
                .getCurrentAddress(), start, end, cityId, false, tipString, moneyString, remarks, orderType, timeMillis
                + "", positionSource, DistanceType.LongDistance.getValue(), callback);

    }

    /**
     * 清空预估费用
     */
    private void clearEstimate() {
        // Zeroes the fee, blanks the cached estimate's fee and redraws. This leaves the estimate
        // text empty, because showEstimate needs a fee above zero.
        estimateFee = 0;
        if(estimateCost != null) {
            estimateCost.clearFee();
        }
        showEstimate();
    }

    /**
     * Shown when both ends share a city id, or when the estimate service answers code 6.
     */
    private void showSameCityDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, 2);
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessage(getString(R.string.longdistance_dialog_content_text));
        confirmDialog.setRightButtonRes(R.string.longdistance_dialog_confirm_text);
        confirmDialog.setLeftButtonRes(R.string.cancel);
        confirmDialog.setListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton btnType) {
                // The right button switches to the general appointment order flow and closes this
                // screen. The other button only dismisses.
                if (ConfirmDialog.DialogButton.RIGHT == btnType) {
                    AppGlobals.orderApi.openPage(LongDistanceActivity.this, PageRoute.AppointmentOrder.getCode());
                    finish();
                } else {
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.show();


    }

    /**
     * Redraws the total with the new tip, hides the tip options and shows the remarks and tip row
     * again. A positive tip is shown as a number on a blue circle with its unit; zero restores the
     * plain tip icon and hides the number.
     */
    private void updateTipView() {
        showEstimate();
        tipContainer.setVisibility(View.INVISIBLE);
        remarkTipContainer.setVisibility(View.VISIBLE);
        if (tipAmount > 0) {
            addTipParent.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
            addTipText.setText("" + tipAmount);
            addTipText.setVisibility(View.VISIBLE);
            addTipYuan.setVisibility(View.VISIBLE);
        } else {

            addTipParent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tip_normal));
            addTipYuan.setVisibility(View.INVISIBLE);
            addTipText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Looks up every view the screen uses and must run before any other setup. btnRight is
     * inherited from BaseActivity and is turned into the visible price button here.
     */
    private void initViews() {
        addTipYuan = findViewById(R.id.add_tip_yuan);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneContainer = (LinearLayout) findViewById(R.id.view_phone_container);

        startAddressText = (TextView) findViewById(R.id.tv_address);
        startAddressContainer = (LinearLayout) findViewById(R.id.view_address_container);

        endAddressText = (TextView) findViewById(R.id.tv_destination);
        estimateCostContainer = (LinearLayout) findViewById(R.id.estimate_cost_container);

        estimateText = (TextView) findViewById(R.id.tv_appointment_estimate);

        callOrderButton = (Button) findViewById(R.id.btn_call_order);

        datePicker = (PickerView) findViewById(R.id.date_pv);
        hourPicker = (PickerView) findViewById(R.id.hour_pv);
        minutePicker = (PickerView) findViewById(R.id.minute_pv);
        dateCancelText = (TextView) findViewById(R.id.date_cancel);
        dateConfirmText = (TextView) findViewById(R.id.date_confirm);
        dateContainer = findViewById(R.id.date_container);
        addTipText = (TextView) findViewById(R.id.add_tip);
        remarksButton = findViewById(R.id.do_remarks);
        appointmentTimeLayout = findViewById(R.id.appointment_time_layout);
        appointmentTimeText = (TextView) findViewById(R.id.appointment_time);

        // 地址前面的start
        startTagText = (TextView) findViewById(R.id.start_tag);
        endTagText = (TextView) findViewById(R.id.end_tag);

        tip1CountText = (TextView) findViewById(R.id.tip_1_count);
        tip2CountText = (TextView) findViewById(R.id.tip_2_count);
        tip3CountText = (TextView) findViewById(R.id.tip_3_count);

        tip1YuanText = (TextView) findViewById(R.id.tip_1_yuan);
        tip2YuanText = (TextView) findViewById(R.id.tip_2_yuan);
        tip3YuanText = (TextView) findViewById(R.id.tip_3_yuan);

        tip1Container = findViewById(R.id.tip_1_container);
        tip2Container = findViewById(R.id.tip_2_container);
        tip3Container = findViewById(R.id.tip_3_container);

        tipContainer = findViewById(R.id.tip_contain);
        remarkTipContainer = findViewById(R.id.remark_tip_container);
        addTipParent = findViewById(R.id.add_tip_parent);
        tip4Container = findViewById(R.id.tip_4_container);
        // 目的地容器
        destinationLayout = findViewById(R.id.destination_layout);

        commuteLogo = (ImageView) findViewById(R.id.commute_logo);
        //代驾的长途提示
        longDistanceText = (TextView) findViewById(R.id.longdistance_text);
        // 优惠券
        couponsText = (TextView) findViewById(R.id.tv_coupons);

        viewEstimateContainer = findViewById(R.id.view_estimate_container);

        // 右上角的价格按钮
        btnRight.setText(getString(R.string.price_title));
        btnRight.setVisibility(View.VISIBLE);

    }

    /**
     * Returns all three tip options to gray text and a gray circle; each tip option calls this
     * before highlighting itself.
     */
    private void resetTipViews() {
        tip1CountText.setTextColor(getColorById(R.color.c666));
        tip2CountText.setTextColor(getColorById(R.color.c666));
        tip3CountText.setTextColor(getColorById(R.color.c666));
        tip1YuanText.setTextColor(getColorById(R.color.c666));
        tip2YuanText.setTextColor(getColorById(R.color.c666));
        tip3YuanText.setTextColor(getColorById(R.color.c666));
        tip1Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));
        tip2Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));
        tip3Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));
    }

    /**
     * Shows "city-name", or only the name when the city is null; a null address shows the
     * location-failure text.
     */
    private void showEndAddress() {
        if (endAddress == null) {
            endAddressText.setText(getString(R.string.location_failure));
        } else {
            String name;

            if (endAddress.getCity() == null) {
                name = endAddress.getName();
            } else {
                name = endAddress.getCity() + "-" + endAddress.getName();
            }
            endAddressText.setText(name);
        }
    }

    /**
     * Fills the screen from the session and the config. The pickers are built date, then hour,
     * then minute, because hour items read the date index and minute items read the selected hour.
     * isAddHour is true when the date index is 0.
     */
    private void initData() {
        showStartAddress();
        phoneText.setText(UserSession.getUserInfo().getPhone());
        setDateItems();
        setHourItems(datePicker.getRealIndex() == 0);
        setMinuteItems(datePicker.getRealIndex() == 0);
        // 小费的默认数值
        if (AppCache.getConfig() != null && AppCache.getConfig().mLongDistanceConfigInfoBean != null) {
            feeRangeList.addAll(AppCache.getConfig().mLongDistanceConfigInfoBean.getFeeRangeItemList());
            // Tip labels are filled only when exactly three values are configured; otherwise they
            // keep the text from the layout.
            if (feeRangeList.size() == 3) {
                tip1CountText.setText(feeRangeList.get(0));
                tip2CountText.setText(feeRangeList.get(1));
                tip3CountText.setText(feeRangeList.get(2));
            }


            // The note marks its red part with two "<red>" markers. For "a<red>b<red>c" the text
            // becomes "a<font color="#ff0000">b</font>c" before Html.fromHtml renders it. With
            // fewer than two markers the note is rendered unchanged.
            String tip = AppCache.getConfig().mLongDistanceConfigInfoBean.getNote();
            int tipStartRedColor = tip.indexOf("<red>");
            int tipEndRedColor = -1;
            if(tipStartRedColor != -1)
            {
                tipEndRedColor = tip.indexOf("<red>", tipStartRedColor+5);
            }

            if (tipStartRedColor != -1 && tipEndRedColor != -1) {
                StringBuffer tmp = new StringBuffer();
                tmp.append(tip.substring(0, tipStartRedColor)).append("<font color=\"#ff0000\">")
                        .append(tip.substring(tipStartRedColor + 5, tipEndRedColor)).append("</font>").append(tip.substring(tipEndRedColor + 5));
                tip = tmp.toString();

            }
            longDistanceText.setText(Html.fromHtml(tip));
        }
    }

    /**
     * 给分钟设置选项(isAddHour,是否需要加一个小时)
     */
    private synchronized void setMinuteItems(boolean isAddHour) {

        // Builds the minute list for the selected hour. The current hour and minute are read as
        // ints from an "HH-mm" string of the clock.
        SimpleDateFormat format = new SimpleDateFormat("HH-mm", Locale.CHINA);
        String str = format.format(new Date());
        String strHour = str.split("-")[0];
        String strMinute = str.split("-")[1];
        int hour = Integer.valueOf(strHour.startsWith("0") ? strHour.substring(1, strHour.length()) : strHour);
        int min = Integer.valueOf(strMinute.startsWith("0") ? strMinute.substring(1, strMinute.length()) : strMinute);

        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        // Minutes are offered in quarter hours only.
        arrayList.add(0);
        arrayList.add(15);
        arrayList.add(30);
        arrayList.add(45);


        ArrayList<String> arrayListFinal = new ArrayList<String>();

        // With isAddHour and a minute of 45 or more, all four quarters stay, since the hour list
        // then starts two hours ahead. Otherwise, if the selected hour is exactly the next hour,
        // only quarters after the current minute remain: at 14:20 with 15时 selected, that gives 30
        // and 45.
        if (isAddHour) {
            if (min >= 45) {
                for (Integer a : arrayList) {
                    arrayListFinal.add(a + "分");
                }
            } else {

                // 获取小时
                String strMHour = hourPicker.getSelectedItem().replace("时", "");
                int hour1 = Integer.valueOf(strMHour.startsWith("0") ? strMHour.substring(1, strMHour.length()) :
                        strMHour);
                if (hour1 - hour == 1) {
                    for (int i : arrayList) {
                        if (i > min) {
                            arrayListFinal.add(i + "分");
                        }
                    }
                } else {
                    for (Integer a : arrayList) {
                        arrayListFinal.add(a + "分");
                    }
                }
            }
        } else {
            // Without isAddHour, minutes are trimmed only for tomorrow's 00时 at hour index 0, and
            // only when the clock is at 23 or later: at 23:20 it offers 30 and 45. Every other
            // hour gets all four quarters.
            for (int i : arrayList) {

                if (datePicker.getRealIndex() == 1 && hourPicker.getRealIndex() == 0 && hourPicker.getSelectedItem()
                        .equals("00时")) {
                    if (hour >= 23) {

                        if (i > min) {
                            arrayListFinal.add(i + "分");
                        }

                    } else {
                        arrayListFinal.add(i + "分");
                    }
                } else {

                    arrayListFinal.add(i + "分");
                }

            }
        }
        // Zero is shown as "00分" and moved to the front, so it reads like the other two-digit
        // labels.
        if (arrayListFinal.contains("0分")) {
            arrayListFinal.remove("0分");
            arrayListFinal.add(0, "00分");
        }

        minutePicker.setItems(arrayListFinal, 30);

    }

    /**
     * Turns the three picker selections into orderTimestamp. The calendar starts at today's
     * midnight and moves ahead one or two days for date index 1 or 2. Example: for date index 1 on
     * 31 January, day becomes 1 and is padded to "01"; with 09时 and 30分 the string becomes
     * "<year>-02-01 09-30", parsed with "yyyy-MM-dd HH-mm".
     */
    private void confirmTime() {

        Calendar calendarNow = new GregorianCalendar();
        calendarNow.set(Calendar.HOUR_OF_DAY, 0);
        calendarNow.set(Calendar.MINUTE, 0);
        calendarNow.set(Calendar.SECOND, 0);
        calendarNow.set(Calendar.MILLISECOND, 0);

        int day = 0;
        if (datePicker.getRealIndex() == 1) {
            calendarNow.add(Calendar.DATE, 1);
            day = calendarNow.get(Calendar.DAY_OF_MONTH);
        } else if (datePicker.getRealIndex() == 2) {
            calendarNow.add(Calendar.DATE, 2);
            day = calendarNow.get(Calendar.DAY_OF_MONTH);
        } else if (datePicker.getRealIndex() == 0) {
            day = calendarNow.get(Calendar.DAY_OF_MONTH);
        }
        // 年月取自选中的日期，跨月时才正确
        String nowTime = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(calendarNow.getTime());
        String strDay = day < 10 ? "0" + day : "" + day;

        String selectTime = nowTime + "-" + strDay + " " + hourPicker.getSelectedItem().replace("时", "") + "-"
                + (minutePicker.getSelectedItem().equals("0" + "分")
                ? "00"
                : minutePicker.getSelectedItem().replace("分", ""));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.CHINA);
        // A parse failure is only logged, which leaves orderTimestamp at 0, so submitOrder still
        // asks for a time.
        long timeLong = 0;
        try {
            Date date = format.parse(selectTime);
            timeLong = date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        orderTimestamp = timeLong;
        // The display text is the date label followed by the hour and minute with their unit
        // characters stripped, so 09时 and 30分 read as 09:30 after the date.
        String timeString = datePicker.getSelectedItem() + hourPicker.getSelectedItem() + ":" + minutePicker
                .getSelectedItem();

        appointmentTimeText.setText(timeString.replace("时", "").replace("分", ""));

        dateContainer.setVisibility(View.INVISIBLE);
        // The panel is hidden and an estimate is requested on each confirmation, because the time
        // is one of the estimate inputs.
        requestEstimate();
    }

    /**
     * Rebuilds the hour list and installs a callback that rebuilds the minutes whenever the hour
     * selection changes. With isAddHour, only hours after the current one are offered, and the
     * next hour is skipped when the clock is at 45 minutes or more: at 14:50 the list starts at
     * 16时.
     */
    private synchronized void setHourItems(boolean isAddHour) {
        hourPicker.setCallback(new PickerViewListview.DataChangedCallback() {
            @Override
            public void onDataChanged() {

                String strMHour = hourPicker.getSelectedItem().replace("时", "");
                if (TextUtils.isEmpty(strMHour)) {
                    return;
                }
                // The current hour is read fresh on each selection change, so the rule follows the
                // clock while the picker stays open.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.CHINA);
                String strHour = simpleDateFormat.format(new Date());
                strHour = strHour.startsWith("0") ? strHour.substring(1, strHour.length()) : strHour;
                int hour = Integer.valueOf(strHour);
                int hour1 = Integer.valueOf(strMHour.startsWith("0") ? strMHour.substring(1, strMHour.length()) :
                        strMHour);

                // Minutes are restricted only for date index 0, and only when the selected hour is
                // exactly one past the current hour.
                boolean isAddHour = datePicker.getRealIndex() == 0 ? (hour1 - hour == 1 ? true : false) : false;
                setMinuteItems(isAddHour);
            }
        });
        ArrayList<String> list = new ArrayList<String>();
        SimpleDateFormat format = new SimpleDateFormat("HH-mm", Locale.CHINA);
        String str = format.format(new Date());
        String strHour = str.split("-")[0];
        String strMinute = str.split("-")[1];
        int hour = Integer.valueOf(strHour.startsWith("0") ? strHour.substring(1, strHour.length()) : strHour);
        int min = Integer.valueOf(strMinute.startsWith("0") ? strMinute.substring(1, strMinute.length()) : strMinute);
        // Configured time ranges bound the hours. Entries are zero-padded labels such as "08时",
        // and an hour already listed by an earlier overlapping range is not added again.
        if (AppCache.getConfig() != null && AppCache.getConfig().mLongDistanceConfigInfoBean != null && AppCache.getConfig()
                .mLongDistanceConfigInfoBean.getTimeRangeItemList().size() != 0) {
            ArrayList<TimeRangeItem> timeRangesList = new ArrayList<TimeRangeItem>();
            for (TimeRangeItem timeRang : AppCache.getConfig().mLongDistanceConfigInfoBean.getTimeRangeItemList()) {
                int timeStart = 0;
                int timeEnd = 0;
                if (timeRang.rangBegin.startsWith("0")) {
                    timeStart = Integer.valueOf(timeRang.rangBegin.substring(1));
                } else {
                    timeStart = Integer.valueOf(timeRang.rangBegin);
                }
                if (timeRang.rangeEnd.startsWith("0")) {
                    timeEnd = Integer.valueOf(timeRang.rangeEnd.substring(1));
                } else {
                    timeEnd = Integer.valueOf(timeRang.rangeEnd);
                }
                if (timeStart >= 0 && timeEnd >= 0) {
                    for (int i = timeStart; i <= timeEnd; i++) {
                        if (isAddHour) {
                            if (i > hour) {
                                if (!(i == hour + 1 && min >= 45)) {
                                    if (i < 10) {
                                        if (!list.contains("0" + i + "时")) {
                                            list.add("0" + i + "时");
                                        }
                                    } else {
                                        if (!list.contains(i + "时"))
                                            list.add(i + "时");
                                    }
                                }
                            }
                        } else {
                            if (i < 10) {
                                // Tomorrow's 00时 is left out from 23:45 on, which matches the rule
                                // that skips the next hour at 45 minutes or more.
                                if (i == 0 && datePicker.getRealIndex() == 1 && min >= 45 && hour == 23) {
                                } else if (!list.contains("0" + i + "时")) {
                                    list.add("0" + i + "时");
                                }
                            } else {
                                if (!list.contains(i + "时"))
                                    list.add(i + "时");
                            }
                        }
                    }
                }
                // After each range, the last hour added so far is dropped, so a single range from
                // "08" to "20" yields 08时 to 19时.
                if (list.size() > 1) {
                    list.remove(list.size() - 1);
                }

            }
            // An empty result, for example when no configured hour lies after now, is rebuilt with
            // isAddHour false, which lists every hour in the ranges.
            if (list.size() == 0) {
                setHourItems(false);
            } else {
                if (list.size() == 0) {
                    setHourItems(false);
                } else {
                    hourPicker.setItems(list, 30);
                }
            }


        } else {
            // Without config, the list covers 0 to 23 under the same current-time rules and
            // without range trimming.
            for (int i = 0; i < 24; i++) {
                if (isAddHour) {
                    if (i > hour) {
                        if (!(i == hour + 1 && min >= 45)) {
                            if (i < 10) {
                                list.add("0" + i + "时");
                            } else {
                                list.add(i + "时");
                            }
                        }
                    }
                } else {
                    if (i < 10) {
                        if (i == 0 && datePicker.getRealIndex() == 1 && min >= 45 && hour == 23) {
                        } else {
                            list.add("0" + i + "时");
                        }
                    } else {
                        list.add(i + "时");
                    }
                }
            }
            hourPicker.setItems(list, 30);

        }
    }


    /**
     * Offers today and the next two days as date labels and drops today when its last slot is less
     * than an hour away. Changing the date rebuilds the hour list, limited to hours after now only
     * for index 0.
     */
    private synchronized void setDateItems() {
        datePicker.setExtraItemEnabled(true);
        datePicker.setCallback(new PickerViewListview.DataChangedCallback() {
            @Override
            public void onDataChanged() {
                boolean isAddHour = datePicker.getRealIndex() == 0;
                setHourItems(isAddHour);
            }
        });
        ArrayList<String> dateList = new ArrayList<String>();
        Calendar calNow = new GregorianCalendar();
        // Calendar months start at zero, so one is added for the label.
        for (int i = 0; i < 3; i++) {
            dateList.add(calNow.get(Calendar.MONTH) + 1 + "月" + calNow.get(Calendar
                    .DAY_OF_MONTH) + "日");
            calNow.add(Calendar.DATE, 1);
        }

        if (AppCache.getConfig() != null && AppCache.getConfig().mLongDistanceConfigInfoBean != null) {
            ArrayList<TimeRangeItem> timeRangesList = new ArrayList<TimeRangeItem>();
            timeRangesList = AppCache.getConfig().mLongDistanceConfigInfoBean.getTimeRangeItemList();
            if (timeRangesList.size() == 0) {
                datePicker.setItems(dateList, -1);
            } else {
                // The latest configured range end is found by numeric comparison, after stripping
                // the leading zero from two-character values.
                String endTime = timeRangesList.get(0).rangeEnd;
                for (TimeRangeItem timeRang : timeRangesList) {
                    String rangeEnd1 = timeRang.rangeEnd;
                    if (endTime.startsWith("0") && endTime.length() == 2) {
                        endTime = endTime.substring(1);
                    }
                    if (rangeEnd1.startsWith("0") && rangeEnd1.length() == 2) {
                        rangeEnd1 = rangeEnd1.substring(1);
                    }
                    endTime = Integer.valueOf(endTime) < Integer.valueOf(rangeEnd1) ? timeRang.rangeEnd : endTime;

                }
                // Today's last slot is taken as 45 minutes past the hour before that end, plus 59
                // seconds. With a latest end of "22" that is 21:45:59 today, so at 20:50 the
                // remaining 55 minutes are under an hour and today is removed. If the time does
                // not parse, today is kept.
                String strEndTime;
                if (endTime.startsWith("0")) {
                    strEndTime = "" + (Integer.valueOf(endTime.substring(1)) - 1);
                } else {
                    strEndTime = "" + (Integer.valueOf(endTime) - 1);
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.CHINA);
                String[] timeArray = format.format(new Date()).split(" ");
                String time = timeArray[0] + " " + (strEndTime.length() == 1 ? "0" + strEndTime : strEndTime) + "-45";
                try {
                    long lastTime = format.parse(time).getTime() + 59000L;
                    if (lastTime - System.currentTimeMillis() < 60 * 60 * 1000) {
                        dateList.remove(0);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                datePicker.setItems(dateList, -1);
            }
        } else {

            // Without config, today is dropped at 22:45 or later, so at 22:50 the list starts with
            // tomorrow.
            SimpleDateFormat format = new SimpleDateFormat("HH-mm", Locale.CHINA);
            String str = format.format(new Date());
            String strHour = str.split("-")[0];
            String strMinute = str.split("-")[1];
            int hour = Integer.valueOf(strHour.startsWith("0") ? strHour.substring(1, strHour.length()) : strHour);
            if (hour >= 23 || (hour == 22 && Integer.valueOf(strMinute) >= 45)) {
                dateList.remove(0);
            }
            datePicker.setItems(dateList, -1);
        }


    }

    /**
     * Registers this activity as the click listener on the form's controls, so their taps land in
     * onClick's id switch.
     */
    private void initListeners() {
        dateCancelText.setOnClickListener(this);
        dateConfirmText.setOnClickListener(this);
        appointmentTimeLayout.setOnClickListener(this);
        remarksButton.setOnClickListener(this);
        startAddressContainer.setOnClickListener(this);
        estimateCostContainer.setOnClickListener(this);

        tip1Container.setOnClickListener(this);
        tip2Container.setOnClickListener(this);
        tip3Container.setOnClickListener(this);
        addTipParent.setOnClickListener(this);
        tip4Container.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        callOrderButton.setOnClickListener(this);
        viewEstimateContainer.setOnClickListener(this);
    }

    /**
     * Fills startAddress only when it is empty, preferring the address saved in AppCache over the
     * current location, then shows it in the same format as showEndAddress.
     */
    private void showStartAddress() {
        if (startAddress == null) {
            if (AppCache.getStartAddress() != null) {
                startAddress = AppCache.getStartAddress();
            } else if (ApplicationStatusManager.getCurrentAddress() != null) {
                startAddress = ApplicationStatusManager.getCurrentAddress();
            }
        }

        if (startAddress == null) {
            startAddressText.setText(getString(R.string.location_failure));
        } else {
            String name;

            if (startAddress.getCity() == null) {
                name = startAddress.getName();
            } else {
                name = startAddress.getCity() + "-" + startAddress.getName();
            }

            startAddressText.setText(name);
        }
    }

    /**
     * 计算出预估费用
     */
    private void showEstimate() {
        // Shows fee plus tip only when an estimate exists: 300 and a tip of 20 show "320" followed
        // by the currency string. With no estimate the text is blank, even if a tip is set.
        int totalMoney = 0;
        if (estimateFee > 0) {
            totalMoney = estimateFee + tipAmount;
        }

        String estimate = totalMoney <= 0 ? "" : totalMoney + getString(R.string.yuan);
        estimateText.setText(estimate);
    }

    /**
     * 跟目的地的cityId比较
     */
    private Boolean checkSameCity() {
        // Returns true when no estimate should be requested. That is the case when the start
        // address, its city id or the end address is missing, and when both city ids match; in the
        // matching case the estimate is also cleared and the same-city dialog is shown. Only
        // differing city ids return false.
        Boolean result = true;
        if (startAddress != null && startAddress.getCityId() != null && endAddress != null) {
            if (startAddress.getCityId().equals(endAddress.getCityId())) {
                clearEstimate();
                showSameCityDialog();
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Needs both addresses and a confirmed time, and returns silently otherwise. It runs again
     * after each address or time change, and from submitOrder when no estimate exists yet.
     */
    private void requestEstimate() {

        if (startAddress == null || endAddress == null || orderTimestamp <= 0) {
            return;
        }

        EstimateApi.estimate(UserSession.getToken(), startAddress, endAddress, OrderType.Appointment
                .getCode() + "", String.valueOf(orderTimestamp), DistanceType.LongDistance
                .getValue(), new ConfigCallback<Integer, String, EstimateCost>() {

            @Override
            public void onResult(Integer code, String message,
                          EstimateCost config) {

                // Code 0 stores the fee and the cost object; an empty fee string keeps the
                // previous estimateFee. Code 6 is handled like a same-city pair, and any other
                // code clears the estimate and shows the server message.
                if (code == 0) {
                    if (!TextUtils.isEmpty(config.fee)) {
                        estimateFee = Integer.valueOf(config.fee);
                    }
                    estimateCost = config;
                    showEstimate();
                } else if (code == 6) {
                    clearEstimate();
                    showSameCityDialog();

                } else {
                    clearEstimate();
                    ToastUtil.showMessage(message);
                }
            }
        });
    }
}
