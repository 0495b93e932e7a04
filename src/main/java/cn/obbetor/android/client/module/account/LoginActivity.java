/*
 * Drives phone-number login: the user enters a number, requests an SMS or voice code and submits
 * it, or, when no code arrives, goes to a confirmation screen whose result sends an outbound SMS
 * and then polls the server for a login token. Every network call shares one requestHandle, and
 * each new request cancels the previous one, so a poll can cancel an in-flight login. Timer
 * threads never touch views themselves; they post message codes that handleMessage2 dispatches, or
 * runnables to pollHandler. A token from either path goes to doLogin, which hands it to
 * LoginCallback to fetch the user info and finish.
 */
package cn.obbetor.android.client.module.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.SmsSender;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.beans.VerifyInfo;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.UdidManager;
import cn.obbetor.android.client.util.UrlUtil;

import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Phone number login activity
 */
@ViewMapping(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {


    public static final String TAG = "LoginActivity";
    public static final int REQUEST_CODE = 1001;

    /**
     * Seconds shown on the get-code button; countdown also resets to this after each run and on
     * every phone edit.
     */
    private static final int DEFAULT_COUNTDOWN = 60;
    /**
     * Seconds into a run after which the no-code link appears; the voice path swaps in
     * ALT_NO_CODE_DELAY.
     */
    private static final int DEFAULT_NO_CODE_DELAY = 10;
    /**
     * Seconds into a run at which the confirm dialog pops if no code was typed; the voice path
     * swaps in ALT_NO_CODE_SHOW_DELAY.
     */
    private static final int DEFAULT_NO_CODE_SHOW_DELAY = 30;

    private static final int INITIAL_COUNT = 0;


    @ViewMapping(R.id.login_service_term)
    private TextView serviceTermView;

    @ViewMapping(R.id.login_secret_protocol)
    private TextView secretProtocolView;

    // 倒计时
    private Timer verifyTimer;
    private TimerTask verifyTimerTask;

    // 登录短信验证信息

    private VerifyInfo verifyInfo;

    /**
     * Raw limit string from the confirmation screen's result; startPolling compares it with
     * elapsed poll seconds, five per tick.
     */
    private String smsLimit;

    private Timer pollTimer;
    private TimerTask pollTimerTask;

    /** request handler for interruption. */
    private RequestHandle requestHandle;

    /** 手机号码 */
    @ViewMapping(R.id.edt_phone_ll)
    private LinearLayout phoneLayout;

    @ViewMapping(R.id.edt_phone)
    private CanClearEditText phoneEdit;

    /** 验证码 */
    @ViewMapping(R.id.edt_verifycode_ll)
    private LinearLayout verifyCodeLayout;

    @ViewMapping(R.id.edt_verifycode)
    CanClearEditText verifyCodeEdit;

    /** 获取验证码 */
    @ViewMapping(R.id.btn_get_verifycode)
    private Button getCodeButton;

    /** 登陆 */
    @ViewMapping(R.id.btn_login)
    Button loginButton;

    /** 没有验证码 */
    @ViewMapping(R.id.tv_no_verifycode)
    private TextView noVerifyCodeView;

    /** 阅读并同意 */
    @ViewMapping(R.id.iv_login_secret_switch)
    private CheckBox secretCheckBox;

    /**
     * Server-provided limit from VerifyInfo.limit; the no-code thresholds in tickCountdown are
     * measured down from it.
     */
    private int maxCountdown = DEFAULT_COUNTDOWN;
    /**
     * Seconds left in the current run, decremented once per tick; reaching 0 ends the run.
     */
    private int countdown = DEFAULT_COUNTDOWN;
    private int noCodeDelay = DEFAULT_NO_CODE_DELAY;
    private int noCodeShowDelay = DEFAULT_NO_CODE_SHOW_DELAY;
    // 0: sms code, 1: voice code
    private int verifyType = 0;
    /**
     * Read and incremented only inside runnables posted to pollHandler, so all access happens on
     * one thread.
     */
    private Integer pollCount = INITIAL_COUNT;
    private Handler pollHandler = new Handler();
    /**
     * Private preference file holding the last requested number; null until initPrefs runs in
     * onCreate, so it must precede initViews.
     */
    SharedPreferences prefs = null;

    /**
     * Voice-code thresholds: with a limit of 60 the dialog fires at 10 seconds left and the link
     * shows once countdown drops below 30.
     */
    private static final int ALT_NO_CODE_SHOW_DELAY = 50;
    private static final int ALT_NO_CODE_DELAY = 30;

    /**
     * Counts doLogin calls; LoginCallback retries a failed user-info fetch while this is below 2.
     */
    int loginAttempts = 0;

    /**
     * Set one second after the confirmation SMS is sent; onResume starts polling when it is true,
     * and stopPolling clears it.
     */
    private boolean smsReceived = false;

    /**
     * loggingIn blocks re-entry across the whole asynchronous request, which synchronized alone
     * cannot; each failure path clears it and re-enables the button.
     */
    private synchronized void login() {
        // prevent calling login again while a login is in progress
        if (loggingIn) {
            return;
        }
        loggingIn = true;

        // 1. disable login button
        loginButton.setEnabled(false);

        // 2. valid the number and the verify code
        String phoneString = phoneEdit.getText().trim();
        String verifyCode = verifyCodeEdit.getText().trim();

        // 3. check the number
        if (isPhoneInvalid(phoneString)) {
            // Validation failures must undo step 1 and the flag, or the form would stay locked.
            loginButton.setEnabled(true);
            loggingIn = false;
            return;
        }

        // 4. check the code
        if (!isCodeValid(verifyCode)) {
            loginButton.setEnabled(true);
            loggingIn = false;
            return;
        }

        // 5. show wait message
        showWaitingWithMessage(getResources().getString(R.string.is_login));

        // 6. send login request

        if (requestHandle != null) {
            // Cancels any pending code request or poll as well, since all of them share this
            // handle.
            requestHandle.cancel();
        }

        // The install id is generated once and persisted in app config, so later logins send the
        // same value.
        String installId = AppGlobals.appConfigPrefs
                .getString("sp_key_install_id", "");
        if (TextUtils.isEmpty(installId)) {
            installId = UdidManager.getInstance().generateUdid();
            AppGlobals.appConfigPrefs.edit()
                    .putString("sp_key_install_id", installId).apply();
        }

        // verifyType is whatever the most recent code request set, telling the server which kind
        // of code is being submitted.
        requestHandle = ApiRequests.login(phoneString,
                verifyCode, String.valueOf(verifyType), installId, new ResponseListener<String>() {

                    @Override
                    public void onSuccess(RequestHandle requestHandle, String token) {
                        HomeActivity.sWelcomeSkipped = false;
                        HomeActivity.sCreated = true;
                        doLogin(token);
                    }

                    @Override
                    public void onError(RequestHandle requestHandle,
                                  VolleyError error) {
                        releaseBaseViews();
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            // Any API error code other than -1 clears the code field so the user
                            // re-enters it; -1 and non-API errors keep the typed code.
                            if (apiError.code != -1) {
                                verifyCodeEdit.setText("");
                            }
                        }
                        loginButton.setEnabled(true);
                        // On success loggingIn stays true; LoginCallback clears it only after a
                        // final failure.
                        loggingIn = false;
                        ToastUtil
                                .showMessage(error.getLocalizedMessage());
                    }
                });
    }

    /* 是否同意协议 */
    private boolean isAgreementChecked() {
        return secretCheckBox.isChecked();
    }

    /* 获取上次保存的电话号码 */
    private String getSavedPhone() {
        // Returns an empty string when nothing has been saved yet.
        return prefs.getString("phone_number", "");
    }

    private void initPrefs() {
        prefs = getSharedPreferences(
                "LoginActivity",
                Context.MODE_PRIVATE);
    }

    private void setupPhoneWatcher() {
        phoneEdit.addTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit invalidates a running code: the timer stops, the button returns to its
                // idle label and countdown resets to 60, so the new number starts a fresh request.
                stopCountdown();
                getCodeButton.setText(getString(R.string.get_verifycode));
                countdown = DEFAULT_COUNTDOWN;
                // The no-code link is enabled only for a well-formed number, since
                // openPhoneConfirm passes that number on.
                if (AppUtil.isMobileNumber(s.toString())) {
                    noVerifyCodeView.setTextColor(getColorValue(R.color.color_19191A));
                    noVerifyCodeView.setClickable(true);
                } else {
                    noVerifyCodeView.setTextColor(getColorValue(R.color.color_ced6de));
                    noVerifyCodeView.setClickable(false);
                }

            }
        });
    }

    private void initViews() {
        setLeftButtonBackground(R.drawable.btn_title_back);

        setupPhoneWatcher();


        // 设置电话号码和验证码输入框
        phoneEdit.setClearEnabled(true);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at 11 digits.
        phoneEdit.setNumericWithMaxLength(true, 11);
        // The saved number is shown first and replaced below whenever a non-null phone is found,
        // even an empty one; each setText also fires the watcher.
        phoneEdit.setText(getSavedPhone());

        verifyCodeEdit.setClearEnabled(true);
        verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        noVerifyCodeView.setOnClickListener(this);

        secretCheckBox.setChecked(false);
        secretCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                secretCheckBox.setChecked(isChecked);
            }
        });


        String phone = UserSession.getUserPhone();

        // The SIM line number is read only when READ_PHONE_STATE is granted and the session has no
        // phone; getLine1Number can return null, which leaves the field as set above.
        boolean hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if(hasPermission && TextUtils.isEmpty(phone)) {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (tm != null) {
                phone = tm.getLine1Number();
            }
        }

        if(phone != null){
            // Strips the country prefix, e.g. "+86" followed by 11 digits becomes just the 11
            // digits; a bare "+86" is kept as is.
            if (phone.startsWith("+86") && phone.length() > "+86".length()) {
                phone = phone.substring("+86".length(), phone.length());
            }
            phoneEdit.setText(phone);
        }


        phoneEdit.getEditText().requestFocus();
        AppUtil.showSoftInput(EDJApp.getInstance(), phoneEdit.getEditText());

        // Each label is wrapped in a colored font tag and parsed with Html.fromHtml so it renders
        // blue.
        String serviceTermStr = " " + "<font color=#4aa8ec>" + getString(R.string.login_activity_service_term) + "</font>";
        String secretProtocolStr = " " + "<font color=#4aa8ec>" + getString(R.string.login_activity_secret_protocol) + "</font>";

        serviceTermView.setText(Html.fromHtml(serviceTermStr));
        serviceTermView.setOnClickListener(this);
        secretProtocolView.setText(Html.fromHtml(secretProtocolStr));
        secretProtocolView.setOnClickListener(this);
    }

    /**
     * One poll asks the server whether the outbound SMS has logged this number in; an invalid
     * number skips the request, but the tick still counts.
     */
    private void pollLoginStatus() {
        String phoneString = phoneEdit.getText().trim();

        if (!AppUtil.isMobileNumber(phoneString)) {
            return;
        }

        if (requestHandle != null) {
            // Cancelling here also cancels a login request that is still in flight.
            requestHandle.cancel();
        }
        requestHandle = ApiRequests.getLoginStatus(phoneString,
                new ResponseListener<String>() {

                    @Override
                    public void onSuccess(RequestHandle requestHandle, String token) {
                        // A token ends polling; stopPolling also clears smsReceived so the next
                        // resume does not restart it.
                        doLogin(token);
                        stopPolling();
                    }

                    @Override
                    public void onError(RequestHandle requestHandle,
                                  VolleyError error) {

                    }
                });
    }

    /**
     * Shown when the countdown reaches the show-delay threshold with no code typed; the right
     * button leads to the confirmation screen.
     */
    private void showSmsConfirmDialog() {
        DialogUtils.showIntButtonDialog(EDJApp.getInstance(),
                R.string.sms_dialog_title,
                R.string.sms_dialog_content, R.string.common_cancle, R.string.sms_login,
                new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton dialogButton) {
                        dialog.dismiss();
                        if (dialogButton == ConfirmDialog.DialogButton.RIGHT) {
                            openPhoneConfirm();
                        }
                    }
                });
    }

    /**
     * Requests an SMS code; on success the server limit sets maxCountdown and message 120 starts
     * the ticking.
     */
    private void requestVerifyCode() {
        String number = phoneEdit.getText().trim();
        // 1. check the number
        if (isPhoneInvalid(number)) {
            return;
        }

        // Set before the request is sent, so a later login reports the SMS type even if this
        // request fails.
        verifyType = 0;

        // 2. show message
        showWaitingWithMessage("");

        // 3. save phone number
        savePhone(number);

        if (requestHandle != null) {
            requestHandle.cancel();
        }


        requestHandle = ApiRequests.requestPreLogin(number, new ResponseListener<VerifyInfo>() {

            @Override
            public void onSuccess(RequestHandle requestHandle,
                          VerifyInfo data) {
                releaseBaseViews();
                verifyInfo = data;
                // 60 is passed as the fallback for the parsed limit.
                maxCountdown = AppUtil.parseInt(verifyInfo.limit, DEFAULT_COUNTDOWN);
                // The SMS run starts at 60 seconds regardless of the limit, while thresholds count
                // from maxCountdown; with a limit of 60 the dialog fires at 30 left and the link
                // shows once countdown drops below 50.
                countdown = DEFAULT_COUNTDOWN;
                noCodeShowDelay = DEFAULT_NO_CODE_SHOW_DELAY;
                noCodeDelay = DEFAULT_NO_CODE_DELAY;
                // start countdown
                handler.sendEmptyMessage(120);
                ToastUtil.showMessage(getString(R.string.sms_already_send));
            }

            @Override
            public void onError(RequestHandle requestHandle,
                          VolleyError error) {
                releaseBaseViews();

                if (error instanceof ApiError) {
                    final ApiError apiError = (ApiError) error;
                    // 检查发送短信
                    if (apiError.code == 20) {
                        // Error code 20 gets a dialog whose confirm button requests a voice code;
                        // every other error only shows a toast.
                        showErrorDialog(error.getLocalizedMessage());
                    } else {
                        ToastUtil.showMessage(error.getLocalizedMessage());
                    }
                } else {
                    ToastUtil.showMessage(error.getLocalizedMessage());
                }
            }

        });
    }

    /**
     * Same flow as requestVerifyCode, but with verifyType 1, the countdown starting at
     * maxCountdown, and the ALT thresholds.
     */
    private void requestVoiceCode() {
        String number = phoneEdit.getText().trim();

        if (isPhoneInvalid(number)) {
            return;
        }

        verifyType = 1;


        showWaitingWithMessage("");


        savePhone(number);

        if (requestHandle != null) {
            requestHandle.cancel();
        }
        requestHandle = ApiRequests.requestVoiceVerify(number, new ResponseListener<VerifyInfo>() {

            @Override
            public void onSuccess(RequestHandle requestHandle,
                          VerifyInfo data) {
                releaseBaseViews();
                verifyInfo = data;
                maxCountdown = AppUtil.parseInt(verifyInfo.limit, DEFAULT_COUNTDOWN);
                countdown = maxCountdown;
                noCodeShowDelay = ALT_NO_CODE_SHOW_DELAY;
                noCodeDelay = ALT_NO_CODE_DELAY;
                // start countdown
                handler.sendEmptyMessage(120);
                ToastUtil.showMessage(getString(R.string.sms_already_send));
            }

            @Override
            public void onError(RequestHandle requestHandle,
                          VolleyError error) {
                releaseBaseViews();

                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }


    private void openPhoneConfirm() {
        String number = phoneEdit.getText().trim();

        // Request code 0 is the one onActivityResult acts on.
        Intent i = new Intent(this, LoginPhoneConfirmActivity.class);
        i.putExtra("phone", number);
        startActivityForResult(i, 0);
    }

    /** 重置并启动倒计时器 */
    private void startCountdown() {
        getCodeButton.setTextColor(getResources().getColor(R.color.color_97989b));
        // Stopping first keeps only one countdown timer alive.
        stopCountdown();
        verifyTimer = new Timer("GET_VERIFYCODE");
        verifyTimerTask = new TimerTask() {
            @Override
            public void run() {
                // countdown tick
                handler.sendEmptyMessage(1502);
            }
        };
        // The first tick fires immediately and then every second; each tick is posted as message
        // 1502 so tickCountdown runs on the handler's thread.
        verifyTimer.schedule(verifyTimerTask, 0, 1000);
    }

    /** 停止倒计时 */
    private void stopCountdown() {
        // Fields are nulled so this can run repeatedly, from the phone watcher, the tick, and
        // onDestroy.
        if (verifyTimer != null) {
            verifyTimer.cancel();
            verifyTimer = null;
        }
        if (verifyTimerTask != null) {
            verifyTimerTask.cancel();
            verifyTimerTask = null;
        }
    }


    /**
     * Shows the current count, then decrements it; at 0 it posts message 121 to cancel the timer
     * and restores the idle button.
     */
    private void tickCountdown() {

        if (countdown == 0) {
            // stop countdown
            handler.sendEmptyMessage(121);
            getCodeButton.setText(getString(R.string.get_verifycode));
            getCodeButton.setTextColor(getResources().getColor(R.color.color_19191A));
            // Resets so the next request on the SMS path begins at 60 again.
            countdown = DEFAULT_COUNTDOWN;
        } else {

            // Equality makes the dialog fire on a single tick only, and only if the code field is
            // empty; if countdown starts below the threshold it never fires.
            if (countdown == (maxCountdown - noCodeShowDelay) && TextUtils.isEmpty(verifyCodeEdit.getText())) {
                showSmsConfirmDialog();
            }

            getCodeButton.setText(getString(R.string.getting_verifycode)
                    + countdown);
            countdown--;

            // Compared after the decrement: with a limit of 60 and a delay of 10, the tick that
            // displays 50 leaves 49 and reveals the link, about ten seconds in.
            if (countdown < (maxCountdown - noCodeDelay)) {

                noVerifyCodeView.setVisibility(View.VISIBLE);
                noVerifyCodeView.setClickable(true);
                noVerifyCodeView.setTextColor(getColorValue(R.color.color_19191A));


            }
        }
    }


    private void showErrorDialog(String message) {
        // Shown on the top activity; confirming posts message 114, which handleMessage2 maps to
        // requestVoiceCode.
        DialogUtils.showTwoButtonDialog(EDJApp.getInstance()
                        .getTopActivity(),
                getString(R.string.tip_text), message,
                getString(R.string.dialog_cancel), getString(R.string.dialog_ok), new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        dialog.dismiss();
                        if (button == ConfirmDialog.DialogButton.RIGHT) {
                            // request voice code
                            handler.sendEmptyMessage(114);
                        }
                    }
                });
    }

    /** 启动轮询 */
    public void startPolling() {
        // Polls every five seconds from now until a token arrives or the smsLimit budget is spent.
        stopPolling();
        showWaiting2();


        pollCount = INITIAL_COUNT;
        pollTimer = new Timer("MARQUEE");
        pollTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick is handed to pollHandler, so the poll and the count run on the activity's
                // thread rather than the Timer thread.
                final Handler h = pollHandler;
                // pollHandler is nulled in onDestroy, so ticks arriving after destruction do
                // nothing.
                if (h == null) {
                    return;
                }
                h.post(new Runnable() {

                    @Override
                    public void run() {
                        // With smsLimit "60", polls run for counts 0 to 11 and the thirteenth
                        // tick, about 60 seconds in, stops polling.
                        if (pollCount * 5 >= AppUtil.parseInt(smsLimit)) {
                            ToastUtil.showMessage("短信登录失败，请重新发送");
                            stopPolling();
                        } else {
                            pollLoginStatus();
                        }

                        pollCount++;
                    }
                });
            }
        };
        pollTimer.schedule(pollTimerTask, 0, 5000);
    }

    /** 停止轮询 */
    public void stopPolling() {
        // Clearing the flag keeps the next onResume from restarting the poll.
        smsReceived = false;
        releaseBaseViews();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTimerTask != null) {
            pollTimerTask.cancel();
            pollTimerTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 0 acts: it stores the poll limit, takes the confirmed number,
        // and sends the prepared SMS content through the given channel.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 0:
                        smsLimit = data.getStringExtra("smsLimit");
                        String phone = data.getStringExtra("phone");
                        if (phone != null) {
                            // setText fires the phone watcher, which also stops any running
                            // countdown.
                            phoneEdit.setText(phone);
                        }
                        String smsChannel = data.getStringExtra("smsChannel");
                        String smsContent = data.getStringExtra("smsContent");
                        SmsSender.sendSms(EDJApp.getInstance(),
                                smsChannel, smsContent, null);

                        // The flag flips a second later; because onActivityResult is delivered
                        // before onResume, the resume that follows right away does not start
                        // polling, but a later one does.
                        Globals.UI_HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                smsReceived = true;
                            }
                        }, 1000l);
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped; this and the other early returns also skip hiding the
        // keyboard.
        if (AppUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {

            case R.id.login_service_term:
                EDJBaseWebViewActivity.start(EDJApp.getInstance(), UrlConfig.getProtocolServiceUrl(), false, false);
                break;
            case R.id.login_secret_protocol:
                EDJBaseWebViewActivity.start(EDJApp.getInstance(), UrlConfig.getProtocolSecretUrl(), false, false);
                break;
            case R.id.btn_get_verifycode:// 获取验证码
                if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
                    ToastUtil.showMessage(getResources()
                            .getString(R.string.check_network));
                    return;
                }
                requestVerifyCode();

                break;
            case R.id.tv_no_verifycode:
                // 点击没有收到验证码
                openPhoneConfirm();

                break;
            case R.id.btn_login:
                // The agreement check comes before the event report and the network check, so only
                // clicks with the box ticked are reported.
                if (!isAgreementChecked()) {
                    ToastUtil.showMessage("请阅读并勾选协议");
                    return;
                }
                EventReporter.report(EventPage.Login.getValue(), EventAction.Click.getValue());
                if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
                    ToastUtil.showMessage(getResources()
                            .getString(R.string.check_network));
                    return;
                }
                login();

                break;
            default:
                break;
        }
        AppUtil.hideSoftInput(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyMapView();

        setTitleText(getString(R.string.update_title));

        smsReceived = false;


        // initPrefs must run before initViews, which reads the saved number.
        initPrefs();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The handler is cleared and nulled first so queued poll runnables are dropped and later
        // timer ticks return early.
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }
        stopCountdown();
        stopPolling();
        SmsSender.reset(EDJApp.getInstance());


        if (verifyCodeEdit != null) {
            verifyCodeEdit.clearTextWatchers();
        }
        if (phoneEdit != null) {
            phoneEdit.clearTextWatchers();
        }
        phoneLayout.clearFocus();
        verifyCodeLayout.clearFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling resumes only after the delayed smsReceived flag from onActivityResult has been
        // set.
        if(smsReceived){
            startPolling();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the no-code link; tickCountdown shows it again on the next tick past the
        // threshold.
        noVerifyCodeView.setVisibility(View.GONE);
    }

    /**
     * Returns true when the number is invalid, the opposite of isCodeValid's polarity; both show a
     * toast on failure.
     */
    private boolean isPhoneInvalid(String number) {
        if (!AppUtil.isMobileNumber(number)) {
            ToastUtil.showMessage("请输入正确的手机号码");
            return true;
        }
        return false;
    }

    private boolean isCodeValid(String code) {
        if (!UrlUtil.isVerifyCode(code)) {
            ToastUtil.showMessage("请输入正确的验证码");
            return false;
        }
        return true;
    }


    /** Fetches the user info with the new token and finishes the login. */
    final void doLogin(final String newToken) {
        // Incremented on every call, including retries, which LoginCallback reads to cap retries.
        loginAttempts++;

        // start fetch info
        UserSession.fetchUserInfo(newToken, new LoginCallback(this, newToken));
    }


    boolean loggingIn;


    /* 保存电话号码 */
    private void savePhone(String number) {
        // commit writes synchronously before the code request starts.
        prefs.edit().putString("phone_number", number).commit();
    }

    @Override
    protected void handleMessage2(Message msg) {
        // Codes 120, 1502 and 121 start, tick and stop the countdown; 114 requests a voice code.
        switch (msg.what) {
            case 120:
                startCountdown();
                break;
            case 1502:
                tickCountdown();
                break;
            case 121:
                stopCountdown();
                break;
            case 114:
                requestVoiceCode();
                break;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /** Runs afterLogin once the login succeeds, in place of the jump home. */
    public static void start(Context context, Runnable afterLogin) {
        // Held statically; LoginCallback takes it and clears it on success, so each set runnable
        // runs at most once.
        pendingAfterLogin = afterLogin;
        start(context);
    }

    static Runnable pendingAfterLogin;
}
