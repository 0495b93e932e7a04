/*
 * Shows an order's route on a map. The Intent supplies the order id and a maintain flag, but
 * nothing is loaded until the map view calls onMapLoaded, which runs loadFromIntent. With an id
 * and no cached trace, it requests the trace through OrderApi and converts the response into an
 * OrderTraceInfo. It then draws either a completed trace or a realtime trace, depending on the
 * flag. A missing id or a failed request shows a dialog whose button finishes the screen.
 * Lifecycle callbacks forward resume, pause and destroy to the map view, and start() builds the
 * launch Intent and reports a visit event.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.model.beans.OrderTraceResponse;
import cn.obbetor.android.client.order.response.OrderItem;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.OrderTraceMapView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;

public class OrderTraceActivity extends BaseActivity implements OrderTraceMapView.MapListener {
    /**
     * Cached trace, assigned only in onTraceLoaded after a successful load; while non-null,
     * loadFromIntent redraws it without a new request.
     */
    private OrderTraceInfo traceInfo;

    private String orderId;
    
    /**
     * Set from getBooleanExtra with a default of false, so it is non-null once loadFromIntent has
     * run.
     */
    private Boolean isFromMaintain;

    private OrderTraceMapView mapView;

    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private RequestHandle traceHandle;
    /**
     * 清理行驶点
     */
    private void clearDrivePoints() {
        // Guarded because the trace may never have loaded, e.g. after a failed request or a
        // missing id.
        if (traceInfo != null) traceInfo.clearDriverPoints();
    }

    
    private void loadFromIntent() {
        orderId = getIntent().getStringExtra("order_id");
        isFromMaintain = getIntent().getBooleanExtra("is_from_maintain",false);
        // start() leaves out the extra for an empty id, so such launches end here with the error
        // dialog.
        if (orderId == null || TextUtils.isEmpty(orderId)) {
            showFetchError();
            return;
        }

        if (traceInfo == null) {
            // 从网络获取订单历史轨迹
            showWaiting2();
            requestTrace();
        } else {
        	if(isFromMaintain){
        		 showRealtimeTrace(traceInfo);
        	}else{
        		 showTraceOnMap(traceInfo);
        	}
           
        }
    }

    private void requestTrace() {
        traceHandle = OrderApi.getOrderTrace(orderId, 0L, new ResponseListener<OrderTraceResponse>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, OrderTraceResponse data) {
                //将OrderTraceResponse转换为OrderTraceInfo
                OrderTraceInfo traceInfo = new OrderTraceInfo();
                traceInfo.copyTrace(data);
                traceInfo.copyFee(data);

                onTraceLoaded(traceInfo);
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                // Errors are passed on as null, so they reach the same dialog as any other failed
                // load.
                onTraceLoaded(null);
            }
        });
    }

    private void showFetchError() {

        // The dialog's only button finishes the activity, so a failed load always leads back out
        // of this screen.
        DialogUtils.showSingleButtonDialog(OrderTraceActivity.this, "订单轨迹数据获取失败", null, "返回",
                new ConfirmDialog.DialogClickListener() {
					
					@Override
					public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
						 finish();
						
					}
				});

    }

    private void onTraceLoaded(OrderTraceInfo traceInfo) {
        hideWaiting();

        if (traceInfo == null) {
            showFetchError();
            return;
        }

        // Stored before drawing because showRealtimeTrace reads the order state and current
        // location from this field, not from its parameter.
        this.traceInfo = traceInfo;
        if(isFromMaintain){
       	 showRealtimeTrace(traceInfo);
       	}else{
       		showTraceOnMap(traceInfo);
       	}
    }
    
    

    /**
     * 显示已完成订单的轨迹到地图
     *
     * @param traceInfo
     */
    private void showTraceOnMap(OrderTraceInfo traceInfo) {

        //把到达轨迹的终点加到行驶轨迹的开头，避免轨迹断开
        if (traceInfo.getArrivalPoints().size() > 0 && traceInfo.getDrivePoints().size() > 0) {
            // Uses the arrival point count to pick the last arrival coordinate; with 5 arrival
            // points it reads index 4.
            LatLng arrEndPoint = traceInfo.getArrivalLatLngs().get(traceInfo.getArrivalPoints().size() - 1);
            LatLng driStartPoint = traceInfo.getDriveLatLngs().get(0);
            // The point is prepended when latitude or longitude differs. After
            // prepending, the first drive point equals the arrival end, so redrawing the same
            // traceInfo adds nothing more.
            if (arrEndPoint.latitude != driStartPoint.latitude || arrEndPoint.longitude != driStartPoint.longitude) {
                traceInfo.getDriveLatLngs().add(0, arrEndPoint);
            }
        }
        // A fresh OrderItem carrying only the order id and the Completed state is enough for
        // drawing a finished trace.
        OrderItem order = new OrderItem();
        order.orderId = orderId;
        order.setOrderState(OrderState.Completed);
        mapView.drawOrderTrace(order, traceInfo, true, true);
        mapView.setTraceInfo(traceInfo, true);
    }
    
    
    /**
	 * 显示实时的轨迹到地图
	 * 
	 * @param traceInfo
	 */
	private void showRealtimeTrace(OrderTraceInfo traceInfo) {
		// Any exception here, such as a missing state or location, is printed, and the map is left
		// without a realtime trace.
		try{
			OrderItem order = new OrderItem();
			order.setOrderState(this.traceInfo.orderStatesInfo.getOrderState());
			// OrderItem holds coordinates as strings, so both values are converted with
			// String.valueOf.
			order.latitude = String.valueOf(this.traceInfo.getCurrentLocation().latitude);
			order.longitude = String.valueOf(this.traceInfo.getCurrentLocation().longitude);
			mapView.showOrderTrace(order, traceInfo, true, false);
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}

    public static void start(Context context, String orderId,Boolean isFromMaintain) {
      
            Intent intent = new Intent(context, OrderTraceActivity.class);
            // An empty id leaves the extra out, which makes loadFromIntent show the error dialog.
            if (!TextUtils.isEmpty(orderId)) {
                intent.putExtra("order_id", orderId);
            }
		// The extra and CLEAR_TOP are set only when the flag is true; otherwise the receiver's
		// getBooleanExtra falls back to false.
		if (isFromMaintain) {
			intent.putExtra("is_from_maintain", isFromMaintain);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 try {
		        context.startActivity(intent);
		            // The visit is reported only if startActivity did not throw.
		            EventReporter.report(EventPage.OrderTracePage.getValue(), EventAction.Visit.getValue());//订单轨迹页面统计
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
      
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_order_trace);
        setTitleText(getString(R.string.order_trace));
        
        setLeftAndRightText("","");
       
        setLeftButtonBackground(R.drawable.btn_title_back);
        mapView = (OrderTraceMapView) findViewById(R.id.edj_mapview);
        // Registering the listener is what triggers loading, because loadFromIntent runs from
        // onMapLoaded, so nothing is drawn before the map is ready.
        mapView.setMapListener(this);
    }

    @Override
    protected void onResume() {
        mapView.resumeMap();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.pauseMap();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling prevents the response callbacks from running after the activity is destroyed.
        if (traceHandle != null) {
            traceHandle.cancel();
        }
        mapView.destroyMap();
        clearDrivePoints();
        super.onDestroy();
    }


    @Override
    public void onRegionToggled() {
        return;
    }

    @Override
    public void onMapLoaded() {
        // Each map-loaded callback reruns loadFromIntent; once a trace is cached, this redraws it
        // without a network request.
        loadFromIntent();
    }
    
    /**
	 * 返回
	 */
	@Override
	protected void finishActivity() {
		// The close event is reported before the base class finishes the activity.
		EventReporter.report(EventPage.OrderTracePageFinish.getValue(), EventAction.Click.getValue());
		super.finishActivity();
	}
	
	/**
	 * 返回(手机返回键)
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reported after the default back handling has started finishing the activity.
		EventReporter.report(EventPage.OrderTracePageBack.getValue(), EventAction.Click.getValue());//订单轨迹页面统计(点击安卓系统返回按钮)
	}
}
