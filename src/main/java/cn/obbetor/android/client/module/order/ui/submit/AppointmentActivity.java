/*
 * Places a scheduled order in one of two modes, appointment or commute, chosen by the intent's
 * "showType" extra. onCreate binds the views, sets up the mode and the time picker, fills in
 * default addresses, phone and tip options, then wires every tappable view to onClick. Changing an
 * address or picking a time calls requestEstimate, whose response fills estimateFee and
 * estimateCost; refreshEstimateFee shows that fee plus tipAmount. submitOrder checks phone, time
 * and addresses, refuses to send while estimateFee is 0, and sends either appointment orders or
 * commute orders, where the content of commuteStateText decides whether origin and destination are
 * swapped.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.analytics.tracker.EventTracker;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.InvoiceApi;
import cn.obbetor.android.client.net.OrderRequests;
import cn.obbetor.android.client.net.ServiceException;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.module.account.MyAccountActivity;

import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.payment.MultiPaymentActivity;
import cn.obbetor.android.client.module.share.EstimateCostWebViewActivity;
import cn.obbetor.android.client.module.share.PriceWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.TimeSelectorDialog;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the single click listener for all of its tappable views; onClick tells them apart by
 * view id, so any view added to bindClickListeners needs a matching case there.
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request codes for child screens; they must stay distinct from each other and from
     * phoneRequestCode so onActivityResult can tell which screen returned.
     */
    private final int destRequestCode = 4;
    private final int originRequestCode = 0;
    private final int remarksRequestCode = 5;
    /**
     * Tip in whole yuan added to the estimate and to the submitted fee; 0 means no tip. It is
     * parsed from the label of the chosen tip option.
     */
    private int tipAmount = 0;


    /**
     * Set once in initModeView and read by nearly every method to choose labels, config sections,
     * product ids and address order.
     */
    private ShowType showType;

    /**
     * Created in initModeView, so that method must run before initAddresses, which calls
     * refreshDays on it in commute mode.
     */
    private TimeSelectorDialog timePicker;
    private LinearLayout phoneContainer;//电话view容器
    private TextView phoneText;//电话号码字段
    private LinearLayout originContainer;//起点地址view容器
    private TextView addressText;//当前起点地址的字段
    private LinearLayout destContainer; //目的地view容器
    private TextView destText; //目的地地址字段
    private View estimateContainer; //预估费view容器
    private TextView estimateText;
    private View estimateArrow;

    private TextView couponsText;

    private Button callOrderButton;// 立即下单按钮
    /**
     * Last nonzero fee returned by the estimate request, truncated to int. 0 means no usable
     * estimate: refreshEstimateFee then shows nothing and submitOrder asks for a new estimate
     * instead of submitting.
     */
    private int estimateFee = 0;
    /**
     * Full parsed estimate, used to open the estimate detail page and to bind its seq to the new
     * order; set to null when an estimate request fails.
     */
    private EstimateCost estimateCost;//预估费
    /**
     * Kept so that a newer estimate request can cancel the one still in flight, leaving only the
     * latest response to update the fee.
     */
    private JsonRequest estimateRequest;//预估费的请求
    private JsonRequest orderRequest;

    private AddressInfo2 originAddress;//起点地址
    public AddressInfo2 destAddress;//目的地地址

    private String remarks = "";//备注信息
    /**
     * Timestamp from the time picker; 0 means no time chosen, which blocks both requestEstimate
     * and submitOrder. It is multiplied by 1000 when the booking time is submitted.
     */
    private long appointmentTime = 0; //预约时间


    private TextView commuteTimeText;
    private View commuteStateContainer;
    private TextView commuteStateText;
    private TextView commuteStateToggle;
    private TextView commuteCancelText;
    private View commuteSelectIcon;

    private View destinationLayout;
    private ImageView commuteLogo;
    private View commuteTextView;

    public TextView tipCountText;

    /**
     * 下单的计费类型
     */
    public OrderType orderType;

    /**
     * Sent unchanged with every order and stored in the local OrderInfo; nothing on this screen
     * edits it.
     */
    private  String extraNote = "";
    /**
     * Reset to an empty string on each submit before being sent.
     */
    public String orderExtra;

    private boolean autoPay = true;

    /**
     * Tip amounts from the mode's config section, filled in initAddresses. With exactly three
     * entries they become the three option labels; with fewer than three the tip panel cannot be
     * opened.
     */
    ArrayList<String> tipOptions = new ArrayList<>();

    /**
     * Request code for a phone-editing result; handled in onActivityResult.
     */
    private final int phoneRequestCode = 3;

    public View tipPanel;
    public View remarkTipContainer;
    public View addTipView;
    public View remarksView;

    public View appointmentTimeLayout;  // 预约时间layout
    public TextView appointmentTimeText;    //预约时间显示的时间

    public TextView startTagText;//起点标签
    public TextView endTagText;//终点标签

    public TextView tipCount1;
    public TextView tipCount2;
    public TextView tipCount3;
    public TextView tipYuan1;
    public TextView tipYuan2;
    public TextView tipYuan3;

    public View tip1Container;
    public View tip2Container;
    public View tip3Container;
    public View tip4Container;

    public View addTipCircle;

    public View commuteContainer;

    /**
     * The order matters: bindViews fills the view fields everything else uses, initModeView sets
     * showType and creates timePicker that initAddresses depends on, and listeners are attached
     * only once state is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_appointment_layout);
        bindViews();
        initModeView();
        initAddresses();
        bindClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == destRequestCode) {
                // The address picker returns the choice under the "selected_address" extra; a new
                // destination or origin replaces the old one and triggers a fresh estimate.
                destAddress = (AddressInfo2) data.getExtras().getSerializable("selected_address");
                updateDestText();
                requestEstimate();
            } else if (requestCode == originRequestCode) {
                originAddress = (AddressInfo2) data.getExtras().getSerializable("selected_address");
                updateOriginText();
                requestEstimate();
            }else if (requestCode == remarksRequestCode) {
                if (data != null) {
                    // The remark icon shows the selected background only while the remarks text is
                    // non-empty.
                    remarks = (String) data.getExtras().get("remarks");
                    if (TextUtils.isEmpty(remarks)) {
                        remarksView.setBackgroundDrawable(getResources().getDrawable(R.drawable.remark_normal));
                    } else {
                        remarksView.setBackgroundDrawable(getResources().getDrawable(R.drawable.remarks_selected));
                    }
                }
            }else if(requestCode == phoneRequestCode){
                // An empty phone result leaves the displayed number unchanged.
                String phoneStr = data.getStringExtra("phone");

                if(!TextUtils.isEmpty(phoneStr)){
                    phoneText.setText(phoneStr);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_address_container:
                // isFastClick drops rapid repeat taps so the address picker is not opened twice.
                if (!AppUtil.isFastClick()) {
                    // 跳转到下一个界面
                    String hint = getString(R.string.txt_input_location);
                    // In commute mode the origin is the home address, so the picker gets the home
                    // hint instead of the generic location hint.
                    if (showType == ShowType.COMMUTE) {
                        hint = getString(R.string.appointment_home_hint);
                    }

                    EditAddressWithCityActivity.startForResult(this, hint, originAddress, originRequestCode, EditAddressWithCityActivity.AddressMode.StartAddress);
                    EventTracker.track("origin");
                }
                break;

            case R.id.commute_state_text:
                toggleCommuteState();
                break;

            case R.id.commute_state_select_icon:
                toggleCommuteState();
                break;

            case R.id.appointment_time_layout:
            case R.id.tv_commute:
                // Both the appointment time row and the commute time text open the same picker;
                // its listener writes the chosen label into both.
                timePicker.show();
                break;

            case R.id.tv_destination:
            case R.id.dest_address_container:
                if (!AppUtil.isFastClick()) {
                    String hint = getString(R.string.txt_input_destination);
                    // In commute mode the destination is the company address, hence the company
                    // hint.
                    if (showType == ShowType.COMMUTE) {
                        hint = getString(R.string.appointment_company_hint);
                    }
                    EditAddressWithCityActivity.startForResult(this, hint, destAddress, destRequestCode, EditAddressWithCityActivity.AddressMode.DestinationAddress);
                }
                break;

            case R.id.view_estimate_container:
                // The detail page opens only for a valid estimate; the container is also disabled
                // by setEstimateText until a fee is shown.
                if(estimateCost != null && estimateCost.isValid()){
                    EstimateCostWebViewActivity.start(this,
                        getString(R.string.estimate_cost_detail),
                        UrlConfig.getEstimatedPriceDetailUrl(),
                        estimateCost, 0, 0, 0,null);
                }

                break;

            case R.id.do_remarks:
                Intent remarksIntent = new Intent();
                // Preset remark items come from the commute or booking config depending on mode;
                // when neither branch applies, the remarks screen gets no item list. The current
                // remarks are passed so the screen starts from them.
                if (showType == ShowType.COMMUTE) {
                    remarksIntent.putExtra("remarks_items", ConfigManager.getConfig().preCommuteConfigInfo.remarksItemList);
                } else if (showType == ShowType.APPOINTMENT && ConfigManager.getConfig().preBookingConfigInfo != null) {
                    remarksIntent.putExtra("remarks_items", ConfigManager.getConfig().preBookingConfigInfo.remarksItemList);
                }
                remarksIntent.putExtra("remarks", remarks);
                remarksIntent.setClass(this, AppointmentRemarksActivity.class);
                startActivityForResult(remarksIntent,remarksRequestCode);
                EventTracker.track("note");
                break;

            case R.id.add_tip_parent:
                // Fewer than three tip options means the config did not load, so the panel stays
                // closed and the user is told tips cannot be chosen.
                if(tipOptions.size()<3){
                    ToastUtil.showLongMessage("获取内容失败，不能选择小费");
                    return;
                }
                // Swaps the remark and tip row for the tip panel; updateTipSelection swaps them
                // back after a choice.
                remarkTipContainer.setVisibility(View.GONE);
                tipPanel.setVisibility(View.VISIBLE);
                break;

            case R.id.tip_1_container:
                // Every option is reset to gray before the tapped one is highlighted, so only one
                // option looks selected. The amount is parsed from the label, e.g. a label of "10"
                // gives tipAmount 10; a label that is not an integer would make Integer.valueOf
                // throw.
                resetTipColors();
                tipCount1.setTextColor(getColorValue(R.color.color_09a6ed));
                tipYuan1.setTextColor(getColorValue(R.color.color_09a6ed));
                tip1Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                tipAmount = Integer.valueOf(tipCount1.getText().toString());
                updateTipSelection();
                break;

            case R.id.tip_2_container:
                resetTipColors();
                tipCount2.setTextColor(getColorValue(R.color.color_09a6ed));
                tipYuan2.setTextColor(getColorValue(R.color.color_09a6ed));
                tip2Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                tipAmount = Integer.valueOf(tipCount2.getText().toString());
                updateTipSelection();
                break;

            case R.id.tip_3_container:
                resetTipColors();
                tipCount3.setTextColor(getColorValue(R.color.color_09a6ed));
                tipYuan3.setTextColor(getColorValue(R.color.color_09a6ed));
                tip3Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                tipAmount = Integer.valueOf(tipCount3.getText().toString());
                updateTipSelection();
                break;

            case R.id.tip_4_container:
                // The fourth option means no tip: it clears the highlights and sets the amount to
                // 0, which hides the tip badge.
                resetTipColors();
                tipAmount = 0;
                updateTipSelection();
                break;

            case R.id.btn_call_order:
                if (!AppUtil.isFastClick()) {
                    // Submits with the confirm action; if the server answers code 4, the user can
                    // confirm and the order is sent again with the do action.
                    submitOrder(OrderApi.confirmAction);
                }
                break;

            case R.id.commute_state:
                // Applies the direction chosen in the chooser: copies the toggle label into the
                // state text, rearranges the address rows, and clears the selected time so a new
                // one must be picked for the new direction before submitOrder will accept it.
                commuteStateContainer.setVisibility(View.INVISIBLE);
                commuteStateText.setText(commuteStateToggle.getText().toString());
                updateCommuteLayout();
                appointmentTime = 0;


                commuteTimeText.setText("");
                timePicker.refreshDays();
                break;

            case R.id.commute_cancel:
                // Closes the chooser without changing the commute state.
                commuteStateContainer.setVisibility(View.INVISIBLE);
                break;
            case R.id.btnRight:
                // Opens the city price page for the current location, using product code "70" in
                // commute mode and "0" in appointment mode, the same codes requestEstimate sends.
                // Without a known city id only a toast is shown.
                AddressInfo2 info = AppGlobals.priceApi.getCurrentAddress();
                if(info != null && !TextUtils.isEmpty(info.getCityId())){
                    if(showType == ShowType.COMMUTE){
                        PriceWebViewActivity.startPriceWebView(this, "", UrlConfig.buildCityPriceUrlDefault("70"), info.getCityId());

                    }else if(showType == ShowType.APPOINTMENT){
                        PriceWebViewActivity.startPriceWebView(this, "", UrlConfig.buildCityPriceUrlDefault("0"), info.getCityId());
                    }
                }else{
                    Toast.makeText(this,"还未获取到当前位置",Toast.LENGTH_SHORT).show();
                }


                break;
            default:
                break;
        }
    }

    /**
     * Passed in the launch intent under "showType"; any value other than APPOINTMENT, including a
     * missing one, puts the screen into commute mode.
     */
    public static enum ShowType {
        APPOINTMENT, COMMUTE
    }


    /**
     * Configures the screen for the mode from the intent: title, visible rows, address tags, the
     * right-hand price button and the time picker type, 0 for appointment and 1 for commute.
     */
    private void initModeView() {

        Object showTypeObject = getIntent().getExtras().get("showType");
        // A missing extra only prints a stack trace; execution continues and the comparison below
        // then falls through to commute mode.
        if(showTypeObject == null){
            try {
                throw new Exception("");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        rightButton.setVisibility(View.VISIBLE);

        // Only the appointment branch assigns this, so in commute mode the picker title is an
        // empty string.
        String soluationLabelText = "";
        // 时间选择器类型：0 预约，1 通勤
        int type = 0;

        // The extra is read again and cast directly to ShowType, so the intent must carry this
        // enum, or nothing, under this key.
        if (((ShowType) getIntent().getExtras().get("showType")) == ShowType.APPOINTMENT) {
            showType = ShowType.APPOINTMENT;
            soluationLabelText = getString(R.string.appointment_select_time_text);

            setTitleText(getString(R.string.appointment_title));
            phoneContainer.setVisibility(View.VISIBLE);

            // 显示预约时间选择栏
            appointmentTimeLayout.setVisibility(View.VISIBLE);
            commuteContainer.setVisibility(View.GONE);

            EventTracker.track("appointment");
            rightButton.setText(getString(R.string.price_title));
            rightButton.setVisibility(View.VISIBLE);
            type = 0;
        } else {
            showType = ShowType.COMMUTE;
            setTitleText(getString(R.string.commute_title));
            phoneContainer.setVisibility(View.GONE);

            // 显示commute时间选择栏
            appointmentTimeLayout.setVisibility(View.GONE);
            commuteContainer.setVisibility(View.VISIBLE);

            startTagText.setText(getString(R.string.family_address));
            endTagText.setText(getString(R.string.company_address));

            rightButton.setText(getString(R.string.price_title));
            rightButton.setVisibility(View.VISIBLE);

            commuteTextView.setVisibility(View.VISIBLE);


            EventTracker.track("job.driving");
            type = 1;
        }

        // The picker type must match the mode: it decides which days and times the picker offers,
        // and refreshDays is called again whenever the commute direction changes.
        timePicker = new TimeSelectorDialog(this, type);
        timePicker.setTitle(soluationLabelText);
        timePicker.setListener(new TimeSelectorDialog.OnTimeSelectListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onTimeSelected(long appointmentTimestamp, String timePickerString) {
                appointmentTime = appointmentTimestamp;
                appointmentTimeText.setText( timePickerString);
                commuteTimeText.setText(timePickerString);
                requestEstimate();
            }

        });

    }

    /**
     * Called after every tip choice. It recomputes the displayed fee, closes the panel, and shows
     * the amount on the tip icon when it is positive; e.g. tip 20 on an 80 estimate shows 100 yuan
     * and a badge reading 20.
     */
    private void updateTipSelection() {
        refreshEstimateFee();
        tipPanel.setVisibility(View.INVISIBLE);
        remarkTipContainer.setVisibility(View.VISIBLE);
        if (tipAmount > 0) {
            addTipView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
            tipCountText.setText("" + tipAmount);
            tipCountText.setVisibility(View.VISIBLE);
            addTipCircle.setVisibility(View.VISIBLE);
        } else {
            addTipView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tip_normal));
            addTipCircle.setVisibility(View.INVISIBLE);
            tipCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run before any other setup, since later methods use these fields without null checks.
     * The estimate row starts disabled with its arrow hidden until setEstimateText receives a fee.
     */
    private void bindViews() {

        addTipCircle = findViewById(R.id.add_tip_yuan);

        phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneContainer = (LinearLayout) findViewById(R.id.view_phone_container);

        addressText = (TextView) findViewById(R.id.tv_address);
        originContainer = (LinearLayout) findViewById(R.id.view_address_container);

        destText = (TextView) findViewById(R.id.tv_destination);
        destContainer = (LinearLayout) findViewById(R.id.dest_address_container);

        estimateText = (TextView) findViewById(R.id.tv_appointment_estimate);


        callOrderButton = (Button) findViewById(R.id.btn_call_order);

        tipCountText = (TextView) findViewById(R.id.add_tip);
        remarksView = findViewById(R.id.do_remarks);

        appointmentTimeLayout = findViewById(R.id.appointment_time_layout);
        appointmentTimeText = (TextView) findViewById(R.id.appointment_time);
        startTagText = (TextView) findViewById(R.id.start_tag);
        endTagText = (TextView) findViewById(R.id.end_tag);
        tipCount1 = (TextView) findViewById(R.id.tip_1_count);
        tipCount2 = (TextView) findViewById(R.id.tip_2_count);
        tipCount3 = (TextView) findViewById(R.id.tip_3_count);

        tipYuan1 = (TextView) findViewById(R.id.tip_1_yuan);
        tipYuan2 = (TextView) findViewById(R.id.tip_2_yuan);
        tipYuan3 = (TextView) findViewById(R.id.tip_3_yuan);

        tip1Container = findViewById(R.id.tip_1_container);
        tip2Container = findViewById(R.id.tip_2_container);
        tip3Container = findViewById(R.id.tip_3_container);

        tipPanel = findViewById(R.id.tip_contain);

        remarkTipContainer = findViewById(R.id.remark_tip_container);
        addTipView = findViewById(R.id.add_tip_parent);
        tip4Container = findViewById(R.id.tip_4_container);

        commuteContainer = findViewById(R.id.view_commute_container);
        commuteTimeText = (TextView) findViewById(R.id.tv_commute);
        commuteStateContainer = findViewById(R.id.commute_state_container);
        commuteStateText = (TextView) findViewById(R.id.commute_state_text);
        commuteStateToggle = (TextView) findViewById(R.id.commute_state);
        commuteCancelText = (TextView) findViewById(R.id.commute_cancel);
        commuteSelectIcon = findViewById(R.id.commute_state_select_icon);

        destinationLayout = findViewById(R.id.destination_layout);
        commuteLogo = (ImageView) findViewById(R.id.commute_logo);
        commuteTextView = findViewById(R.id.commute_text);

        couponsText = (TextView)findViewById(R.id.tv_coupons);

        estimateContainer = findViewById(R.id.view_estimate_container);
        estimateArrow = findViewById(R.id.view_estimate_arrow);

        estimateContainer.setEnabled(false);
        estimateArrow.setVisibility(View.GONE);
    }

    /**
     * Resets only the three labelled options; the no-tip option has no text or circle to reset.
     */
    private void resetTipColors() {
        tipCount1.setTextColor(getColorValue(R.color.c666));
        tipCount2.setTextColor(getColorValue(R.color.c666));
        tipCount3.setTextColor(getColorValue(R.color.c666));

        tipYuan1.setTextColor(getColorValue(R.color.c666));
        tipYuan2.setTextColor(getColorValue(R.color.c666));
        tipYuan3.setTextColor(getColorValue(R.color.c666));

        tip1Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));
        tip2Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));
        tip3Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));
    }


    /**
     * A null destination shows the location_failure text instead of a name.
     */
    private void updateDestText() {
        String text = destAddress == null ? getString(R.string.location_failure) : destAddress.getName();
        destText.setText(text);
    }

    /**
     * Fills in starting values by mode. Commute mode copies the saved home and company addresses
     * into new AddressInfo2 objects; appointment mode takes the origin from the map address,
     * otherwise from the current location. Then it sets the phone, the tip options and, in commute
     * mode, the commute state and layout.
     */
    private void initAddresses() {

        if (showType == ShowType.COMMUTE) {

            // A missing saved home or company address leaves that row empty, so the user must pick
            // it before an estimate or order is possible.
            if (UserSession.getUserInfo().homeAddress != null) {
                addressText.setText(UserSession.getUserInfo().homeAddress.address);

                originAddress = AddressInfo2.newInstance();
                originAddress.cityId = UserSession.getUserInfo().homeAddress.cityId;
                originAddress.name = UserSession.getUserInfo().homeAddress.address;
                originAddress.latitude = UserSession.getUserInfo().homeAddress.latitude;
                originAddress.longitude = UserSession.getUserInfo().homeAddress.longitude;
            }

            if (UserSession.getUserInfo().companyAddress != null) {
                destText.setText(UserSession.getUserInfo().companyAddress.address);

                destAddress = AddressInfo2.newInstance();
                destAddress.cityId = UserSession.getUserInfo().companyAddress.cityId;
                destAddress.name = UserSession.getUserInfo().companyAddress.address;
                destAddress.latitude = UserSession.getUserInfo().companyAddress.latitude;
                destAddress.longitude = UserSession.getUserInfo().companyAddress.longitude;
            }

        } else {
            // The map address wins over the current location; if neither is known, originAddress
            // stays null and the row shows location_failure.
            if (originAddress == null) {
                if (AppGlobals.priceApi.getMapAddress() != null) {
                    originAddress = AppGlobals.priceApi.getMapAddress();
                } else if (AppGlobals.priceApi.getCurrentAddress() != null) {
                    originAddress = AppGlobals.priceApi.getCurrentAddress();
                }
            }
            String previousOriginAddr = getString(R.string.location_failure);
            if (originAddress != null) {
                previousOriginAddr = originAddress.getName();
            }
            addressText.setText(previousOriginAddr);
        }
        String phone = UserSession.getUserInfo().phone;
        phoneText.setText(phone);


        if(showType == ShowType.APPOINTMENT) {
            if (ConfigManager.getInstance() != null && ConfigManager.getConfig().preBookingConfigInfo != null) {
                tipOptions.addAll(ConfigManager.getConfig().preBookingConfigInfo.feeRangeItemList);
            }
        }else if(showType == ShowType.COMMUTE){
            if (ConfigManager.getInstance() != null && ConfigManager.getConfig().preCommuteConfigInfo != null
                    && ConfigManager.getConfig().preCommuteConfigInfo.feeRangeItemList != null) {
                tipOptions.addAll(ConfigManager.getConfig().preCommuteConfigInfo.feeRangeItemList);
            }
        }

        // The labels are replaced only when exactly three options arrived; otherwise the layout's
        // own labels stay.
        if (tipOptions.size() == 3) {
            tipCount1.setText(tipOptions.get(0));
            tipCount2.setText(tipOptions.get(1));
            tipCount3.setText(tipOptions.get(2));
        }


        if (showType == ShowType.COMMUTE) {//通勤模式下,设置起点和终点的提示文本

            addressText.setHint("请添加家庭住址");
            destText.setHint("请添加公司地址");


            // Commute setup needs at least two time ranges in the commute config; with fewer, the
            // user is told the data failed and the screen closes.
            if (ConfigManager.getInstance() != null) {

                if(ConfigManager.getConfig().preCommuteConfigInfo.timeRangeItemList.size()>1) {
                    int commuteTimeCC;
                    // The end hour of the second range, with any leading zero stripped, minus 2;
                    // e.g. "19" gives 17. The first range is treated the same way below.
                    String commuteTime = ConfigManager.getConfig().preCommuteConfigInfo.timeRangeItemList.get(1).rangeEnd;

                    if (commuteTime.startsWith("0")) {
                        commuteTimeCC = Integer.valueOf(commuteTime.substring(1)) - 2;
                    } else {
                        commuteTimeCC = Integer.valueOf(commuteTime) - 2;
                    }

                    int gowrokTime;
                    // The first range's end hour minus 2; e.g. "09" becomes 9, then 7.
                    String gowrokTimeString = ConfigManager.getConfig().preCommuteConfigInfo.timeRangeItemList.get(0).rangeEnd;

                    if (gowrokTimeString.startsWith("0")) {
                        gowrokTime = Integer.valueOf(gowrokTimeString.substring(1)) - 2;
                    } else {
                        gowrokTime = Integer.valueOf(gowrokTimeString) - 2;
                    }

                    String currentTime = new SimpleDateFormat("", Locale.CHINA).format(new Date());

                    String currentTimeV2 = currentTime.split("-")[0];
                    String currentTimeV3 = currentTime.split("-")[1];

                    int currentTimeC;
                    int currentTimeCC;

                    if (currentTimeV2.startsWith("0")) {
                        currentTimeC = Integer.valueOf(currentTimeV2.substring(1, currentTimeV2.length()));

                    } else {
                        currentTimeC = Integer.valueOf(currentTimeV2);
                    }

                    if (currentTimeV3.startsWith("0")) {
                        currentTimeCC = Integer.valueOf(currentTimeV3.substring(1, currentTimeV3.length()));

                    } else {
                        currentTimeCC = Integer.valueOf(currentTimeV3);
                    }

                    //根据上班时间判断通勤状态
                    if (currentTimeC < gowrokTime) {
                        commuteStateText.setText("");
                    } else if (currentTimeC > gowrokTime) {
                        commuteStateText.setText("");
                    } else if (currentTimeC == gowrokTime) {
                        if (currentTimeCC <= 45) {
                            commuteStateText.setText("");
                        } else {
                            commuteStateText.setText("");
                        }
                    }

                    //根据下班时间判断通勤状态
                    if (commuteTimeCC == currentTimeC) {
                        if (currentTimeCC <= 45) {
                            commuteStateText.setText("");
                        } else {
                            commuteStateText.setText("");
                        }
                    } else if (commuteTimeCC < currentTimeC) {
                        commuteStateText.setText("");
                    }

                    // After the state text is set, the picker's days and the address row order are
                    // brought in line with it.
                    timePicker.refreshDays();

                    updateCommuteLayout();

                }else{
                    ToastUtil.showLongMessage("数据出错，请稍后重试");
                    finish();
                }
            }
        }
    }

    /**
     * Every view registered here is handled in onClick; a view without a case there falls to the
     * default and does nothing.
     */
    private void bindClickListeners() {



        appointmentTimeLayout.setOnClickListener(this);
        remarksView.setOnClickListener(this);
        originContainer.setOnClickListener(this);
        destContainer.setOnClickListener(this);
        tip1Container.setOnClickListener(this);
        tip2Container.setOnClickListener(this);
        tip3Container.setOnClickListener(this);
        addTipView.setOnClickListener(this);
        tip4Container.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        commuteTimeText.setOnClickListener(this);
        commuteStateToggle.setOnClickListener(this);
        commuteStateText.setOnClickListener(this);
        commuteCancelText.setOnClickListener(this);
        commuteSelectIcon.setOnClickListener(this);
        callOrderButton.setOnClickListener(this);
        estimateContainer.setOnClickListener(this);

    }

    /**
     * A null origin shows the location_failure text instead of a name.
     */
    private void updateOriginText() {
        String text = originAddress == null ? getString(R.string.location_failure) : originAddress.getName();
        addressText.setText(text);
    }

    /**
     * Shows nothing until a nonzero estimate exists. The shown total is estimate plus tip, floored
     * at 0; e.g. estimateFee 58 with tipAmount 10 shows 68 yuan.
     */
    private void refreshEstimateFee() {
        if (estimateFee > 0) {
            int fee = estimateFee + tipAmount;
            if (fee < 0) {
                fee = 0;
            }
            String estimateFeeText = fee + getString(R.string.yuan);
            setEstimateText(estimateFeeText);
        }
    }

    /**
     * Needs both addresses non-null and valid plus a chosen time; otherwise it returns without a
     * request and the last fee stays shown. Commute orders use product id "70", appointments "0".
     */
    private void requestEstimate() {
        if (originAddress != null && destAddress != null && originAddress.isValid() && destAddress.isValid()) {

            String type = OrderType.Appointment.getCode();
            String productId = "0";
            if (showType == ShowType.COMMUTE) {
                productId = "70";
            }
            if (appointmentTime > 0) {

                AddressInfo2 start;
                AddressInfo2 end;

                // In commute mode the state text decides direction: when it is empty, the
                // destination (company) becomes the start and the origin (home) the end.
                // submitOrder and the success callback use the same test, so all three must stay
                // in step.
                if (showType == ShowType.COMMUTE && commuteStateText.getText().toString().equals("")) {
                    start = destAddress;
                    end = originAddress;
                } else {
                    start = originAddress;
                    end = destAddress;
                }

                // Cancels the previous estimate so a slower, older response cannot overwrite the
                // fee for the latest addresses and time.
                if (estimateRequest != null) {
                    estimateRequest.cancel();
                }

                estimateRequest = OrderRequests.estimate(start, end, type, String.valueOf(appointmentTime), productId, false, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        EstimateCost estimateCostJSON = new EstimateCost();
                        estimateCostJSON.parserJson(response);
                        // A zero fee keeps the previous estimateFee, but estimateCost is still
                        // replaced by the new response.
                        if (estimateCostJSON.fee != 0) {
                            estimateFee = (int) estimateCostJSON.fee;
                        }

                        estimateCost = estimateCostJSON;

                        refreshEstimateFee();

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A ServiceException carries a server code. Code 5 shows a confirm dialog,
                        // and any button in it also clears the saved company address; the right
                        // button starts a dial. Both server-error paths clear the destination, the
                        // estimate and the fee text.
                        if (error instanceof ServiceException) {
                            ServiceException exception = (ServiceException) error;
                            if (exception.code == 5) {
                                DialogUtils.showConfirmDialog(AppointmentActivity.this, getString(R.string.tip_text),
                                        exception.getLocalizedMessage(), getString(R.string.common_cancle), getString(R.string.make_call),
                                        new ConfirmDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
                                                dialog.dismiss();

                                                destText.setText("");
                                                destAddress = null;
                                                UserSession.getUserInfo().companyAddress = null;

                                                if (which == ConfirmDialog.DialogButton.RIGHT) {
                                                    try {
                                                        AppUtil.dial("");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });

                                // These lines run right after the dialog is shown, not when it is
                                // dismissed, so the destination is cleared even if the dialog
                                // stays open.
                                estimateCost = null;
                                estimateFee = 0;
                                destAddress = null;
                                destText.setText("");
                                setEstimateText("");
                            } else {
                                ToastUtil.showMessage(exception.getLocalizedMessage());
                                estimateCost = null;
                                estimateFee = 0;
                                destAddress = null;
                                destText.setText("");
                                setEstimateText("");
                            }
                        } else {
                            // A non-service error keeps the addresses and only clears the
                            // estimate, so the user can retry once the network works.
                            estimateCost = null;
                            estimateFee = 0;
                            setEstimateText("");
                            ToastUtil.showMessage(R.string.check_network);
                        }
                    }
                });
            }

        }
    }

    /**
     * The estimate row is tappable, with its arrow shown, only while it displays a non-empty fee;
     * an empty text disables it again.
     */
    private void setEstimateText(String text) {
        if(!TextUtils.isEmpty(text)){
            estimateContainer.setEnabled(true);
            estimateArrow.setVisibility(View.VISIBLE);
        }else{
            estimateContainer.setEnabled(false);
            estimateArrow.setVisibility(View.GONE);
        }
        estimateText.setText(text);
    }

    /**
     * 下单(添加等待中的订单)
     */
    private void submitOrder(String orderSource) {
        final String phone = phoneText.getText().toString();

        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            if (!TextUtils.isEmpty(phone)) {
                ToastUtil.showLongMessage("请输入正确的手机号");
            } else {
                ToastUtil.showLongMessage("请输入手机号");
            }
        } else if (appointmentTime == 0) {
            ToastUtil.showLongMessage("请确认预约时间");
        } else {
            // In commute mode the missing-address prompts use the home and company hints instead
            // of the generic start and destination texts.
            if (showType == ShowType.COMMUTE && commuteStateText.getText().toString().equals("")) {
                if (destAddress == null) {
                    ToastUtil.showLongMessage(getString(R.string.appointment_company_hint));
                    return;
                }
                if (originAddress == null) {
                    ToastUtil.showLongMessage(getString(R.string.appointment_home_hint));
                    return;
                }
            } else if (showType == ShowType.COMMUTE && commuteStateText.getText().toString().equals("")) {
                if (destAddress == null) {
                    ToastUtil.showLongMessage(getString(R.string.appointment_company_hint));
                    return;
                }
                if (originAddress == null) {
                    ToastUtil.showLongMessage(getString(R.string.appointment_home_hint));
                    return;
                }
            } else {
                if (originAddress == null) {
                    ToastUtil.showLongMessage(getString(R.string.txt_input_start_address));
                    return;
                }

                if (destAddress == null) {
                    ToastUtil.showLongMessage(getString(R.string.txt_input_destination));
                    return;
                }

            }
            // Without an estimate nothing is sent: a new estimate is requested and the user must
            // tap submit again once it arrives.
            if (estimateFee == 0) {
                requestEstimate();
                ToastUtil.showLongMessage("正在预估费用中，请稍后重试");
            } else {
                orderType = OrderType.Appointment;
                orderExtra = "";

                if (showType == ShowType.COMMUTE) {
                    orderExtra =  "";
                }

                // In commute mode both addresses are saved through InvoiceApi and stored as the
                // session's home and company before the order is sent, so they are the defaults
                // next time.
                if (showType == ShowType.COMMUTE) {
                    InvoiceApi.addAddress(originAddress, "", null, null);
                    InvoiceApi.addAddress(destAddress, "", null, null);

                    UserSession.getUserInfo().setHomeAddress(originAddress);
                    UserSession.getUserInfo().setCompanyAddress(destAddress);
                }

                // Tip and total are fixed now and captured by the callback, so later tip changes
                // cannot alter what is recorded for this order; e.g. estimate 80 and tip 10 give a
                // fee of "90".
                final String tipAmountParam = "" + tipAmount;
                final int totalFee = estimateFee + tipAmount;

                final long appointmentTimeParam = 1000L * appointmentTime;

                showWaiting2();

                // Runs when the submit call answers. A null response keeps code -1 and the network
                // message, which ends in the final toast.
                ApiCallback jsonListener = new ApiCallback() {
                    @Override
                    public void onResponse(String id, JSONObject response, com.androidquery.callback.AjaxStatus error) {
                        hideWaiting();

                        int code = -1;
                        String message = EDJApp.getInstance().getString(R.string.check_network);
                        if (response != null) {
                            code = response.optInt("code");
                            message = response.optString("message");
                        }

                        // Code 0 means the order was accepted. The local OrderInfo is built with
                        // the same start and end swap used in the request, and its position is the
                        // start address's coordinates.
                        if (code == 0) {

                            OrderInfo orderInfo = new OrderInfo();
                            orderInfo.setPhone(phone);
                            if (showType == ShowType.COMMUTE && commuteStateText.getText().toString().equals("")) {
                                orderInfo.setStartAddress(destAddress);
                                orderInfo.setEndAddress(originAddress);
                                orderInfo.setLatitude(destAddress.latitude);
                                orderInfo.setLongitude(destAddress.longitude);
                            } else {
                                orderInfo.setStartAddress(originAddress);
                                orderInfo.setEndAddress(destAddress);
                                orderInfo.setLatitude(originAddress.latitude);
                                orderInfo.setLongitude(originAddress.longitude);
                            }
                            orderInfo.setExtraNote(extraNote);
                            orderInfo.setAutoPay(autoPay);
                            orderInfo.setTip(tipAmountParam);
                            orderInfo.setFee(totalFee);
                            orderInfo.setRemark(remarks);
                            orderInfo.setOrderType(orderType);
                            orderInfo.setOrderExtra(orderExtra);
                            orderInfo.setBookingTime(appointmentTimeParam);
                            orderInfo.setOrderTime(new Date());

                            // Without a "data" object nothing further happens and the screen stays
                            // open. Otherwise the bookingId becomes the local order id and the
                            // server's orderTime replaces the local timestamp.
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                String orderId = data.optString("bookingId");

                                try {
                                    orderInfo.setOrderTime(new Date(data.optLong("orderTime")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // With no order manager the app is relaunched instead of recording
                                // the order; otherwise the order is added, the orders screen
                                // opens, and the estimate seq is bound to the new order id.
                                if (EDJApp.getInstance().getOrderManager() == null) {
                                    EDJApp.relaunch(AppointmentActivity.this);
                                } else {
                                    EDJApp.getInstance().getOrderManager().addOrder(orderId, orderInfo);
                                    OrdersActivity.launch(AppointmentActivity.this, orderId, false);

                                    if (!TextUtils.isEmpty(orderId) && estimateCost != null) {
                                        if (orderRequest != null) {
                                            orderRequest.cancel();
                                        }

                                        orderRequest = OrderRequests.bindEstimate(orderId, estimateCost.seq,null, null);

                                    }
                                    // The screen closes only on this success path; every other
                                    // outcome leaves it open for another try.
                                    finish();

                                }

                            }
                        } else if (code == 3114) {
                            appointmentTime = 0;

                            appointmentTimeText.setText("");
                            commuteTimeText.setText("");
                            DialogUtils.showSingleButtonDialog(AppointmentActivity.this, "", message, getString(R.string.common_affirm), new ConfirmDialog.DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
                                    dialog.dismiss();
                                }
                            });
                        } else if (code == 3) {
                            DialogUtils.showSingleButtonDialog(AppointmentActivity.this, getString(R.string.tip_text), message, getString(R.string.recharge_text),
                                    new ConfirmDialog.DialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(AppointmentActivity.this, MyAccountActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } else if (code == 4) {
                            DialogUtils.showSingleButtonDialog(AppointmentActivity.this, getString(R.string.tip_text), message, getString(R.string.common_continue), new ConfirmDialog.DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
                                    dialog.dismiss();
                                    submitOrder(OrderApi.doAction);
                                }
                            });
                        } else if (code == 11) {
                            Intent toMultiPay = new Intent(AppointmentActivity.this, MultiPaymentActivity.class);
                            startActivity(toMultiPay);
                        } else {
                            ToastUtil.showMessage(message);
                        }
                    }
                };

                // 提交预约单
                if (showType == ShowType.COMMUTE && commuteStateText.getText().toString().equals("")) {
                    OrderApi.submit(UserSession.getToken(), phone, AppGlobals.priceApi.getCurrentAddress(), destAddress, originAddress, extraNote, autoPay,
                            tipAmountParam, "" + totalFee, remarks, orderType, "" + appointmentTimeParam,orderSource, orderExtra, jsonListener);

                } else {
                    OrderApi.submit(UserSession.getToken(), phone, AppGlobals.priceApi.getCurrentAddress(), originAddress, destAddress, extraNote, autoPay,
                            tipAmountParam, "" + totalFee, remarks, orderType, "" + appointmentTimeParam,orderSource, orderExtra, jsonListener);
                }
            }
        }
    }



    /**
     * Opens the direction chooser and labels its button with the opposite of the current state,
     * compared against commute_state_on; the change applies only when that button is tapped.
     */
    private void toggleCommuteState() {
        commuteStateContainer.setVisibility(View.VISIBLE);
        if (commuteStateText.getText().toString().equals(getString(R.string.commute_state_on))) {
            commuteStateToggle.setText(getString(R.string.commute_state_off));
        } else {
            commuteStateToggle.setText(getString(R.string.commute_state_on));
        }
    }

    /**
     * Swaps the two 50dp address rows: the row given startLayput sits 51dp down, the one given
     * endLayput at the top. The logo image shows the order, and each direction logs its own
     * tracking event.
     */
    private void updateCommuteLayout() {
        RelativeLayout.LayoutParams startLayput = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(EDJApp.getInstance(), 50.0F));
        startLayput.setMargins(0, DensityUtil.dp2px(EDJApp.getInstance(), 51.0F), 0, 0);
        RelativeLayout.LayoutParams endLayput = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(EDJApp.getInstance(), 50.0F));
        endLayput.setMargins(0, 0, 0, 0);
        if (commuteStateText.getText().toString().equals("")) {
            originContainer.setLayoutParams(endLayput);
            destinationLayout.setLayoutParams(startLayput);
            commuteLogo.setImageDrawable(getResources().getDrawable(R.drawable.startandend));

            EventTracker.track("gowork");
        } else {
            originContainer.setLayoutParams(startLayput);
            destinationLayout.setLayoutParams(endLayput);
            commuteLogo.setImageDrawable(getResources().getDrawable(R.drawable.endandstart));

            EventTracker.track("afterwork");
        }
    }

}
