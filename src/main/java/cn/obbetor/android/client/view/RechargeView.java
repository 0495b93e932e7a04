/*
 * Shows a recharge screen: it fills the banner and balance from the stored user info, lets the
 * user pick one of four pay channels and type an amount, and on the go button asks PaymentManager
 * for a pay order through the Handler given to setHandler. handleMessage reads the message codes
 * it receives: code 2011 carries the order reply that starts the channel's payment, and codes 2030
 * to 2033 carry channel results that end in onPaySuccess or a toast. WeChat results arrive as an
 * OrderEvent on the event bus and are reposted to the handler as code 2031. setHandler must be
 * called before any click, event or activity result, since each of these uses the handler
 * directly. release unregisters the view from the bus.
 */
package cn.obbetor.android.client.view;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.controller.event.OrderEvent;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.data.ApiUrls;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.data.api.UserApi;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.callback.ConfigCallback;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 充值详情界面
 */
public class RechargeView extends BaseView implements View.OnClickListener, Runnable {

    //充值页面的文案
    private TextView bannerView;

    //电子币余额
    private View coinsView;

    //用户输入的充值金额
    private EditText moneyInput;

    //用户选择支付通道
    private RelativeLayout bankLayout;
    private RelativeLayout alipayLayout;
    private RelativeLayout ppLayout;
    private RelativeLayout wxLayout;
    private ImageView bankCheck;
    private ImageView alipayCheck;
    private ImageView ppCheck;
    private ImageView wxCheck;

    /**
     * Selected channel sent with the order request; initView sets it to ZFB and each channel row's
     * click replaces it.
     */
    private ApiUrls.PayChannel payChannel;

    private TextView goButton;
    private static final String TN_URL = "http://222.66.233.198:8080/sim/gettn";
    private Handler handler;

    private TextView balanceView;
    /**
     * False until the amount field first gains focus; only in this mode does checkAmountValid
     * inspect the typed amount.
     */
    private boolean customAmountMode;

    //默认充值金额
    private static List<String> amountLabels = new ArrayList<String>();
    private static int[] amounts = new int[4];

    static {
        amounts[0] = 100;
        amounts[1] = 300;
        amounts[2] = 500;
        amounts[3] = 1000;

        amountLabels.add("100元");
        amountLabels.add("300元");
        amountLabels.add("500元");
        amountLabels.add("1000元");
    }

    public RechargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Layout must be inflated before bindViews, which looks up every child view by id.
        LayoutInflater.from(context).inflate(R.layout.activity_recharge_detail, this);
        payChannel = ApiUrls.PayChannel.ZFB;
        this.bindViews();
        // Registering here is what lets onOrderResult receive events; release is the matching
        // unregister.
        AppGlobals.eventBus.register(this);
        // Runs after bindViews because it writes into bannerView and balanceView.
        refreshBalance();
    }

    /**
     * Chains three scale animations on the coins view, each started from the previous one's end
     * callback.
     */
    public void playEntryAnimation() {
        final Animation bubble1 = AnimationUtils.loadAnimation(context, R.anim.scale0to110);
        final Animation bubble2 = AnimationUtils.loadAnimation(context, R.anim.scale110to97);
        final Animation bubble3 = AnimationUtils.loadAnimation(context, R.anim.scale97to100);
        bubble1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coinsView.startAnimation(bubble2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bubble2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coinsView.startAnimation(bubble3);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bubble3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view was hidden in bindViews, so it is made visible only once the last
                // animation ends, and clearAnimation leaves it at its plain layout state.
                coinsView.setVisibility(View.VISIBLE);
                coinsView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        coinsView.startAnimation(bubble1);
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any non-empty text enables the go button; the content is checked only on click, in
            // checkAmountValid.
            if (TextUtils.isEmpty(moneyInput.getText().toString())) {
                goButton.setEnabled(false);
            } else {
                goButton.setEnabled(true);
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the first focus switches to custom mode; the button stays disabled until text
            // is typed, which re-enables it through inputWatcher.
            if (hasFocus && !customAmountMode) {
                customAmountMode = true;
                moneyInput.requestFocus();
                goButton.setEnabled(false);
            }
        }
    };

    public void bindViews() {
        // 充值横幅
        bannerView = (TextView) findViewById(R.id.rechargr_banner);


        // 电子币
        coinsView = this
                .findViewById(R.id.ll_ecoins);
        // 充值按钮
        goButton = (TextView) findViewById(R.id.recharge_go);
        goButton.setOnClickListener(this);
        // Starts disabled so a pay request can't be sent before an amount is entered.
        goButton.setEnabled(false);

        // 输入金额
        moneyInput = (EditText) findViewById(R.id.edit_custom_money);

        // 余额
        balanceView = (TextView) findViewById(R.id.tv_balance);

        //不使用自定义金额
        customAmountMode = false;

        moneyInput.setOnFocusChangeListener(focusListener);
        moneyInput.addTextChangedListener(inputWatcher);
        moneyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // banks
        bankLayout = (RelativeLayout) findViewById(R.id.layout_recharge_bank);
        bankLayout.setOnClickListener(this);

        alipayLayout = (RelativeLayout) findViewById(R.id.layout_recharge_alipay);
        alipayLayout.setOnClickListener(this);

        ppLayout = (RelativeLayout) findViewById(R.id.layout_recharge_pp);
        ppLayout.setOnClickListener(this);

        wxLayout = (RelativeLayout) findViewById(R.id.layout_recharge_wx);
        wxLayout.setOnClickListener(this);

        bankCheck = (ImageView) findViewById(R.id.image_select_bankpay);
        alipayCheck = (ImageView) findViewById(R.id.image_select_alipay);
        ppCheck = (ImageView) findViewById(R.id.image_select_pp);
        wxCheck = (ImageView) findViewById(R.id.image_select_wx);
        // Hidden until playEntryAnimation shows it, which is posted 500 ms later so the view has
        // time to be laid out first.
        coinsView.setVisibility(View.INVISIBLE);
        coinsView.postDelayed(new Runnable() {

            @Override
            public void run() {
                playEntryAnimation();

            }
        }, 500);

    }

    private void refreshBalance() {
        if (!TextUtils.isEmpty(UserSession.getUserInfo().getRechargeBanner())) {
            bannerView.setText(UserSession.getUserInfo().getRechargeBanner());
        } else {
            bannerView.setText("");
        }

        // An empty balance shows as "0"; otherwise AppUtil formats the stored string before it is
        // wrapped as balance text.
        String balance = TextUtils.isEmpty(UserSession.getUserInfo().getBalance()) ? "0" : AppUtil.formatAmount(UserSession.getUserInfo().getBalance());
        balanceView.setText(AppUtil.formatBalanceText(balance));
    }

    public void release() {
        AppGlobals.eventBus.unregister(this);
        detached = true;
    }

    private boolean detached = false;

    public void handleMessage(Message msg) {
        // Code 2000 only shows the loading indicator; every other code first hides it and then is
        // handled below.
        if (msg.what == 2000) {
            showLoading();
            return;
        }

        hideLoading();
        switch (msg.what) {
            case -1:
                ToastUtil2.show(context, R.string.network_connection_failure);
                break;

            case 2010:
                // For 2010 and 2011, obj must be a Bundle, or the cast throws.
                String strMessage = ((Bundle) msg.obj).getString("message");
                ToastUtil2.show(context, strMessage);
                break;

            case 2011:
                startPayment((Bundle) msg.obj);
                break;

            case 2020:
                ToastUtil2.show(context, context.getString(R.string.payment_failed));
                break;


            case 2021:
                ToastUtil2.show(context, context.getString(R.string.open_wx_pay));
                break;

            case 2030:
                try {
                    // AlipayResult parses the raw result string; a parse or cast failure is caught
                    // and only printed, so no toast appears.
                    AlipayResult aliPayResult = new AlipayResult((String) msg.obj);
                    String resultStatus = aliPayResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (resultStatus.equals("9000")) {
                        onPaySuccess();
                    } else {
                        // A failed result with no memo ends silently.
                        if (!TextUtils.isEmpty(aliPayResult.getMemo())) {
                            // 如果返回memo 则代表具体错误原因
                            ToastUtil2.show(context, aliPayResult.getMemo());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2031:
                // arg1 holds the errCode copied in onOrderResult: 0 counts as success, a user
                // cancel stays silent, anything else shows the failure toast.
                if (msg.arg1 == 0) {
                    onPaySuccess();
                } else if (msg.arg1 != BaseResp.ErrCode.ERR_USER_CANCEL) {
                    ToastUtil2.show(context, context.getString(R.string.payment_failed));
                }
                break;


            case 2032:
                onPaySuccess();
                break;

            case 2033:
                try {
                    switch (msg.arg1) {
                        // Code -5 is ignored without a message, 1 is success, and any other code
                        // shows obj as the toast text.
                        case -5:
                            break;
                        case 1://支付成功
                            onPaySuccess();
                            break;
                        default:
                            ToastUtil2.show(context, (String) msg.obj);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Event(runOn = ThreadType.MAIN)
    void onOrderResult(OrderEvent result) {
        // A null event or one without data is dropped; otherwise errCode goes into arg1 so the
        // 2031 branch can test it.
        BaseResp resp = result == null ? null : result.getData();
        if (resp != null) {
            Message outMsg = this.handler.obtainMessage();
            outMsg.what = 2031;
            outMsg.obj = resp.errStr;
            outMsg.arg1 = resp.errCode;
            this.handler.sendMessage(outMsg);
        }
    }

    @Override
    public void run() {
        String respond = null;

        try {
            String strUrl = TN_URL;
            URL url = new URL(strUrl);
            URLConnection ucn = NBSInstrumentation.openConnection(url.openConnection());
            // Connect timeout of two minutes, 2 * 60 * 1000 = 120000 ms.
            ucn.setConnectTimeout(2 * 60 * 1000);
            InputStream is = ucn.getInputStream();
            int ch;
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            // Copies the response one byte at a time until end of stream, then decodes the whole
            // buffer with the default charset.
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }

            respond = bytestream.toString();
            is.close();
            bytestream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message's what is left at its default 0, and obj is null whenever the request
        // failed.
        final Message msg = this.handler.obtainMessage();
        msg.obj = respond;
        this.handler.sendMessage(msg);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pay SDK results returning to the host activity are handed on with this view's handler,
        // so they come back as handler messages.
        PaymentManager.getInstance().handleActivityResult(handler, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.layout_recharge_bank: {
                // Each channel row gives its own check the choose1 image and the other three
                // choose2, keeping exactly one shown as selected.
                bankCheck.setImageResource(R.drawable.choose1);
                alipayCheck.setImageResource(R.drawable.choose2);
                ppCheck.setImageResource(R.drawable.choose2);
                wxCheck.setImageResource(R.drawable.choose2);
                payChannel = ApiUrls.PayChannel.UP;
                break;
            }

            case R.id.layout_recharge_alipay:
                EventTracker.track("pay.zhifubao");
                bankCheck.setImageResource(R.drawable.choose2);
                alipayCheck.setImageResource(R.drawable.choose1);
                ppCheck.setImageResource(R.drawable.choose2);
                wxCheck.setImageResource(R.drawable.choose2);
                payChannel = ApiUrls.PayChannel.ZFB;
                break;

            case R.id.layout_recharge_pp:
                bankCheck.setImageResource(R.drawable.choose2);
                alipayCheck.setImageResource(R.drawable.choose2);
                ppCheck.setImageResource(R.drawable.choose1);
                wxCheck.setImageResource(R.drawable.choose2);
                payChannel = ApiUrls.PayChannel.PP;
                break;

            case R.id.layout_recharge_wx:
                EventTracker.track("pay.weixin");
                bankCheck.setImageResource(R.drawable.choose2);
                alipayCheck.setImageResource(R.drawable.choose2);
                ppCheck.setImageResource(R.drawable.choose2);
                wxCheck.setImageResource(R.drawable.choose1);
                payChannel = ApiUrls.PayChannel.WX;
                break;

            case R.id.recharge_go:
                // isFastClick is checked first to drop repeated taps; the amount is multiplied by
                // 100 before sending, so 300 becomes "30000".
                if (!AppUtil.isFastClick() && checkAmountValid()) {
                    EventTracker.track("recharge");
                    PaymentManager.getInstance().requestPayOrder(handler, UserSession.getToken(), "" + getAmount() * 100, payChannel, ApiUrls.PayBizType.RECHARGE, null);
                }
                break;
        }
    }

    private void startPayment(Bundle data) {
        int resultCode = data.getInt("code");
        int company = data.getInt("company");
        final String tn = data.getString("data");
        String message = data.getString("message");
        // A missing data string or a non-zero code ends here with no message to the user.
        if (tn == null || resultCode != 0) {
            return;
        }

        // The channel used to pay comes from the company in the reply, not from the payChannel the
        // user selected.
        ApiUrls.PayChannel paychannel = ApiUrls.PayChannel.fromCompany(company);
        // The cast requires this view to have been created with an Activity context.
        PaymentManager.getInstance().startPay((Activity) context, handler, paychannel, tn);
    }

    private boolean checkAmountValid() {
        // With a preset amount nothing is checked and the method returns true.
        if (customAmountMode) {
            String amountStr = moneyInput.getText().toString().trim();
            // Only plain digits pass: "12.5" and "-3" get the empty hint, while "0" passes here
            // and is rejected by the range check below.
            if (TextUtils.isEmpty(amountStr) || !amountStr.matches("^\\d+$")) {
                ToastUtil2.show(context, R.string.recharge_empty_hint);
                return false;
            }

            try {
                final int amount = AppUtil.parseInt(amountStr);
                // The allowed range is 1 to 10000 inclusive, so 10001 shows the range hint and
                // returns false.
                if (amount < 1 || amount > 10000) {
                    ToastUtil2.show(context, R.string.recharge_valid_hint);

                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }

    private int getAmount() {
        // Reads the typed text at the moment of the call, so onPaySuccess reports whatever the
        // field holds when the result arrives.
        String strFordig = moneyInput.getText().toString().trim();

        return AppUtil.parseInt(strFordig);
    }


    private void onPaySuccess() {
        //刷新余额
        UserApi.fetchUserInfo(UserSession.getToken(), new ConfigCallback<Integer, UserInfo, String>() {
            @Override
            public void onResult(Integer integer, UserInfo user, String s) {
                if (integer == 0) {
                    UserSession.saveUserInfo(user);
                    refreshBalance();
                }
            }
        });

        // Shown straight away, without waiting for the balance fetch to finish.
        Toast.makeText(context, "充值成功，请您稍后查看余额变化", Toast.LENGTH_SHORT).show();
        HashMap<String, Object> mm = new HashMap<String, Object>();
        mm.put("phoneNumber", UserSession.getUserInfo().getPhone());
        mm.put("currentTimes", TimeUtils.currentTime());
        // Same multiply by 100 as the order request, so the reported value matches the amount that
        // was sent.
        mm.put("money", getAmount() * 100);
        mm.put("unit", "CNY");
        StatisticsHelper.onEvent(context, "id.pay", mm);
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
