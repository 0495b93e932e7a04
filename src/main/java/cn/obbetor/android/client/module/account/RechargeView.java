/*
 * Recharge screen view: the user types a whole-yuan amount, picks one payment channel from a
 * single-choice list, and taps the button to start a prepay through PaymentManager. Progress and
 * results come back as Messages through a Handler that the host supplies via setHandler.
 * handleMessage turns them into loading state, toasts, the next payment step or a success notice.
 * Balance and banner text come from UserSession and refresh on BalanceChangedEvent, while WeChat
 * results arrive as PayResultEvent and channel lists as OrderFeeEvent. The host must call
 * setHandler before any payment starts, and release when done.
 */
package cn.obbetor.android.client.module.account;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.config.ParamKeys;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.core.model.OrderFeeEvent;
import cn.obbetor.android.client.data.core.model.OrderFeeItem;
import cn.obbetor.android.client.core.event.PayResultEvent;
import cn.obbetor.android.client.module.account.event.BalanceChangedEvent;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.ui.widgets.ListViewForScrollView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RechargeView extends BaseView implements View.OnClickListener, Runnable {
    private TextView rechargeButton;

    private EditText amountInput;

    private TextView balanceText;
    /**
     * Created as a field initializer, so it exists before init() attaches it in initViews. It
     * enables the button whenever the field holds any text, even non-numeric text, and leaves the
     * real check to isAmountValid.
     */
    private TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(amountInput.getText().toString())) {
                rechargeButton.setEnabled(false);
            } else {
                rechargeButton.setEnabled(true);
            }
        }
    };

    /**
     * Never created here, only supplied through setHandler. Every payment and event path posts to
     * it without a null check, so it must be set first.
     */
    private Handler handler;

    /**
     * Becomes true on the first focus of the amount field. isAmountValid checks the amount only
     * once this flag is set.
     */
    private boolean amountFocused;

    private TextView bannerText;
    private View ecoinsLayout;


    public RechargeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private PayMethodAdapter payAdapter;

    /**
     * Channel code passed to prePay; it is overwritten from the selected list row on every
     * accepted tap.
     */
    private Integer payType;

    private static final String TOKEN_URL = "http://222.66.233.198:8080/sim/gettn";

    private ListViewForScrollView payList;

    private void init() {
        // The field is a boxed Boolean and starts null. The OrderFeeEvent callback unboxes it with
        // !destroyed, so it must be false before requestPayChannels subscribes.
        destroyed = false;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.activity_recharge_detail, this);

        // default pay type, same as the item preselected in loadPayMethods()
        payType = PaymentManager.CHANNEL_WECHAT;

        initViews();

        payAdapter = new PayMethodAdapter(context);
        payList.setAdapter(payAdapter);

        payList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every row and then marks the tapped one, so at most one channel is
                // selected; onClick reads that row through getSelectedItem.
                payAdapter.clearSelection();
                ((OrderFeeItem) payAdapter.getItem(position)).selected = 1;
                payAdapter.notifyDataSetChanged();
            }
        });

        AppGlobals.eventBus.register(RechargeView.this);

        refreshBalance();

        requestPayChannels();

        // No callback is given, so the refreshed user info is not awaited here.
        UserSession.refreshUserInfo((ResultCallback2) null);


    }

    /**
     * Builds the default channel list shown before any OrderFeeEvent arrives: four items with sort
     * 0 to 3 and only the WeChat item selected, matching the payType default set in init. The list
     * is already in sort order, so the sort leaves it unchanged.
     */
    private void loadPayMethods() {
        List<OrderFeeItem> itemList = new ArrayList<OrderFeeItem>();

        OrderFeeItem orderFeeItem = new OrderFeeItem();
        orderFeeItem.selected = 1;
        orderFeeItem.payType = PaymentManager.CHANNEL_WECHAT;
        orderFeeItem.sort = 0;
        orderFeeItem.name = "微信支付";
        itemList.add(orderFeeItem);

        orderFeeItem = new OrderFeeItem();
        orderFeeItem.selected = 0;
        orderFeeItem.payType = PaymentManager.CHANNEL_ALIPAY;
        orderFeeItem.sort = 1;
        orderFeeItem.name = "支付宝支付";
        itemList.add(orderFeeItem);

        orderFeeItem = new OrderFeeItem();
        orderFeeItem.selected = 0;
        orderFeeItem.payType = PaymentManager.CHANNEL_UNIONPAY;
        orderFeeItem.sort = 2;
        orderFeeItem.name = "银联支付";
        itemList.add(orderFeeItem);

        orderFeeItem = new OrderFeeItem();
        orderFeeItem.selected = 0;
        orderFeeItem.payType = 4;
        orderFeeItem.sort = 3;
        orderFeeItem.name = "PP钱包支付";
        itemList.add(orderFeeItem);

        // Sorts ascending by sort: for example, 0 - 2 = -2 puts the item with sort 0 ahead of the
        // item with sort 2.
        Collections.sort(itemList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByPriority((OrderFeeItem) o1, (OrderFeeItem) o2);
            }

            public int compareByPriority(OrderFeeItem item1, OrderFeeItem item2) {
                return item1.sort - item2.sort;
            }
        });

        payAdapter.setData(itemList);
        payAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the defaults at once, then subscribes so that a later OrderFeeEvent can replace them.
     * release does not undo this subscription, so the destroyed check is what keeps a late event
     * from touching a released view. A null event, null items or an empty list leaves the defaults
     * in place.
     */
    private void requestPayChannels() {

        loadPayMethods();

        EventBus.getInstance().subscribe(OrderFeeEvent.class, new ResultCallback2<OrderFeeEvent, EventBus.ErrorInfo>() {
            @Override
            public void onResult(final OrderFeeEvent event, EventBus.ErrorInfo error) {
                if (!destroyed && event != null && event.items != null && event.items.size() > 0) {

                    Collections.sort(event.items, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByPriority((OrderFeeItem) o1, (OrderFeeItem) o2);
                        }

                        public int compareByPriority(OrderFeeItem item1, OrderFeeItem item2) {
                            return item1.sort - item2.sort;
                        }
                    });

                    // After sorting, selected flags 0,1,1,0 become 0,1,0,0; if no item is
                    // selected, none becomes selected.
                    boolean first = false;

                    // keep only the first selected item selected
                    for (OrderFeeItem i : event.items) {
                        if (!first) {
                            first = (i.selected == 1);
                        } else if (i.selected == 1) {
                            i.selected = 0;
                        }
                    }

                    payAdapter.setData(event.items);
                    payAdapter.notifyDataSetChanged();

                }
            }
        });

    }

    /**
     * Chains three scale animations on ecoinsLayout: each one's end listener starts the next. The
     * last listener makes the layout visible and clears its animation so it rests in its normal
     * state.
     */
    public void playEntranceAnimation() {
        final Animation firstAnimation = AnimationUtils.loadAnimation(context, R.anim.scale0to110);
        final Animation secondAnimation = AnimationUtils.loadAnimation(context, R.anim.scale110to97);
        final Animation thirdAnimation = AnimationUtils.loadAnimation(context, R.anim.scale97to100);

        firstAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ecoinsLayout.startAnimation(secondAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        secondAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ecoinsLayout.startAnimation(thirdAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        thirdAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ecoinsLayout.setVisibility(VISIBLE);
                ecoinsLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ecoinsLayout.startAnimation(firstAnimation);
    }

    /**
     * The button starts disabled until the watcher sees text. The ecoins layout starts hidden, and
     * the entrance animation is posted on it to begin 500 ms later.
     */
    public void initViews() {
        bannerText = (TextView) findViewById(R.id.rechargr_banner);
        ecoinsLayout = findViewById(R.id.ll_ecoins);

        rechargeButton = (TextView) findViewById(R.id.recharge_go);
        rechargeButton.setOnClickListener(this);
        rechargeButton.setEnabled(false);

        amountInput = (EditText) findViewById(R.id.edit_custom_money);
        balanceText = (TextView) findViewById(R.id.tv_balance);

        amountFocused = false;
        amountInput.setOnFocusChangeListener(focusListener);
        amountInput.addTextChangedListener(amountWatcher);
        amountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        payList = (ListViewForScrollView) findViewById(R.id.lv_pay_btn);

        ecoinsLayout.setVisibility(INVISIBLE);
        ecoinsLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                playEntranceAnimation();
            }
        }, 500);

    }

    /**
     * Reads UserSession.getUserInfo() on each call rather than caching it. An empty tip clears the
     * banner. An empty balance is shown as formatAmount("0"); any other balance goes through
     * formatCents and then formatAmount.
     */
    public void refreshBalance() {
        if (!TextUtils.isEmpty(UserSession.getUserInfo().rechargeTip)) {
            bannerText.setText(UserSession.getUserInfo().rechargeTip);
        } else {
            bannerText.setText("");
        }
        balanceText.setText(AppUtil.formatAmount(TextUtils.isEmpty(UserSession.getUserInfo().balance) ? "0" : AppUtil.formatCents(UserSession.getUserInfo().balance)));
    }

    private Boolean destroyed;

    public void release() {
        destroyed = true;
        AppGlobals.eventBus.unregister(this);
    }

    /**
     * Code 2000 shows loading; every other code hides it first and then acts. A code with no case,
     * such as the default what sent by run(), only hides loading. The casts of msg.obj expect a
     * Bundle for the prepay codes and a String for the Alipay code and 2033.
     */
    public void handleMessage(final Message msg) {
        Bundle bundle;
        String messageText;

        if (msg.what == 2000) {
            showLoading(null);
        } else {
            hideLoading();

            switch (msg.what) {
                case -1:
                    ToastUtil.showMessage(R.string.network_connection_failure);
                    break;
                case PaymentManager.MSG_PREPAY_FAILED:
                    bundle = (Bundle) msg.obj;
                    messageText = bundle.getString("message");
                    ToastUtil.showMessage(messageText);
                    break;
                case PaymentManager.MSG_PREPAY_SUCCESS:
                    bundle = (Bundle) msg.obj;
                    launchPayment(bundle);
                    break;
                case PaymentManager.MSG_PAY_FAILED:
                    ToastUtil.showMessage(context.getString(R.string.payment_failed));
                    break;
                case 2021:
                    ToastUtil.showMessage(context.getString(R.string.open_wx_pay));
                    break;
                case PaymentManager.MSG_PAY_ALIPAY:
                    // Alipay result string
                    try {
                        AlipayResult alipayResult = new AlipayResult((String) msg.obj);
                        // Only result status "9000" counts as success. Any other status shows the
                        // memo if there is one, and otherwise nothing. A parse failure is printed
                        // and ignored.
                        if (alipayResult.getResultStatus().equals("9000")) {
                            showRechargeSuccess();
                        } else if (!TextUtils.isEmpty(alipayResult.getMemo())) {
                            ToastUtil.showMessage(alipayResult.getMemo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2031:
                    // WeChat pay result posted by onPayResult
                    int errCode = msg.arg1;
                    // arg1 is the BaseResp errCode copied in onPayResult: 0 shows success, -2
                    // shows nothing, and any other value shows the failure toast.
                    if (errCode == 0) {
                        showRechargeSuccess();
                    } else if (errCode != -2) {
                        ToastUtil.showMessage(context.getString(R.string.payment_failed));
                    }
                    break;
                case PaymentManager.MSG_PAY_UP_SUCCESS:
                    showRechargeSuccess();
                    break;
                case 2033:
                    // arg1 selects the outcome: 1 shows success, -5 shows nothing, and any other
                    // value toasts msg.obj, which must then be a String. The catch keeps a bad
                    // cast from escaping.
                    int lPayStateCode = msg.arg1;
                    try {
                        switch (lPayStateCode) {
                            case 1:
                                showRechargeSuccess();
                                break;
                            case -5:
                                break;
                            default:
                                ToastUtil.showMessage((String) msg.obj);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPayResult(PayResultEvent event) {
        BaseResp resp = event == null ? null : event.getData();
        if (resp != null) {
            Message message = handler.obtainMessage();
            message.what = 2031;
            message.obj = resp.errStr;
            message.arg1 = resp.errCode;
            handler.sendMessage(message);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onBalanceChanged(BalanceChangedEvent event) {
        if (event != null && event.getData() != null) {
            refreshBalance();
        }
    }

    /**
     * Blocking network read, so it must not run on the main thread. The connect timeout is 2 * 60
     * * 1000 = 120000 ms. The body is copied byte by byte and decoded with the platform default
     * charset. Any failure is printed and leaves token null, but a message is still sent, with
     * what at its default of 0.
     */
    @Override
    public void run() {
        String token = null;
        try {
            URL url = new URL(TOKEN_URL);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(2 * 60 * 1000);
            InputStream inStream = conn.getInputStream();
            try {
                ByteArrayOutputStream writer = new ByteArrayOutputStream();
                int c;
                while ((c = inStream.read()) != -1) {
                    writer.write(c);
                }
                token = writer.toString();
                writer.close();
            } finally {
                inStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message message = handler.obtainMessage();
        message.obj = token;
        handler.sendMessage(message);
    }

    /**
     * requestCode and resultCode are ignored. The Intent goes to PaymentManager together with the
     * handler, so any outcome comes back as a Message.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PaymentManager.getInstance().handleActivityResult(handler, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recharge_go:
                // A tap is ignored when AppUtil.isFastClick() returns true. Because &&
                // short-circuits, isAmountValid and its toasts run only otherwise.
                if (!AppUtil.isFastClick() && isAmountValid()) {
                    EventTracker.track("recharge");
                    // The channel is read at tap time, so the latest row click takes effect.
                    // prePay gets the amount as a string, for example input "50" is sent as
                    // "5000".
                    payType = payAdapter.getSelectedItem().payType;
                    // amount is entered in yuan and sent in fen
                    PaymentManager.getInstance().prePay(handler, "" + getAmount() * 100, payType, ParamKeys.PayType.RECHARGE, null);
                }
                break;
        }

    }

    /**
     * Moves on to pay only when the prepay bundle has code 0 and non-null data; otherwise it does
     * nothing and shows no message. company is passed as the channel, and context is cast to
     * Activity, so the view must live in an Activity.
     */
    private void launchPayment(Bundle bundle) {
        int code = bundle.getInt("code");
        int company = bundle.getInt("company");
        String data = bundle.getString("data");
        String msg = bundle.getString("message");

        if (data != null && code == 0) {
            PaymentManager.getInstance().pay((Activity) context, handler, company, data);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Acts only on the first gain of focus: it sets amountFocused, keeps focus on the field and
     * disables the button. Later focus changes do nothing, and losing focus never resets the flag.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean focused) {
            if (focused && !amountFocused) {
                amountFocused = true;
                amountInput.requestFocus();
                rechargeButton.setEnabled(false);
            }
        }
    };

    /**
     * Passes without any check while the field has never been focused. Otherwise the trimmed text
     * must be all ASCII digits and parse to 1 through 10000: "50" passes, "0" and "20000" get the
     * range toast, and "12.5" or "" get the empty hint. A NumberFormatException returns false with
     * no toast.
     */
    private boolean isAmountValid() {
        if (amountFocused) {
            String balance = amountInput.getText().toString().trim();
            if (TextUtils.isEmpty(balance) || !balance.matches("^\\d+$")) {
                ToastUtil.showMessage(R.string.recharge_empty_hint);
                return false;
            }
            try {
                int amount = AppUtil.parseInt(balance);
                if (amount < 1 || amount > 10000) {
                    ToastUtil.showMessage(R.string.recharge_valid_hint);
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }


    /**
     * Parallel tables: the label at each index names the amount at the same index, so the two must
     * change together.
     */
    private static List<String> AMOUNT_LABELS = new ArrayList<String>();
    private static int[] AMOUNTS = new int[4];

    static {
        AMOUNTS[0] = 100;
        AMOUNTS[1] = 300;
        AMOUNTS[2] = 500;
        AMOUNTS[3] = 1000;
        AMOUNT_LABELS.add("100元");
        AMOUNT_LABELS.add("300元");
        AMOUNT_LABELS.add("500元");
        AMOUNT_LABELS.add("1000元");
    }

    /**
     * Parses whatever the field holds at the moment of the call, so a caller after payment sees
     * the current text, which may differ from the amount that was sent.
     */
    private int getAmount() {
        return AppUtil.parseInt(amountInput.getText().toString().trim());
    }

    /**
     * Shows a toast, refreshes user info with no callback, then logs an id.pay statistics event.
     * money is getAmount() * 100, for example 50 gives 5000, the same units as prePay.
     */
    private void showRechargeSuccess() {
        Toast.makeText(context, "充值成功，请您稍后查看余额变化", Toast.LENGTH_SHORT).show();
        UserSession.refreshUserInfo((ResultCallback2) null);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", UserSession.getUserInfo().phone);
        params.put("currentTimes", TimeUtils.formatNow());
        params.put("money", getAmount() * 100);
        params.put("unit", "CNY");
        StatisticsHelper.onEvent(context, "id.pay", params);
    }
}
