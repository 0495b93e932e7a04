/*
 * Shows one past trip: onCreate reads the order number and channel from the launching intent and
 * requests the order's history detail, and the response's "data" object is parsed into an
 * OrderDetailBean (with share, cancel-order, cancel-fee, coupon and fee-list parts) and an
 * OrderDriverInfo, both kept in fields. The customer service number comes from the ServiceInfo
 * that EventBus.getInstance().get returns, with a fixed fallback, and three dialogs dial it while
 * a button dials the driver's phone. refreshViews copies the car, driver, star and price fields
 * into the views, and drawRoute and resetRoute work on the Baidu map overlays. The map view's
 * resume, pause and destroy calls follow the activity lifecycle.
 */
package cn.obbetor.android.client.module.shouqi.ui.history;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.data.model.ServiceInfo;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.order.model.OrderInfo2;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.model.beans.OrderDetailBean.CouponDetail;
import cn.obbetor.android.client.model.beans.OrderDetailBean.FeeItem;
import cn.obbetor.android.client.beans.OrderDriverInfo;
import cn.obbetor.android.client.ad.model.PromoTextInfo;
import cn.obbetor.android.client.ad.model.AdStatusResult;
import cn.obbetor.android.client.ad.model.ShareActivityInfo;
import cn.obbetor.android.client.ad.model.ShareInfo;
import cn.obbetor.android.client.module.shouqi.api.response.OrderListResponse;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ImageTransform;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.ab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ViewMapping(R.layout.activity_sqorder_detail)
public class FemaleHistoryOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    public double startLatitude;
    public double startLongitude;
    public double endLatitude;
    public double endLongitude;

    @ViewMapping(R.id.mapView)
    private SQMapView mapView;
    @ViewMapping(R.id.tv_price)
    private TextView priceView;
    @ViewMapping(R.id.tv_fee_question)
    private TextView feeQuestionView;
    @ViewMapping(R.id.fp_destory)
    private TextView invoiceCancelView;
    @ViewMapping(R.id.iv_driver_icon)
    private ImageView driverIconView;
    @ViewMapping(R.id.tv_driver_name)
    private TextView driverNameView;
    @ViewMapping(R.id.iv_star)
    private ImageView starView;
    @ViewMapping(R.id.tv_star)
    private TextView starScoreView;
    @ViewMapping(R.id.tv_car_num)
    private TextView carNumView;
    @ViewMapping(R.id.tv_car_name)
    private TextView carNameView;
    @ViewMapping(R.id.tv_car_color)
    private TextView carColorView;
    @ViewMapping(R.id.iv_car_image)
    private ImageView carImageView;
    @ViewMapping(R.id.tv_call_phone)
    private TextView callPhoneView;
    @ViewMapping(R.id.tv_contact_kf)
    private TextView contactServiceView;
    @ViewMapping(R.id.tv_comment_driver)
    private TextView commentDriverView;
    @ViewMapping(R.id.ll_root_view)
    private LinearLayout rootLayout;
    @ViewMapping(R.id.ll_have_fee)
    private LinearLayout haveFeeLayout;
    @ViewMapping(R.id.ll_no_fee)
    private LinearLayout noFeeLayout;
    @ViewMapping(R.id.cancelfee)
    private TextView cancelFeeView;

    private double cancelFeeAmount;
    private Double currentLatitude = 0.0;
    private Double currentLongitude = 0.0;

    @ViewMapping(R.id.rl_detail)
    private RelativeLayout detailLayout;

    /**
     * List of order items held by the activity; no method shown here reads or fills it.
     */
    private List<OrderListResponse.OrderItem> itemList;

    /**
     * Overlay helper whose overlays resetRoute clears and then refreshes through the map view's
     * postRunnable.
     */
    private TripRouteOverlay historyMapHelper;


    /**
     * Handle of the latest detail request; requestOrderDetail cancels it before issuing a new one,
     * so two calls never leave two handles tracked here.
     */
    private JsonRequest orderRequest;
    /**
     * Parsed trip detail; it is replaced only when a whole response parses without an exception,
     * so a failed parse keeps the previous value.
     */
    private OrderDetailBean orderDetail;
    /**
     * Raw "is_comment" string from the response; it is written just before the OrderDetailBean is
     * built and passed into it.
     */
    private String isComment;
    /**
     * Parsed driver record, assigned after the OrderDetailBean, so a failure while reading the
     * "driver" object leaves it at its earlier value.
     */
    private OrderDriverInfo driverInfo;
    /**
     * Dialed by all three service dialogs; onCreate always sets it to a non-empty value, either
     * the ServiceInfo number or the fallback.
     */
    private String serviceNumber;
    /**
     * Map instance cached in onCreate; drawRoute adds its polyline to it.
     */
    private BaiduMap baiduMap;

    private String orderNumber;
    private String orderSource;
    private String channel;
    private String payCode;
    /**
     * handleFeeQuestion compares this with three OrderState codes to choose between the fee detail
     * screen and the service dialog.
     */
    private int payStatus;


    /**
     * The fields from here down are the display values that refreshViews copies into the views;
     * callPhoneNumber is the number the driver phone button dials.
     */
    private int starLevel;// 星级
    private String driverName;// 司机姓名
    private String driverImageUrl;// 司机头像URL
    private String priceText;
    private String carNum;
    private String carName;
    private String carColor;
    private String carImageUrl;
    /**
     * Set from the driver's "phone" in the response; until then it is null, and the dial button
     * would build its URI from "tel:" plus "null".
     */
    private String callPhoneNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // applyMapView runs before mapView.getBaiduMap() below, so the map view is prepared before
        // the map is taken from it.
        applyMapView();
        setTitleText("行程详情");
        setLeftButtonBackground(R.drawable.btn_title_back);

        baiduMap = mapView.getBaiduMap();
        // Listeners are attached here, but handlers that dial the service number read
        // serviceNumber, which is set at the end of onCreate; it is in place before any tap can be
        // handled.
        setClickListeners();
        loadIntentExtras();
        // This must follow loadIntentExtras: requestOrderDetail returns without a request when
        // orderNumber is still null or empty.
        requestOrderDetail();

        // A missing ServiceInfo and one with an empty serviceNumber both fall back to the same
        // fixed number, so serviceNumber is never null or empty after this block.
        ServiceInfo serviceInfo = (ServiceInfo) EventBus.getInstance().get(ServiceInfo.class);
        if (serviceInfo != null) {
            if (!TextUtils.isEmpty(serviceInfo.serviceNumber)) {
                serviceNumber = serviceInfo.serviceNumber;
            } else {
                serviceNumber = "10100000";
            }
        } else {
            serviceNumber = "10100000";
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with pauseMap in onPause and onStop, so the map resumes each time the activity
        // comes back to the foreground.
        mapView.resumeMap();
    }


    /**
     * Draws the trip line on the cached map from an ordered list of points; it does not clear
     * earlier overlays, so each call adds another polyline.
     */
    private void drawRoute(List<LatLng> pointList) {
        // A line needs two points, so a null list, an empty one or a single point returns without
        // drawing anything.
        if (pointList == null || pointList.size() < 2) {
            return;
        }

        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromAsset("icon_road_gray_arrow.png");

        // The texture list holds one bitmap, the gray arrow asset, and the index list holds one
        // entry, 0, which points at that bitmap.
        List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
        textureList.add(bitmap);
        List<Integer> textureIndexList = new ArrayList<Integer>();
        textureIndexList.add(0);
        // Width 20 with a dotted line; the points are taken from the list in order, so the line
        // follows the order of pointList.
        PolylineOptions polyOptions = new PolylineOptions().width(20)
                .points(pointList).dottedLine(true)
                .customTextureList(textureList).textureIndex(textureIndexList);
        baiduMap.addOverlay(polyOptions);

    }


    /**
     * getStringExtra returns null for an absent key without throwing, so the catch branches only
     * run if reading the intent throws; orderNumber ends up null, empty or the passed value.
     */
    private void loadIntentExtras() {
        try {
            orderNumber = getIntent().getStringExtra("order_number");
        } catch (Exception e) {
            orderNumber = "";
        }
        try {
            channel = getIntent().getStringExtra("channel");
        } catch (Exception e) {
            channel = "";
        }

    }

    /**
     * Route points for the map; resetRoute empties this list.
     */
    public List<LatLng> routePoints = new ArrayList<LatLng>();

    /**
     * Fetches the detail for orderNumber and parses it on success; every result is written to
     * fields, and parse or network failures only show a toast.
     */
    private void requestOrderDetail() {
        // With no order number or no session token the method returns silently: no request, no
        // toast, and the fields stay as they were.
        if (TextUtils.isEmpty(orderNumber) || TextUtils.isEmpty(UserSession.getToken())) {
            return;
        }
        // Cancels the earlier request before replacing the handle, so the field always refers to
        // the newest request.
        if (orderRequest != null) {
            orderRequest.cancel();
        }

        orderRequest = OrderApi2.fetchOrderHistoryDetail(orderNumber, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JSONObject data;

                try {
                    data = response.optJSONObject("data");

                    // 订单分享信息
                    JSONObject share_activity = data
                            .optJSONObject("share_activity");
                    ShareActivityInfo activityInfo = null;
                    ShareInfo shareInfo = null;
                    PromoTextInfo bonusInfo = null;


                    // 取消单
                    AdStatusResult cancelOrderInfo = null;
                    // 取消费用详情
                    OrderInfo2 cancelFeeInfo = null;

                    // The share block is optional; activityInfo is built only when "url" is
                    // non-empty, while shareInfo and bonusInfo are built from their own
                    // sub-objects regardless of the url.
                    if (share_activity != null) {
                        String title = share_activity.optString("title", "");
                        String url = share_activity.optString("url", "");
                        String imgUrl = share_activity.optString("imgUrl", "");
                        String type = share_activity.optString("type", "-1000"); // -1000为默认值
                        String desc = share_activity.optString("desc", "");

                        if (!TextUtils.isEmpty(url)) {
                            activityInfo = new ShareActivityInfo(title, url,
                                    imgUrl, type, desc);
                        }

                        JSONObject shareJSON = share_activity
                                .optJSONObject("share_json");
                        if (shareJSON != null) {
                            shareInfo = new ShareInfo(shareJSON);
                        }
                        JSONObject clientJSON = share_activity
                                .optJSONObject("client_json");
                        if (clientJSON != null) {
                            bonusInfo = new PromoTextInfo(clientJSON);
                        }

                    }

                    JSONObject cancelOrderJson = data
                            .optJSONObject("cancel_order_json");
                    // cancelOrderInfo stays null unless "cancel_order_json" is present.
                    if (cancelOrderJson != null) {
                        cancelOrderInfo = new AdStatusResult(cancelOrderJson);
                    }

                    JSONObject cancelFeeDetail = data.optJSONObject("cancel_fee_detail");
                    // cancelFeeInfo is built only when "cancel_fee_detail" exists; a missing
                    // "pay_status" gives optInt's default of 0.
                    if (cancelFeeDetail != null) {
                        cancelFeeInfo = new OrderInfo2();
                        int cancelPayStatus = cancelFeeDetail.optInt("pay_status");
                        cancelFeeInfo.payStatus = cancelPayStatus;
                        // fee_detail and service_detail are each optional; when one is missing,
                        // the matching field of cancelFeeInfo is not assigned.
                        JSONObject fee_detail = cancelFeeDetail.optJSONObject("fee_detail");
                        if (fee_detail != null) {
                            OrderInfo2.CancelFeeDetail feeDetail = new OrderInfo2.CancelFeeDetail();
                            // optString without a fallback returns an empty string for a missing
                            // key, so these fee strings are never null.
                            String totalCost = fee_detail.optString("cancel_fee");
                            String waitFee = fee_detail.optString("wait_fee");
                            String cancelFee = fee_detail.optString("total_cost");
                            feeDetail.cancelFee = totalCost;
                            feeDetail.waitFee = waitFee;
                            feeDetail.totalCost = cancelFee;
                            cancelFeeInfo.feeDetail = feeDetail;
                        }
                        JSONObject service_detail = cancelFeeDetail.optJSONObject("service_detail");
                        if (service_detail != null) {
                            OrderInfo2.OrderServiceDetail serviceDetail = new OrderInfo2.OrderServiceDetail();
                            // A missing wait_time or order_state becomes 0 through optLong and
                            // optInt.
                            long waitTime = service_detail.optLong("wait_time");
                            int orderState = service_detail.optInt("order_state");
                            String driverLate = service_detail.optString("driver_late");
                            String arriveEarly = service_detail.optString("arrive_early");
                            serviceDetail.waitTime = waitTime;
                            serviceDetail.orderState = orderState;
                            serviceDetail.driverLate = driverLate;
                            serviceDetail.arriveEarly = arriveEarly;
                            cancelFeeInfo.serviceDetail = serviceDetail;
                        }
                    }

                    String orderId = data.optString("order_id");
                    String startTime = data.optString("start_time", "");
                    String createTime = data.optString("create_time", "");
                    String serveTime = data.optString("serve_time", "");
                    String income = data.optString("income");
                    double usermoney = data.optDouble("user_money", 0.0);
                    String distance = data.optString("distance");

                    String driver_id = data.optString("driver_id");
                    // Missing start or end locations show the default address string resource
                    // instead of an empty text.
                    String location_start = data.optString("location_start",
                            getString(R.string.display_default_address));
                    String location_end = data.optString("location_end",
                            getString(R.string.display_default_address));
                    // The "female_prepay_mark" text is shown at most once per order id: after the
                    // toast it is stored in app preferences under the prefix plus the order id,
                    // and a later load finds it non-empty and skips the toast.
                    String cash_card_balance = data.optString("female_prepay_mark");
                    // 只出现一次
                    if (!TextUtils.isEmpty(cash_card_balance) && TextUtils.isEmpty(AppGlobals.appPrefs.getString("SP_ORDER_REMRK_REMARK"+orderId , "" ))) {

                        ToastUtil.showMessage(cash_card_balance);
                        // commit writes synchronously, so the mark is stored before the rest of
                        // the response is parsed.
                        AppGlobals.appPrefs.edit().putString("SP_ORDER_REMRK_REMARK"+orderId,cash_card_balance).commit();
                    }

                    double vip =  data.optDouble("vip", 0.0);
                    // optInt truncates a fractional value, so a price of 12.5 becomes 12; a
                    // missing price becomes 0.
                    int price = data.optInt("price", 0);

                    double cash_card = data.optDouble("cash_card_balance", 0.0);

                    // *********costdetail********
                    String end_time = data.optString("end_time", "");
                    String waiting_time = data.optString("waiting_time", "");
                    String time_cost = data.optString("time_cost", "");
                    String subsidyBack = data.optString("subsidy_back",
                            "");
                    String kilo_fee = data.optString("kilo_fee", "");
                    String waiting_fee = data.optString("waiting_fee", "");
                    String subsidy = data.optString("subsidy", "");
                    String tip = data.optString("tip", "");
                    String source = data.optString("source", "");
                    String castType = data.optString("cast_type","");
                    String ownerPhone = data.optString("owner_phone","");

                    String ch = data.optString("channel", "");
                    // The outer field is set here, not a local variable, so isComment keeps this
                    // value even if a later step throws.
                    FemaleHistoryOrderDetailActivity.this.isComment = data
                            .optString("is_comment");
                    String level = data.optString("level");
                    // optBoolean returns false when "is_jinpai" is missing or cannot be read as a
                    // boolean.
                    boolean is_jinpai = data.optBoolean("is_jinpai");

                    /**
                     * 优惠券
                     */
                    JSONObject couponJSONObject = data
                            .optJSONObject("coupon_detail");
                    // couponDetail is always non-null; without "coupon_detail" it keeps whatever
                    // CouponDetail's constructor sets.
                    CouponDetail couponDetail = new CouponDetail();
                    if (couponJSONObject != null) {
                        String couponName = couponJSONObject.optString("name",
                                "");
                        int money = couponJSONObject.optInt("money", 0);
                        couponDetail.money = money;
                        couponDetail.name = couponName;
                    }
                    JSONArray settleFeeArray = data
                            .optJSONArray("settle_fee");
                    JSONArray collectionFeeArray = data
                            .optJSONArray("collection_fee");
                    List<FeeItem> settleFeeList = new ArrayList<FeeItem>();
                    List<FeeItem> collectionFeeList = new ArrayList<FeeItem>();
                    // A fee entry is kept only when both key and value are non-empty, so
                    // {"key":"tip","value":""} is dropped; kept entries stay in array order.
                    if (settleFeeArray != null && settleFeeArray.length() > 0) {
                        for (int i = 0; i < settleFeeArray.length(); i++) {
                            JSONObject object = settleFeeArray
                                    .getJSONObject(i);
                            if (object != null) {
                                String key = object.optString("key", "");
                                String value = object.optString("value", "");
                                if (!TextUtils.isEmpty(key)
                                        && !TextUtils.isEmpty(value)) {
                                    FeeItem feeItem = new FeeItem(key, value);
                                    settleFeeList.add(feeItem);

                                }
                            }

                        }
                    }

                    // Same filtering for the collection fee list; a missing or empty array leaves
                    // the list empty rather than null.
                    if (collectionFeeArray != null
                            && collectionFeeArray.length() > 0) {
                        for (int i = 0; i < collectionFeeArray.length(); i++) {
                            JSONObject object = collectionFeeArray
                                    .getJSONObject(i);
                            if (object != null) {
                                String key = object.optString("key", "");
                                String value = object.optString("value", "");
                                if (!TextUtils.isEmpty(key)
                                        && !TextUtils.isEmpty(value)) {
                                    FeeItem feeItem = new FeeItem(key, value);
                                    collectionFeeList.add(feeItem);

                                }
                            }

                        }
                    }
                    // The constructor takes its arguments by position and many are Strings, so a
                    // swapped pair still compiles; keep this order in line with OrderDetailBean's
                    // parameter list.
                    orderDetail = new OrderDetailBean(orderId, startTime,
                            createTime, serveTime, income, distance,
                            driver_id, location_start, location_end,vip, couponDetail,
                            isComment, level, is_jinpai, usermoney,
                            price,cash_card, end_time, waiting_time,time_cost,
                            subsidy, subsidyBack, kilo_fee, waiting_fee, tip,
                            source, ch ,castType,ownerPhone,activityInfo,
                            collectionFeeList, settleFeeList,
                            bonusInfo,shareInfo,cancelOrderInfo,
                            cancelFeeInfo);




                    JSONObject driverJSON = data.optJSONObject("driver");
                    String did = driverJSON.optString("driver_id");
                    String name = driverJSON.optString("name");
                    String year = driverJSON.optString("year");
                    String state = driverJSON.optString("state");
                    String domicile = driverJSON.optString("domicile");
                    String new_level = driverJSON.optString("new_level");
                    String recommand = driverJSON.optString("recommand");
                    String recommand_begin_time = driverJSON
                            .optString("recommand_begin_time");
                    String recommand_end_time = driverJSON
                            .optString("recommand_end_time");
                    String goback = driverJSON.optString("goback");
                    String service_times = driverJSON
                            .optString("service_times");
                    String distanceDriver = driverJSON.optString("distance");
                    // optDouble without a fallback returns NaN for a missing coordinate, not 0.
                    double longitude = driverJSON.optDouble("longitude");
                    double latitude = driverJSON.optDouble("latitude");
                    String picture_small = driverJSON
                            .optString("picture_small");
                    String phone = driverJSON.optString("phone");
                    // callPhoneNumber is set before driverInfo, so a failure between here and the
                    // constructor leaves a new phone number next to the old driver record.
                    callPhoneNumber = phone;
                    String idCard = driverJSON.optString("idCard");

                    driverInfo = new OrderDriverInfo(did, name, year,
                            state, domicile, new_level, recommand,
                            recommand_begin_time, recommand_end_time, goback,
                            service_times, distanceDriver, longitude, latitude,
                            picture_small, phone, idCard);


                    // Reached only after both orderDetail and driverInfo have been replaced from
                    // this response.
                    onDetailLoaded();

                } catch (Exception e) {
                    // Any exception while parsing lands here, is logged and a message is shown.
                    // This includes a missing "data" or "driver" object and a non-object element
                    // in a fee array. When that happens, orderDetail and driverInfo keep their
                    // earlier values and onDetailLoaded is not called.
                    AppUtil.logException(e);
                    ToastUtil.showMessage("订单详情加载失败");
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only show the error's localized message; no field is
                // changed.
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }

    private void onDetailLoaded() {
    }

    /**
     * The point list is emptied at once, while clearing and refreshing the overlays is deferred
     * through the map view's postRunnable, so the list is already empty when that runnable runs.
     */
    private void resetRoute() {
        routePoints.clear();
        mapView.postRunnable(new Runnable() {
            @Override
            public void run() {
                historyMapHelper.clearOverlays();
                historyMapHelper.refreshOverlays();
            }
        });
    }

    /**
     * Copies the stored display fields into the views; it reads fields only and makes no request.
     */
    private void refreshViews() {

        carColorView.setText(carColor);
        carNameView.setText(carName);
        carNumView.setText(carNum);
        // The score text is the raw starLevel plus "分", so a level of 0 shows "0分".
        starScoreView.setText(String.valueOf(starLevel) + "分");
        priceView.setText(priceText);
        driverNameView.setText(driverName);
        // Levels 1 to 5 pick the matching star image; any other value, such as 0, 6 or a negative
        // number, uses the five-star image, so 0 shows "0分" beside five stars.
        switch (starLevel) {
            case 1:
                starView.setImageResource(R.drawable.stars_1);
                break;
            case 2:
                starView.setImageResource(R.drawable.stars_2);
                break;
            case 3:
                starView.setImageResource(R.drawable.stars_3);
                break;
            case 4:
                starView.setImageResource(R.drawable.stars_4);
                break;
            case 5:
                starView.setImageResource(R.drawable.stars_5);
                break;
            default:
                starView.setImageResource(R.drawable.stars_5);
                break;
        }

        // 加载车辆图片
        if (carImageUrl != null && !carImageUrl.equals("")) {
            Picasso.with(EDJApp.getGlobalContext())
                    .load(carImageUrl)
                    .placeholder(R.drawable.default_car)
                    .error(R.drawable.default_car).into(carImageView);
        } else {
            carImageView.setImageResource(R.drawable.default_car);

        }

        // 加载司机头像
        if (driverImageUrl != null && !driverImageUrl.equals("")) {
            if(!driverImageUrl.contains("http:") && !driverImageUrl.contains("https:")) {
                driverImageUrl = "http:" + driverImageUrl;
            }
            // The avatar goes through ImageTransform, and the default driver image serves as both
            // placeholder and error image.
            Picasso.with(EDJApp.getGlobalContext()).load(driverImageUrl)
                    .placeholder(R.drawable.default_driver_shouqi).transform(new ImageTransform())
                    .error(R.drawable.default_driver_shouqi).into(driverIconView);
        } else {
            driverIconView.setImageResource(R.drawable.default_driver_shouqi);
        }
        }


    /**
     * Registers this activity as the click listener for five views; onClick tells them apart by
     * view id.
     */
    public void setClickListeners() {
        callPhoneView.setOnClickListener(this);
        contactServiceView.setOnClickListener(this);
        commentDriverView.setOnClickListener(this);
        feeQuestionView.setOnClickListener(this);
        invoiceCancelView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_fee_question:
                handleFeeQuestion();
                break;
            case R.id.fp_destory:
                showInvoiceDialog();
                break;
            case R.id.tv_call_phone:
                // ACTION_DIAL opens the dialer with the driver's number filled in and leaves
                // placing the call to the user.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callPhoneNumber));
                startActivity(intentPhone);

                break;

            case R.id.tv_contact_kf:
                showServiceDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Left button "取消", right button "呼叫"; only RIGHT opens the dialer, and the dialog is
     * dismissed after any button.
     */
    private void showServiceDialog() {
        DialogUtils.showDialog(FemaleHistoryOrderDetailActivity.this, null,
                String.format(getResources().getString(R.string.kefu), serviceNumber), 2, "取消", "呼叫", "", new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        if (button == ConfirmDialog.DialogButton.RIGHT) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                                    + serviceNumber));
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                });
    }

    public void handleFeeQuestion() {
        // Each of the three payment codes opens the fee detail screen with the order number under
        // "SQ_KEY_ORDER_NO"; any other payStatus shows the service dialog.
        if (payStatus == cn.obbetor.android.client.shouqi.order.OrderState.ONLINE_PAY_TO_EDJ.getCode()
                || payStatus == cn.obbetor.android.client.shouqi.order.OrderState.ONLINE_PAY.getCode()
                || payStatus == cn.obbetor.android.client.shouqi.order.OrderState.OFFLINE_PAY.getCode()) {
            startActivity(new Intent(this, cn.obbetor.android.client.module.shouqi.ui.current.SQOrderFeeDetailActivity.class)
                    .putExtra("SQ_KEY_ORDER_NO", orderNumber));
        } else {
            // Here the labels are swapped, "呼叫" left and "取消" right, so LEFT dials; when changing
            // labels, keep the checked button matched to the "呼叫" side.
            DialogUtils.showDialog(FemaleHistoryOrderDetailActivity.this, null, String.format(getResources()
                            .getString(R.string.kefu), serviceNumber), 2, "呼叫", "取消", "",
                    new ConfirmDialog.DialogClickListener() {

                        @Override
                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                            if (button == ConfirmDialog.DialogButton.LEFT) {
                                // 拨打电话
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                                        + serviceNumber));

                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
        }

    }

    /**
     * The text comes from R.string.fapiao formatted with serviceNumber, read through ab.mContext's
     * resources; as in showServiceDialog, "呼叫" is on the right and only RIGHT dials.
     */
    public void showInvoiceDialog() {
        DialogUtils.showDialog(FemaleHistoryOrderDetailActivity.this, null,
                String.format(ab.mContext.getResources().getString(R.string.fapiao), serviceNumber), 2, "取消", "呼叫", "", new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        if (button == ConfirmDialog.DialogButton.RIGHT) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                                    + serviceNumber));
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map is paused here and again in onStop, so it is paused whenever the activity leaves
        // the foreground.
        mapView.pauseMap();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.pauseMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is destroyed after super.onDestroy, and every other map call in this class comes
        // before it in the lifecycle.
        mapView.destroyMap();
    }
}
