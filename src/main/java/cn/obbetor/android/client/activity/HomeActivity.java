/*
 * Hosts the app's main screen as an activity group. On creation it initialises app state and
 * analytics, registers itself with the application, starts an update service and opens the driver
 * map by default. Bottom-bar radio selections are routed to pages started through EventTracker,
 * which is attached to this group's local activity manager and view flipper. Back presses go back
 * within the tracked pages; at the root they exit only on a second press within 1.8 seconds. New
 * intents carrying a "msg" extra pop up a push-message dialog.
 */
package cn.obbetor.android.client.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.b.EventTracker;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.maps.EDJMapActivity;
import cn.obbetor.android.client.maps.LocationService;
import cn.obbetor.android.client.service.EDJService;

import com.baidu.location.BDLocation;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页
 */
public class HomeActivity extends ActivityGroup {

    /**
     * Set in onCreate and null-checked before exitApp.
     */
    EDJApp app = null;
    /**
     * 城市名称
     **/
    public String cityName;
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always show the hint.
     */
    private long lastBackPressTime = 0;
    ViewFlipper homeViewFlipper;
    private RelativeLayout naviBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        EDJApp.getInstance().init();
        AppInfo.refreshState();
        MobclickAgent.setDebugMode(AppUtil.debug);
        MobclickAgent.onError(this);
        setContentView(R.layout.main);
        app = (EDJApp) getApplication();
        /** 将主页指向EDJApplication **/
        app.addActivity(this);
        SharedPreferences spf = getSharedPreferences("obbetor",
                MODE_PRIVATE);
        if (spf != null) {
            // Resets the flag stored under AppInfo.phoneOrderKey to false on every creation.
            spf.edit().putBoolean(AppInfo.phoneOrderKey, false).commit();
        }
        homeViewFlipper = (ViewFlipper) findViewById(R.id.homeview_control);
        RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            /** 响应底部导航条按钮事件 **/
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Intent intent;
                switch (checkedId) {
                    case R.id.rbtn_bookcar:// 代驾按钮
                        openDriverMap("driver_map");
                        break;
                    case R.id.rbtn_price:// 价格表
                        openPriceList();
                        break;
                    case R.id.rbtn_menu:// 菜单（应用程序中的“更多”）
                        intent = new Intent(HomeActivity.this, More.class);
                        EventTracker.startPage(Constant.MenuTag, intent);
                        break;
                    // Selecting "other" re-attaches EventTracker to this group's activity manager
                    // and flipper instead of starting a page.
                    case R.id.rbtn_other:// “其它”按钮
                        EventTracker.attach(HomeActivity.this,
                                getLocalActivityManager(), homeViewFlipper);
                        break;
                }
            }
        });
        // EventTracker is attached here, before the default page below is started through it.
        EventTracker.attach(this, getLocalActivityManager(), homeViewFlipper);
        naviBar = (RelativeLayout) findViewById(R.id.layout_navi_bar);

        // 默认地图页面
        openDriverMap("driver_map");
        /** 启动更新服务 **/
        Intent startup = new Intent(this, EDJService.class);
        startup.setAction("cn.obbetor.android.ACTION_UPDATE_APP_SPLASH");
        startService(startup);
    }

    /**
     * 打开指定页面
     *
     * @param driverMap 指定的页面
     */
    final void openDriverMap(String driverMap) {
        // The target key goes in "where_to_go"; both the default load and the bookcar button pass
        // "driver_map".
        Intent intent;
        intent = new Intent(this, EDJMapActivity.class);
        intent.putExtra("where_to_go", driverMap);
        EventTracker.startPage("tab_driver_map", intent);
    }

    /**
     * 打开价格表页面，没有城市名称时传递当前位置
     */
    private void openPriceList() {
        Intent intent = new Intent(this, PriceActivity.class);
        intent.putExtra("cityname", cityName);
        // Coordinates are added only when no city name is set and a location is available.
        // Otherwise the price page gets only the city name, which may be null.
        if (cityName == null) {
            LocationService locationService = AppSession.getLocationService();
            if (locationService != null) {
                BDLocation location = locationService.getLocation();
                if (location != null) {
                    intent.putExtra("params_latitude", location.getLatitude());
                    intent.putExtra("params_longtitude", location.getLongitude());
                }
            }
        }
        EventTracker.startPage("tab_price", intent);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.removeActivity(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /** 退出整个程序 **/
            if (EventTracker.isAtRoot()) {
                long newPressTime = System.currentTimeMillis();
                // Presses more than 1800 ms apart only update the timestamp and re-show the hint.
                // Presses at 10000 and 11500 differ by 1500 and exit; presses at 10000 and 12000
                // differ by 2000 and show the hint again.
                if (newPressTime - lastBackPressTime > 1800) {
                    lastBackPressTime = newPressTime;
                    Toast.makeText(this, getString(R.string.click_agine_eixt),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (app != null) {
                        app.exitApp();
                    }
                    finish();// 退出
                }
            } else {
                /** 不是根页面就返回上一页 **/
                EventTracker.goBack();
            }
            // Every back key is consumed here, so the group never finishes through default
            // handling.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only a non-empty msg extra shows the dialog; its button just dismisses it.
        String msg = intent.getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setTitle("您有新的推送消息");
            builder.setMessage(msg);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppInfo.refreshState();
        MobclickAgent.onPause(this);
        SharedPreferences prefereences = getSharedPreferences(
                "obbetor", MODE_PRIVATE);
        // Writes "request_nearby" as true to the same preferences file every time this screen
        // pauses.
        prefereences.edit().putBoolean("request_nearby", true).commit();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppInfo.refreshState();
        MobclickAgent.onResume(this);
    }

    /**
     * 设置导航条
     *
     * @param view 导航条
     */
    public void setNavibar(View view) {
        // Removes any earlier bar content, so only the given view is shown.
        naviBar.removeAllViews();
        // LinearLayout's MATCH_PARENT is inherited from ViewGroup.LayoutParams, so it is the same
        // value RelativeLayout expects.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        naviBar.addView(view, params);
    }
}
