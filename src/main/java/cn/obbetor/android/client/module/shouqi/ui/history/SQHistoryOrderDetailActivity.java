/*
 * Shows the details of a past ride: it reads the order number from the launching intent, fetches
 * the order, and fills in the driver, car, price and cancellation views from the response. The
 * same response sets the start and end markers on a Baidu map through a TripRouteOverlay. For
 * finished or paid orders it then fetches the driven track and draws it as an arrowed polyline.
 * Click handlers dial the driver or the service number, open the fee breakdown screen, or open the
 * prepay URL. The map view is paused, resumed and destroyed along with the activity.
 */
package cn.obbetor.android.client.module.shouqi.ui.history;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.shouqi.order.OrderState;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;
import cn.obbetor.android.client.module.shouqi.api.response.OrderDetailResponse2;
import cn.obbetor.android.client.module.shouqi.api.response.TrackResponse;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderFeeDetailActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.CircleTransformation;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 历史订单的行程详情页
 */
@ViewMapping(R.layout.activity_sqorder_detail)
public class SQHistoryOrderDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Map host; its postRunnable queues the overlay refreshes, setMapPaddingDelayed applies
     * padding, and pauseMap, resumeMap and destroyMap follow the activity lifecycle.
     */
    @ViewMapping(R.id.mapView)
    private SQMapView mapView;

    /**
     * Taken from mapView in onCreate after applyMapView; drawRoute adds the track polyline to it,
     * and TripRouteOverlay receives it to draw the markers.
     */
    private BaiduMap baiduMap;

    /**
     * Comes from the "order_number" extra; when it is null or empty, requestOrderDetail returns
     * without a request, so the screen stays unfilled.
     */
    private String orderNumber;

    @ViewMapping(R.id.tv_price)
    private TextView priceView;

    @ViewMapping(R.id.id_tv_sq_unit)
    private TextView feeUnitView;

    @ViewMapping(R.id.tv_fee_question)
    private TextView feeQuestionView;

    @ViewMapping(R.id.fp_fee_destory)
    private TextView feeDestroyView;

    @ViewMapping(R.id.iv_driver_icon)
    private ImageView driverIconView;

    @ViewMapping(R.id.tv_driver_name)
    private TextView driverNameView;

    @ViewMapping(R.id.iv_star)
    private ImageView starImage;

    @ViewMapping(R.id.tv_star)
    private TextView starText;

    @ViewMapping(R.id.tv_car_num)
    private TextView carNumText;

    @ViewMapping(R.id.tv_car_name)
    private TextView carNameText;

    @ViewMapping(R.id.tv_car_color)
    private TextView carColorText;

    @ViewMapping(R.id.iv_car_image)
    private ImageView carImage;

    @ViewMapping(R.id.tv_call_phone)
    private TextView callPhoneText;

    @ViewMapping(R.id.tv_contact_kf)
    private TextView contactKfText;

    @ViewMapping(R.id.tv_comment_driver)
    private TextView commentDriverText;

    @ViewMapping(R.id.ll_root_view)
    private LinearLayout rootLayout3;

    @ViewMapping(R.id.rl_have_fee)
    private RelativeLayout haveFeeLayout;

    @ViewMapping(R.id.ll_no_fee)
    private LinearLayout noFeeLayout;

    /**
     * The start and end coordinates are parsed from the detail response's string fields; any parse
     * failure leaves 0.0 for that one value.
     */
    public double startLat;

    public double startLng;

    public double endLat;

    public double endLng;

    /**
     * Scratch values reused for each track point in requestTrackPoints; they are copied into a new
     * LatLng each time, so reusing them is harmless.
     */
    private Double trackLat = 0.0;
    private Double trackLng = 0.0;


    /**
     * Status code from the detail response; if the getter throws, it falls back to the
     * customer-cancelled code, which takes the cancellation branch.
     */
    private int orderStatus;

    /**
     * Cancellation fee. Exactly 0 shows the no-fee layout; any other value shows the fee layout
     * and replaces the price text with this number.
     */
    private double fee;

    private String carPlate;

    private String driverName;

    private String driverPhotoUrl;

    private String carColor;

    private String carImageUrl;

    private String carName;

    private String callPhoneNumber;

    @ViewMapping(R.id.id_tv_prepay_query)
    private TextView prepayQueryText;

    /**
     * URL opened by the prepay text; when it is empty, that text is hidden in the no-fee
     * cancellation cases.
     */
    private String prepayQuery;

    @ViewMapping(R.id.id_rl_driver_container)
    private RelativeLayout driverContainer;

    @ViewMapping(R.id.id_ll_sq_func)
    private LinearLayout funcLayout;

    @ViewMapping(R.id.id_v_line1)
    private View line1;

    @ViewMapping(R.id.id_v_line2)
    private View line2;



    /**
     * Rating state set in requestOrderDetail and shown by bindOrderViews; starLevel picks the star
     * drawable and starScoreText is the score with the 分 suffix.
     */
    private String scoreText;
    private int starLevel;
    private String starScoreText;
    private String priceText;

    /**
     * Number shown and dialled by the three service dialogs. onCreate sets it from the cached
     * ServiceConfig, or to a built-in number when there is no config or phone.
     */
    private String servicePhone;

    private String channel;

    /**
     * Points from the most recent track response; routePoints holds their converted LatLng values.
     */
    private List<TrackResponse.TrackData.TrackPoint> trackPoints;
    /**
     * Accumulates converted track points for drawRoute. loadRoute clears it; requestTrackPoints
     * appends to it.
     */
    public List<LatLng> routePoints = new ArrayList<>();

    /**
     * Built in the detail response callback. The runnables that call refreshOverlays and
     * fitAllMarkers are only queued after it exists.
     */
    private TripRouteOverlay routeHelper;

    /**
     * Formats R.string.kefu with servicePhone. The right-hand button ("呼叫") opens the dialer with
     * the number filled in rather than placing the call; either button dismisses the dialog.
     */
    private void showContactKfDialog() {
        DialogUtils.showDialogNoGravity(this, null,
                String.format(
                        getResources().getString(R.string.kefu),
                        servicePhone), 2, "取消", "呼叫", "", new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
                if (which == ConfirmDialog.DialogButton.RIGHT) {
                    /* 拨打客服电话 */
                    Intent phoneIntent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + servicePhone));
                    startActivity(phoneIntent);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * getStringExtra returns null for a missing extra, so orderNumber can end up null as well as
     * ""; requestOrderDetail's isEmpty check covers both.
     */
    private void readIntentExtras() {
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
     * 清空轨迹点并重新绘制起终点
     */
    private void loadRoute() {
        // Clearing first means a redraw starts without stale track points; the overlay refresh and
        // fit are queued through the map view instead of run inline.
        routePoints.clear();
        mapView.postRunnable(new Runnable() {

            @Override
            public void run() {
                routeHelper.refreshOverlays();
                routeHelper.fitAllMarkers();
            }
        });
    }

    /**
     * Fetches the order and drives the rest of the screen: it parses the fields into member state,
     * binds views, picks the layout by status, may request the track, builds the route overlay and
     * queues map updates.
     */
    private void requestOrderDetail() {
        if(TextUtils.isEmpty(orderNumber)) {
            return;
        }
        ShouqiApi.pollOrder(orderNumber,
                new Response.Listener<OrderDetailResponse2>() {
                    public void onResponse(OrderDetailResponse2 response) {
                        // Code 0 means success; any other code only shows the response message as
                        // a toast.
                        if (response.code == 0) {
                            rootLayout3.setVisibility(View.VISIBLE);

                            try {
                                scoreText = response.getDriverRate();
                                if (!TextUtils.isEmpty(scoreText)) {
                                    // The rounded value is overwritten just below by the integer
                                    // part, so the star count truncates. For "4.6", rint gives 5,
                                    // then "4" is parsed and starLevel becomes 4, and
                                    // starScoreText is "4.6分". A non-numeric score makes
                                    // parseDouble throw, and the catch hides both star views.
                                    starLevel = (int) Math.rint(Double
                                            .parseDouble(scoreText));

                                    if (scoreText.contains(".")) {
                                        starLevel = AppUtil.parseInt(scoreText
                                                .substring(0, scoreText.indexOf(".")));
                                    } else {
                                        starLevel = AppUtil.parseInt(scoreText);
                                    }

                                    starScoreText = String.format(
                                            Locale.getDefault(), "%s分", scoreText);
                                } else {
                                    starLevel = 0;
                                    starScoreText = "";
                                    starImage.setVisibility(View.GONE);
                                    starText.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                starLevel = 0;
                                starScoreText = "";
                                starImage.setVisibility(View.GONE);
                                starText.setVisibility(View.GONE);
                            }
                            // The addresses become the marker labels in the route overlay further
                            // down.
                            String startAddress = "";
                            String endAddress = "";
                            if (response != null) {
                                startAddress = response.getBookingStartAddr();
                                endAddress = response.getBookingEndAddr();
                            }

                            try {
                                carImageUrl = response.getVehiclePic();
                            } catch (Exception e) {
                                carImageUrl = "";
                            }

                            try {
                                driverPhotoUrl = response.getPhotoSrc();
                            } catch (Exception e) {
                                driverPhotoUrl = "";
                            }
                            try {
                                driverName = response.getNameSafe();
                            } catch (Exception e) {
                                driverNameView.setVisibility(View.GONE);
                                driverName = "";
                            }
                            try {
                                carColor = response.getVehicleColor();
                            } catch (Exception e) {
                                carColorText.setVisibility(View.GONE);
                                carColor = "";
                            }
                            try {
                                callPhoneNumber = response.getPhoneSafe();
                            } catch (Exception e) {
                                callPhoneNumber = "";
                            }
                            try {
                                carPlate = response.getLicensePlates();
                            } catch (Exception e) {
                                carNumText.setVisibility(View.GONE);
                                carPlate = "";
                            }
                            try {
                                // The price text is set here; bindOrderViews shows it, but a
                                // cancelled order with a non-zero fee later replaces it with the
                                // fee.
                                priceText = String.valueOf(response.getPayAmount());
                            } catch (Exception e) {
                                priceView.setVisibility(View.GONE);
                                priceText = "0.0";
                            }
                            try {
                                carName = response.getModelName();
                            } catch (Exception e) {
                                carNameText.setVisibility(View.GONE);
                                carName = "";
                            }
                            try {
                                startLat = Double.valueOf(response.getBookingStartPointLa());
                            } catch (Exception e) {
                                startLat = 0.0;
                            }
                            try {
                                startLng = Double.valueOf(response.getBookingStartPointLo());
                            } catch (Exception e) {
                                startLng = 0.0;
                            }
                            try {
                                endLat = Double.valueOf(response.getBookingEndPointLa());
                            } catch (Exception e) {
                                endLat = 0.0;
                            }
                            try {
                                endLng = Double.valueOf(response.getBookingEndPointLo());
                            } catch (Exception e) {
                                endLng = 0.0;
                            }

                            try {
                                orderStatus = response.getOrderCurStatus();
                            } catch (Exception e) {
                                orderStatus = OrderState.CUSTOMER_CANCELED.getCode();
                            }
                            try {
                                fee = response.getCancelFee();
                            } catch (Exception e) {
                                fee = 0;
                            }
                            try {
                                prepayQuery = response.getPrePayUrl();
                            } catch (Exception e) {
                                prepayQuery = "";
                            }

                            // Binding happens before the status branch so that the branch's fee
                            // text in priceView overrides the bound pay amount.
                            bindOrderViews();

                            // Customer cancellations only choose between the fee and no-fee
                            // layouts. System or customer-service cancellations do the same and
                            // also retitle the page. Ended or paid statuses fetch the track
                            // instead.
                            if (orderStatus == OrderState.CUSTOMER_CANCELED.getCode()) {
                                if (fee == 0) {
                                    noFeeLayout.setVisibility(View.VISIBLE);
                                    haveFeeLayout.setVisibility(View.GONE);
                                    prepayQueryText
                                            .setVisibility(TextUtils
                                                    .isEmpty(prepayQuery) ? View.GONE
                                                    : View.VISIBLE);
                                } else {
                                    haveFeeLayout.setVisibility(View.VISIBLE);
                                    noFeeLayout.setVisibility(View.GONE);
                                    priceView.setText(String.valueOf(fee));
                                }
                            } else if (orderStatus == OrderState.SYS_CANCELED.getCode()
                                    || orderStatus == OrderState.CS_CANCELED.getCode()) {// CS取消或系统取消
                                setTitleText("行程取消");
                                if (fee == 0) {
                                    noFeeLayout.setVisibility(View.VISIBLE);
                                    haveFeeLayout.setVisibility(View.GONE);
                                    prepayQueryText
                                            .setVisibility(TextUtils
                                                    .isEmpty(prepayQuery) ? View.GONE
                                                    : View.VISIBLE);
                                } else {
                                    haveFeeLayout.setVisibility(View.VISIBLE);
                                    noFeeLayout.setVisibility(View.GONE);
                                    priceView.setText(String.valueOf(fee));
                                }
                            } else if (orderStatus == OrderState.END_TRIP.getCode()
                                    || orderStatus == OrderState.ONLINE_PAY_TO_EDJ.getCode()
                                    || orderStatus == OrderState.COMPLETED.getCode()
                                    || orderStatus == OrderState.ONLINE_PAY.getCode()
                                    || orderStatus == OrderState.OFFLINE_PAY.getCode()) {
                                requestTrackPoints();
                            }

                            // The driver card, action row and divider lines show only when both
                            // the driver name and the booked end address are non-empty.
                            if (!TextUtils.isEmpty(response.getNameSafe())
                                    && !TextUtils.isEmpty(response.getBookingEndAddr())) {
                                line1.setVisibility(View.VISIBLE);
                                line2.setVisibility(View.VISIBLE);
                                driverContainer.setVisibility(View.VISIBLE);
                                funcLayout.setVisibility(View.VISIBLE);
                            } else {
                                driverContainer.setVisibility(View.GONE);
                                funcLayout.setVisibility(View.GONE);
                                line1.setVisibility(View.GONE);
                                line2.setVisibility(View.GONE);
                            }

                            // Both markers come from the parsed coordinates; a coordinate that
                            // failed to parse falls back to 0.0.
                            routeHelper = new TripRouteOverlay(baiduMap, SQHistoryOrderDetailActivity.this);
                            routeHelper.setTexts(startAddress, endAddress).setPoints(new LatLng(startLat, startLng), new LatLng(
                                    endLat, endLng));

                            // With no end address, loadRoute clears the track points and queues an
                            // extra overlay refresh. routeHelper already exists at this point, so
                            // the queued runnable can use it.
                            if (TextUtils.isEmpty(response.getBookingEndAddr())) {
                                loadRoute();
                            }

                            // 延迟设置地图上下边距
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mapView.setMapPaddingDelayed(getNavigationBarHeight(),
                                            rootLayout3.getHeight());
                                }
                            }, 200);

                            // Draws the markers and fits the camera around them once the map view
                            // runs the queued runnable.
                            mapView.postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    routeHelper.refreshOverlays();
                                    routeHelper.fitAllMarkers();
                                }
                            });

                        } else {
                            ToastUtil.showMessage(response.message);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network or parse failures are shown as a long toast and the screen stays
                        // unfilled.
                        ToastUtil.showLongMessage(volleyError.getMessage());
                    }
                });
    }

    /**
     * Fetches the recorded track and converts each point to a LatLng. A point whose latitude or
     * longitude getter throws is skipped via continue, so only complete points are added. The
     * collected list is drawn once after the loop.
     */
    private void requestTrackPoints() {
        ShouqiApi.getOrderTrack(orderNumber, new Response.Listener<TrackResponse>() {
            @Override
            public void onResponse(TrackResponse trackResponse) {
                trackPoints = trackResponse.getTrack().getPoints();
                if (trackPoints != null && trackPoints.size() > 0) {
                    for (TrackResponse.TrackData.TrackPoint point : trackPoints) {
                        try {
                            trackLat = point.getLatitude();
                        } catch (Exception e) {
                            trackLat = 0.0;
                            continue;
                        }
                        try {
                            trackLng = point.getLongitude();
                        } catch (Exception e) {
                            trackLng = 0.0;
                            continue;
                        }
                        routePoints.add(new LatLng(trackLat, trackLng));
                    }
                    // Called once after the loop over all points; drawRoute ignores lists with
                    // fewer than two points.
                    drawRoute(routePoints);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    /**
     * Copies the parsed strings into their views, chooses the star image and loads the car and
     * driver images through Glide, with a default drawable as placeholder and error image.
     */
    private void bindOrderViews() {
        carColorText.setText(carColor);
        carNameText.setText(carName);
        carNumText.setText(carPlate);
        starText.setText(starScoreText);
        priceView.setText(priceText);
        driverNameView.setText(driverName);

        // Levels 1 to 5 map to their drawables; 0 or anything out of range falls to five stars. A
        // level of 0 only happens when the star views were hidden, so that image is not shown.
        switch (starLevel) {
        case 1:
            starImage.setImageResource(R.drawable.stars_1);
            break;
        case 2:
            starImage.setImageResource(R.drawable.stars_2);
            break;
        case 3:
            starImage.setImageResource(R.drawable.stars_3);
            break;
        case 4:
            starImage.setImageResource(R.drawable.stars_4);
            break;
        case 5:
            starImage.setImageResource(R.drawable.stars_5);
            break;
        default:
            starImage.setImageResource(R.drawable.stars_5);
            break;
        }

        // With no car URL, the default car drawable is set directly and Glide is not called.
        if (carImageUrl == null || carImageUrl.equals("")) {
            carImage.setImageResource(R.drawable.default_car);
        } else {
            Glide.with(BaseApplication.getGlobalContext()).load(carImageUrl)
                    .placeholder(R.drawable.default_car)
                    .error(R.drawable.default_car).into(carImage);
        }

        if (driverPhotoUrl == null || driverPhotoUrl.equals("")) {
            driverIconView.setImageResource(R.drawable.default_driver_shouqi);
        } else {
            // A URL without "http:" or "https:" anywhere in it gets "http:" prepended, which turns
            // a scheme-relative value starting with // into a full http URL.
            if (!driverPhotoUrl.contains("http:") && !driverPhotoUrl.contains("https:")) {
                driverPhotoUrl = "http:" + driverPhotoUrl;
            }
            // The driver photo is cropped by CircleTransformation; the placeholder and error image
            // are the default driver drawable.
            Glide.with(BaseApplication.getGlobalContext()).load(driverPhotoUrl)
                    .placeholder(R.drawable.default_driver_shouqi)
                    .transform(new CircleTransformation())
                    .error(R.drawable.default_driver_shouqi).into(driverIconView);
        }
    }

    /**
     * Routes eight views to onClick. Price and unit share the fee-detail action; the fee question,
     * invoice and prepay views each have their own case.
     */
    public void bindClickListeners() {
        callPhoneText.setOnClickListener(this);
        contactKfText.setOnClickListener(this);
        commentDriverText.setOnClickListener(this);
        feeQuestionView.setOnClickListener(this);
        feeDestroyView.setOnClickListener(this);
        priceView.setOnClickListener(this);
        feeUnitView.setOnClickListener(this);
        prepayQueryText.setOnClickListener(this);
    }

    /**
     * Same dialog and dialing behaviour as showContactKfDialog, reached from the fee-question
     * views.
     */
    public void showCustomerServiceDialog() {
        DialogUtils.showDialogNoGravity(this, null,
                String.format(
                        getResources().getString(R.string.kefu),
                        servicePhone), 2, "取消", "呼叫", "", new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
                if (which == ConfirmDialog.DialogButton.RIGHT) {
                    /* 拨打客服电话 */
                    Intent phoneIntent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + servicePhone));
                    startActivity(phoneIntent);
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * Uses the invoice text R.string.fapiao but dials the same servicePhone as the other two
     * dialogs.
     */
    public void showInvoiceServiceDialog() {
        DialogUtils.showDialogNoGravity(this, null,
                String.format(
                        getResources().getString(R.string.fapiao),
                        servicePhone), 2, "取消", "呼叫", "", new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
                if (which == ConfirmDialog.DialogButton.RIGHT) {
                    /* 拨打客服电话 */
                    Intent phoneIntent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + servicePhone));
                    startActivity(phoneIntent);
                }
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_fee_question: // 费用问题
        case R.id.tv_cancel_fee_question:
            showCustomerServiceDialog();
            break;
        case R.id.tv_contact_kf: // 联系客服
            showContactKfDialog();
            break;
        case R.id.tv_call_phone: // 电话司机
            // Opens the dialer with the driver's number; if the phone getter threw, the dialer
            // opens with "tel:" followed by an empty number.
            startActivity(new Intent("android.intent.action.DIAL",
                    Uri.parse("tel:" + callPhoneNumber)));
            break;
        case R.id.tv_price: // 费用明细
        case R.id.id_tv_sq_unit: // 费用单位元
            // The fee detail screen receives the order number under the "SQ_KEY_ORDER_NO" key.
            Intent intent = new Intent(this, SQOrderFeeDetailActivity.class);
            intent.putExtra("SQ_KEY_ORDER_NO", orderNumber);
            startActivity(intent);
            break;
        case R.id.fp_fee_destory: // 费用问题催发票
            showInvoiceServiceDialog();
            break;
        case R.id.id_tv_prepay_query:
            // Hands the prepay URL to the global order API's openUrl with this activity as
            // context.
            AppGlobals.orderApi.openUrl(this, prepayQuery);
            break;
        default:
            break;
        }
    }

    /**
     * The order of steps matters here. applyMapView runs before mapView.getBaiduMap, and the
     * intent extras are read before the detail request uses orderNumber. The Volley callbacks are
     * delivered on the main thread, so no response is handled before onCreate returns.
     * servicePhone is only read when a dialog is clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyMapView();

        setTitleText("行程详情");
        setLeftButtonBackground(R.drawable.btn_title_back);
        baiduMap = mapView.getBaiduMap();
        bindClickListeners();
        readIntentExtras();
        requestOrderDetail();

        ServiceConfig config = (ServiceConfig) ConfigManager.getInstance()
                .getCached(ServiceConfig.class);
        if (config != null && !TextUtils.isEmpty(config.phone)) {
            servicePhone = config.phone;
        } else {
            servicePhone = "10100000";
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map after the base class's teardown; pauseMap and resumeMap below mirror
        // onPause and onResume.
        mapView.destroyMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.pauseMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.resumeMap();
    }

    /**
     * Draws the track as a 20-pixel dotted polyline textured with the green arrow asset. Fewer
     * than two points cannot form a segment, so the method returns early.
     */
    private void drawRoute(List<LatLng> route) {
        if (route == null || route.size() < 2) {
            return;
        }

        BitmapDescriptor greenArrow = BitmapDescriptorFactory
                .fromAsset("icon_road_green_arrow.png");

        List<BitmapDescriptor> customTextureList = new ArrayList<>();
        customTextureList.add(greenArrow);

        List<Integer> textureIndex = new ArrayList<>();
        // Index 0 refers to the single texture in customTextureList.
        textureIndex.add(0);

        PolylineOptions options = new PolylineOptions().width(20).points(route)
                .dottedLine(true).customTextureList(customTextureList)
                .textureIndex(textureIndex);

        // Adds the polyline as a new overlay; nothing in this method removes one drawn earlier.
        baiduMap.addOverlay(options);

    }
}
