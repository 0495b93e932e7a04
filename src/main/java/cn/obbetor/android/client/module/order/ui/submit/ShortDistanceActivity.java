/*
 * Runs the screen for booking a short-distance appointment order: it collects a phone number,
 * start and destination addresses, gets a fee estimate from the server, applies the selected
 * coupon and submits the booking. onCreate maps the views and loads data, and
 * loadShortDistanceConfig then closes the screen when the feature is disabled or the current hour
 * is outside every configured range. Address results from the editor screens call requestEstimate,
 * whose response sets estimatedFee and estimateCost and then calls refreshCoupon to recompute
 * couponMoney, payFee and the displayed prices. submitOrder checks that state, sends the order,
 * and on success records it with the order manager, opens the orders screen, binds the estimate to
 * the booking and finishes.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.analytics.tracker.EventTracker;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.api.CarLifeApi;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.net.OrderRequests;
import cn.obbetor.android.client.net.ServiceException;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.model.beans.CommonConfig;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.beans.TimeRangeItem;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceActivity;

import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.share.EstimateCostWebViewActivity;
import cn.obbetor.android.client.module.share.PriceWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

@ViewMapping(R.layout.activity_shortdistance_layout)
public class ShortDistanceActivity extends BaseActivity implements View.OnClickListener {
    @ViewMapping(R.id.view_address_container)
    private View   addressContainer;   // 起点容器

    @ViewMapping(R.id.dest_address_container)
    private View   destContainer;   //终点容器

    @ViewMapping(R.id.view_estimate_container)
    private View   estimateContainer; // 预估金额容器

    @ViewMapping(R.id.view_coupon_container)
    private View   couponContainer;    // 优惠券容器

    @ViewMapping(R.id.tv_phone)
    private TextView phoneText;        // 手机号

    @ViewMapping(R.id.tv_address)
    private TextView addressText;      // 地址文本框

    @ViewMapping(R.id.tv_destination)
    private TextView destText;         //终点文本框

    @ViewMapping(R.id.tv_appointment_estimate)
    private TextView estimateText;     // 预估金额

    @ViewMapping(R.id.tv_normal_price)
    private TextView normalPriceText;     // 一键下单价格

    @ViewMapping(R.id.ll_normal_price)
    private LinearLayout normalPriceLayout;     // 一键下单价格容器

    @ViewMapping(R.id.tv_coupon)
    private TextView coupontText;      // 优惠券文本框

    /**
     * Tapping this button calls submitOrder with OrderApi.confirmAction as the version argument.
     */
    @ViewMapping(R.id.btn_call_order)
    private Button callOrderButton; // 约代驾下单按钮

    /**
     * Shown only while the estimate text is non-empty; setEstimateText toggles it together with
     * the enabled state of estimateContainer.
     */
    @ViewMapping(R.id.view_estimate_arrow)
    private View estimateArrow; // 预估详情箭头



    /**
     * Taken from CouponManager's selected coupon the first time refreshCoupon finds it null, and
     * replaced when the coupon screen returns; its couponSN is sent on submit.
     */
    private CouponResponse coupon;            // 优惠券
    /**
     * Set from the map or current-location address in updateStartAddress, or from the address
     * editor's result.
     */
    private AddressInfo2    startAddress;       // 出发地址
    /**
     * The latest parsed estimate response; null before the first success and after any estimate
     * error. It gates the estimate detail screen and the normal-price row, and its seq is bound to
     * the booking after submit.
     */
    private EstimateCost estimateCost;

    /**
     * Kept so that each new estimate cancels the previous request before a new one starts.
     */
    private JsonRequest estimateRequest; // 预估费用请求
    /**
     * Kept so that a second successful submit cancels the earlier estimate-binding request before
     * sending its own.
     */
    private JsonRequest submitRequest;   // 下单后关联预估的请求

    /**
     * Set to Appointment only once submitOrder's checks pass, and then read when the OrderInfo is
     * built.
     */
    public OrderType orderType;
    public AddressInfo2 destAddress;          // 目的地址

    /**
     * Distinct request codes let onActivityResult tell which started screen returned a result.
     */
    private final int REQUEST_START_ADDRESS = 0;
    private final int REQUEST_DEST_ADDRESS  = 1;
    private final int REQUEST_COUPON        = 2;
    private final int REQUEST_CONTACT       = 3;

    /**
     * Zero means no usable estimate. submitOrder refuses to send while it is zero, and
     * refreshCoupon hides the price while it is zero.
     */
    private int estimatedFee = 0; // 预估金额
    private int couponMoney  = 0; // 优惠金额
    /**
     * Worked example: estimatedFee 35 and couponMoney 10 give payFee 25. couponMoney 40 would give
     * -5, which is clamped to 0. The value is sent as a string on submit.
     */
    private int payFee       = 0; // 支付金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapping must happen before initViews and loadData, because both dereference the mapped
        // view fields.
        addContentView(ViewMapUtil.map(this));
        setTitleText(getString(R.string.shortdistance_title));

        initViews();
        loadData();
    }

    /**
     * 初始化.
     */
    private void initViews() {
        // rightButton comes from BaseActivity; its clicks reach the btnRight case in onClick,
        // which opens the price page.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.price_title));
        rightButton.setVisibility(View.VISIBLE);

        // The estimate detail entry starts disabled and is enabled only when setEstimateText
        // receives a non-empty price.
        estimateContainer.setEnabled(false);
        estimateArrow.setVisibility(View.GONE);

        // Every clickable view shares this activity as its listener, so all clicks are dispatched
        // by the id switch in onClick.
        rightButton.setOnClickListener(this);
        addressContainer.setOnClickListener(this);
        destContainer.setOnClickListener(this);
        estimateContainer.setOnClickListener(this);
        couponContainer.setOnClickListener(this);
        callOrderButton.setOnClickListener(this);

    }

    /**
     * 加载数据.
     */
    private void loadData() {
        // Only the start address can be known here; the destination is still null. refreshCoupon
        // therefore runs with estimatedFee 0, which shows the coupon name or rate and an empty
        // estimate.
        updateStartAddress();
        phoneText.setText(UserSession.getUserInfo().phone);
        refreshCoupon();

        // 首次展开动画
        if (ConfigManager.isShowPriceTip()) {
            showPriceTip();
        }
        // Runs last because it may finish the activity, either right away or after the config
        // request returns.
        loadShortDistanceConfig();
    }

    /**
     * 提交预约订单.
     */
    private void submitOrder(String version) {
        // The checks run in order: an empty phone, a phone whose length is not 11, a missing
        // start, a missing destination, then a zero estimate. Each failure shows one toast and
        // sends nothing.
        final String phone = phoneText.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showLongMessage("请输入手机号");
            } else {
                ToastUtil.showLongMessage("请输入正确的手机号");
            }
            // 检查地址
        } else if (startAddress == null) {
            ToastUtil.showLongMessage(getString(R.string.txt_input_start_address));
        } else if (destAddress == null) {
            ToastUtil.showLongMessage(getString(R.string.txt_input_destination));
        } else if (estimatedFee == 0) {
            // A fresh estimate is started here, but the order is not sent. The user has to tap
            // again once estimatedFee has arrived.
            requestEstimate();
            ToastUtil.showLongMessage("正在预估费用中，请稍后重试");
        } else {
            orderType = OrderType.Appointment;

            // Captured once so the same millisecond value is sent to the server as a string and
            // stored as the order's submit time.
            final long start = System.currentTimeMillis();

            showWaiting2();
            ApiCallback listener = new ApiCallback() {

                @Override
                public void onResponse(String action, JSONObject response, com.androidquery.callback.AjaxStatus error) {
                    hideWaiting();
                    // The defaults cover a null response: code stays -1, so the flow falls to the
                    // last branch and shows the check-network text.
                    int code = -1;
                    String message = EDJApp.getInstance().getString(R.string.check_network);
                    CommonConfig commonConfig = ConfigManager.getConfig();
                    if (response != null) {
                        code = response.optInt("code");
                        message = response.optString("message");
                    }

                    // On success the OrderInfo is built from the fields as they are when the
                    // response arrives. Only the phone is captured at submit time.
                    if (code == 0) {
                        final OrderInfo info = new OrderInfo();
                        info.setPhone(phone);
                        info.setLatitude(startAddress.toLatLng().latitude);
                        info.setLongitude(startAddress.toLatLng().longitude);
                        info.setStartAddress(startAddress);
                        info.setEndAddress(destAddress);
                        info.setChannel("0");
                        if (coupon == null) {
                            info.setCouponMoney(0);
                            info.setUseCoupon(false);
                        } else {
                            // The discount is recomputed from the current estimatedFee rather than
                            // read from couponMoney.
                            info.setCouponMoney(coupon.getCouponMoney(estimatedFee));
                            info.setUseCoupon(true);
                        }
                        info.setEstimateFee(estimatedFee);

                        info.setRemark("");
                        info.setOrderType(orderType);
                        info.setSubmitTime(start);

                        info.setSource("90");
                        info.setOrderTime(new Date());

                        // If the response has no data object, nothing more happens: the order is
                        // not recorded and the screen stays open.
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            final String oid = data.optString("bookingId");
                            try {
                                info.setOrderTime(new Date(data.optLong("orderTime")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Without an order manager the app is relaunched instead, and this
                            // screen is not finished in that branch.
                            if(EDJApp.getInstance().getOrderManager() == null) {
                                EDJApp.relaunch(ShortDistanceActivity.this);
                            }else{
                                EDJApp.getInstance().getOrderManager().addOrder(oid, info);
                                OrdersActivity.launch(ShortDistanceActivity.this, oid, false);
                                // The estimate is bound only when the booking id is non-empty and
                                // an estimate exists; any earlier binding request is cancelled
                                // first.
                                if (!TextUtils.isEmpty(oid)) {
                                    if (null != estimateCost) {
                                        if (null != submitRequest) {
                                            submitRequest.cancel();
                                        }

                                        submitRequest = OrderRequests.bindEstimate(oid, estimateCost.seq, null, null);
                                    }
                                }
                                // Finished only after the order is recorded and the orders screen
                                // is launched, so pressing back does not return here.
                                ShortDistanceActivity.this.finish();
                            }

                        }

                    }else if(3105 == code && commonConfig != null && commonConfig.mShortDistanceConfigInfoBean != null && !TextUtils.isEmpty(commonConfig.mShortDistanceConfigInfoBean.timeErrorWarn)){
                        ToastUtil.showMessage(commonConfig.mShortDistanceConfigInfoBean.timeErrorWarn);
                    }else {
                        ToastUtil.showMessage(message);
                    }

                }
            };

            // With no coupon, the serial stays empty, and the boolean argument below is true
            // exactly when no serial is sent.
            String couponSN = "";
            if (coupon != null) {
                couponSN = coupon.couponSN;
            }
            OrderApi.submit(UserSession.getToken(), phone, AppGlobals.priceApi.getCurrentAddress(),
                    startAddress, destAddress, couponSN, TextUtils.isEmpty(couponSN),
                    "", String.valueOf(payFee), "", orderType, String.valueOf(start), version,"",
                    listener);
        }

    }

    /**
     * 更新出发地址.
     */
    private void updateStartAddress() {

        // The start address is filled only while it is null, preferring the map address over the
        // current location. When an address comes from the editor, this call only redisplays it.
        if (startAddress == null) {
            if (AppGlobals.priceApi.getMapAddress() != null) {
                startAddress = AppGlobals.priceApi.getMapAddress();
            } else if (AppGlobals.priceApi.getCurrentAddress() != null) {
                startAddress = AppGlobals.priceApi.getCurrentAddress();
            }
        }
        if (startAddress == null) {
            addressText.setText(getString(R.string.location_failure));
        } else {
            String address = startAddress.getAddress();
            addressText.setText(address);
        }
    }

    /**
     * Shows the destination's text, or the location-failure string while no destination is chosen.
     */
    private void updateDestAddress(){
        if(destAddress == null){
            destText.setText(getString(R.string.location_failure));
        }else{
            destText.setText(destAddress.getAddress());
        }
    }

    /**
     * 请求预估费用.
     */
    private void requestEstimate() {
        // Both addresses are required. If either is missing, this returns silently and leaves the
        // old estimate in place.
        if (startAddress == null || destAddress == null) {
            return;
        }
        if(estimateRequest != null){
            estimateRequest.cancel();
        }
        // The time argument is in whole seconds: for example, 1,700,000,000,123 ms becomes
        // 1700000000.
        estimateRequest = OrderRequests.estimate(startAddress, destAddress,
                                                    OrderType.Appointment.getCode(),
                                                    String.valueOf(System.currentTimeMillis()/1000), "90",
                                                    true,
                                                    new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                EstimateCost bean = new EstimateCost();
                bean.parserJson(response);
                // A zero fee in the response keeps the previous estimatedFee. For example, an
                // earlier 30 stays 30, while estimateCost is still replaced with the new bean.
                if (bean.fee != 0) {
                    estimatedFee = (int) bean.fee;
                }
                estimateCost = bean;
                // Recomputes the coupon discount, payFee and both price texts from the new
                // estimate.
                refreshCoupon();
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error first clears the fee and refreshes the coupon and price views.
                resetEstimate();
                // Only a ServiceException carries a server code; any other Volley error goes to
                // the plain toast branch.
                ServiceException e = (error instanceof ServiceException) ? (ServiceException) error : null;
                // 错误码为 5 时弹窗提示可拨打电话，并清空终点
                if (e != null && e.code == 5) {
                    DialogUtils.showConfirmDialog(ShortDistanceActivity.this, getString(R.string.tip_text),
                            e.getLocalizedMessage(),
                            getString(R.string.common_cancle),
                            getString(R.string.make_call), new DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, DialogButton button) {
                                    dialog.dismiss();
                                    // The user's extraData is cleared whichever dialog button is
                                    // pressed.
                                    UserSession.getUserInfo().extraData = null;
                                    if (button == DialogButton.RIGHT) {
                                        try {
                                            AppUtil.dial("");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                    // After code 5, the destination is cleared as well, so a new destination must
                    // be picked before requestEstimate will run again.
                    estimateCost = null;
                    estimatedFee = 0;
                    destAddress = null;
                    destText.setText("");
                    setEstimateText("");
                } else {
                    ToastUtil.showMessage(error.getLocalizedMessage());
                }

            }
        });

    }

    /**
     * 设置预估金额文本，并更新预估详情入口的状态.
     */
    private void setEstimateText(String text){
        // An empty text both hides the arrow and disables the detail entry, so the detail screen
        // can be opened only while a price is shown.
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
     * 清空预估费用.
     */
    private void resetEstimate() {
        // The fee held in estimateCost is cleared before the reference is dropped. The later
        // refreshCoupon then sees a null estimateCost and hides the normal-price row.
        estimatedFee = 0;
        if (null != estimateCost) {
            estimateCost.clearFee();
            estimateCost = null;
        }
        refreshCoupon();
    }

    /**
     * 更新优惠券.
     */
    private void refreshCoupon() {
        // couponMoney is reset on every call so that a discount from an earlier coupon or fee is
        // not carried over when no coupon is held.
        couponMoney = 0;
        if (coupon == null) {
            coupon = CouponManager.getInstance().getSelectedCoupon();
        }

        if (coupon != null) {
            couponMoney = coupon.getCouponMoney(estimatedFee);
            if (coupon.couponType == 2) { // 折扣券
                // With no estimate, no amount can be computed, so a coupon of this type shows its
                // rate when non-zero, otherwise its name. With an estimate, it shows the computed
                // money.
                if (estimatedFee == 0) {
                    if (coupon.discountRate != 0){
                        coupontText.setText(String.format(getString(R.string.coupon_discount_name),
                                coupon.discountRate));
                    }else{
                        coupontText.setText(coupon.couponName);
                    }

                } else {
                    coupontText.setText(String.format(getString(R.string.coupon_discount_worth),
                            couponMoney));
                }
            } else {
                coupontText.setText(String.format("", couponMoney));
            }
        } else {
            // Without a selected coupon, the text tells apart "coupons exist but none is used"
            // from "no coupons at all".
            if (CouponManager.getInstance().getCouponCount() > 0) {
                coupontText.setText(R.string.not_use_coupon);
            } else {
                coupontText.setText(R.string.no_coupon);
            }
        }

        // The price is shown only for a positive fee; zero clears the text and disables the detail
        // entry through setEstimateText.
        if (estimatedFee > 0) {
            payFee = estimatedFee - couponMoney;
            if (payFee < 0) {
                payFee = 0;
            }
            setEstimateText(payFee + getString(R.string.yuan));
        }else{
            setEstimateText("");
        }

        // The same coupon discount is subtracted from the one-tap order price shown below.
        updateNormalPrice(couponMoney);
    }

    /**
     * Holds the last displayed one-tap order price after the coupon discount, clamped at zero.
     */
    private int normalDiscount = 0;
    /**
     * The row is hidden without an estimate. When the short-distance fee is below the normal
     * price, the normal price minus the discount is shown: fee 30, normal 50 and discount 10 show
     * 40. Otherwise a message says the distance exceeds the short-distance special-price range.
     */
    private void updateNormalPrice(int discount){
        if(null == estimateCost){
            normalPriceLayout.setVisibility(View.GONE);
        }else{
            normalPriceLayout.setVisibility(View.VISIBLE);
            int normalPrice = (int) estimateCost.normalPrice;
            if((int) estimateCost.fee<normalPrice){
                normalDiscount = normalPrice - discount;
                if(normalDiscount<0){
                    normalDiscount=0;
                }
                normalPriceText.setText(Html.fromHtml(String.format("一键下单费用预估为&nbsp;<font color=\"#ff6600\">%d元</font>",normalDiscount )));
            }else{
                normalPriceText.setText("当前距离已超出短途特价范围，使用一键下单叫代驾更便宜");
            }
        }
    }



    /** 显示短途价格提示弹窗 */
    private void showPriceTip() {
        // A full-screen transparent dialog holds the tip. Its text starts hidden and fades in
        // after 200 ms through the inherited handler.
        View v = LayoutInflater.from(this).inflate(R.layout.layout_short_distance_price_tip, null);
        final TextView tipText = (TextView) v.findViewById(R.id.tv_tip);

        final Dialog priceTipDialog = new Dialog(this, R.style.style_transparent_dialog);
        priceTipDialog.setContentView(v);
        priceTipDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        priceTipDialog.setCancelable(true);
        // Cancelling the dialog, by back press or by the tap handler below, clears the flag so
        // loadData does not show the tip again.
        priceTipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ConfigManager.setShowPriceTip(false);

            }
        });

        //点击给予消失动画
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(ShortDistanceActivity.this,R.anim.pop_alpha_out);
                anim.setDuration(400);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        priceTipDialog.cancel();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Clearing first stops a fade-in that may still be running, so the 400 ms fade-out
                // starts from the current state before the dialog is cancelled at its end.
                tipText.clearAnimation();
                tipText.startAnimation(anim);
            }
        });
        priceTipDialog.show();

        tipText.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                tipText.setVisibility(View.VISIBLE);
                // 延迟播放出现动画
                Animation anim = AnimationUtils.loadAnimation(ShortDistanceActivity.this,R.anim.pop_alpha_in);
                anim.setDuration(400);
                tipText.startAnimation(anim);

            }
        }, 200);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a result from a cancelled screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_DEST_ADDRESS) {

                destAddress = (AddressInfo2) data.getExtras().getSerializable("selected_address");
                if (AppGlobals.priceApi.getCurrentAddress() != null) {
                    // The picked address's cityId is overwritten with the current location's city,
                    // or with "1" when no current address is known.
                    destAddress.cityId = AppGlobals.priceApi.getCurrentAddress().cityId;
                } else {
                    destAddress.cityId = "1";
                }
                updateDestAddress();
                // A new destination triggers a new estimate right away, which in turn refreshes
                // coupon and prices.
                requestEstimate();

            } else if (requestCode == REQUEST_START_ADDRESS) {//出发地址

                startAddress = (AddressInfo2) data.getExtras().getSerializable("selected_address");
                if (AppGlobals.priceApi.getCurrentAddress() != null) {
                    startAddress.cityId = AppGlobals.priceApi.getCurrentAddress().cityId;
                } else {
                    startAddress.cityId = "1";
                }
                // startAddress is already non-null here, so this call only redisplays it before
                // re-estimating.
                updateStartAddress();
                requestEstimate();

            }else if (requestCode == REQUEST_CONTACT) { // 获取联系人
                String phone = data.getStringExtra("phone");
                if (!TextUtils.isEmpty(phone)) {
                    phoneText.setText(phone);
                }
            } else if (requestCode == REQUEST_COUPON) { // 优惠券
                // The coupon is re-read from CouponManager, so it may become null; refreshCoupon
                // then shows the no-coupon text.
                coupon = CouponManager.getInstance().getSelectedCoupon();
                refreshCoupon();
            }

        }
    }


    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the last one are ignored for every view handled here.
        if (AppUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.view_address_container:
                // Both address editors need a network; without one, a network error tip is shown
                // instead.
                if(!AppUtil.isNetworkAvailable(this)){
                    DialogUtils.showNetworkErrorTip(this);
                }else{
                    openStartAddressEdit();

                }
                break;
            case R.id.dest_address_container:
                if(!AppUtil.isNetworkAvailable(this)){
                    DialogUtils.showNetworkErrorTip(this);
                }else{
                    openDestAddressEdit();

                }
                break;
            case R.id.view_estimate_container:
                // The detail page opens only for a valid estimate and is passed the current
                // couponMoney.
                if (null != estimateCost && estimateCost.isValid()) {
                    EstimateCostWebViewActivity
                            .start(this, getString(R.string.estimate_cost_detail),
                                    UrlConfig.getEstimatedPriceDetailUrl(),
                                    estimateCost, 0, couponMoney, 0, null);
                }
                break;
            case R.id.btn_call_order: {
                submitOrder(OrderApi.confirmAction);
                break;
            }
            case R.id.view_coupon_container: {
                CouponChoiceActivity.startForResult(this, REQUEST_COUPON, null);
                break;
            }
            // This case also falls into default, which only breaks, so nothing else runs.
            case R.id.btnRight: {
                openPriceDetail();
            }
            default:
                break;
        }
    }

    /**
     * 打开编辑出发地址界面.
     */
    private void openStartAddressEdit() {
        String title = getString(R.string.txt_input_location);
        AddressInfo2 address;
        // An existing start with empty city and address is passed as is. Otherwise the editor gets
        // a fresh address carrying only the city name and id, or "" and "1" when there is no start
        // address.
        if (startAddress != null && TextUtils.isEmpty(startAddress.getCityName()) && TextUtils.isEmpty(startAddress.getAddress())) {
            address = startAddress;
        } else {
            address = new AddressInfo2();
            address.cityName = startAddress == null ? "" : startAddress.getCityName();
            address.cityId = startAddress == null ? "1" : startAddress.cityId;
        }
        EditAddressWithCityActivity.startForResult(this, title, address, REQUEST_START_ADDRESS, EditAddressWithCityActivity.AddressMode.StartAddress);
    }

    /**
     * 打开编辑目的地界面.
     */
    private void openDestAddressEdit(){
        // The destination editor always opens with no preset address.
        EditAddressWithCityActivity.startForResult(this, getString(R.string.txt_input_destination), null, REQUEST_DEST_ADDRESS, EditAddressWithCityActivity.AddressMode.DestinationAddress);
    }
    /**
     * 打开标准计价界面.
     */
    private void openPriceDetail() {
        EventTracker.track("price.call");
        // The price page needs the start city's name; without it, a toast says the location is not
        // yet known.
        if (startAddress != null && !TextUtils.isEmpty(startAddress.getCityName())) {
            PriceWebViewActivity.startPriceWebView(this, "", UrlConfig.buildCityPriceUrlDefault("90"), startAddress.getCityName());
        } else {
            Toast.makeText(this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
        }
    }


    private  void loadShortDistanceConfig(){
        // A cached config with short-distance settings is checked at once. Otherwise the config is
        // fetched under a waiting view, and the cache is read again on success.
        CommonConfig config = ConfigManager.getConfig();
        if(config != null && config.mShortDistanceConfigInfoBean != null ){
            checkTimeRange(config);
        }else{
            showWaiting2();
            CarLifeApi.requestCarLifeConfig(new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    hideWaiting();
                    CommonConfig config = ConfigManager.getConfig();
                    checkTimeRange(config);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On failure only the waiting view is hidden; no time check runs, so the
                    // screen stays open.
                    hideWaiting();
                }
            });
        }

    }
    private void checkTimeRange( CommonConfig config){
        // The screen closes when there is no config, no short-distance settings, or openEnable is
        // zero or negative.
        if(config == null || config.mShortDistanceConfigInfoBean == null || config.mShortDistanceConfigInfoBean.openEnable <= 0){
            finish();
        }else{

            boolean inRang = false;
            for(TimeRangeItem item : config.mShortDistanceConfigInfoBean.timeRangeItemList){
                int start = AppUtil.parseInt(item.rangBegin);
                int end = AppUtil.parseInt(item.rangeEnd);

                // Each range is half-open: begin 7 and end 22 accept hours 7 through 21, so 21:30
                // passes and 22:05 fails. Any one matching range is enough.
                int milHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                if(milHour >= start && milHour < end ){
                    inRang = true;
                }
            }

            // Outside every range, a one-button dialog shows the configured warning, and pressing
            // button ONE closes the screen.
            if(!inRang){
                String warn = config.mShortDistanceConfigInfoBean.timeErrorWarn;
                DialogUtils.showDialog(this, "当前时间不可用",warn != null ? warn : "",
                        1, null, null, "", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, DialogButton btn) {
                        if(btn == DialogButton.ONE){
                            finish();
                        }
                    }
                });
            }
        }
    }
}
