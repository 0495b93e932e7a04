/*
 * Base screen that puts each subclass's content inside a shared layout made of a navigation bar
 * and a content area. onCreate builds that layout and asks createContentView for the subclass
 * view. It also wires the left button to close and the right button to onRightButtonClick, shows a
 * push dialog from the intent, creates the ActivityHandler and registers on the app event bus.
 * onDestroy unregisters, drops pending handler messages, hides loading views and nulls the
 * LoadingDialog shared by the waiting methods. Handler codes and network error events lead to
 * toasts, the waiting dialog or releaseBaseViews.
 */
package cn.obbetor.android.client.ui;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.app.Activity;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.data.event.NetworkErrorEvent;
import cn.obbetor.android.client.config2.PreferenceStore;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tim.ImManager;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;
import cn.obbetor.android.client.util.AppStateMonitor;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoadingDialog;
import cn.obbetor.android.client.util.OrientationCompat;

import com.anthonycr.grant.PermissionCallback;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.tencent.qcloud.tim.uikit.TUIKit;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public class BaseActivity extends Activity implements AppGlobals, OnClickListener {

    private View topLine;
    protected Button leftButton, rightButton, leftSecondButton, shareButton;
    protected ProgressDialog progressDialog;
    private RelativeLayout contentContainer;
    protected LinearLayout rootLayout;
    /**
     * Created near the end of onCreate, so it is null before then.
     */
    public ActivityHandler handler;
    /**
     * Set true near the end of onDestroy.
     */
    protected boolean destroyed = false;
    protected PreferenceStore navHelper;
    /**
     * Bundle key that message 100 reads for the waiting text.
     */
    protected final String messageKey = "message";
    private View navigationBar;
    protected TextView titleView;
    protected ImageView titleImage;
    protected LoadingDialog waitingDialogHelper;
    /**
     * Both loggers are tagged with the runtime subclass name, not BaseActivity.
     */
    protected Logger traceLogger = Logger.create(this.getClass().getSimpleName());
    private Logger logger = Logger.create(this.getClass().getSimpleName());

    /**
     * 通过 ViewMapUtil 生成内容视图
     */
    protected View createMapContentView() {
        return ViewMapUtil.map(this);
    }

    /**
     * navigationBar is assigned in onCreate, so this and the other navigation-bar helpers throw
     * NullPointerException if called before it.
     */
    public int getNavigationBarHeight() {
        return navigationBar.getHeight();
    }

    protected void hideNavBar() {
        navigationBar.setVisibility(View.GONE);
    }

    /**
     * 释放页面所有资源
     */
    public void releaseBaseViews() {

        // Dismisses the waiting dialog first, then scans fields for BaseView instances that are
        // still loading and hides their loading state.
        if (waitingDialogHelper != null) {
            waitingDialogHelper.dismiss2();
            logger.debug("hideWaiting");
        }

        // getDeclaredFields covers only fields declared by the runtime class itself, so BaseView
        // fields in BaseActivity or intermediate superclasses are not scanned. A failure on one
        // field is printed and the scan goes on.
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                Object obj = field.get(this);
                if (obj instanceof BaseView) {
                    BaseView baseView = (BaseView) obj;
                    if (baseView.isLoading()) {
                        baseView.hideLoading();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default action of the left button; subclasses can override it to change what closing does.
     */
    protected void finishActivity() {
        this.finish();
    }

    protected void applyMapView() {
        showMapContent(true);
    }

    /**
     * 隐藏掉导航条
     */
    protected void hideNavBarView() {
        navigationBar.setVisibility(View.GONE);
    }

    /**
     * 影藏左侧按钮
     */
    protected void hideLeftButton() {
        leftButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing while the dialog is null, which is the case after onDestroy.
     */
    public void showWaiting2() {
        if (!(waitingDialogHelper == null)) {
            waitingDialogHelper.showDefault();

            waitingDialogHelper.showDefault();
            logger.debug("showWaiting()");
        }
    }

    protected void setRightButtonEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
        // The enabled and disabled states use two different text color resources.
        rightButton.setTextColor(getResources().getColor(enabled ? R.color.text_color_FF646566 : R.color.text_color_7F646566));
    }

    protected void setTopLineVisible(boolean visible) {
        topLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setLeftAndRightText(String leftTxt, String rightTxt) {
        // An empty left text leaves the left button as it was, while an empty right text hides the
        // right button and clears its label.
        if (!TextUtils.isEmpty(leftTxt)) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(leftTxt);
        }
        if (!TextUtils.isEmpty(rightTxt)) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(rightTxt);
        } else {
            rightButton.setVisibility(View.GONE);
            rightButton.setText("");
        }
    }

    public void trackEvent(String event) {
        // Events are sent only when statistics are enabled app-wide.
        if (AppHelper.isStatisticsEnabled()) {
            StatisticsHelper.onEvent(this, event);
        }
    }

    protected EDJBaseMapView getMapView() {
        // Returns null here; screens with a map override it.
        return null;
    }

    /**
     * 设置左侧按钮背景
     */
    protected void setLeftButtonBackground(int drawableId) {
        leftButton.setBackgroundResource(drawableId);
        // Clears the text so only the drawable shows.
        leftButton.setText("");
        leftButton.setVisibility(View.VISIBLE);
    }

    protected void setRightButtonTextColor(int textColor) {

        this.rightButton.setTextColor(getResources().getColor(textColor));
        // Also fixes the text size at 14 sp.
        this.rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    /**
     * 子类覆盖以提供内容视图
     */
    protected View createContentView(ViewGroup viewGroup) {
        // Called from onCreate after the loading dialog exists but before navigationBar and the
        // buttons are assigned, so an override must not touch them. Returning null adds nothing.
        return null;
    }

    /**
     * 加载布局并添加到内容区域
     */
    protected void setContentLayout(int layoutId) {
        // Inflated with no parent, so the layout's own root params are dropped and addContentView
        // applies MATCH_PARENT in both directions.
        View contentView = LayoutInflater.from(this).inflate(layoutId, null);
        addContentView(contentView);
    }

    /**
     * 可以传递显示信息
     */
    public void showWaitingNotCancelable2(String message) {

        if (!(waitingDialogHelper == null)) {
            waitingDialogHelper.show2(message, false);
            logger.debug("showWaitingNotCancelable(String message)");
        }
    }

    /**
     * 子类重写改函数
     */
    protected void handleMessage2(Message msg) {

    }

    public void requestPermissions(String[] permissions, final int requestCode, final PermissionCallback callback) {
        // The callback is kept in one field and read only when results arrive, so a second request
        // made before the first finishes sends both results to the newer callback. Each result
        // still carries its own requestCode.
        permissionCallback = callback;
        // Results reach this action through onRequestPermissionsResult, which forwards them to
        // PermissionsManager.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                if (permissionCallback != null) {
                    permissionCallback.onGranted(requestCode);
                }
            }

            @Override
            public void onDenied(String permission) {
                if (permissionCallback != null) {
                    permissionCallback.onDenied(requestCode, permission);
                }
            }
        });
    }

    private PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 26 and above, when OrientationCompat reports that orientation should be skipped,
        // fixOrientation runs before super.onCreate; setRequestedOrientation applies the same
        // test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && OrientationCompat.shouldSkipOrientation(this)) {
            OrientationCompat.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
        // Adds ImManager's event listener to TUIKit each time a screen is created.
        TUIKit.addIMEventListener(ImManager.getInstance().getEventListener());
        // Created before createContentView so that subclass views can already use the waiting
        // helpers.
        waitingDialogHelper = new LoadingDialog(this);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent; main_view inside it is the container that addContentView
        // fills.
        rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_base_ui, null);
        contentContainer = (RelativeLayout) rootLayout.findViewById(R.id.main_view);

        // 设置内容view
        View contentView = createContentView(contentContainer);
        if (contentView != null) {
            addContentView(contentView);
        }

        // Must come after requestWindowFeature, which Android rejects once content is set. It
        // makes rootLayout the window content, with the subclass view nested in main_view.
        setContentView(rootLayout);

        navHelper = new PreferenceStore(this);
        navigationBar = findViewById(R.id.navi_bar);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftSecondButton = (Button) findViewById(R.id.btnLeft1);
        rightButton = (Button) findViewById(R.id.btnRight);
        shareButton = (Button) findViewById(R.id.btnRight1);
        titleView = (TextView) findViewById(R.id.title);
        titleImage = (ImageView) findViewById(R.id.imgview_title);
        topLine = findViewById(R.id.view_top_line);

        // Hides the soft keyboard first, then calls finishActivity, which subclasses may override.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.hideSoftInput(BaseActivity.this);
                finishActivity();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.hideSoftInput(BaseActivity.this);
                onRightButtonClick();
            }
        });

        //处理推送消息逻辑
        handlePushIntent(getIntent());

        logger.debug("onCreate, " + this.getClass().getSimpleName());
        Logger.d("trace", "onCreate, " + this.getClass().getSimpleName());

        // Created after handlePushIntent and createContentView, so code that runs before this
        // point must not use handler.
        handler = new ActivityHandler(this);

        // 注册事件订阅
        AppGlobals.adEventBus.register(this);
        // Runs as the final step of onCreate, after event bus registration.
        initApp();
    }

    /** App start-up hook, run at the end of onCreate; SplashActivity waits for it. */
    protected boolean swipeBackEnabled = true;

    protected void initApp() {
        // Runs on every screen creation; subclasses can override initApp to skip or extend it.
        EDJApp.getInstance().init();
    }

    protected void addContentView(View contentView) {
        // Single-argument overload that adds the view to the content container at MATCH_PARENT
        // width and height. It needs contentContainer, so it only works from onCreate onward.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(contentView, params);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {

        //取消事件订阅
        AppGlobals.adEventBus.unregister(this);
        super.onDestroy();

        // Drops pending messages and posted runnables, including a delayed releaseBaseViews from
        // onNetworkError.
        handler.removeCallbacksAndMessages(null);
        releaseBaseViews();
        destroyed = true;
        // Nulling the dialog turns later waiting-dialog calls into no-ops.
        waitingDialogHelper = null;
        logger.debug("onDestroy, " + this.getClass().getSimpleName());

        Logger.d("trace", "onNewIntent, " + this.getClass().getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePushIntent(intent);

        Logger.d("trace", "onNewIntent, " + this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.debug("onPause, " + this.getClass().getSimpleName());
        Logger.d("trace", "onPause, " + this.getClass().getSimpleName());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the results to PermissionsManager, which calls the PermissionsResultAction given
        // in requestPermissions.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any dim-behind window flag each time the screen resumes.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        logger.debug("onResume, " + this.getClass().getSimpleName());
        Logger.d("trace", "onResume, " + this.getClass().getSimpleName());
    }


    @Override
    protected void onStart() {
        // AppStateMonitor is told before super.onStart; onStop does the same before super.onStop.
        AppStateMonitor.getInstance().onActivityStateChanged();
        super.onStart();
        logger.debug("onStart, " + this.getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        AppStateMonitor.getInstance().onActivityStateChanged();
        super.onStop();
        logger.debug("onStop, " + this.getClass().getSimpleName());
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are silently ignored under the same condition used in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && OrientationCompat.shouldSkipOrientation(this)) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    public void onRightButtonClick() {

    }

    protected void showMapContent(boolean addView) {
        // True adds the map view inside the content area below the navigation bar. False replaces
        // the whole window content, dropping rootLayout and its navigation bar.
        if (addView) {
            addContentView(createMapContentView());
        } else {
            setContentView(createMapContentView());
        }
    }

    /**
     * 获取某颜色值，主要是减少ui调用的代码量
     */
    protected int getColorValue(int textColor) {
        return getResources().getColor(textColor);
    }

    protected void setTitleText(String titleText) {
        // A title replaces the title image, which is made invisible but keeps its space. An empty
        // title hides the text and leaves the image as it was.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
            titleImage.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
    }

    /** This base has no swipe-back gesture; a screen that turns it off records that here. */
    protected void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    public void hideWaiting() {
        // Null-checked because waitingDialogHelper is null after onDestroy.
        if (waitingDialogHelper != null) {
            waitingDialogHelper.dismiss2();
        }
    }

    public void showWaitingWithMessage(String msg) {

        if (!(waitingDialogHelper == null)) {
            waitingDialogHelper.showWithMessage(msg);
            logger.debug("showWaiting(String message)");
        }
    }

    /**
     * 处理push信息
     */
    private void handlePushIntent(Intent intent) {
        // Called from onCreate and onNewIntent. The dialog is shown only when is_show_dialog is
        // true and at least one of title, content or web URL is non-empty, so a button name alone
        // shows nothing.
        boolean isShowDialog = intent.getBooleanExtra("is_show_dialog", false);
        if (isShowDialog) {
            String title = intent.getStringExtra("push_title");
            String content = intent.getStringExtra("push_content");
            String weburl = intent.getStringExtra("push_web_url");
            String name = intent.getStringExtra("push_btn_name");
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)
                    || !TextUtils.isEmpty(weburl)) {
                DialogUtils.showPushDialog(this, title, content, weburl, name);
            }
        }
    }

    protected void setRightButtonText(String text) {
        // Unlike setLeftAndRightText, an empty value hides the button but keeps its old text.
        if (TextUtils.isEmpty(text)) {
            rightButton.setVisibility(View.GONE);
        } else {
            if (rightButton.getVisibility() != View.VISIBLE) {
                rightButton.setVisibility(View.VISIBLE);
            }
            rightButton.setText(text);
        }
    }

    public void trackEventWithParams(String event, HashMap<String, Object> params) {
        if (AppHelper.isStatisticsEnabled()) {
            StatisticsHelper.onEvent(this, event, params);
        }
    }

    /**
     * 网络连接异常的错误统一在这里处理
     */
    @Event(runOn = ThreadType.MAIN)
    public void onNetworkError(NetworkErrorEvent event) {
        // Only data -1024 is handled: it shows the network toast and, 1000 ms later, releases
        // loading views through the handler; onDestroy drops that call if the screen closes first.
        if (event.getData() == -1024) {
            ToastUtil.showMessage(getString(R.string.check_network));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    releaseBaseViews();
                }
            }, 1000);
        }
    }

    @SuppressLint("HandlerLeak")
    public class ActivityHandler extends Handler {
        /**
         * The weak reference lets the handler detect that the activity is gone.
         */
        WeakReference<BaseActivity> activityRef;

        ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity baseActivity = activityRef.get();
            // Messages are dropped once the activity is gone, destroyed or finishing.
            if (baseActivity == null || baseActivity.isDestroyed() || baseActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {

                // Code -1 releases loading views and shows the network toast.
                case -1:
                    releaseBaseViews();
                    ToastUtil.showMessage(getString(R.string.check_network));
                    break;
                // Code 100 shows the waiting dialog with the text stored under messageKey, or
                // default_waiting when that is absent.
                case 100:
                    Bundle bundle = msg.getData();
                    String message = bundle.getString(messageKey);
                    if (message == null) {
                        message = getString(R.string.default_waiting);
                    }
                    showWaitingWithMessage(message);
                    break;
                case 101:
                    releaseBaseViews();
                    break;
                // Codes 103 and 107 are accepted and ignored, so they never reach handleMessage2.
                case 103:
                    break;
                case 107:
                    break;
                // Codes 108 and 109 show an error toast and record an event carrying the device
                // info.
                case 108:
                    ToastUtil.showMessage(R.string.error_can_not_call);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("device", AppHelper.getDeviceInfo());
                    trackEventWithParams("CAN_NOT_CALL", map);
                    break;
                case 109:
                    ToastUtil.showMessage(R.string.error_can_not_send_sms);
                    map = new HashMap<String, Object>();
                    map.put("device", AppHelper.getDeviceInfo());
                    trackEventWithParams("CAN_NOT_SEND_SMS", map);
                    break;
                // Any other code goes to the subclass hook handleMessage2.
                default:
                    handleMessage2(msg);
                    break;
            }
        }
    }
}
