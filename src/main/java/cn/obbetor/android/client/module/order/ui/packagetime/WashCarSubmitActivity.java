/*
 * Drives a package car-wash order from choosing a place and time to submitting, with a prepayment
 * loop when the server asks for one. initData reads the start address and the intent's JSON,
 * shapes the layout by channel, and opens the time selector. Its callback sets bookingTime and
 * starts requestEstimate, and each later pick of start address or shop re-estimates. submitOrder
 * builds the order from the shared fields startAddress, endAddress, bookingTime, channel,
 * estimateResult and appParams. When the submit reply has code 1340008, startPrePay and
 * startPayment open the payment screen, and a Timer-driven PaymentPollTask polls the pay status
 * until payment lets submitOrder run again.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

import cn.obbetor.android.client.module.payment.PayCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.GpsApi;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.order.model.StatusResponse;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.core.event.AppStateEvent;
import cn.obbetor.android.client.core.event.PaymentCancelEvent;
import cn.obbetor.android.client.core.event.PaymentSuccessEvent;
import cn.obbetor.android.client.core.event.ScreenStateEvent;
import cn.obbetor.android.client.core.event.WxPayFinishEvent;
import cn.obbetor.android.client.order.response.UiWrapper;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.module.order.data.PackageOrderInfo;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.PayScene;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.module.payment.event.PaymentInfoEvent;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.FontTagHandler;
import cn.obbetor.android.client.util.ListenerUtil;
import cn.obbetor.android.client.util.OrderGuard;
import cn.obbetor.android.client.util.TypeUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐 - 洗车预估提交
 */
@ViewMapping(R.layout.activity_wash_car)
public class WashCarSubmitActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = WashCarSubmitActivity.class.getSimpleName();

    @ViewMapping(R.id.tips_wash)
    private TextView tipsText;      // 温馨提示文本

    @ViewMapping(R.id.wash_top_img)
    private ImageView topImage;     // 上方背景图

    @ViewMapping(R.id.tips_wash_title)
    private TextView tipsTitleText;     // 温馨提示

    @ViewMapping(R.id.tv_wash_time)
    private TextView washTimeText;      // 服务时间文本

    @ViewMapping(R.id.tv_detail_address)
    private TextView detailAddressText;     // 详细地址

    @ViewMapping(R.id.wash_time)
    private RelativeLayout washTimeLayout;      // 服务时间布局

    @ViewMapping(R.id.wash_content_layout)
    private RelativeLayout washContentLayout;       // 内容布局

    @ViewMapping(R.id.wash_start_addr)
    private FrameLayout startAddressLayout;     // 起点

    @ViewMapping(R.id.tv_wash_start_address)
    private TextView startAddressText;          // 起点文本

    @ViewMapping(R.id.view_wash_end_address)
    private RelativeLayout endAddressLayout;    // 终点地址

    @ViewMapping(R.id.tv_wash_end_address)
    private TextView endAddressText;        // 终点文本

    @ViewMapping(R.id.wash_confirm_layout)
    private RelativeLayout confirmLayout;   // 确认布局

    @ViewMapping(R.id.tv_wash_btn)
    private TextView confirmButton;         // 确定按钮

    @ViewMapping(R.id.view_start_address_line)
    private ImageView startAddressLine;     // 开始点线

    @ViewMapping(R.id.view_start_address_line_bottom)
    private ImageView startAddressLineBottom;   // 结束点线

    /**
     * Row holding the estimate summary; it is shown only when the estimate reply has feeText, and
     * tapping it opens estimateResult.feeDetailUrl when one is present.
     */
    @ViewMapping(R.id.ll_wash_estimate)
    private LinearLayout estimateLayout;

    /**
     * Its background is cast to an AnimationDrawable in bindViews and animated while an estimate
     * request is in flight.
     */
    @ViewMapping(R.id.tv_wash_loading)
    private ImageView loadingView;

    /**
     * Shown only after a failed estimate; tapping it calls requestEstimate again.
     */
    @ViewMapping(R.id.retry_wash_rl)
    private RelativeLayout retryLayout;

    /**
     * Set INVISIBLE rather than GONE while loading or after an error, and VISIBLE once an estimate
     * succeeds.
     */
    @ViewMapping(R.id.layout_wash_content)
    private LinearLayout washContentBox;

    @ViewMapping(R.id.tv_wash_estimate)
    private TextView estimateText;      // 简介

    @ViewMapping(R.id.tv_wash_bonus)
    private TextView bonusText;     // 描述文本1

    @ViewMapping(R.id.tv_wash_desc)
    private TextView descText;      // 描述文本2

    /**
     * Hidden at the start of every estimate and shown again only when the reply carries non-empty
     * tips.
     */
    @ViewMapping(R.id.layout_wash_tips)
    private LinearLayout tipsLayout;

    /**
     * Taken from loadingView in bindViews; every start and stop is null-checked.
     */
    private AnimationDrawable loadingAnimation;

    /**
     * Handle to the latest estimate request; requestEstimate cancels it before sending a new one.
     */
    private RequestHandle estimateRequest;
    /**
     * Location upload started by locateCity; a pending one is cancelled before the next upload.
     */
    private JsonRequest cityRequest;

    /**
     * Last successful estimate; submitOrder reads its seq and the fee row reads its feeDetailUrl.
     */
    private PackageDetail estimateResult;   // 估价成功后返回的数据

    /**
     * Seeded from StartAddressView.currentAddress and replaced only through
     * setStartAddressAndEstimate; requestEstimate, chooseEndAddress and the confirm button all
     * stop when it is null.
     */
    private AddressInfo2 startAddress = null;
    /**
     * Shop returned by CarWashListActivity; reset to null whenever the start coordinates change.
     */
    private ShopInfo endAddress = null;

    /**
     * Read from the intent's "select.channel"; it decides whether a shop is required and is
     * matched as "0-" + channel against the locate-channel list.
     */
    private String channel = "";

    private String subBusiness = "";

    /**
     * Booking time in milliseconds from the time selector, sent to the server in seconds. A value
     * of 0 means no time was picked yet and blocks every estimate.
     */
    private long bookingTime = 0;

    /**
     * Despite its name this turns true only when a service time is picked; while false, the
     * confirm button reopens the time selector instead of submitting.
     */
    private boolean addressReady = false;

    /**
     * Time selector kept so it can be dismissed when the app goes to the background or the screen
     * turns off.
     */
    private PackageTimeSelector loadingDialog = null;

    /**
     * Sent with each estimate; set from estimateResult.seq when an order is submitted and cleared
     * again after a successful submit.
     */
    private String orderSeq = "";

    /**
     * The basic channel hides the shop row, while CHANNEL_CODE_SHOP needs a shop before estimating
     * or submitting.
     */
    private static final String CHANNEL_CODE_BASIC = "01052";
    private static final String CHANNEL_CODE_SHOP = "01051";

    /**
     * Request code for CarWashListActivity, checked in onActivityResult.
     */
    private static final int REQUEST_SELECT_SHOP = 0x64;

    /**
     * Pay number from onPrePay; the poll task reads it on the Timer thread.
     */
    private String payOrderNo = "";
    /**
     * Extra parameters from a failed submit's popup, sent with the next submitOneKey. A tap on
     * confirm clears them, so only the resubmit after payment carries them.
     */
    public HashMap<String, String> appParams = null;
    /**
     * Created only together with pollTimer inside onPrePay's lock on this activity; stopPoll
     * clears both.
     */
    private PaymentPollTask pollTask = null;

    private Timer pollTimer = null;

    /**
     * 轮询支付状态，已付款时自动提交订单
     *
     * @param orderNo
     */
    private void pollPaymentStatus(String orderNo) {

        // Runs on the Timer thread; once the payment screen is no longer visible, polling stops
        // without another query.
        if (!EDJPaymentActivity.isVisible) {

            stopPoll();
            return;
        }

        // Queries with the prepay channel and the same scene used in submitOrder; replies arrive
        // through the ResponseListener.
        PayApi.queryPayStatus(orderNo, PayChannel.PrePay.getValue(), PayScene.DaijiaOrderPayment.getValue(), new ResponseListener<StatusResponse>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, StatusResponse result) {
                // A null reply or empty status leaves the timer running, so the next tick asks
                // again.
                if (result == null || TextUtils.isEmpty(result.status)) {
                    return;
                }

                Logger.d("edjpay__", "result.status:" + result.status, new Object[0]);

                // Only status "2" acts. This check and onPaySuccess both read
                // EDJPaymentActivity.isVisible and then clear it, so whichever path sees it true
                // first submits and the other finds it false.
                if ("2".equals(result.status)) {
                    if (EDJPaymentActivity.isVisible) {
                        Logger.d("edjpay__", "reqPaymentStatus submit", new Object[0]);
                        submitOrder();
                    } else {
                        Logger.d("edjpay__", "no reqPaymentStatus submit", new Object[0]);
                    }

                    EDJPaymentActivity.isVisible = false;

                    // Posted whenever status is "2", even when no submit happened.
                    AppGlobals.adEventBus.post(new PaymentInfoEvent(PayChannel.PrePay));
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError volleyError) {
                // Polling stops only when a top activity exists and reports a working network;
                // with the network down the timer keeps going so a later tick can retry.
                Activity act = EDJApp.getInstance().getTopActivity();
                if (act != null && NetWorkUtils.IsNetWorkEnable(act)) {
                    /**
                     网络可用时，无论有什么错误码，停止轮询
                     */
                    stopPoll();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyMapView();

        // Resets both flags so a fresh time pick is needed before submitting from this instance.
        addressReady = false;
        orderSeq = "";

        setTitleText(getString(R.string.wash_car_title));
        setLeftButtonBackground(R.drawable.btn_title_back);
        // bindViews runs before initData so loadingAnimation and the click listeners exist before
        // initData can open the selector that leads to an estimate.
        bindViews();
        initData();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cancels any payment poll so the Timer thread does not keep querying after the activity
        // is gone.
        stopPoll();
    }

    /**
     * Cancels the payment poll; the Timer thread and the main thread both come here.
     */
    private synchronized void stopPoll() {
        // Both fields are nulled after cancelling so that onPrePay's null check can start a new
        // timer on the next payment.
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }


    /**
     * Sends every tappable row and button to onClick; the cast assumes loadingView's background is
     * an AnimationDrawable.
     */
    private void bindViews() {

        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        startAddressLayout.setOnClickListener(this);
        endAddressLayout.setOnClickListener(this);
        washTimeLayout.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        estimateLayout.setOnClickListener(this);

    }

    /**
     * Fetches the bookable times for the start address's city and shows them in
     * PackageTimeSelector; picking one is the only way bookingTime and addressReady get set.
     */
    private void loadCityInfo() {

        // With no start address it returns quietly, with no message to the user.
        if (startAddress == null) {

            return;
        }

        OrderApi2.fetchPackageTimeOrderTime(startAddress.cityId, "10800", subBusiness, channel, new ResponseListener<OrderTimeResponse>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, OrderTimeResponse orderTimeResponse) {

                if (orderTimeResponse != null) {

                    loadingDialog = PackageTimeSelector.showSelector(orderTimeResponse.title,
                            orderTimeResponse, true, new ListenerUtil.ResultCallback2<Long, String>() {
                                @Override
                                public void onResult(Long time, String timeText) {

                                    // The pick sets the flag and the time before requestEstimate,
                                    // whose bookingTime guard would otherwise return at once.
                                    addressReady = true;

                                    bookingTime = time;

                                    washTimeText.setTextColor(getResources().getColor(R.color.color_19191A));
                                    // Shows the picked time text followed by "洗车" and switches the
                                    // row to the normal text color.
                                    washTimeText.setText(timeText + "洗车");

                                    requestEstimate();

                                }
                            });

                } else {

                    // A null reply gets the same message as a network error.
                    ToastUtil.showMessage("数据加载异常，请稍后再试");
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError volleyError) {

                ToastUtil.showMessage("数据加载异常，请稍后再试");
            }
        });


    }

    private void initData() {

        // Uses the start address that StartAddressView already holds, if any, so an estimate can
        // run without the user picking again.
        if (StartAddressView.currentAddress != null) {

            startAddress = StartAddressView.currentAddress;
            startAddressText.setText(StartAddressView.currentAddress.name);
        }

        if (getIntent() != null) {

            // Expects a JSON string whose "select" object carries channel, sub_business and photo;
            // a JSONException is only printed.
            String data = getIntent().getStringExtra("data");

            try {

                JSONObject jsonObject = new JSONObject(data);

                JSONObject selectJsonObject = jsonObject.optJSONObject("select");

                // optString returns "" for a missing key, so channel "" matches neither constant
                // and the layout takes the shop branch.
                channel = selectJsonObject.optString("channel");

                subBusiness = selectJsonObject.optString("sub_business");

                String photoStr = selectJsonObject.optString("photo");

                if (!TextUtils.isEmpty(photoStr)) {

                    loadHeaderImage(photoStr);

                }

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

        //  01051：到店；01052：选址
        if (CHANNEL_CODE_BASIC.equals(channel)) {

            // With no shop row the start icon becomes a single marker, centered vertically with a
            // 17 dp left margin.
            endAddressLayout.setVisibility(View.GONE);
            startAddressLine.setImageResource(R.drawable.icon_start);
            FrameLayout.LayoutParams startParam = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            startParam.gravity = Gravity.CENTER_VERTICAL;

            startParam.setMargins(DensityUtil.dp2px(this, 17.0F), 0, 0, 0);

            startAddressLine.setLayoutParams(startParam);
        } else {

            endAddressLayout.setVisibility(View.VISIBLE);
            startAddressLine.setImageResource(R.drawable.add_start_to);
            // Shop channels show both markers and the connecting line to the shop row.
            startAddressLineBottom.setVisibility(View.VISIBLE);
        }

        // Opens the time selector on entry whenever a start address is already known.
        loadCityInfo();

    }

    /**
     * 加载上部Banner
     *
     * @param photoStr
     */
    private void loadHeaderImage(String photoStr) {

        int width = AppUtil.getScreenWidth((Context) this);

        // Keeps a 750:328 banner ratio using integer division; for example a 1080 px wide screen
        // gives 1080 * 328 / 750 = 472 px.
        int height = width * 328 / 750;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);

        topImage.setLayoutParams(lp);

        if (!TextUtils.isEmpty(photoStr)) {

            Uri headUri = Uri.parse(photoStr);
            int placeholder = R.drawable.baoshi_default;
            int error = R.drawable.baoshi_default;

            // Loaded through the application context, so Glide ties the request to the application
            // rather than to this activity. The same default drawable serves as placeholder and
            // error image.
            com.bumptech.glide.Glide.with(BaseApplication.getGlobalContext())
                    .load(headUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(placeholder)
                    .error(error)
                    .into(topImage);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // 选起点
            case R.id.wash_start_addr:

                chooseStartAddress();

                break;

            // 洗车地址（选终点）
            case R.id.view_wash_end_address:

                chooseEndAddress();

                break;

            // 时间
            case R.id.wash_time:

                // Tapping the time row reopens the selector; a new pick re-estimates through its
                // callback.
                loadCityInfo();

                break;

            // 刷新按钮
            case R.id.retry_wash_rl:

                requestEstimate();

                break;

            // 提交订单
            case R.id.tv_wash_btn:

                // Before any time is picked, the confirm button opens the time selector instead of
                // submitting.
                if (!addressReady) {

                    loadCityInfo();

                    return;
                }

                //  01051：到店，需先选择洗车地点
                if (CHANNEL_CODE_SHOP.equals(channel) && endAddress == null) {

                    // Shop channels with no shop picked open the shop list instead of submitting.
                    chooseEndAddress();

                } else {

                    // A missing start address makes the tap do nothing.
                    if (startAddress != null) {

                        // checkPermissions calls back at once and only once; submitting happens
                        // only when every guard passes.
                        checkPermissions(this, new ListenerUtil.ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean isGranted) {
                                if (isGranted) {

                                    // Drops popup parameters left from an earlier failed submit,
                                    // so a submit the user starts goes without them.
                                    if (appParams != null) {
                                        appParams.clear();
                                        appParams = null;
                                    }

                                    submitOrder();
                                }
                            }
                        });
                    }
                }

                break;

            case R.id.ll_wash_estimate:
                if (estimateResult != null && !TextUtils.isEmpty(estimateResult.feeDetailUrl)) {
                    AppGlobals.orderApi.openUrl(this, estimateResult.feeDetailUrl);
                }
                break;

            default:
                break;
        }

    }

    /**
     * 选择起点
     */
    private void chooseStartAddress() {

        // Opens the address picker in start mode; the chosen address comes back through the
        // callback below.
        SelectAddressActivity.startSelectAddress(
                getString(R.string.txt_input_address_start),
                SelectAddressActivity.MODE_START, "FROM_ADDRESS_START", new SelectAddressActivity.AddressCallback() {
                    @Override
                    public void onAddressPicked(final AddressInfo2 address) {
                        if (address == null) {
                            return;
                        }

                        /**
                         地址发生改变时，清空终点地址
                         */
                        if (startAddress != null &&
                                (startAddress.latitude != address.latitude || startAddress.longitude != address.longitude)) {
                            Logger.d(TAG, "start address is changed", new Object[0]);
                            endAddress = null;
                            endAddressText.setTextColor(getResources().getColor(R.color.color_44A7EF));
                            endAddressText.setText("请选择洗车地点");
                            detailAddressText.setVisibility(View.GONE);
                            washContentLayout.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                            washContentBox.setVisibility(View.INVISIBLE);
                        }


                        Logger.d(TAG, "onGetAddress cityid=" + address.cityId, new Object[0]);

                        startAddressText.setText(address.name);

                        String cityJsonArray = "";

                        // The start config may list channels whose city must be found by location.
                        // For example, with channel "01051" an item "0-01051" sends the address
                        // through locateCity before it is applied.
                        CityData cityData = StartConfigManager.getInstance().getStartConfig();
                        if (cityData != null) {
                            cityJsonArray = cityData.getLocateChannels();
                        }

                        if (!TextUtils.isEmpty(cityJsonArray)) {
                            ParameterizedType type = TypeUtils.newParameterizedType(List.class, String.class);
                            List<String> cityArray = AppGlobals.gson.fromJson(cityJsonArray.toString(), type);

                            if (cityArray != null && cityArray.size() > 0) {
                                for (String item : cityArray) {
                                    if (!TextUtils.isEmpty(item) && ("0-" + channel).equals(item)) {

                                        locateCity(address);
                                        return;
                                    }
                                }
                            }
                        }

                        // Reached when the config has no list or no item matches; the address is
                        // applied as picked.
                        setStartAddressAndEstimate(address);

                    }
                });
    }

    /**
     * 设置起点并估价
     *
     * @param address
     */
    private void setStartAddressAndEstimate(AddressInfo2 address) {

        // The only place a picked address replaces startAddress; requestEstimate still returns if
        // no time has been chosen.
        startAddress = address;
        requestEstimate();
    }


    /**
     * 获取洗车可服务点
     */
    public void chooseEndAddress() {

        // Shops are listed around the start point, so without one it only shows a message.
        if (startAddress == null) {

            ToastUtil.showMessage("出发地为空");
            return;
        }

        // Passes the start coordinates and display address to the shop list, whose choice comes
        // back in onActivityResult under REQUEST_SELECT_SHOP.
        StartAddress startAddr = new StartAddress();

        startAddr.latitude = startAddress.latitude;
        startAddr.longitude = startAddress.longitude;
        startAddr.address = startAddress.getDisplayAddress();
        CarWashListActivity.launch(this, startAddr, REQUEST_SELECT_SHOP);

    }

    /**
     * 洗车预估
     */
    private void requestEstimate() {

        // Returns without touching the UI unless there is a start address, a booking time and, for
        // shop channels, a shop.
        if (startAddress == null) {

            Logger.d(TAG, "estimate return by mOutsetTime mStartAddress", new Object[0]);

            return;
        }

        if (bookingTime == 0) {

            return;
        }

        if (CHANNEL_CODE_SHOP.equals(channel) && endAddress == null) {

            Logger.d(TAG, "estimate return by mEndAddress", new Object[0]);

            return;
        }

        // Cancels the previous estimate so only the newest one is pending.
        if (estimateRequest != null) {

            estimateRequest.cancel();
        }

        // Loading state: the content box is hidden, retry and tips are hidden, and confirm stays
        // disabled until a reply succeeds.
        washContentLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
        washContentBox.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.GONE);
        confirmButton.setEnabled(false);

        // The shop name is sent as "" when no shop is chosen, as in the basic channel.
        String shopName = "";
        if (endAddress != null) {
            shopName = endAddress.name;
        }

        // endAddress may be null here for the basic channel. The time is sent in seconds, for
        // example 90000 ms becomes 90.
        estimateRequest = OrderApi2.fetchPackageFeeEstimate(startAddress,
                endAddress, orderSeq,
                "10800", subBusiness, channel,
                "",
                bookingTime / 1000, 1, 1, "", shopName,
                new ResponseListener<PackageDetail>() {


                    @Override
                    public void onSuccess(RequestHandle c,
                                          PackageDetail response) {

                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        loadingView.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                        washContentBox.setVisibility(View.VISIBLE);
                        // Confirm is enabled only after a successful estimate, so submitOrder
                        // normally has estimateResult set.
                        confirmButton.setEnabled(true);

                        estimateResult = response;

                        if (!TextUtils.isEmpty(response.feeText)) {

                            estimateLayout.setVisibility(View.VISIBLE);

                            // setHtmlText renders the fee text as HTML with the custom font tag
                            // handler.
                            setHtmlText(estimateText, response.feeText);

                        } else {

                            estimateLayout.setVisibility(View.INVISIBLE);
                        }

                        // The first entry goes to bonusText and the second to descText. A list of
                        // one entry shows bonusText and hides descText; a null list leaves both as
                        // they were.
                        List<String> descList = response.descList;
                        if (descList != null) {

                            if (descList.size() > 0 && !TextUtils.isEmpty(response.descList.get(0))) {


                                bonusText.setVisibility(View.VISIBLE);

                                setHtmlText(bonusText, response.descList.get(0));

                            } else {

                                bonusText.setVisibility(View.GONE);
                            }

                            if (descList.size() > 1 && !TextUtils.isEmpty(response.descList.get(1))) {


                                descText.setVisibility(View.VISIBLE);

                                setHtmlText(descText, response.descList.get(1));

                            } else {

                                descText.setVisibility(View.GONE);
                            }

                        }

                        // Tips show only when present, with "温馨提示" as the title when the reply
                        // gives none.
                        if (!TextUtils.isEmpty(response.tips)) {

                            tipsLayout.setVisibility(View.VISIBLE);

                            if (!TextUtils.isEmpty(response.tipsTitle)) {

                                tipsTitleText.setText(response.tipsTitle);
                            } else {

                                tipsTitleText.setText("温馨提示");
                            }

                            tipsText.setText(response.tips);
                        } else {

                            tipsLayout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError(RequestHandle c,
                                        VolleyError error) {


                        // On failure confirm stays disabled and the retry row is shown; a toast
                        // appears only when the error has a message.
                        confirmButton.setEnabled(false);
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        loadingView.setVisibility(View.GONE);
                        washContentBox.setVisibility(View.INVISIBLE);
                        retryLayout.setVisibility(View.VISIBLE);

                        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                            ToastUtil.showMessage(error.getMessage());
                        }

                    }


                });

    }

    /**
     * 提交订单
     */
    public void submitOrder() {

        // Builds the one-key request from the channel, the sub-business, the signed-in user's
        // phone (used for both phone fields), the start address and a count of one.
        SubmitOneKeyReqModel model = new SubmitOneKeyReqModel();
        model.bookingType = OrderType.fromCode(channel);
        model.business = "10800";
        model.subBusiness = subBusiness;
        model.channel = channel;
        model.source = "0";
        model.payType = 0;
        model.phone = UserSession.getUserInfo().phone;
        model.customerPhones = UserSession.getUserInfo().phone;
        model.startAddress = startAddress;
        model.number = 1;
        PackageOrderInfo info = new PackageOrderInfo();

        if (estimateResult != null) {

            // The estimate's seq ties the order to the estimate shown; without an estimate it
            // keeps the PackageOrderInfo default.
            info.seq = estimateResult.seq;
        }
        // Booking time goes in seconds, like in the estimate request.
        info.bookingTime = bookingTime / 1000;
        info.destAddressCity = startAddress.cityName;

        if (estimateResult != null) {

            // Remembered so a re-estimate after a failed submit sends the same seq.
            orderSeq = estimateResult.seq;
        }
        // Paired with hideWaiting in the callback, which runs for both success and failure. Codes
        // other than 1340008 and 21 only hide the waiting state.
        showWaiting2();

        OrderSubmitManager.getInstance().submitOneKey(model, null, appParams, info,
                new OrderSubmitManager.SubmitCallback() {
                    @Override
                    public void onSubmitResult(boolean success, String couponId, String orderId, int code, String phone, JSONObject extraData) {

                        hideWaiting();

                        if (success) {

                            Logger.d(TAG, "wash submit succ", new Object[0]);

                            // Success clears the seq, closes this screen and then posts
                            // PaymentSuccessEvent.
                            orderSeq = "";

                            WashCarSubmitActivity.this.finish();

                            AppGlobals.adEventBus.post(new PaymentSuccessEvent(true));


                        } else {
                            // This code leads to prepayment: the reply's data object is parsed
                            // with Gson into a UiWrapper, and its popup extra supplies estimateId,
                            // fee and appParams.
                            if (code == 1340008) {
                                int payChannel = PayChannel.PrePay.getValue();
                                int payScene = PayScene.DaijiaOrderPayment.getValue();


                                JSONObject jsonObject = extraData.optJSONObject("data");
                                UiWrapper uiWrapper = null;
                                if (jsonObject != null) {
                                    try {
                                        String json = jsonObject.toString();
                                        if (!TextUtils.isEmpty(json)) {
                                            uiWrapper = AppGlobals.gson.fromJson(json, UiWrapper.class);
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (uiWrapper != null) {
                                    if (uiWrapper.uiConfig != null) {
                                        if (uiWrapper.uiConfig.popup != null) {
                                            if (uiWrapper.uiConfig.popup.extra != null) {

                                                // Non-empty popup params are kept for the submit
                                                // that follows payment; empty ones clear any earlier
                                                // set.
                                                if (!uiWrapper.uiConfig.popup.extra.appParams.isEmpty()) {

                                                    WashCarSubmitActivity.this.appParams = uiWrapper.uiConfig.popup.extra.appParams;
                                                } else {

                                                    if (appParams != null) {
                                                        appParams.clear();
                                                        appParams = null;
                                                    }
                                                }

                                                // Payment starts only when every level of uiWrapper
                                                // down to popup.extra is present; otherwise nothing
                                                // further happens.
                                                startPrePay(payChannel, payScene, uiWrapper.uiConfig.popup.extra.estimateId, uiWrapper.uiConfig.popup.extra.fee);
                                            }
                                        }
                                    }
                                }

                            } else if (code == 21) {

                                // This code re-estimates and shows the callback's phone string as
                                // the toast text.
                                requestEstimate();

                                ToastUtil.showMessage(phone);

                            }

                        }

                    }
                });

    }

    /**
     * 获取支付方式后跳转支付
     *
     * @param estimateId
     */
    private void startPrePay(final int payChannel, final int payScene, final String estimateId, final String price) {

        // Checks the network first, so an offline tap gives a hint instead of a failed request.
        if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {

            ToastUtil.showMessage(R.string.check_network);

            return;
        }

        PayApi.getPayTypeList(payChannel, payScene, estimateId, null, null, 1, 0, "0", null, new ResponseListener<PayInfo>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, PayInfo result) {

                // The payment screen opens only when a pay-type list came back; an empty reply
                // does nothing.
                if (result != null && result.getPayTypeList() != null) {

                    startPayment(estimateId, result, payChannel, payScene, 0, price, "");
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError volleyError) {

                ToastUtil.showMessage(volleyError.getMessage());
            }
        });
    }

    /**
     * Opens the payment screen for the prepay estimate; its callbacks start polling on onPrePay
     * and resubmit the order on onPaySuccess.
     */
    public void startPayment(final String estimateId, final PayInfo result, final int payChannel,
                             final int payScene, int timeout, String price, String feeType) {

        int payType = 0;
        EDJPaymentActivity.start(estimateId, result, payChannel, payScene, payType, 0, feeType, 0.00, "", new PayCallback() {
            @Override
            public void onPrePay(final String payNo) {

                // Stored for PaymentPollTask, which reads it on each tick.
                payOrderNo = payNo;

                Logger.d("edjpay__", "startPrePay", new Object[0]);
                // Same lock as stopPoll, so a timer is only created while none exists and cannot
                // interleave with cancellation.
                synchronized (WashCarSubmitActivity.this) {
                if (pollTask == null) {

                    int pollInterval = 0;

                    CityData cityData = StartConfigManager.getInstance().getStartConfig();
                    if (cityData != null) {
                        pollInterval = cityData.getPayPollInterval();
                    }
                    // Interval in seconds from the start config, with 0 meaning 3. For example 3
                    // gives a 3000 ms period, and the first check runs at once because the delay
                    // is 0.
                    if (pollInterval == 0) {
                        pollInterval = 3;
                    }

                    Logger.d("edjpay__", "startPrePay111", new Object[0]);

                    pollTask = new PaymentPollTask();

                    pollTimer = new Timer();
                    pollTimer.schedule(pollTask, 0, pollInterval * 1000);

                }
                }
            }

            @Override
            public void onPaySuccess(String payNo) {

                // Refreshes the user info after a payment, with no callback.
                UserSession.refreshUserInfo((ListenerUtil.ResultCallback2) null);

                // Same isVisible handshake as the poll, so the order is resubmitted only once
                // whichever path reports payment first.
                if (EDJPaymentActivity.isVisible) {
                    Logger.d("edjpay__", "paySuccess submit", new Object[0]);
                    submitOrder();
                }

                EDJPaymentActivity.isVisible = false;

                AppGlobals.adEventBus.post(new PaymentInfoEvent(PayChannel.PrePay));
            }

            // Failures and errors from the payment screen take no action here; the poll stops
            // through its own checks or a PaymentCancelEvent.
            @Override
            public void onFailure(String tradeNo, String method, JSONObject extraData) {

            }

            @Override
            public void onPayError(String tradeNo, ApiError error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from any screen are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SELECT_SHOP) {

            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            // The shop list returns its choice as a Serializable under "selected_shop".
            ShopInfo shopInfo = (ShopInfo) bundle.getSerializable("selected_shop");
            endAddress = shopInfo;

            endAddressText.setTextColor(getResources().getColor(R.color.color_19191A));
            // Name and detail address are each shown only when non-empty; otherwise the row keeps
            // its earlier text.
            if (!TextUtils.isEmpty(shopInfo.name)) {

                endAddressText.setText(shopInfo.name);
            }

            if (!TextUtils.isEmpty(shopInfo.address)) {

                detailAddressText.setVisibility(View.VISIBLE);

                detailAddressText.setText(shopInfo.address);
            }

            // The estimate is posted to the UI handler 500 ms later instead of running inline.
            Globals.UI_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {

                    requestEstimate();
                }
            }, 500);

        }
    }

    private void locateCity(final AddressInfo2 address) {

        if (cityRequest != null) {

            cityRequest.cancel();
        }

        // Uploads the picked address and reads location.street.component.city_id from the reply; a
        // non-empty id, trimmed, replaces address.cityId before the address is applied.
        cityRequest = GpsApi.uploadLocation(address,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        if (json == null)
                            return;

                        try {
                            JSONObject locationJson = json.optJSONObject("location");
                            if (locationJson != null) {
                                JSONObject streetJson = locationJson.optJSONObject("street");

                                if (streetJson != null) {
                                    JSONObject componentJson = streetJson.optJSONObject("component");

                                    if (componentJson != null) {
                                        String cityId = componentJson.optString("city_id");

                                        if (!TextUtils.isEmpty(cityId)) {
                                            address.cityId = cityId.trim();
                                        }

                                        Logger.d(TAG, "GPS cityid=" + address.cityId, new Object[0]);

                                        // startAddress is replaced here once the reply carries
                                        // location.street.component, and on a request error with
                                        // the address's own cityId. On another reply shape it keeps
                                        // its previous value.
                                        setStartAddressAndEstimate(address);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Parse errors are only printed and leave startAddress unchanged.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        setStartAddressAndEstimate(address);
                    }
                });

    }

    @Event(runOn = ThreadType.MAIN)
    public void onAppStateEvent(AppStateEvent event) {

        // Coming to the foreground re-estimates under the usual guards, and going to the
        // background dismisses the time selector.
        if (event.isEnterForeground()) {

            Logger.d(TAG, "isEnterForeground", new Object[0]);

            requestEstimate();

        } else {

            Logger.d(TAG, "isEnterForeground2", new Object[0]);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onScreenStateEvent(ScreenStateEvent event) {

        // Screen on re-estimates; screen off dismisses the selector, as for app state.
        if (event.isScreenOn()) {

            Logger.d(TAG, "isScreenOn", new Object[0]);

            requestEstimate();

        } else {

            Logger.d(TAG, "isScreenOn2", new Object[0]);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Runs the order guards in order: signed in, no pending order, no pending Sq order. The first
     * that fails reports false and the rest are skipped.
     */
    private void checkPermissions(Context context, ListenerUtil.ResultCallback<Boolean> callback) {
        if (!OrderGuard.ensureLoggedIn()) {
            callback.onResult(false);
            return;
        }

        if (!OrderGuard.ensureNoPendingOrder()) {
            callback.onResult(false);
            return;
        }

        if (!OrderGuard.ensureNoPendingSqOrder()) {
            callback.onResult(false);
        } else {
            callback.onResult(true);
        }
    }

    /**
     * Renames font tags so FontTagHandler("myfont") handles them instead of Html's own font
     * handling. For example "<font color='#f00'>9</font>" becomes "<myfont
     * color='#f00'>9</myfont>". Null or empty input gives "".
     */
    private String fixFontTags(String text) {

        if (!TextUtils.isEmpty(text)) {

            text = text.replace("<font", "<myfont");
            if (!TextUtils.isEmpty(text)) {

                return text.replace("font>", "myfont>");
            }
        }

        return "";
    }

    private void setHtmlText(TextView tv, String str) {

        // From Android N on, the flag form of fromHtml is used; earlier versions use the form
        // without flags, and both use the same tag handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            tv.setText(Html.fromHtml(fixFontTags(str), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV, null, new FontTagHandler("myfont")));
        } else {

            tv.setText(Html.fromHtml(fixFontTags(str), null, new FontTagHandler("myfont")));

        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPaymentCancelEvent(PaymentCancelEvent event) {


        // Cancelling payment ends the status polling.
        stopPoll();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onWxPayFinishEvent(WxPayFinishEvent event) {

        Logger.d("edjpay__", "DJWXPayFinishEvent", new Object[0]);

        // Opens the orders screen for OrderSubmitManager.pendingOrderNumber on the current top
        // activity, but only when that activity is still valid.
        Activity act = EDJApp.getInstance().getTopActivity();
        if (AppUtil.isActivityValid(act)) {

            Logger.d("edjpay__", "dj jump again", new Object[0]);

            OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), OrderSubmitManager.pendingOrderNumber, false);

        } else {

            Logger.d("edjpay__", "dj not jump again", new Object[0]);
        }

    }

    /**
     * Timer task that runs pollPaymentStatus once per period on the Timer's own thread.
     */
    class PaymentPollTask extends TimerTask {

        @Override
        public void run() {

            // Catching every exception keeps one failed tick from ending the Timer thread, which
            // would stop all later polls.
            try {

                pollPaymentStatus(payOrderNo);
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }


}
