/*
 * Declares the screens the client can open, one method per screen, with ActivityInfo naming the
 * Activity class. The interface has no implementation of its own: AppGlobals.jumper is a Guava
 * proxy built with JumperInvokeHandler. Each method returns an ActivityIntentHandler, on which the
 * caller can add flags and then call startActivity, where the login check for TrackedMethod
 * methods runs. Extending ParamKeys lets the Extra annotations use its keys unqualified.
 */
package cn.obbetor.android.client.config;

import cn.obbetor.android.base.annotation.jumper.ActivityInfo;
import cn.obbetor.android.base.annotation.jumper.Extra;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.account.LoginPhoneConfirmActivity;
import cn.obbetor.android.client.module.account.MyAccountListActivity;
import cn.obbetor.android.client.module.ad.ui.DaytimeTipActivity;
import cn.obbetor.android.client.module.debug.JikeAdTestActivity;
import cn.obbetor.android.client.module.debug.SdkInfoActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.setting.develop.ApiStatisticsActivity;
import cn.obbetor.android.client.module.setting.develop.DeveloperActivity;
import cn.obbetor.android.client.module.setting.develop.SettingsServerActivity;
import cn.obbetor.android.client.module.setting.develop.sync.SyncDemoMainActivity;
import cn.obbetor.android.client.module.weizhang.WeizhangActivity;

/**
 * Client 端界面跳转
 */
public interface ActivityJumper extends ParamKeys {

    @ActivityInfo(clz = HomeActivity.class)
    ActivityIntentHandler jumpToHome();  // 首页

    @ActivityInfo(clz = LoginActivity.class)
    ActivityIntentHandler jumpToLogin();  // 登录

    /**
     * The phone argument is bound to the extra key PHONE_KEY, which is "phone", so the receiving
     * screen has to read that same key.
     */
    @ActivityInfo(clz = LoginPhoneConfirmActivity.class)
    ActivityIntentHandler jumpToLoginPhoneConfirm(@Extra(PHONE_KEY) String phone);

    @ActivityInfo(clz = SyncDemoMainActivity.class)
    ActivityIntentHandler jumpToSyncDemo();

    @ActivityInfo(clz = WeizhangActivity.class)
    ActivityIntentHandler jumpToWeizhang();

    @ActivityInfo(clz = OrdersActivity.class)
    ActivityIntentHandler jumpToOrders();

    @ActivityInfo(clz = DeveloperActivity.class)
    ActivityIntentHandler jumpToDeveloper();

    @ActivityInfo(clz = ApiStatisticsActivity.class)
    ActivityIntentHandler jumpToApiStatistics();

    @ActivityInfo(clz = MyAccountListActivity.class)
    ActivityIntentHandler jumpToMyAccountList();

    @ActivityInfo(clz = SdkInfoActivity.class)
    ActivityIntentHandler jumpToSdkInfo();

    @ActivityInfo(clz = DaytimeTipActivity.class)
    ActivityIntentHandler jumpToDaytimeTip();

    @ActivityInfo(clz = JikeAdTestActivity.class)
    ActivityIntentHandler jumpToJikeAdTest();

    /**
     * A new screen needs one more annotated method here, and its return type must stay
     * ActivityIntentHandler so callers get addFlag and the login-aware startActivity.
     */
    @ActivityInfo(clz = SettingsServerActivity.class)
    ActivityIntentHandler jumpToSettingsServer();

}
