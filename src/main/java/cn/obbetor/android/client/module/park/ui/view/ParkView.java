/*
 * Home tab page for the park service. It inflates the park layout with history and scan buttons, a
 * location view and a ParkOrderView, and relays the host's lifecycle calls to the order view. The
 * host must call setMapView before setParkItem or onShow, since both dereference the map.
 * setParkItem wires the listeners, loads the item and, after 150 ms, pads the map by the title and
 * tab heights at the top and the order panel height at the bottom. Both buttons need a first
 * activity and a login; the scan button also asks for camera permission on Android 6.0 and later.
 */
package cn.obbetor.android.client.module.park.ui.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.driver.FTabView;
import cn.obbetor.android.client.module.order.ui.driver.HomeTitleView;
import cn.obbetor.android.client.module.park.ui.activity.CaptureActivity;
import cn.obbetor.android.client.module.park.ui.activity.ParkOrderHistoryListActivity;
import cn.obbetor.android.client.ui.view.EDJLocationView;
import cn.obbetor.android.client.ui.view.HomeBaseView;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.util.ActivityNavigator;

/**
 * 停车服务主界面
 */
public class ParkView extends HomeBaseView implements HomeMapView.HomeMapCallback, EDJLocationView.LocationChangeListener, View.OnClickListener {
    private EDJLocationView locationView;
    private ParkOrderView orderView;
    SubmitOrderConfig.SubmitOrderConfigItem parkItem;
    private HomeMapView mapView;
    /**
     * Requested only on M and later, with request code 0.
     */
    private static String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    public ParkView(@NonNull Context context) {
        this(context, null);
    }

    public ParkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Registered here and unregistered in onDestroy, alongside the order view's release.
        AppGlobals.adEventBus.register(this);
        initView();
    }


    @Override
    public void onShow() {
        // Attaches this page's location view to the shared map and hands it the locate handling.
        mapView.applyLocationView(locationView, true);
        mapView.handleLocateChange(false);
    }

    @Override
    public void onResume() {
        // refresh re-posts the park item to the callback and then refreshes the panel state.
        orderView.refresh();
    }

    @Override
    public void onPause() {
        orderView.pausePanel();
    }

    @Override
    public void onDestroy() {
        orderView.release();
        AppGlobals.adEventBus.unregister(this);
    }

    @Override
    public void onVisible() {
        orderView.resumePanel();
    }

    public void setMapView(HomeMapView mapView) {
        this.mapView = mapView;
    }

    public void setParkItem(SubmitOrderConfig.SubmitOrderConfigItem parkItem) {
        this.parkItem = parkItem;
        // Makes this page the listener of the shared map and of the location view, replacing any
        // earlier listener.
        mapView.setListener(this);
        locationView.setLocationChangeListener(this);
        orderView.loadParkItem();
        // 延迟后按下单面板高度设置地图边距
        Handler handler = new Handler();
        // Reads the heights after a 150 ms delay instead of at once. For example, a 100 px title
        // and an 80 px tab bar give a top padding of 180, with the panel height as the bottom
        // padding.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int bottomPadding = orderView.getPanelCount();
                mapView.setMapPadding(getContentHeight(), bottomPadding);
            }
        }, 150);
    }

    public ParkOrderView getOrderView() {
        return orderView;
    }

    /**
     * Reads both fields, so setTitleView and setTabView must have run first.
     */
    public int getContentHeight() {
        return titleView.getHeight() + tabView.getHeight();
    }

    public void initView() {
        // Inflating with this view as root attaches the layout, so the lookups below search its
        // children.
        View v = LayoutInflater.from(context).inflate(R.layout.view_park, this);
        ImageView history = v.findViewById(R.id.iv_historylist);
        locationView = v.findViewById(R.id.view_location);
        ImageView scanCode = v.findViewById(R.id.iv_scan);
        orderView = v.findViewById(R.id.view_park_order);
        history.setOnClickListener(this);
        scanCode.setOnClickListener(this);

    }

    @Override
    public void setTitleView(HomeTitleView title) {
        Logger.create("setTitleView").debug("ParkView---setTitleView", new Object[0]);
        this.titleView = title;

    }

    @Override
    public void setTabView(FTabView mTabView) {
        this.tabView = mTabView;
    }

    @Override
    public void onOrderInfo(AddressInfo2 location) {

    }

    @Override
    public void onClick(View v) {
        // A tap with no first activity does nothing; a logged-out user is sent to login instead of
        // either screen.
        Activity activity = EDJApp.getInstance().getFirstActivity();
        if (activity == null) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            // 如果没准备好，直接要求登录
            ActivityNavigator.startLogin(activity);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_historylist:
                ParkOrderHistoryListActivity.start();
                break;
            case R.id.iv_scan:
                // Below M, camera access is granted at install, so the scanner opens directly. On
                // M and later a denial leaves the user where they are.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    CaptureActivity.start();
                } else {
                    // The cast requires the view's context to be an Activity.
                    com.anthonycr.grant.PermissionHelper.request((Activity) context, cameraPermissions, 0, new com.anthonycr.grant.PermissionCallback() {
                        @Override
                        public void onGranted(int resultCode) {
                            CaptureActivity.start();
                        }

                        @Override
                        public void onDenied(int resultCode, String permission) {

                        }
                    });
                }
                break;
        }


    }

    @Override
    public void onDriverInfo(DriverInfo driverInfo) {

    }


}
