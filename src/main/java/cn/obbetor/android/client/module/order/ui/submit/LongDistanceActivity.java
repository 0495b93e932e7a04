/*
 * Runs the booking screen for a long-distance appointment order. The screen collects a phone
 * number, start and destination addresses, an appointment time, remarks and an optional tip, then
 * fetches a fare estimate and submits the order. onCreate binds the views, fills defaults from the
 * config and the user session, and registers this activity as the one click listener; onClick then
 * dispatches by view id. Address and time changes lead to requestEstimate, whose response sets
 * estimateFee and estimateCost, and refreshEstimateText shows estimateFee plus tipFee. submitOrder
 * will not send anything until estimateFee is nonzero. Matching start and destination cityIds, or
 * an estimate error with code 6, reset the estimate and show a dialog that offers the appointment
 * order page instead.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.router.PageRoute;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.analytics.tracker.EventTracker;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Dialog;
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
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.beans.EstimateCost;

import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.share.EstimateCostWebViewActivity;
import cn.obbetor.android.client.module.share.PriceWebViewActivity;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.net.OrderRequests;
import cn.obbetor.android.client.net.ServiceException;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.TimeSelectorDialog;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class LongDistanceActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneText;
    private LinearLayout phoneContainer;

    public View timeContainer;
    public TextView appointmentTimeText;

    /**
     * Remark text returned by AppointmentRemarksActivity. It starts empty, is passed back to that
     * screen when it is reopened, and is sent unchanged with the order.
     */
    private String remarks = "";
    public View remarksContainer;

    private TextView addressText;
    private LinearLayout addressContainer;
    private TextView destinationText;
    private LinearLayout destinationContainer;

    /**
     * Assigned only in submitOrder, where it is set to Appointment just before the request. Both
     * the request and the success callback read it.
     */
    public OrderType orderType;

    private TextView estimateText;
    private Button callOrderButton;

    /**
     * Timestamp from the time picker, where 0 means no time has been chosen. A value of 0 blocks
     * both submission and estimation. It goes to the estimate as it is, but is multiplied by 1000
     * for submission.
     */
    private long appointmentTime = 0;
    private AddressInfo2 startAddress; // 出发地
    public AddressInfo2 destAddress; // 目的地
    private String cityCode = "";
    /**
     * Last parsed estimate response. resetEstimate clears its fee, the detail page needs it to be
     * valid, and its seq is bound to the new booking after a successful submit.
     */
    private EstimateCost estimateCost;

    /**
     * Request codes that onActivityResult uses to tell the four child screens apart, so each must
     * stay distinct.
     */
    private final int REQUEST_PHONE = 3;
    private final int REQUEST_DESTINATION = 4;
    private final int REQUEST_START = 0;
    private final int REQUEST_REMARKS = 5;
    public TextView startTagText;
    public TextView endTagText;

    public TextView tip1Count;
    public TextView tip2Count;
    public TextView tip3Count;
    public TextView tip1Yuan;
    public TextView tip2Yuan;
    public TextView tip3Yuan;

    public View tip1Container;
    public View tip2Container;
    public View tip3Container;

    public View tipContain;
    public TextView addTipText;
    public View addTipParent;
    public View tip4Container;
    public View remarkTipContainer;
    public View addTipYuan;


    /**
     * Whole-number fee from the last estimate. Zero means there is no usable estimate, which makes
     * submitOrder request a new one instead of submitting.
     */
    private int estimateFee = 0;
    /**
     * Chosen tip, 0 when there is none. It is added to estimateFee for both the displayed total
     * and the submitted total.
     */
    private int tipFee = 0;

    /**
     * Tip amounts from the long-distance config. The tip panel opens only when there are at least
     * three of them, and the labels are filled only when there are exactly three.
     */
    ArrayList<String> tipItems = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run first, because setupTitleBar, loadConfig and bindListeners all use
        // the view fields it assigns. loadConfig also picks the default start address.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_longdistance_layout);
        bindViews();
        setupTitleBar();
        loadConfig();
        bindListeners();
    }

    private void setupTitleBar() {
        leftButton.setVisibility(View.VISIBLE);
        setTitleText(getString(R.string.longdistance_title));
        phoneContainer.setVisibility(View.VISIBLE);
        timeContainer.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Each branch reads the extra key that its child
        // screen returns, either "selected_address", "remarks" or "phone".
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_DESTINATION) {
                destAddress = (AddressInfo2) data.getExtras().getSerializable("selected_address");
                refreshDestinationText();
                // validateAddresses returns false only when both addresses are set and their
                // cityIds differ, so a re-estimate happens only then. For example, cityIds "1" and
                // "1" reset the estimate and show the dialog, and no request is made.
                if (!validateAddresses()) {
                    requestEstimate();
                }
            } else if (requestCode == REQUEST_START) {
                startAddress = (AddressInfo2) data.getExtras().getSerializable("selected_address");
                refreshStartAddress();
                if (!validateAddresses()) {
                    requestEstimate();
                }
            } else if (requestCode == REQUEST_REMARKS) {
                // The background shows whether any remark text came back, switching between the
                // normal and the selected drawable.
                if (data != null) {
                    remarks = (String) data.getExtras().get("remarks");
                    if (TextUtils.isEmpty(remarks)) {
                        remarksContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.remark_normal));
                    } else {
                        remarksContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.remarks_selected));
                    }
                }
            } else if (requestCode == REQUEST_PHONE) {
                String phone = data.getStringExtra("phone");
                // An empty phone result keeps the number already shown, which defaults to the
                // session user's phone.
                if (!TextUtils.isEmpty(phone)) {
                    phoneText.setText(phone);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ids that bindListeners registers with this activity, plus the
        // title bar's right button.
        switch (v.getId()) {
            case R.id.view_address_container:
                // The address picker is not opened while AppUtil.isBusy() reports true, or while
                // the network is unavailable. In the offline case a network error tip is shown
                // instead.
                if (AppUtil.isBusy()) {
                    return;
                }

                if (!AppUtil.isNetworkAvailable(this)) {
                    DialogUtils.showNetworkErrorTip(this);
                    return;
                }
                String initLocation = getString(R.string.txt_input_location);
                // 出发地为空时直接沿用，否则只带入城市信息
                AddressInfo2 preAddress;

                // If there is no start address, or it has a city name or an address, a new
                // AddressInfo2 carrying only the city name and cityId is passed. These default to
                // "" and "1" when there is no start address. Otherwise the existing object is
                // passed as it is.
                if (this.startAddress == null || !TextUtils.isEmpty(this.startAddress.getCityName())
                        || !TextUtils.isEmpty(this.startAddress.getAddress())) {
                    preAddress = new AddressInfo2();
                    preAddress.cityName = this.startAddress == null ? "" : this.startAddress.getCityName();
                    preAddress.cityId = this.startAddress == null ? "1" : this.startAddress.cityId;
                } else {
                    preAddress = this.startAddress;
                }
                EditAddressWithCityActivity.startForResult(this, initLocation, preAddress,
                        REQUEST_START, EditAddressWithCityActivity.AddressMode.StartAddress);
                break;
            case R.id.appointment_time_layout:// 选择时间
                // The listener set in bindViews stores the chosen time and starts a new estimate.
                timePicker.show();
                break;
            case R.id.dest_address_container:
            case R.id.tv_destination:

                if (AppUtil.isBusy()) {
                    return;
                }

                if (!AppUtil.isNetworkAvailable(this)) {
                    DialogUtils.showNetworkErrorTip(this);
                    return;
                }
                String hint = getString(R.string.txt_input_destination);
                // The destination is picked through CityChoiceActivity with REQUEST_DESTINATION. A
                // RESULT_OK result for that code is read in onActivityResult under
                // "selected_address".
                CityChoiceActivity.start(this, null, EditAddressWithCityActivity.AddressMode.DestinationAddress, REQUEST_DESTINATION);
                break;
            case R.id.view_estimate_container:
                // The detail page opens only for an estimate that reports itself valid. The
                // current tipFee is passed along so the page can include it.
                if (this.estimateCost != null && this.estimateCost.isValid()) {
                    EstimateCostWebViewActivity.start(this, getString(R.string.estimate_cost_detail),
                            UrlConfig.getEstimatedPriceDetailUrl(), estimateCost, tipFee, 0, 0, null);
                }
                break;
            case R.id.do_remarks: {
                Intent intent = new Intent();
                // The remark options come from the long-distance config. An empty list is sent
                // when the config is missing, so the remarks screen always gets the extra.
                if (ConfigManager.getInstance() != null && ConfigManager.getConfig().mLongDistanceConfigInfoBean != null ){
                    intent.putExtra("remarks_items", ConfigManager.getConfig().mLongDistanceConfigInfoBean.remarksItemList);
                } else {
                    intent.putExtra("remarks_items", new ArrayList<String>());
                }
                intent.putExtra("remarks", remarks);
                intent.setClass(LongDistanceActivity.this, AppointmentRemarksActivity.class);
                startActivityForResult(intent, REQUEST_REMARKS);
                break;
            }
            case R.id.add_tip_parent:
                // If fewer than three tip items were configured, the labels still hold their
                // layout defaults, so a toast is shown and the panel stays closed.
                if (tipItems.size() < 3) {
                    ToastUtil.showLongMessage("获取内容失败，不能选择小费");
                    return;
                }
                // Opening the tip panel swaps it in for the remark and tip row. updateTipSelection
                // swaps them back after a choice.
                remarkTipContainer.setVisibility(View.GONE);
                tipContain.setVisibility(View.VISIBLE);
                break;
            case R.id.tip_1_container: {
                // All three options are reset to gray first, so only the chosen one stays
                // highlighted.
                resetTipColors();
                tip1Count.setTextColor(getColorValue(R.color.color_09a6ed));
                tip1Yuan.setTextColor(getColorValue(R.color.color_09a6ed));
                tip1Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                // The tip is taken from the label text that loadConfig set. For example, "20"
                // gives tipFee 20; Integer.valueOf throws NumberFormatException for text that is
                // not an integer.
                tipFee = Integer.valueOf(tip1Count.getText().toString());
                updateTipSelection();
                break;
            }
            case R.id.tip_2_container: {
                resetTipColors();
                tip2Count.setTextColor(getColorValue(R.color.color_09a6ed));
                tip2Yuan.setTextColor(getColorValue(R.color.color_09a6ed));
                tip2Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                tipFee = Integer.valueOf(tip2Count.getText().toString());
                updateTipSelection();
                break;
            }
            case R.id.tip_3_container: {
                resetTipColors();
                tip3Count.setTextColor(getColorValue(R.color.color_09a6ed));
                tip3Yuan.setTextColor(getColorValue(R.color.color_09a6ed));
                tip3Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                tipFee = Integer.valueOf(tip3Count.getText().toString());
                updateTipSelection();
                break;
            }
            case R.id.tip_4_container:
                resetTipColors();
                // This option means no tip. All highlights are cleared and tipFee is set back to
                // 0.
                tipFee = 0;
                updateTipSelection();
                // 没有小费
                break;
            case R.id.btn_call_order:
                if (!AppUtil.isBusy()) {
                    // Submission is skipped while AppUtil.isBusy() reports true.
                    // OrderApi.confirmAction is sent as the order source.
                    submitOrder(OrderApi.confirmAction);
                }
                break;
            case R.id.btnRight:
                EventTracker.track("price.call");
                // The price page needs the start city name; without it, a short toast is shown
                // instead.
                if (startAddress != null && !TextUtils.isEmpty(startAddress.getCityName())) {
                    PriceWebViewActivity.startPriceWebView(this, "", UrlConfig.buildCityPriceUrlDefault("60"), startAddress.getCityName());
                }else{
                    Toast.makeText(this,"还未获取到当前位置",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void submitOrder(String source) {
        // Checks run in a fixed order: phone, time, start address, destination, then estimate. The
        // first failure shows its message and stops. An empty phone and a phone whose length is
        // not 11 get different messages.
        final String phone = phoneText.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {

            if (!TextUtils.isEmpty(phone)) {
                ToastUtil.showLongMessage("请输入正确的手机号");
                return;
            }

            ToastUtil.showLongMessage("请输入手机号");
            return;
        }
        if (appointmentTime == 0) {
            ToastUtil.showLongMessage("请确认预约时间");
            return;
        }
        if (startAddress == null) {
            ToastUtil.showLongMessage(getString(R.string.txt_input_start_address));
            return;
        }
        if (destAddress == null) {
            ToastUtil.showLongMessage(getString(R.string.txt_input_destination));
            return;
        }
        // With no estimate yet, a new one is started and the user is asked to retry. The order is
        // never sent without a fee.
        if (estimateFee == 0) {
            requestEstimate();
            ToastUtil.showLongMessage("正在预估费用中，请稍后重试");
            return;
        }

        this.orderType = OrderType.Appointment;
        // The tip text, total and time are captured before the async call. For example,
        // estimateFee 300 and tipFee 20 give a total of 320, and an appointmentTime of 1000 is
        // sent as 1000000. The callback still reads the address and remark fields when the
        // response arrives.
        final String tipFeeText = tipFee + "";
        final int totalFee = estimateFee + tipFee;
        final long finalAppointmentTime = appointmentTime * 1000;
        // The waiting indicator shown here is hidden first thing in the callback, whatever the
        // outcome.
        showWaiting2();

        ApiCallback callback = new ApiCallback() {

            @Override
            public void onResponse(String url, JSONObject response, com.androidquery.callback.AjaxStatus status) {
                hideWaiting();
                // These defaults apply when the response is null: code -1 takes the failure branch
                // and shows the network-check message.
                int code = -1;
                String message = EDJApp.getInstance().getString(R.string.check_network);

                if (response != null) {
                    code = response.optInt("code");
                    message = response.optString("message");
                }

                // Code 0 is the only success path. Any other code shows the server's message and
                // leaves the screen open.
                if (code == 0) {

                    String orderId = "";

                    // 预约订单
                    OrderInfo info = new OrderInfo();
                    info.setPhone(phone);

                    info.setStartAddress(startAddress);
                    info.setEndAddress(destAddress);
                    info.setLatitude(startAddress.latitude);
                    info.setLongitude(startAddress.longitude);
                    info.setFlag(false);
                    info.setTip(tipFeeText);
                    info.setTotalFee(totalFee);
                    info.setRemark(remarks);
                    info.setOrderType(orderType);
                    info.setAppointmentTime(finalAppointmentTime);
                    info.setSource("60");
                    // Set to the local time first, then replaced with the server's orderTime.
                    // Because org.json's optLong returns 0 for a missing key, a missing orderTime
                    // gives Date(0).
                    info.setCreateTime(new Date());

                    JSONObject json = response.optJSONObject("data");
                    // When the response has no data object, nothing more happens: no order is
                    // added and the screen stays open.
                    if (json != null) {
                        orderId = json.optString("bookingId");

                        try {
                            long timestamp = json.optLong("orderTime");
                            info.setCreateTime(new Date(timestamp));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // If the app has no order manager, it is relaunched and the order is not
                        // registered here.
                        if (EDJApp.getInstance().getOrderManager() == null) {
                            EDJApp.relaunch(LongDistanceActivity.this);
                        } else {
                            EDJApp.getInstance().getOrderManager().addOrder(orderId, info);

                            OrdersActivity.launch(LongDistanceActivity.this, orderId, false);

                            // Binding needs both a booking id and an estimate. Any earlier bind
                            // request is cancelled first, so only one is in flight.
                            if (!TextUtils.isEmpty(orderId) && estimateCost != null) {
                                if (orderRequest != null) {
                                    orderRequest.cancel();
                                }
                                orderRequest = OrderRequests.bindEstimate(orderId, estimateCost.seq,
                                        null, null);
                            }
                            finish();
                        }
                    }
                } else {
                    ToastUtil.showMessage(message);

                }
            }
        };

        // The current device address is sent alongside the chosen start address. cityCode is sent
        // as held in its field.
        OrderApi.submit(UserSession.getToken(), phone, AppGlobals.priceApi.getCurrentAddress(),
                startAddress, destAddress, cityCode, false, tipFeeText,
                totalFee + "", remarks, orderType, finalAppointmentTime + "", source,"",callback);
    }

    /**
     * Estimate call in flight. It is cancelled before a new one starts, so only the latest
     * estimate's listeners update the screen.
     */
    private JsonRequest estimateRequest;
    /**
     * Request that binds the estimate seq to a booking, kept so that a later bind can cancel it.
     */
    private JsonRequest orderRequest;

    /**
     * Zeroing estimateFee makes the next submit start a new estimate. refreshEstimateText then
     * shows an empty price and disables the detail row.
     */
    private void resetEstimate() {
        estimateFee = 0;
        if (estimateCost != null) {
            estimateCost.clearFee();
        }
        refreshEstimateText();
    }

    private void showCancelDialog() {
        // The left button opens the appointment order page by its route code and closes this
        // screen. The right button only dismisses the dialog.
        final ConfirmDialog cancelDialog = new ConfirmDialog(this, 2);
        cancelDialog.setTitle((CharSequence) "");
        cancelDialog.setMessage(getString(R.string.longdistance_dialog_content_text));
        cancelDialog.setLeftButtonRes(R.string.longdistance_dialog_confirm_text);
        cancelDialog.setRightButtonRes(R.string.cancel);
        cancelDialog.setListener(new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                if (ConfirmDialog.DialogButton.LEFT == button) {
                    AppGlobals.orderApi.openPage(LongDistanceActivity.this, PageRoute.AppointmentOrder.getCode());
                    finish();
                } else {
                    cancelDialog.dismiss();
                }
            }
        });

        cancelDialog.show();

    }

    private void updateTipSelection() {
        // The tip panel is made INVISIBLE rather than GONE, so it keeps its layout space. The
        // add-tip button shows the amount only when the tip is above 0.
        refreshEstimateText();
        tipContain.setVisibility(View.INVISIBLE);
        remarkTipContainer.setVisibility(View.VISIBLE);
        if(tipFee > 0) {
            addTipParent.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
            addTipText.setText(tipFee + "");
            addTipText.setVisibility(View.VISIBLE);
            addTipYuan.setVisibility(View.VISIBLE);
        } else {
            addTipParent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tip_normal));
            addTipYuan.setVisibility(View.INVISIBLE);
            addTipText.setVisibility(View.INVISIBLE);
        }
    }

    private void bindViews() {
        // Besides finding the views, this sets up the title bar's right button and the time
        // picker. The estimate row starts disabled until a price is shown.
        phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneContainer = (LinearLayout) findViewById(R.id.view_phone_container);

        addressText = (TextView) findViewById(R.id.tv_address);
        addressContainer = (LinearLayout) findViewById(R.id.view_address_container);

        destinationText = (TextView) findViewById(R.id.tv_destination);
        destinationContainer = (LinearLayout) findViewById(R.id.dest_address_container);

        estimateText = ((TextView) findViewById(R.id.tv_appointment_estimate));
        callOrderButton = ((Button) findViewById(R.id.btn_call_order));

        addTipText = (TextView) findViewById(R.id.add_tip);

        remarksContainer = findViewById(R.id.do_remarks);
        timeContainer = findViewById(R.id.appointment_time_layout);
        appointmentTimeText = (TextView) findViewById(R.id.appointment_time);
        startTagText = (TextView) findViewById(R.id.start_tag);
        endTagText = (TextView) findViewById(R.id.end_tag);

        tip1Count = (TextView)findViewById(R.id.tip_1_count);
        tip2Count = (TextView)findViewById(R.id.tip_2_count);
        tip3Count = (TextView)findViewById(R.id.tip_3_count);
        tip1Yuan = (TextView)findViewById(R.id.tip_1_yuan);
        tip2Yuan = (TextView)findViewById(R.id.tip_2_yuan);
        tip3Yuan = (TextView)findViewById(R.id.tip_3_yuan);

        tip1Container = findViewById(R.id.tip_1_container);
        tip2Container = findViewById(R.id.tip_2_container);
        tip3Container = findViewById(R.id.tip_3_container);

        tipContain = findViewById(R.id.tip_contain);
        remarkTipContainer = findViewById(R.id.remark_tip_container);
        addTipParent = findViewById(R.id.add_tip_parent);
        tip4Container = findViewById(R.id.tip_4_container);
        addTipYuan = findViewById(R.id.add_tip_yuan);

        destinationLayout = findViewById(R.id.destination_layout);
        commuteLogo = (ImageView) findViewById(R.id.commute_logo);
        longDistanceText = (TextView) findViewById(R.id.longdistance_text);
        couponsText = (TextView) findViewById(R.id.tv_coupons);
        estimateContainer = findViewById(R.id.view_estimate_container);
        estimateArrow = findViewById(R.id.view_estimate_arrow);

        estimateContainer.setEnabled(false);
        estimateArrow.setVisibility(View.GONE);

        rightButton.setText(getString(R.string.price_title));
        rightButton.setVisibility(View.VISIBLE);

        timePicker = new TimeSelectorDialog(this, 2);
        timePicker.setTitle(getString(R.string.appointment_select_time_text));
        timePicker.setListener(new TimeSelectorDialog.OnTimeSelectListener() {
            @Override
            public void onCancel() {}

            @Override
            public void onTimeSelected(long timestamp, String day) {
                // Only the time and its day label are stored before re-estimating.
                // validateAddresses is not consulted, so no same-city dialog appears here.
                appointmentTime = timestamp;
                appointmentTimeText.setText(day);
                requestEstimate();
            }
        });
    }

    private void resetTipColors() {
        // Only the three priced options have highlight styling; the no-tip option has none to
        // reset.
        tip1Count.setTextColor(getColorValue(R.color.c666));
        tip2Count.setTextColor(getColorValue(R.color.c666));
        tip3Count.setTextColor(getColorValue(R.color.c666));
        tip1Yuan.setTextColor(getColorValue(R.color.c666));
        tip2Yuan.setTextColor(getColorValue(R.color.c666));
        tip3Yuan.setTextColor(getColorValue(R.color.c666));
        tip1Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));
        tip2Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));
        tip3Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));

    }

    private void refreshDestinationText() {
        String dest;
        // The text is shown as "city-address", or as the address alone when the city name is null,
        // and as a failure string when there is no destination.
        if (destAddress == null) {
            dest = getString(R.string.location_failure);
        } else {
            dest = destAddress.getCityName() == null ? destAddress.getAddress()
                    : destAddress.getCityName() + "-" + destAddress.getAddress();
        }
        destinationText.setText(dest);
    }

    private void loadConfig() {
        // Resolves the start address first, then fills the phone from the session. Tips and the
        // note are applied only when the long-distance config exists.
        refreshStartAddress();
        phoneText.setText(UserSession.getUserInfo().phone);
        if(ConfigManager.getInstance() != null && ConfigManager.getConfig().mLongDistanceConfigInfoBean != null) {
            tipItems.addAll(ConfigManager.getConfig().mLongDistanceConfigInfoBean.feeRangeItemList);
            if(tipItems.size() == 3) {
                tip1Count.setText(tipItems.get(0));
                tip2Count.setText(tipItems.get(1));
                tip3Count.setText(tipItems.get(2));
            }
            final String COLOR_START_TAG = "<red>";
            final String COLOR_START_TAG_COLOR = "<font color=\"#ff0000\">";

            // 两个 <red> 标记之间的文字显示为红色
            String iconNote = ConfigManager.getConfig().mLongDistanceConfigInfoBean.iconNote;
            // Only the first pair of markers is turned into a red font span. For example, "pay
            // <red>50%<red> now" becomes "pay <font color="#ff0000">50%</font> now". With a single
            // marker the text goes to Html.fromHtml unchanged.
            int s1 = iconNote.indexOf(COLOR_START_TAG);
            int s2 = -1;
            if(s1 != -1) {
                s2 = iconNote.indexOf(COLOR_START_TAG, s1 + COLOR_START_TAG.length());
            }

            if(s1 != -1 && s2 != -1) {
                StringBuffer sb = new StringBuffer();
                sb.append(iconNote.substring(0, s1)).append(COLOR_START_TAG_COLOR).append(iconNote.substring(s1+ COLOR_START_TAG.length(), s2)).append("</font>")
                .append(iconNote.substring(s2 + COLOR_START_TAG.length()));
                iconNote=sb.toString();
            }
            longDistanceText.setText(Html.fromHtml(iconNote));

        }
    }

    private void bindListeners() {
        // Every registered view routes to onClick, which tells them apart by id.
        timeContainer.setOnClickListener(this);
        remarksContainer.setOnClickListener(this);
        addressContainer.setOnClickListener(this);
        destinationContainer.setOnClickListener(this);

        tip1Container.setOnClickListener(this);
        tip2Container.setOnClickListener(this);
        tip3Container.setOnClickListener(this);
        addTipParent.setOnClickListener(this);
        tip4Container.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        callOrderButton.setOnClickListener(this);
        estimateContainer.setOnClickListener(this);
    }

    private void refreshStartAddress() {

        // A fallback is tried only while no start address is set: the map address first, then the
        // current address. This keeps an address the user picked.
        if (startAddress == null) {
            if (AppGlobals.priceApi.getMapAddress() != null) {
                startAddress = AppGlobals.priceApi.getMapAddress();
            }
            else if (AppGlobals.priceApi.getCurrentAddress() != null) {
                startAddress = AppGlobals.priceApi.getCurrentAddress();
            }
        }

        String temp;
        if (startAddress == null) {
            temp = getString(R.string.location_failure);
            addressText.setText(temp);
        } else {
            temp = startAddress.getCityName() == null ? startAddress.getAddress()
                    : startAddress.getCityName() + "-" + startAddress.getAddress();
            addressText.setText(temp);
        }
    }

    private void refreshEstimateText() {
        // The total is shown only when there is an estimate. For example, 300 plus a tip of 20
        // shows "320" followed by the yuan string, while a tip alone with no estimate shows
        // nothing.
        int temp = 0;
        if(estimateFee > 0) {
            temp = estimateFee + tipFee;
        }
        String estimateContent = temp > 0 ? temp + getString(R.string.yuan) : "";
        setEstimateText(estimateContent);
    }

    private void setEstimateText(String text) {
        // The enabled state of the detail row follows the text, so the detail page can only be
        // opened while a price is shown.
        if (!TextUtils.isEmpty(text)) {
            estimateContainer.setEnabled(true);
            estimateArrow.setVisibility(View.VISIBLE);
        } else {
            estimateContainer.setEnabled(false);
            estimateArrow.setVisibility(View.GONE);
        }
        estimateText.setText(text);
    }

    // 返回 true 表示地址不完整或起终点在同一城市，此时不做预估
    private Boolean validateAddresses() {
        Boolean result;
        // A null start cityId counts as incomplete. A cityId match also resets the estimate and
        // shows the dialog as a side effect. A null destination cityId never matches, so it leads
        // to an estimate.
        if (startAddress != null && startAddress.cityId != null && destAddress != null) {
            if (startAddress.cityId.equals(destAddress.cityId)) {
                resetEstimate();
                showCancelDialog();
                result = true;
            } else {
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * These views and the picker are assigned in bindViews before any other method uses them.
     */
    private TimeSelectorDialog timePicker;
    private View destinationLayout;
    private ImageView commuteLogo;
    private TextView longDistanceText;
    private TextView couponsText;
    private View estimateContainer;
    private View estimateArrow;

    private void requestEstimate() {
        // Only the display is cleared here. estimateFee keeps its previous value until a response
        // or resetEstimate changes it, and the early return for missing inputs comes after the
        // display is cleared.
        estimateContainer.setEnabled(false);
        estimateArrow.setVisibility(View.GONE);
        setEstimateText("");
        if (startAddress == null || destAddress == null || appointmentTime <= 0) {
            return;
        }
        if (estimateRequest != null) {
            estimateRequest.cancel();
        }

        estimateRequest = OrderRequests.estimate(startAddress, destAddress,
                OrderType.Appointment.getCode(), appointmentTime + "","60",false,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        EstimateCost estimate = new EstimateCost();
                        estimate.parserJson(response);

                        // A fee of 0 in the response leaves estimateFee unchanged, but
                        // estimateCost is replaced by the new object either way.
                        if (estimate.fee != 0) {
                            estimateFee = (int) estimate.fee;
                        }
                        estimateCost = estimate;
                        refreshEstimateText();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A ServiceException with code 6 resets the estimate and shows the same
                        // dialog as a same-city trip. Other service codes show their message, and
                        // any other error shows the network-check message.
                        if (error instanceof ServiceException) {
                            ServiceException exp = (ServiceException) error;
                            if (exp.code == 6) {
                                resetEstimate();
                                showCancelDialog();
                            }
                            else {
                                resetEstimate();
                                ToastUtil.showMessage(exp.getLocalizedMessage());
                            }
                        } else {
                            resetEstimate();
                            ToastUtil.showMessage(R.string.check_network);
                        }
                    }

                });
    }

}
