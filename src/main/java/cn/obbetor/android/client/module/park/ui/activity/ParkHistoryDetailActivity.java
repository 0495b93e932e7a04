/*
 * Shows one finished park service order on a map with a fee panel. It reads the service id from
 * the intent, loads the service order, and only when that order has a park part goes on to request
 * the account, the server point and the trace. Those three calls run independently. Each one
 * writes into shared fields (feeDetail, driverInfo) or into the CarTraceOverlay, and the overlay
 * redraws as each answer arrives. The click handlers later read those fields, so they act on
 * whatever has arrived by the time of the tap.
 */
package cn.obbetor.android.client.module.park.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.AccountInfo;
import cn.obbetor.android.client.module.park.data.response.DriverInfo;
import cn.obbetor.android.client.module.park.data.response.FeeDetailnfo;
import cn.obbetor.android.client.module.park.data.response.ParkConfig;
import cn.obbetor.android.client.module.park.data.response.ParkTrace;
import cn.obbetor.android.client.module.park.data.response.ServerPoint;
import cn.obbetor.android.client.module.park.data.response.ServiceInfo;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.module.shouqi.ui.history.SQMapView;
import cn.obbetor.android.client.park.overlay.CarTraceOverlay;
import cn.obbetor.android.client.ui.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_park_history_detail)
public class ParkHistoryDetailActivity extends BaseActivity {

    @ViewMapping(R.id.mapView)
    private SQMapView mapView;

    @ViewMapping(R.id.view_bottom)
    private View bottomView;

    @ViewMapping(R.id.tv_fee_value)
    private TextView feeValueView;

    @ViewMapping(R.id.tv_fee_detail)
    private TextView feeDetailView;

    @ViewMapping(R.id.tv_order_detail)
    private TextView orderDetailView;

    @ViewMapping(R.id.tv_redpacket)
    private TextView redPacketView;

    @ViewMapping(R.id.fl_call_phone)
    private View callPhoneView;

    @ViewMapping(R.id.fl_service_role)
    private View serviceRoleView;

    @ViewMapping(R.id.iv_map_service)
    private View mapServiceView;

    /**
     * Set only when loadServerPoint succeeds; until then the call-driver button returns without
     * dialing.
     */
    private DriverInfo driverInfo;

    /**
     * Created in initView over the map of mapView; the service order, server point and trace
     * callbacks all feed it markers, and updateMap redraws from it.
     */
    private CarTraceOverlay mapHelper;

    //车服务订单接口返回的数据
    private ServiceInfo serviceInfo;

    //费用详情页用的数据
    FeeDetailnfo feeDetail = new FeeDetailnfo();

    /**
     * Comes from the "serviceId" extra that start puts in the intent; it stays null if the extra
     * is missing.
     */
    private String serviceId;

    private ShareManager shareManager;

    /**
     * Must run after the mapped views exist, since it attaches listeners to them and builds the
     * overlay from mapView's map before starting the first request.
     */
    private void initView() {
        if (getIntent() != null) {
            serviceId = getIntent().getStringExtra("serviceId");
        }
        feeDetailView.setOnClickListener(this);
        orderDetailView.setOnClickListener(this);
        redPacketView.setOnClickListener(this);
        callPhoneView.setOnClickListener(this);
        serviceRoleView.setOnClickListener(this);
        mapServiceView.setOnClickListener(this);
        mapHelper = new CarTraceOverlay(mapView.getBaiduMap());
        shareManager = ShareManager.getInstance();
        loadServiceOrder(serviceId);
    }

    /**
     * The share link is shareAddress plus "?orderId=" plus the take id, falling back to the park
     * id; for example an address "A" and take id "42" give "A?orderId=42". Nothing is shared if
     * parkConfig is not loaded or the order has neither part. The local named title holds
     * shareContent and content holds shareDesc, and they are passed in the order content, name,
     * title.
     */
    private void shareOrder() {
        ParkConfig config = ConfigManager.getInstance().parkConfig;
        if (config == null) {
            return;
        }
        String title = config.shareContent;
        String name = config.shareTitle;
        String content = config.shareDesc;
        String pic = config.shareImg;
        String id = "";
        String url = "";
        if (serviceInfo.take != null) {
            id = serviceInfo.take.id;
            url = config.shareAddress + "?orderId=" + id;
        } else if (serviceInfo.park != null) {
            id = serviceInfo.park.id;
            url = config.shareAddress + "?orderId=" + id;
        } else return;
        shareManager.share(content, name, title, pic, url, "1", "pull", id, "", "", false);
    }


    /**
     * Launches from whatever activity is on top; if there is none, it silently does nothing.
     */
    public static void start(String serviceId) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ParkHistoryDetailActivity.class);
        intent.putExtra("serviceId", serviceId);
        activity.startActivity(intent);
    }

    /**
     * Called after the trace and after the server point arrive, in whichever order. Each call
     * redraws all overlays and refits the camera, so the final view covers everything loaded so
     * far.
     */
    public void updateMap() {
        mapHelper.refreshOverlays();
        mapHelper.fitMarkers();
    }

    public void showBottomPanel() {
        // Pads the map by the navigation bar height and the panel height so markers fitted later
        // are not hidden under the panel.
        mapView.setMapPaddingDelayed(getNavigationBarHeight(), bottomView.getHeight());
        bottomView.setVisibility(View.VISIBLE);
        feeValueView.setText(serviceInfo.totalFee + "");
    }

    /**
     * Requested only for orders with a park part, always with the park id. Only a successful
     * answer fills accountInfo and reveals the fee panel; both outcomes close the spinner.
     */
    public void loadAccount(String parkId) {
        ParkRequestFactory.getAccount(parkId, new Response.Listener<AccountInfo>() {

            @Override
            public void onResponse(AccountInfo response) {
                // This closes the spinner opened by loadServiceOrder, whose success callback hides
                // it only when there is no park part.
                releaseBaseViews();
                feeDetail.accountInfo = response;
                showBottomPanel();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                releaseBaseViews();
                if (error == null) {
                    return;
                }
                Logger.create("getServiceOrder").debug("error" + error.getMessage(), new Object[0]);
            }
        });
    }

    /**
     * The response is a list of numeric tuples converted by toParkTraces. Errors are ignored, so
     * the map simply shows no trace.
     */
    public void loadTrace(String orderId) {
        // Concatenating with "" turns a null id into the text "null" instead of passing null.
        ParkRequestFactory.getTrace("" + orderId, new ResponseListener<List<List<Double>>>() {
            @Override
            public void onSuccess(RequestHandle handle, List<List<Double>> response) {
                mapHelper.setTrace(toParkTraces(response));
                updateMap();
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {

            }
        });

    }

    /**
     * Opens the spinner that the account callbacks later close. On an empty answer or an order
     * without a park part, it is closed right here instead, and no further request is made.
     */
    public void loadServiceOrder(String orderId) {
        showWaiting2();
        ParkRequestFactory.getServiceOrder(orderId, new ResponseListener<ServiceInfo>() {
            @Override
            public void onSuccess(RequestHandle handle, ServiceInfo response) {
                // Stored in both places at once, so the fee page and the order page serialize the
                // same object.
                feeDetail.serviceOrder = serviceInfo = response;
                //先获取停车费用
                if (response != null && response.park != null) {
                    loadAccount(response.park.id);
                    mapHelper.updateCarPosition(response);
                    // Server point and trace use the take id when a take part exists, else the
                    // park id; the account call above always uses the park id.
                    if (response.take != null) {
                        loadServerPoint(response.take.id);
                        loadTrace(response.take.id);
                    } else {
                        loadServerPoint(response.park.id);
                        loadTrace(response.park.id);
                    }
                } else {
                    releaseBaseViews();
                }

            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                releaseBaseViews();
                if (error == null) {
                    return;
                }
                Logger.create("getServiceOrder").debug("error" + error.getMessage(), new Object[0]);
            }
        });

    }

    /**
     * A success moves the server marker, gives feeDetail its point and keeps the driver for the
     * call button. Errors only log and leave those fields as they were.
     */
    public void loadServerPoint(String oderId) {
        ParkRequestFactory.getServerPoint(oderId, new ResponseListener<ServerPoint>() {
            @Override
            public void onSuccess(RequestHandle handle, ServerPoint response) {
                mapHelper.updateServerPosition(response);
                feeDetail.point = response.serverPoint;
                driverInfo = response.driver;
                updateMap();
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                if (error == null) {
                    return;
                }
                Logger.create("getServiceOrder").debug("error" + error.getMessage(), new Object[0]);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_fee_detail) {// 查看费用详情
            // Serialized at tap time, so a tap before the account or server point arrives sends a
            // partial object.
            String feeDetailString = AppGlobals.gson.toJson(feeDetail);
            PriceDetailWebViewActivity.startPriceDetail(EDJApp.getInstance().getTopActivity(),
                    "费用详情", "",  UrlConfig.getParkFeeDetailUrl(), feeDetailString, 7);

        } else if (i == R.id.tv_order_detail) { //查看订单详情
            String hostJson = AppGlobals.gson.toJson(serviceInfo);
            PriceDetailWebViewActivity.startPriceDetail(EDJApp.getInstance().getTopActivity(),
                    "订单详情", "", UrlConfig.getParkOrderDetailUrl(), hostJson, 6);

        } else if (i == R.id.tv_redpacket) { //分享给好友
            shareOrder();

        } else if (i == R.id.fl_call_phone) { //打给司机
            if (driverInfo == null) {
                return;
            }
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driverInfo.phone)));

        } else if (i == R.id.fl_service_role || i == R.id.iv_map_service) {
            //打给客服
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map is set up before initView, which reads mapView's map to build the overlay.
        applyMapView();
        setLeftButtonBackground(R.drawable.btn_title_back);
        setTitleText("服务已完成");
        initView();
    }

    /**
     * Each inner list is used as a tuple: entries with more than two values become a ParkTrace
     * taking index 1, then index 0, then index 2 as text, and shorter entries are skipped. For
     * example [116.4, 39.9, 5.0] yields ParkTrace(39.9, 116.4, "5.0").
     */
    private ArrayList<ParkTrace> toParkTraces(List<List<Double>> points) {
        ArrayList<ParkTrace> traces = new ArrayList<>();
        for (List<Double> point : points) {
            if (point.size() > 2) {
                traces.add(new ParkTrace(point.get(1), point.get(0), point.get(2) + ""));
            }
        }

        return traces;
    }
}
