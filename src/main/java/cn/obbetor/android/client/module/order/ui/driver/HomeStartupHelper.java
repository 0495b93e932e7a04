package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.core.event.MenuToggleEvent;
import cn.obbetor.android.client.core.event.RefreshEvent;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.shouqi.api.response.OrderListResponse;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class HomeStartupHelper implements AppGlobals {
    private Context context;
    private boolean infoLoaded = false;

    public HomeStartupHelper(Context context) {
        this.context = context;
    }

    public void postRefreshEvent() {
        AppGlobals.adEventBus.post(new RefreshEvent(null));
    }

    public void resetSession() {
        EDJApp.getInstance().markInitialized();
    }

    public void fetchCurrentOrder() {
        ParkRequestFactory.getCurrentOrder("", new Response.Listener<OrderInfo>() {
            @Override
            public void onResponse(OrderInfo orderInfo) {
                EDJApp.getInstance().getLocationService().setCurrentOrder(orderInfo.data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

    }

    public void fetchOrderList() {
        ShouqiApi.getProgressOrder(1, 10, new Response.Listener<OrderListResponse>() {
            @Override
            public void onResponse(OrderListResponse orderListResponse) {
                if (orderListResponse.getOrders() != null) {
                    EDJApp.getInstance().getLocationService().setShouqiOrders(orderListResponse.getOrders());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        infoLoaded = true;
    }

    private void reportNotificationState(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean showSave = AppGlobals.configPrefs.getBoolean("is_show_save", false);
            boolean isShow = AppGlobals.configPrefs.getBoolean("is_show", true);
            boolean isEnable = NotificationUtils.isNotificationEnabled(BaseApplication.getGlobalContext());
            // Report only on first run or when the notification permission state changed
            if (!showSave || isEnable ^ isShow) {
                StatisticsHelper.onEvent(context, "show.notification.android", String.valueOf(isEnable));
                AppGlobals.configPrefs.edit().putBoolean("is_show_save", true).apply();
                AppGlobals.configPrefs.edit().putBoolean("is_show", isEnable).apply();
            }
        }
    }

    public void initOnStart() {
        reportNotificationState(context);
        ConfigManager.getInstance().fetchParkConfig();
    }

    public void showNotice(Context context) {
        UpgradeManager.checkForUpdate(context);
    }

    public void setWorkStatus(boolean checked) {
        CouponManager.getInstance().setChecked(checked);
    }

    public void handlePushIntent(Intent intent, boolean postEvent) {
        int showPage = intent.getIntExtra("show_page", 0);
        Logger.d("home", "checkPushIntent, show_page = " + showPage, new Object[0]);
        boolean isShowDialog = intent.getBooleanExtra("is_show_dialog", false);
        if (isShowDialog) {
            String pushTitle = intent.getStringExtra("push_title");
            String pushContent = intent.getStringExtra("push_content");
            String pushWebUrl = intent.getStringExtra("push_web_url");
            String pushBtnName = intent.getStringExtra("push_btn_name");
            if (!TextUtils.isEmpty(pushTitle) || !TextUtils.isEmpty(pushContent) || !TextUtils.isEmpty(pushWebUrl)) {
                DialogUtils.showPushDialog(context, pushTitle, pushContent, pushWebUrl, pushBtnName);
            }
        }
        if (showPage == 4) {
            if (postEvent) {
                EDJApp.handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        HomeStartupHelper.this.postRefreshEvent();
                    }
                }, 1500);
            } else {
                postRefreshEvent();
            }
        } else if (showPage == 2) {

            Boolean close_menu = intent.getBooleanExtra("close_menu", true);
            if (close_menu) {
                EDJApp.handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        HomeStartupHelper.this.postMenuToggle(false);
                    }
                }, 1500);
            }
        }

    }

    private void postMenuToggle(boolean isExpanded) {
        AppGlobals.adEventBus.post(new MenuToggleEvent(isExpanded));
    }
}
