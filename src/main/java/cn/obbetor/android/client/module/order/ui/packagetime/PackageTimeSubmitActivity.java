/*
 * Drives a timed-package booking screen where the user picks a start address, a destination city,
 * a package, a departure time and one-way or round trip. Most of these choices feed a fee estimate
 * request that refreshes the middle panel. Confirm builds a one-key order and submits it through
 * OrderSubmitManager. When the server answers with code 1340008, a prepay flow opens the payment
 * screen and polls payment status on a Timer, resubmitting the order once payment succeeds. The
 * estimate, submit and prepay paths share startAddress, destCityId, packageId, bookingTime, seq
 * and appParams, while event-bus handlers re-estimate when the app or screen comes back.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

import cn.obbetor.android.client.module.payment.PayCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.api.GpsApi;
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
import cn.obbetor.android.client.core.event.OrderSubmittedEvent;
import cn.obbetor.android.client.core.event.PaymentCancelEvent;
import cn.obbetor.android.client.core.event.ScreenStateEvent;
import cn.obbetor.android.client.core.event.WxPayFinishEvent;
import cn.obbetor.android.client.order.response.UiWrapper;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.order.data.PackageOrderInfo;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.module.order.ui.submit.CityChoiceActivity;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.PayScene;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.module.payment.event.PaymentInfoEvent;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.FontTagHandler;
import cn.obbetor.android.client.util.ListenerUtil;
import cn.obbetor.android.client.util.OrderGuard;
import cn.obbetor.android.client.util.TypeUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ViewMapping(R.layout.activity_package_time)
public class PackageTimeSubmitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for Logger.d calls; the payment paths log under their own fixed tag instead.
     */
    private static final String TAG = PackageTimeSubmitActivity.class.getSimpleName();
    @ViewMapping(R.id.package_top_img)
    private ImageView topImage;
    @ViewMapping(R.id.tips_title)
    private TextView tipsTitleText;
    @ViewMapping(R.id.tv_meal)
    private TextView mealText;
    @ViewMapping(R.id.layout_meal)
    private RelativeLayout mealLayout;
    //出发时间
    @ViewMapping(R.id.tv_time)
    private TextView departureTimeText;
    @ViewMapping(R.id.layout_time)
    private RelativeLayout timeLayout;
    //起始地址
    @ViewMapping(R.id.layout_start_addr)
    private FrameLayout startAddressLayout;
    @ViewMapping(R.id.tv_start_address)
    private TextView startAddressText;
    //终点地址
    @ViewMapping(R.id.view_end_address)
    private RelativeLayout endAddressLayout;
    @ViewMapping(R.id.tv_end_address)
    private TextView endAddressText;
    @ViewMapping(R.id.layout_route)
    private LinearLayout routeLayout;
    @ViewMapping(R.id.route_line)
    private View routeLine;
    //询价页面中间部分
    @ViewMapping(R.id.layout_content)
    private LinearLayout contentLayout;
    /**
     * The one-way and round-trip boxes are kept opposite by the listeners in bindListeners; only
     * roundWaySwitch is read when deriving trip and service types.
     */
    @ViewMapping(R.id.iv_one_way_switch)
    private CheckBox oneWaySwitch;
    @ViewMapping(R.id.iv_round_way_switch)
    private CheckBox roundWaySwitch;
    @ViewMapping(R.id.tv_estimate)
    private TextView estimateText;
    @ViewMapping(R.id.tv_bonus)
    private TextView bonusText;
    //询价页面底部提示
    @ViewMapping(R.id.layout_tips)
    private LinearLayout tipsLayout;
    @ViewMapping(R.id.tips)
    private TextView tipsText;
    //底部预估费用
    @ViewMapping(R.id.confirm_layout)
    private RelativeLayout confirmLayout;
    @ViewMapping(R.id.order_confirm)
    private TextView confirmButton;
    /**
     * Tapping this row opens the fee detail URL of the last estimate, if it has one.
     */
    @ViewMapping(R.id.ll_estimate)
    private LinearLayout estimateLayout;
    //加载
    @ViewMapping(R.id.tv_loading)
    private ImageView loadingView;
    @ViewMapping(R.id.retry_rl)
    private RelativeLayout retryLayout;
    //估价回来
    private PackageDetail estimateQuote;
    /**
     * Null until loadIntentData or the start address picker sets it; requestEstimate and
     * loadDepartureTimes return early while it is null.
     */
    private AddressInfo2 startAddress;
    /**
     * Compared with startAddress.cityId: equal means an in-city trip, different means a cross-city
     * trip.
     */
    private String destCityId = "";
    private String cityName = "";
    /**
     * Set only when the city chooser returns a city different from the current one; from then on
     * applyStartAddress keeps the chosen destination instead of resetting it to the start city.
     */
    private boolean cityChanged = false;
    //包时套餐id
    private String packageId = "";

    /**
     * Remembered from the latest estimate that carried a non-empty feeDetailUrl, so a later reply
     * without one keeps the earlier link for the content panel.
     */
    private String contentUrl = "";
    /**
     * Milliseconds, with 0 meaning not yet chosen; it is divided by 1000 into seconds whenever it
     * is sent to the server.
     */
    private long bookingTime = 0;
    private AnimationDrawable loadingAnimation;
    /**
     * Held so that a new locate or estimate call can cancel the one still in flight and only the
     * latest reply updates the screen.
     */
    private JsonRequest pendingLocateRequest;
    private RequestHandle pendingEstimateRequest;

    /**
     * Limits the recommend dialog to once per activity instance; onCreate resets it and
     * showRecommendDialog sets it.
     */
    private boolean recommendShown = false;
    private PackageListResponse.PackageItem selectedPackage = new PackageListResponse.PackageItem();
    private List<PackageListResponse.PackageItem> packageList = new ArrayList<>();

    /**
     * Until a time is picked, the confirm button reopens the time selector instead of submitting.
     */
    private boolean timeSelected = false;
    private PackageTimeSelector timeDialog = null;

    private PackageSelectorDialog packageDialog = null;
    /**
     * Sent with each estimate; submitOrder refreshes it from the last quote and a successful
     * submit clears it.
     */
    private String seq = "";

    private Dialog recommendDialog = null;

    /**
     * Order number handed back by the payment screen in onPrePay and polled by PaymentPollTask.
     */
    private String payId = "";
    /**
     * Task and timer are created together in onPrePay and cleared together in stopPayPoll, both
     * under this activity's monitor.
     */
    private PaymentPollTask payPollTask = null;
    private Timer payPollTimer = null;
    /**
     * Extra parameters from the prepay popup, passed to submitOneKey; a fresh confirm tap clears
     * them so only the post-payment resubmit carries them.
     */
    public HashMap<String, String> appParams = null;

    /**
     * Starts a new fee estimate for the current selections, cancelling any pending one, and
     * updates loading, content, tips and confirm state from the reply.
     */
    private void requestEstimate() {
        if (startAddress == null) {
            return;
        }

        // With no time picked yet the estimate uses the current moment.
        if (bookingTime == 0) {
            bookingTime = System.currentTimeMillis();
        }

        if (pendingEstimateRequest != null) {
            pendingEstimateRequest.cancel();
        }

        // The confirm button stays disabled until a reply arrives, so the user cannot submit
        // against a stale quote.
        loadingView.setVisibility(View.VISIBLE);
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
        contentLayout.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.GONE);
        confirmButton.setEnabled(false);
        // Example: start city "1" and destination "1" give 1 and 1; destination "2" with round
        // trip checked gives 2 and 2; destination "2" one-way gives 2 and 1. An empty start cityId
        // keeps both at 1.
        int travelingType = 1;
        int serviceType = 1;

        if (startAddress != null && !TextUtils.isEmpty(startAddress.cityId)) {
            if (!startAddress.cityId.equals(destCityId)) {
                travelingType = 2;
                if (roundWaySwitch.isChecked()) {
                    serviceType = 2;
                }
            }
        }

        // bookingTime goes out in seconds, so 90061000 ms is sent as 90061.
        pendingEstimateRequest = OrderApi2.fetchPackageFeeEstimate(startAddress, null, seq,
                "10800", "21400", "01050", packageId,
                bookingTime / 1000, travelingType, serviceType, destCityId, "",
                new ResponseListener<PackageDetail>() {
                    @Override
                    public void onSuccess(RequestHandle handle, PackageDetail response) {
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        loadingView.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        confirmButton.setEnabled(true);
                        estimateQuote = response;
                        // An empty feeDetailUrl leaves the previous contentUrl in place.
                        if(!TextUtils.isEmpty(response.feeDetailUrl)){
                            contentUrl = response.feeDetailUrl;
                        }
                        if (!TextUtils.isEmpty(response.feeText)) {
                            estimateLayout.setVisibility(View.VISIBLE);
                            setHtmlText(estimateText, response.feeText);
                        } else {
                            estimateLayout.setVisibility(View.INVISIBLE);
                        }
                        // Only the first deduction text is shown, and only if it is non-empty.
                        if (response.deductTexts != null && response.deductTexts.size() > 0 && !TextUtils.isEmpty(response.deductTexts.get(0))) {
                            bonusText.setVisibility(View.VISIBLE);
                            setHtmlText(bonusText, response.deductTexts.get(0));
                        } else {
                            bonusText.setVisibility(View.GONE);
                        }
                        // Tips are shown only when descText is present; the title falls back to a
                        // fixed default when descTitle is empty.
                        if (!TextUtils.isEmpty(response.descText)) {
                            tipsLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(response.descTitle)) {
                                tipsTitleText.setText(response.descTitle);
                            } else {
                                tipsTitleText.setText("温馨提示");
                            }
                            tipsText.setText(response.descText);
                        } else {
                            tipsLayout.setVisibility(View.GONE);
                        }
                        // The recommend dialog needs all of these: not shown before, hasRecommend
                        // equal to "1", and a recommended package with a non-empty id.
                        if (!recommendShown && !TextUtils.isEmpty(response.hasRecommend) && response.hasRecommend.equals("1") && response.recommendPackage != null && !TextUtils.isEmpty(response.recommendPackage.packageId)) {
                            showRecommendDialog(response.recommendPackage.packageId, response.recommendPackage.packageText, response.recommendPackage.displayText);
                        }
                    }

                    @Override
                    public void onError(RequestHandle handle, VolleyError error) {
                        // On failure the content stays hidden and the retry layout is shown, and
                        // tapping it calls requestEstimate again; a toast appears only if the
                        // error carries a message.
                        confirmButton.setEnabled(false);
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        loadingView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.INVISIBLE);
                        retryLayout.setVisibility(View.VISIBLE);
                        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                            ToastUtil.showMessage(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Font tags are renamed by fixFontTags so FontTagHandler("myfont") receives them as custom
     * tags; API 24 and up also pass the div line-break flag.
     */
    private void setHtmlText(TextView textView, String txt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(fixFontTags(txt), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV, null, new FontTagHandler("myfont")));
        } else {
            textView.setText(Html.fromHtml(fixFontTags(txt), null, new FontTagHandler("myfont")));
        }
    }

    /**
     * Reads the "data" extra as JSON: "select" fills selectedPackage and the top image, and "list"
     * fills packageList. Then it takes the start address from StartAddressView and loads departure
     * times.
     */
    private void loadIntentData() {
        if (getIntent() != null) {
            String data = getIntent().getStringExtra("data");
            try {
                // A JSONException is only printed; any fields set before the failing key stay as
                // they are.
                JSONObject jsonData = new JSONObject(data);
                JSONObject selectObj = jsonData.optJSONObject("select");
                selectedPackage.id = selectObj.optString("id");
                selectedPackage.packageText = selectObj.optString("package_text");
                String photo = selectObj.optString("photo");
                if (!TextUtils.isEmpty(photo)) {
                    loadTopImage(photo);
                }
                JSONArray packageArray = jsonData.optJSONArray("list");
                if (packageArray != null && packageArray.length() > 0) {
                    // Only id and package_text are copied for each list entry; optString yields an
                    // empty string for a missing key.
                    for (int i = 0; i < packageArray.length(); i++) {
                        JSONObject obj = packageArray.optJSONObject(i);
                        PackageListResponse.PackageItem packageItem = new PackageListResponse.PackageItem();
                        packageItem.id = obj.optString("id");
                        packageItem.packageText = obj.optString("package_text");
                        packageList.add(packageItem);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // selectedPackage is created at declaration, so packageId and the meal label come from it
        // even if parsing failed, possibly as empty values.
        if (selectedPackage != null) {
            packageId = selectedPackage.id;
            mealText.setText(selectedPackage.packageText);
        }
        // The shared current address becomes both the start and an in-city destination, so the
        // first estimate is for an in-city trip.
        if (StartAddressView.currentAddress != null) {
            startAddress = StartAddressView.currentAddress;
            startAddressText.setText(startAddress.address);
            endAddressText.setText(StartAddressView.currentAddress.cityName + " 市内服务");
            destCityId = StartAddressView.currentAddress.cityId;
            cityName = StartAddressView.currentAddress.cityName;
            requestEstimate();
        }
        // This call also opens the time selector as soon as its reply arrives.
        loadDepartureTimes();
    }

    /**
     * Wires click handling to onClick and keeps the two trip boxes opposite; it must run before
     * loadIntentData so the loading animation exists for the first estimate.
     */
    private void bindListeners() {
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        startAddressLayout.setOnClickListener(this);
        endAddressLayout.setOnClickListener(this);
        estimateLayout.setOnClickListener(this);
        mealLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        oneWaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A CheckBox only fires its listener when its state actually changes. Checking
                // round trip runs this pair once each: the other box flips, its listener
                // estimates, then this one estimates again, cancelling the first request.
                oneWaySwitch.setChecked(isChecked);
                roundWaySwitch.setChecked(!isChecked);
                requestEstimate();
            }
        });

        roundWaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                roundWaySwitch.setChecked(isChecked);
                oneWaySwitch.setChecked(!isChecked);
                requestEstimate();
            }
        });
    }

    /**
     * Used when the destination becomes cross-city; through the listeners above it triggers a new
     * estimate only if the boxes actually change.
     */
    private void selectOneWay() {
        oneWaySwitch.setChecked(true);
        roundWaySwitch.setChecked(false);
    }

    /**
     * Shows packageList in a selector; a pick updates packageId and the label and re-estimates.
     */
    private void showPackageDialog() {
        packageDialog = PackageSelectorDialog.showPackageSelector("请选择包时套餐", packageList, true, new ListenerUtil.ResultCallback<PackageListResponse.PackageItem>() {
            @Override
            public void onResult(PackageListResponse.PackageItem packageItem) {
                Logger.d(TAG, "id=" + packageItem.id);
                packageId = packageItem.id;
                mealText.setText(packageItem.packageText);
                requestEstimate();
            }
        });
    }


    /**
     * Fetches departure times for the start city and opens the selector with them; a pick stores
     * the time in milliseconds, marks timeSelected, restyles the label and re-estimates.
     */
    private void loadDepartureTimes() {
        if (startAddress == null) {
            return;
        }
        OrderApi2.fetchPackageTimeOrderTime(startAddress.cityId, "10800", "21400", "01050", new ResponseListener<OrderTimeResponse>() {
            @Override
            public void onSuccess(RequestHandle handle, OrderTimeResponse response) {
                if (response != null) {
                    timeDialog = PackageTimeSelector.showSelector(response.title, response, true, new ListenerUtil.ResultCallback2<Long, String>() {
                        @Override
                        public void onResult(Long aLong, String s) {
                            timeSelected = true;
                            bookingTime = aLong;
                            departureTimeText.setTextColor(getResources().getColor(R.color.color_19191A));
                            departureTimeText.setText(s + "出发");
                            requestEstimate();
                        }
                    });
                } else {
                    ToastUtil.showMessage("数据加载异常，请稍后再试");
                }
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                ToastUtil.showMessage("数据加载异常，请稍后再试");
            }
        });
    }

    /**
     * Request code 3 is the one handled in onActivityResult.
     */
    private void openCityChoice() {
        CityChoiceActivity.start(this,
                null, EditAddressWithCityActivity.AddressMode.DestinationAddress, 3);
    }

    /**
     * After a pick the label updates at once. If the start config's tag list contains "0-01050",
     * the city is resolved through locateCity before the address is applied; otherwise it is
     * applied directly.
     */
    private void openStartAddressPicker() {
        SelectAddressActivity.startSelectAddress(getString(R.string.txt_input_address_start),
                SelectAddressActivity.MODE_START, "FROM_ADDRESS_START", new SelectAddressActivity.AddressCallback() {
                    @Override
                    public void onAddressPicked(AddressInfo2 address) {
                        if (address != null) {
                            startAddressText.setText(address.address);

                            Logger.d(TAG, "onGetAddress cityid=" + address.cityId);
                            List<String> tags;
                            CityData cityData = StartConfigManager.getInstance().getStartConfig();
                            String result = "";
                            if (cityData != null) {
                                result = cityData.getTagsJson();
                            }
                            boolean needLocate = false;
                            if (!TextUtils.isEmpty(result)) {
                                ParameterizedType type = TypeUtils.newParameterizedType(List.class, String.class);
                                // The tags are stored as a JSON string array and parsed into
                                // List<String> with Gson.
                                tags = AppGlobals.gson.fromJson(result.toString(), type);
                                if (tags != null && tags.size() > 0) {
                                    for (String tag : tags) {
                                        if (!TextUtils.isEmpty(tag) && "0-01050".equals(tag)) {
                                            locateCity(address);
                                            needLocate = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!needLocate) {
                                applyStartAddress(address);
                            }
                        }
                    }
                });
    }

    /**
     * Builds the one-key order from the fixed business codes, the user's phone, the start address
     * and the package info, then submits it and handles the result codes.
     */
    public void submitOrder() {
        SubmitOneKeyReqModel submitModel = new SubmitOneKeyReqModel();
        submitModel.bookingType = OrderType.fromCode("01050");
        submitModel.business = "10800";
        submitModel.subBusiness = "21400";
        submitModel.channel = "01050";
        submitModel.source = "0";
        submitModel.payType = 0;
        submitModel.phone = UserSession.getUserInfo().phone;
        submitModel.customerPhones = UserSession.getUserInfo().phone;
        submitModel.startAddress = startAddress;
        submitModel.number = 1;

        // This derivation differs from requestEstimate's. Cross-city gives serviceType 2, and
        // travelingType becomes 2 only with round trip; in-city gives 1 and 1. For example,
        // cross-city one-way sends 1 and 2.
        int travelingType = 1;
        int serviceType = 2;
        if (startAddress != null && !TextUtils.isEmpty(startAddress.cityId) && !startAddress.cityId.equals(destCityId)) {
            if (roundWaySwitch.isChecked()) {
                travelingType = 2;
            }
        } else {
            serviceType = 1;
        }
        PackageOrderInfo packageOrderInfo = new PackageOrderInfo();
        packageOrderInfo.travelType = travelingType;
        packageOrderInfo.serviceType = serviceType;
        packageOrderInfo.packageId = this.packageId;
        packageOrderInfo.destinationCityId = this.destCityId;
        packageOrderInfo.seq = estimateQuote.seq;
        // Sent in seconds, like the estimate.
        packageOrderInfo.bookingTime = bookingTime / 1000;
        packageOrderInfo.destAddressCity = cityName;
        if (estimateQuote != null) {
            seq = estimateQuote.seq;
        }

        // The waiting indicator stays up until the submit callback fires, whatever the result.
        showWaiting2();
        OrderSubmitManager.getInstance().submitOneKey(submitModel, null, appParams, packageOrderInfo,
                new OrderSubmitManager.SubmitCallback() {
                    @Override
                    public void onSubmitResult(boolean success, String orderNumber, String extraOrderNumber, int code, String errmsg, JSONObject data) {
                        hideWaiting();
                        // On success the seq is cleared, the screen closes and OrderSubmittedEvent
                        // is posted. Code 1340008 leads to prepay, code 21 reloads departure times
                        // and shows the server message, and any other code only hides the waiting
                        // indicator.
                        if (success) {
                            Logger.d(TAG, "package submit succ");
                            seq = "";
                            finish();
                            AppGlobals.adEventBus.post(new OrderSubmittedEvent(true));
                        } else if (code == 1340008){
                            //需要预支付提示
                            handlePayRequired(data,code);
                        }  else if (code == 21) {
                            loadDepartureTimes();
                            ToastUtil.showMessage(errmsg);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results return before super is called.
        if (resultCode != RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        // A city result with "start" true is ignored here. An empty or unchanged cityId does not
        // set cityChanged, but it is still stored as destCityId.
        if (requestCode == 3) {
            if (!data.getBooleanExtra("start", false)) {
                String cityId = data.getStringExtra("cityId");
                if (!TextUtils.isEmpty(cityId)) {
                    if (!cityId.equals(destCityId)) {
                        cityChanged = true;
                    }
                }
                destCityId = cityId;
                cityName = data.getStringExtra("cityName");
                // Same city as the start gives in-city text and hides the route; a different city
                // shows the route and forces one-way, then the estimate runs with the new
                // destination.
                if (destCityId.equals(startAddress.cityId)) {
                    endAddressText.setText(cityName + " 市内服务");
                    routeLayout.setVisibility(View.GONE);
                    routeLine.setVisibility(View.GONE);

                } else {
                    endAddressText.setText(cityName + " 跨城服务");
                    routeLayout.setVisibility(View.VISIBLE);
                    routeLine.setVisibility(View.VISIBLE);
                    selectOneWay();
                }
                requestEstimate();
            }
        }
    }

    /**
     * Routes taps on the bound views. Confirm first makes sure a time is picked, then runs the
     * order guards before submitting.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_start_addr:
                openStartAddressPicker();
                break;
            case R.id.view_end_address:
                openCityChoice();
                break;
            case R.id.layout_meal:
                showPackageDialog();
                break;
            case R.id.layout_time:
                loadDepartureTimes();
                break;
            case R.id.ll_estimate:
                if (estimateQuote != null && !TextUtils.isEmpty(estimateQuote.feeDetailUrl)) {
                    AppGlobals.orderApi.openUrl(this,estimateQuote.feeDetailUrl);
                }
                break;
            case R.id.layout_content:
                if (!TextUtils.isEmpty(contentUrl)) {
                    AppGlobals.orderApi.openUrl(this,contentUrl);
                }
                break;
            case R.id.order_confirm:
                if (!timeSelected) {
                    loadDepartureTimes();
                    return;
                }
                if (startAddress != null) {
                    checkLocationEnabled(this, new ListenerUtil.ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean aBoolean) {
                            if (aBoolean) {
                                // Params left over from an earlier prepay popup are dropped so a
                                // manual submit does not resend them.
                                if (appParams != null) {
                                    appParams.clear();
                                    appParams = null;
                                }
                                submitOrder();
                            }
                        }
                    });
                }
                break;
            case R.id.retry_rl:
                requestEstimate();
                break;
        }
    }

    /**
     * Flags and seq are reset on each creation; bindListeners runs before loadIntentData for the
     * reason given at bindListeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();
        recommendShown = false;
        timeSelected = false;
        seq = "";

        setTitleText(getString(R.string.package_title));
        setLeftButtonBackground(R.drawable.btn_title_back);
        bindListeners();
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the payment poll so the timer does not keep querying after the screen is gone.
        stopPayPoll();
    }

    /**
     * Turns "<font color='red'>5</font>" into "<myfont color='red'>5</myfont>"; null or empty
     * input yields "".
     */
    private String fixFontTags(String text) {
        if (!TextUtils.isEmpty(text)) {
            String tempStr = text.replace("<font", "<myfont");
            if (!TextUtils.isEmpty(tempStr)) {
                return tempStr.replace("font>", "myfont>");
            }
        }
        return "";
    }

    private void loadTopImage(String photoUrl) {
        final int width = AppUtil.getScreenWidth((Context) this);
        // Keeps the 750:328 banner ratio, so a 1080 px wide screen gets a height of 1080*328/750 =
        // 472 px after integer division.
        final int imgHeight = width * 328 / 750;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, imgHeight);
        topImage.setLayoutParams(params);
        if (!TextUtils.isEmpty(photoUrl)) {
            Uri uri = Uri.parse(photoUrl);

            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(BaseApplication.getGlobalContext()).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .placeholder(R.drawable.baoshi_default))
                    .error(R.drawable.baoshi_default)).into(topImage);
        }
    }

    /**
     * Uploads the picked address and reads location.street.component.city_id from the reply,
     * cancelling any earlier lookup first.
     */
    private void locateCity(AddressInfo2 address) {
        if (pendingLocateRequest != null) {
            pendingLocateRequest.cancel();
        }
        pendingLocateRequest = GpsApi.uploadLocation(address, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                try {
                    JSONObject loc = response.optJSONObject("location");
                    if (loc != null) {
                        JSONObject street = loc.optJSONObject("street");
                        if (street != null) {
                            JSONObject com = street.optJSONObject("component");
                            if (com != null) {
                                String cityid = com.optString("city_id");
                                if (!TextUtils.isEmpty(cityid)) {
                                    // A non-empty city_id replaces the picked cityId after
                                    // trimming; the address is applied only when the component
                                    // object exists.
                                    address.cityId = cityid.trim();
                                }
                                Logger.d(TAG, "GPS cityid=" + address.cityId);
                                applyStartAddress(address);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the label goes back to the previous start address, undoing the early
                // label update made in the picker.
                startAddressText.setText(startAddress != null ? startAddress.address : "");
            }
        });
    }

    /**
     * Stores the new start address and recomputes the destination. Without a prior city choice the
     * destination follows the start city and stays in-city. After a choice, for example start "1"
     * and chosen "2", it shows cross-city, reveals the route and forces one-way.
     */
    private void applyStartAddress(AddressInfo2 address) {
        startAddress = address;
        if (cityChanged) {
            if (address.cityId.equals(destCityId)) {
                endAddressText.setText(address.cityName + " 市内服务");
                routeLayout.setVisibility(View.GONE);
                routeLine.setVisibility(View.GONE);
            } else {
                endAddressText.setText(cityName + " 跨城服务");
                routeLayout.setVisibility(View.VISIBLE);
                routeLine.setVisibility(View.VISIBLE);
                selectOneWay();
            }
        } else {
            if (!TextUtils.isEmpty(address.cityName)) {
                endAddressText.setText(address.cityName + " 市内服务");
            }
            routeLayout.setVisibility(View.GONE);
            routeLine.setVisibility(View.GONE);
            destCityId = address.cityId;
            cityName = address.cityName;
        }
        requestEstimate();
    }

    /**
     * Reports false at the first OrderGuard check that fails, in the order login, pending order,
     * pending Sq order; true only when all three pass.
     */
    private void checkLocationEnabled(Context context, ListenerUtil.ResultCallback<Boolean> callback) {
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
            return;
        }
        callback.onResult(true);
    }

    /**
     * Coming to the foreground refreshes the estimate. Going to the background dismisses and drops
     * all three dialogs so later calls create fresh ones.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onForegroundChanged(AppStateEvent stateEvent) {
        if (stateEvent.isForeground()) {
            Logger.d(TAG, "isEnterForeground");
            requestEstimate();
        } else {
            Logger.d(TAG, "isEnterForeground2");


            if (recommendDialog != null) {
                recommendDialog.dismiss();
                recommendDialog = null;
            }
            if (packageDialog != null) {
                packageDialog.dismiss();
                packageDialog = null;
            }
            if (timeDialog != null) {
                timeDialog.dismiss();
                timeDialog = null;
            }
        }
    }

    /**
     * Same handling as the foreground change, keyed on the screen turning on or off.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onScreenStateChanged(ScreenStateEvent stateEvent) {
        if (stateEvent.isScreenOn()) {
            Logger.d(TAG, "isScreenOn");
            requestEstimate();
        } else {
            Logger.d(TAG, "isScreenOn2");

            if (recommendDialog != null) {
                recommendDialog.dismiss();
                recommendDialog = null;
            }
            if (packageDialog != null) {
                packageDialog.dismiss();
                packageDialog = null;
            }
            if (timeDialog != null) {
                timeDialog.dismiss();
                timeDialog = null;
            }
        }
    }

    /**
     * The flag is set before showing so later estimates cannot show it again. The dialog goes on
     * the top activity; the right button adopts the recommended package and re-estimates, and the
     * left one only dismisses.
     */
    private void showRecommendDialog(final String id, final String name, String desc) {
        recommendShown = true;
        Logger.d(TAG, "recommend id:" + id);
        if (TextUtils.isEmpty(desc)) {
            desc = "根据您的行程安排，您当前选的包时套餐不是最佳，请升级更换套餐";
        }
        recommendDialog = DialogUtils.showDialog(EDJApp.getInstance().getTopActivity(), "温馨提示", desc, 2, "暂不升级", "升级更换套餐", null, new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
                dialog.dismiss();
                if (which == ConfirmDialog.DialogButton.RIGHT) {
                    packageId = id;
                    if (!TextUtils.isEmpty(name)) {
                        mealText.setText(name);
                    }
                    requestEstimate();
                }
            }
        });
    }

    //预支付
    private void handlePayRequired(JSONObject bodyData,int code){
        // Prepay always uses the PrePay channel and the DaijiaOrderPayment scene.
        final int payType = PayChannel.PrePay.getValue();
        final int payScene = PayScene.DaijiaOrderPayment.getValue();
        // Expects the popup under data.uiConfig.popup.extra; a missing object or a Gson failure
        // ends the flow with no message.
        JSONObject dataObj = bodyData.optJSONObject("data");
        if (dataObj != null) {
            final String dataStr = dataObj.toString();
            UiWrapper data = null;
            try {
                data = !TextUtils.isEmpty(dataStr) ? AppGlobals.gson.fromJson(dataStr, UiWrapper.class) : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data != null && data.uiConfig != null && data.uiConfig.popup != null && data.uiConfig.popup.extra != null) {
                // Non-empty popup params replace appParams, and empty ones clear them; the
                // estimateId then serves as the order number for the pay list.
                if (!data.uiConfig.popup.extra.appParams.isEmpty()) {
                    appParams = data.uiConfig.popup.extra.appParams;
                } else if (appParams != null) {
                    appParams.clear();
                    appParams = null;
                }
                requestPrePay(payType,payScene,data.uiConfig.popup.extra.estimateId,data.uiConfig.popup.extra.fee);
            }
        }
    }

    /**
     * Without network it shows a toast and stops. Otherwise it fetches the pay options and opens
     * payment only when a pay item is present.
     */
    private void requestPrePay(final int payType, final int payScene, final String orderNumber, final String fee) {
        if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
            ToastUtil.showMessage(R.string.check_network);
            return;
        }
        PayApi.getPayTypeList(payType, payScene, orderNumber, null, null,
                1, 0, "0", null,
                new ResponseListener<PayInfo>() {
                    @Override
                    public void onSuccess(RequestHandle handle, PayInfo response) {
                        if (response != null && response.getPayItem()!=null) {
                            startPayment(orderNumber, response, payType, payScene,0,fee,"");
                        }
                    }

                    @Override
                    public void onError(RequestHandle handle, VolleyError error) {
                        ToastUtil.showMessage(error.getMessage());
                    }
                });
    }

    /**
     * Opens the payment screen. onPrePay starts the status poll, and payment success is caught
     * either by the screen's callback or by the poll, with EDJPaymentActivity.isVisible ensuring
     * only the first one resubmits.
     */
    public void startPayment(String orderNumber, PayInfo payInfo, int payType, int payScene, int payment, String fromAddress, String fee) {
        EDJPaymentActivity.start(orderNumber, payInfo, payType, payScene, 0, 0, fee, 0.0, "", new PayCallback() {
            @Override
            public void onPrePay(String orderNumber) {
                /** 开始进行支付 */
                PackageTimeSubmitActivity.this.payId = orderNumber;
                Logger.d("edjpay__","startPrePay");
                // Locking the activity pairs with the synchronized stopPayPoll, and the null check
                // means only one poll runs at a time.
                synchronized (PackageTimeSubmitActivity.this) {
                if ((payPollTask == null)) {
                    CityData cityData = StartConfigManager.getInstance().getStartConfig();
                    int pollIntervalSeconds = 0;
                    if (cityData != null) {
                        pollIntervalSeconds = cityData.getPollIntervalSeconds();
                    }
                    // A configured interval of 0, or no config, falls back to 3 seconds; the first
                    // query runs at once, and an interval of 5 repeats every 5000 ms.
                    if (pollIntervalSeconds == 0) {
                        pollIntervalSeconds = 3;
                    }
                    Logger.d("edjpay__","startPrePay111");
                    payPollTask = new PaymentPollTask();
                    payPollTimer = new Timer();
                    payPollTimer.schedule(payPollTask, 0, pollIntervalSeconds * 1000);
                }
                }
            }

            @Override
            public void onPaySuccess(String orderNumber) {
                UserSession.refreshUserInfo((ListenerUtil.ResultCallback2) null);
                // The resubmit happens only while the payment screen is still flagged visible;
                // clearing the flag afterwards stops the poll path from submitting a second time.
                if (EDJPaymentActivity.isVisible) {
                    Logger.d("edjpay__","paySuccess submit");
                    PackageTimeSubmitActivity.this.submitOrder();
                }
                EDJPaymentActivity.isVisible = false;
                AppGlobals.adEventBus.post(new PaymentInfoEvent(PayChannel.PrePay));
            }

            @Override
            public void onPayError(String orderNumber, ApiError ex) {
            }

            @Override
            public void onFailure(String errMsg, String orderNumber, JSONObject extra) {
            }
        });
    }

    /**
     * Runs from the Timer thread. Once the payment screen is no longer flagged visible the poll
     * stops instead of querying.
     */
    private void queryPaymentStatus(String orderId) {
        if (!EDJPaymentActivity.isVisible) {
            stopPayPoll();
            return;
        }

        PayApi.queryPayStatus(orderId, PayChannel.PrePay.getValue(), PayScene.DaijiaOrderPayment.getValue(), new ResponseListener<StatusResponse>() {
            @Override
            public void onSuccess(RequestHandle handle, StatusResponse response) {
                if (response != null && !TextUtils.isEmpty(response.status)) {
                    Logger.d("edjpay__","result.status:" + response.status);
                    // Status "2" is the only value acted on: it resubmits if the screen is still
                    // flagged visible, then clears the flag and posts PaymentInfoEvent. Other
                    // statuses leave the poll running.
                    if ("2".equals(response.status)) {
                        if (EDJPaymentActivity.isVisible) {
                            Logger.d("edjpay__","reqPaymentStatus submit");
                            PackageTimeSubmitActivity.this.submitOrder();
                        } else {
                            Logger.d("edjpay__","no reqPaymentStatus submit");
                        }
                        EDJPaymentActivity.isVisible = false;

                        AppGlobals.adEventBus.post(new PaymentInfoEvent(PayChannel.PrePay));
                    }
                }
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                // The poll stops on an error only while the network is reachable, so polling
                // carries on through a network outage.
                Activity act = EDJApp.getInstance().getTopActivity();
                if (act != null && NetWorkUtils.IsNetWorkEnable(act)) {
                    stopPayPoll();
                }
            }
        });
    }

    /**
     * The catch matters because an exception escaping a TimerTask ends the Timer's thread and with
     * it every later run.
     */
    class PaymentPollTask extends TimerTask {
        @Override
        public void run() {
            try {
                queryPaymentStatus(payId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPayPollStop(PaymentCancelEvent event) {
        stopPayPoll();
    }

    /**
     * Cancels the status poll; the timer thread and the main thread both come here.
     */
    private synchronized void stopPayPoll() {
        // Nulling both fields lets the next onPrePay start a fresh poll, since it creates one only
        // when payPollTask is null.
        if (payPollTask != null) {
            payPollTask.cancel();
            payPollTask = null;
        }
        if (payPollTimer != null) {
            payPollTimer.cancel();
            payPollTimer = null;
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onWechatPayFinished(WxPayFinishEvent event) {
        Logger.d("edjpay__","DJWXPayFinishEvent");
        if (!AppUtil.isAppForeground(EDJApp.getInstance().getTopActivity())) {
            Logger.d("edjpay__", "dj jump again");
            OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), OrderSubmitManager.pendingOrderNumber, false);
        } else {
            Logger.d("edjpay__", "dj not jump again");
        }
    }
}
