/*
 * Base screen for the app's activities: onCreate builds a shared frame with a navigation bar and a
 * main_view area, and subclasses put their content into main_view through setView or showFragment.
 * Each instance registers itself with the application object on create and removes itself on
 * destroy, while start, stop, resume and pause are passed on to BackgroundUtils and TCAgent.
 * Messages sent to mHandler run on the main thread, where it maps the MSG_ codes to the waiting
 * dialog, toasts and analytics events and hands any other code to handlerEDMessage. Subclasses can
 * also set the bar's buttons and title and block the back key.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.Preferences;
import cn.obbetor.android.client.util.BackgroundUtils;
import cn.obbetor.android.client.util.CrashHandler;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.LoadingDialog;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity {
    protected EDJApp mApp;
    private RelativeLayout mMainView;
    protected Button btnLeft;
    protected Button btnRight;
    private LinearLayout layout_left;
    protected ViewGroup rootView;
    private View viewTopLine;
    private TextView textTitle;
    protected Preferences mPreferences;

    /**
     * Message codes for mHandler; codes its switch does not match, such as MSG_NO_NETWORK, go on
     * to handlerEDMessage.
     */
    protected final int MSG_SHOW_WAITING = 100;
    protected final int MSG_DISMISS_WAITING = 101;

    protected final int MSG_NO_NETWORK = 102;

    /**
     * 错误导致的网络不可用 如 连接超时
     */
    protected final int MSG_NETWORK_ERROR = 103;

    /**
     * GPS 不可用
     */
    protected final int MSG_GPS_FAILED = 104;

    /**
     * GPS 定位未开启功能
     */
    protected final int MSG_GPS_OFF = 105;

    /**
     * 该范围内暂时没有空闲代驾司机
     */
    protected final int MSG_NO_DRIVERS = 106;

    /**
     * 暂无开通服务
     */
    protected final int MSG_SERVICE_NOT_OPEN = 107;

    /**
     * 无法拨打电话
     */
    protected final int MSG_NOT_CALL = 108;

    /**
     * 无法发送短信
     */
    protected final int MSG_NOT_SEND_SMS = 109;


    protected final int MSG_NO_NEW_APP = 112;

    /**
     * 发现新版本
     */
    protected final int DIALOG_NEW_APP_FOUND = 101;

    /**
     * Tagged with the runtime class name, so each subclass logs under its own name.
     */
    protected Logger mLogger = Logger.create(this.getClass().getSimpleName());
    protected LoadingDialog waitingDialog;
    protected final String PARAMS_WAITING_TYPE = "type";
    protected final String PARAMS_WAITING_MESSAGE = "message";

    /**
     * Slide distance for AsynMove: the left panel's margin is kept between -MAX_WIDTH and 0.
     */
    private int MAX_WIDTH = 0;

    protected String TYPE[] = new String[]{"当前订单", "历史订单", "价格表", "优惠券", "关于"};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Must come before setContentView; the framework rejects window features requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        waitingDialog = new LoadingDialog(this);
        mApp = (EDJApp) getApplication();
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_base_ui, null);
        setContentView(rootView);
        mPreferences = new Preferences(this);
        // The bar view is looked up first because NaviBar wraps it; hideTopBar and showTopBar act
        // on this same view.
        mNaviBar = findViewById(R.id.navi_bar);
        naviBar = new NaviBar(mNaviBar);
        mMainView = (RelativeLayout) findViewById(R.id.main_view);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);
        textTitle = (TextView) findViewById(R.id.title);
        viewTopLine = findViewById(R.id.view_top_line);

        // Paired with removeActivity in onDestroy.
        mApp.addActivity(this);
        // Runs after every view field above is set, so overrides can use naviBar, btnLeft,
        // btnRight and the title.
        onNavigationReady();


        // Sets the process-wide default handler, so it is applied again by each BaseActivity
        // created while reportCrashes is true.
        if (CrashHandler.reportCrashes) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.defaultHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        TCAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        // Called before super.onStart, while onStop calls the no-argument form before
        // super.onStop; every start and stop of any subclass passes through these.
        BackgroundUtils.getInstance().dealAppRunState("", true);
        super.onStart();

    }

    @Override
    protected void onStop() {
        BackgroundUtils.getInstance().dealAppRunState();
        super.onStop();
    }

    /**
     * Buttons are only ever shown here, never hidden: an empty or null label leaves that button as
     * it was.
     */
    protected void setBtnText(String left, String right) {
        if (!TextUtils.isEmpty(left)) {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(left);
        }
        if (!TextUtils.isEmpty(right)) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(right);
        }
    }

    protected void setTopLineVisible(boolean visible) {
        viewTopLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setRightBtnBak(int id) {
        btnRight.setBackgroundResource(id);
    }

    protected void setLeftBtnBak(int id) {
        btnLeft.setBackgroundResource(id);
    }

    /**
     * Adds without removing earlier children, so a second call layers another full-size view over
     * the first in main_view.
     */
    protected void setView(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        mMainView.addView(view, params);
    }

    /**
     * As with setBtnText, an empty or null title leaves the title view unchanged.
     */
    protected void setTopTopic(String text) {
        if (!TextUtils.isEmpty(text)) {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(text);
        }
    }

    protected void hideTopBar() {
        mNaviBar.setVisibility(View.GONE);
    }

    protected void showTopBar() {
        mNaviBar.setVisibility(View.VISIBLE);
    }

    private View mNaviBar;
    protected NaviBar naviBar;

    /** Called once the bar is in place; pages that show their own bar view set it here. */
    public void onNavigationReady() {
    }

    /**
     * Uses the runtime class, so a subclass gets its own simple name, not "BaseActivity".
     */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    protected void setView(int layoutId) {
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        setView(view);
    }

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // This code and MSG_NETWORK_ERROR below are consumed with no action, so subclasses
                // never see them in handlerEDMessage.
                case MSG_SERVICE_NOT_OPEN:

                    break;
                case MSG_DISMISS_WAITING:
                    hideWaiting();
                    break;
                case MSG_SHOW_WAITING:
                    // Senders put the text under PARAMS_WAITING_MESSAGE in the message data;
                    // without it the default_waiting string is shown.
                    String message = msg.getData().getString(PARAMS_WAITING_MESSAGE);
                    if (message == null) {
                        message = getString(R.string.default_waiting);
                    }
                    showWaiting(message);
                    break;
                case MSG_NETWORK_ERROR:
                    break;
                // Code -1 hides the waiting dialog first and then asks the user to check the
                // network.
                case -1:
                    hideWaiting();
                    ToastUtil2.show(getApplicationContext(), getString(R.string.check_network));

                    break;
                // Both failure cases show a toast and then send an analytics event carrying the
                // device name, which onEvent forwards only when UMeng is enabled.
                case MSG_NOT_CALL:
                    ToastUtil2.show(BaseActivity.this, R.string.error_can_not_call);
                    HashMap<String, String> valuesNotCall = new HashMap<String, String>();
                    valuesNotCall.put("device", AppInfo.getDeviceName());
                    onEvent("CAN_NOT_CALL", valuesNotCall);
                    break;
                case MSG_NOT_SEND_SMS:
                    ToastUtil2.show(BaseActivity.this, R.string.error_can_not_send_sms);
                    HashMap<String, String> valuesNotSendSms = new HashMap<String, String>();
                    valuesNotSendSms.put("device", AppInfo.getDeviceName());
                    onEvent("CAN_NOT_SEND_SMS", valuesNotSendSms);
                    break;
                default:
                    handlerEDMessage(msg);
                    break;
            }
        }
    };

    /**
     * Empty hook for every code the switch above does not handle, e.g. MSG_NO_NETWORK (102) or
     * MSG_GPS_OFF (105).
     */
    protected void handlerEDMessage(android.os.Message msg) {

    }

    public void showWaiting(String message) {
        // The null checks in these waiting methods make any call that comes before onCreate do
        // nothing.
        if (waitingDialog != null) {
            waitingDialog.showWithMessage(message);
        }
    }

    public void showWaiting() {
        if (waitingDialog != null) {
            waitingDialog.showDefault();
        }
    }

    public void showWaitingNotCancelable(String message) {
        if (waitingDialog != null) {
            waitingDialog.show2(message, false);
        }
    }

    public void showWaitingReturnLastActivity(String message) {
        if (waitingDialog != null) {
            waitingDialog.show2(message, true);
        }
    }

    protected void hideWaiting() {
        if (waitingDialog != null) {
            waitingDialog.dismiss2();
        }
    }

    public void onDailFailed() {
        // Goes through mHandler so the toast is shown on the main thread, whichever thread reports
        // the failure.
        mHandler.sendEmptyMessage(MSG_NOT_CALL);
    }

    /**
     * 注册友盟事件
     */
    public void refresh() {
    }

    /**
     * Sends a CALL event with the dialed number as its phone parameter, under the same UMeng
     * switch as onEvent.
     */
    protected void recordCall(String phone) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("phone", phone);
        onEvent("CALL", values);
    }

    public void onEvent(String event) {
        if (AppInfo.isUMengEnabled()) {
            MobclickAgent.onEvent(this, event);
        }
    }

    /**
     * 注册友盟事件
     */
    public void onEvent(String event, HashMap<String, String> params) {
        if (AppInfo.isUMengEnabled()) {
            MobclickAgent.onEvent(this, event, params);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so while backEnabled is false the back key never
        // reaches super and the activity stays open; other keys pass through.
        if (!backEnabled && keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    private boolean backEnabled = true;

    /** While false, the back key does nothing on this screen. */
    protected void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    class AsynMove extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            int count;
            // count is MAX_WIDTH divided by the step size, rounded up: with MAX_WIDTH 300 and a
            // step of -40, 300 % 40 is 20, so count is 7 + 1 = 8. The step must not be 0, or the
            // modulo throws ArithmeticException.
            if (MAX_WIDTH % Math.abs(params[0]) == 0) {
                count = MAX_WIDTH / Math.abs(params[0]);
            } else {
                count = MAX_WIDTH / Math.abs(params[0]) + 1;
            }

            // Each round publishes one step and sleeps as many milliseconds as the step is wide.
            for (int i = 0; i < count; i++) {
                publishProgress(params[0]);
                try {
                    Thread.sleep(Math.abs(params[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        protected void onProgressUpdate(Integer... values) {
            RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layout_left.getLayoutParams();
            // The clamp keeps the margin in [-MAX_WIDTH, 0]: positive steps slide toward 0 and
            // negative ones toward -MAX_WIDTH, so the last, rounded-up step never overshoots.
            if (values[0] > 0)
                lp.leftMargin = Math.min(lp.leftMargin + values[0], 0);
            else
                lp.leftMargin = Math.max(lp.leftMargin + values[0], -MAX_WIDTH);
            layout_left.setLayoutParams(lp);
        }
    }

    // Context.getColor(int) is final since API 23, so this keeps the name its callers use.
    protected int getColorById(int id) {
        return getResources().getColor(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance from the application's list after the framework's own teardown.
        mApp.removeActivity(this);
    }

    protected void showFragment(Fragment fragment) {
        // Uses the framework fragment manager, not the support one, and does not add to the back
        // stack, so the back key does not return to the previous fragment.
        getFragmentManager().beginTransaction().replace(R.id.main_view, fragment).commit();
    }
}
