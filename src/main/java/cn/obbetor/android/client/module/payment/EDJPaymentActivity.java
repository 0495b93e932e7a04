/*
 * Shows a payment dialog that lists the pay channels the server offers for one order or recharge,
 * lets the user pick them, and drives the payment to a result. start() puts the PayInfo and the
 * caller's PayCallback in static fields before it launches the activity, and onCreate reads the
 * intent extras and builds the list from them. Toggling a switch-type channel asks the server for
 * a new PayInfo, while confirming sends the chosen channels through PaymentManager.
 * PaymentManager, SDK events from the event bus and onActivityResult all report back as Messages
 * to handleMessage2. That method sorts the outcome into success (callback and finish), error
 * handling or a toast.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.data.event.AliMiniPayFinishEvent;
import cn.obbetor.android.client.data.event.PaymentPageClosedEvent;
import cn.obbetor.android.client.data.event.WxPayEvent;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.payment.PayCallback;
import cn.obbetor.android.client.module.payment.event.PaymentInfoEvent;
import cn.obbetor.android.client.module.payment.event.PaymentNoticeEvent;
import cn.obbetor.android.client.pay.jd.JdPayResult;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

@ViewMapping(R.layout.edj_payment_layout)
public class EDJPaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order being paid; paySuccess sends it to PaymentManager and the callback as a one-element id
     * list.
     */
    private String orderId;
    private String callbackUrl;
    private double agentPayFee;
    /**
     * Static and public, so the scene of the latest instance is what every other instance and
     * caller sees; the PrePay and PayRecharge values change the layout and the confirm text.
     */
    public static int scene;
    public static int payType;
    private int rechargeFee,needPay;
    /**
     * Passed unchanged to every pay-list request and to requestPay.
     */
    private String option;
    /**
     * Static so start() can hand it over before the activity exists; requestPayInfo and setPayInfo
     * replace it as the server sends new data.
     */
    private static PayInfo payInfo;
    @ViewMapping(R.id.id_rv_pay_list)
    private RecyclerView channelList;
    @ViewMapping(R.id.id_line)
    private View divider;
    private PaymentChannelAdapter adapter;
    /**
     * Set by start() and shared by all instances; ownCallback records which callback this instance
     * was opened with.
     */
    private static PayCallback payCallback;
    private PayCallback ownCallback;
    @ViewMapping(R.id.id_cl_title_container)
    private ConstraintLayout titleContainer;
    @ViewMapping(R.id.id_tv_dialog_title)
    private TextView dialogTitle;
    @ViewMapping(R.id.id_tv_dialog_content)
    private TextView dialogContent;
    @ViewMapping(R.id.id_ll_secret_layout)
    private LinearLayout secretLayout;
    @ViewMapping(R.id.id_iv_secret_switch)
    private CheckBox secretSwitch;
    @ViewMapping(R.id.id_tv_secret)
    private TextView secretText;
    @ViewMapping(R.id.id_iv_dialog_close)
    private ImageView closeButton;
    @ViewMapping(R.id.id_tv_sure)
    private TextView sureButton;
    /**
     * True from submitPay until a result message arrives; while true, Back is ignored.
     */
    private boolean isPaying = false;
    //微信
    public static final String CHANNEL_WX = "WX";
    public static final String CHANNEL_WX_UNION = "UnionAggPay_WxPay";
    //支付宝
    public static final String CHANNEL_ALI = "ALI";
    public static final String CHANNEL_ALI_UNION = "UnionAggPay_AliPayAPP";
    //京东支付
    public static final String CHANNEL_JD = "JD";
    //银联支付
    public static final String CHANNEL_UP = "UP";
    //余额支付
    public static final String CHANNEL_BALANCE = "BALANCE";
    public static final String CHANNEL_VIRTUAL = "VIRTUAL";
    /**
     * True between onCreate and onDestroy of the latest instance.
     */
    public static boolean isVisible = false;
    private static final String SUCCESS_CODE = "0000";
    private static final String AGREEMENT_URL = "https://h5.app.example/user-app-client/prepay/agreement.html";

    /**
     * Sets the confirm text, title, description and channel list from the static payInfo. Recharge
     * uses rechargeFee, for example 50 gives "确认支付50元" and 0 gives plain "确认支付". Other scenes use
     * needPay from payInfo's pay item. The view is left unchanged when payInfo or its item is
     * null.
     */
    public void refreshPayView() {
        if (scene == PayChannel.PayRecharge.getValue()) {
            if (rechargeFee <= 0) {
                setSureText("确认支付");
            } else {
                setSureText("确认支付" + rechargeFee + "元");
            }
        } else {
            if (payInfo != null && payInfo.getPayItem() != null) {
                if (payInfo.getPayItem().getNeedPay() <= 0) {
                    setSureText("确认支付");
                } else {
                    setSureText("确认支付" + payInfo.getPayItem().getNeedPay() + "元");
                }
            }
        }
        if (payInfo != null && payInfo.payText != null) {
            if (!TextUtils.isEmpty(payInfo.payText.title)) {
                dialogTitle.setText(payInfo.payText.title);
            }
            if (!TextUtils.isEmpty(payInfo.payText.desc)) {
                dialogContent.setText(payInfo.payText.desc);
            }
        }
        //预付款相关
        if (scene == PayChannel.PrePay.getValue()) {
            divider.setVisibility(View.VISIBLE);
            dialogContent.setVisibility(View.VISIBLE);
            secretLayout.setVisibility(View.VISIBLE);
            secretText.setText(Html.fromHtml("同意<font color='#0000FF'>《预付款协议》</font>"));
            secretSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    secretSwitch.setChecked(isChecked);
                    sureButton.setEnabled(isChecked);
                }
            });
        }
        // The channel list needs payInfo; the steps above do not.
        if (payInfo == null) {
            return;
        }
        // The adapter is made on the first call and reused after that, so its selection state
        // stays while its items change.
        if (adapter == null) {
            adapter = new PaymentChannelAdapter(this);
            adapter.setItems(payInfo.getPayTypeList());
            channelList.setAdapter(adapter);
        } else {
            adapter.setItems(payInfo.getPayTypeList());
        }
    }

    public void bindClickListeners() {
        closeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        dialogTitle.setOnClickListener(this);
        secretText.setOnClickListener(this);
    }

    /**
     * An empty text hides the confirm button altogether instead of showing a blank button.
     */
    protected void setSureText(String text) {
        if (TextUtils.isEmpty(text)) {
            sureButton.setVisibility(View.GONE);
        } else {
            sureButton.setVisibility(View.VISIBLE);
            sureButton.setText(text);
        }
    }
    /**
     * Binds one channel row from a JSON object that must hold title, image, available, check_type
     * and checked; Gson returns null for a missing key, and the getAs call on it throws.
     */
    public class PaymentChannelViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView contentText;
        private CheckBox checkBox;
        private LinearLayout container;

        public PaymentChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.id_iv_channel);
            contentText = itemView.findViewById(R.id.id_tv_channel_content);
            checkBox = itemView.findViewById(R.id.id_iv_channel_switch);
            container = itemView.findViewById(R.id.id_ll_select_container);
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public LinearLayout getContainer() {
            return container;
        }

        public void bind(JsonObject item) {
            if (item != null) {
                contentText.setText(Html.fromHtml(item.get("title").getAsString()));
                // Glide is tied to the app's top activity, not to this row's context.
                Glide.with(EDJApp.getInstance().getTopActivity()).load(item.get("image").getAsString()).into(icon);
                // available == 1 draws the row at full opacity; any other value fades the icon to
                // alpha 0x4c out of 0xff and the box to 0.3.
                if (item.get("available").getAsInt() == 1) {
                    icon.setImageAlpha(0xff);
                    checkBox.setAlpha(1.0f);
                } else {
                    icon.setImageAlpha(0x4c);
                    checkBox.setAlpha(0.3f);
                }
                // check_type picks how the box is drawn: 1 as a radio button, 2 as a switch. Other
                // values keep the default box.
                switch (item.get("check_type").getAsInt()) {
                    case PaymentChannelAdapter.TYPE_RADIO:
                        checkBox.setButtonDrawable(R.drawable.radio_black_button);
                        break;
                    case PaymentChannelAdapter.TYPE_SWITCH:
                        checkBox.setButtonDrawable(R.drawable.drawable_switcher);
                        break;
                }
                checkBox.setChecked(item.get("checked").getAsInt() == 1);
                checkBox.setEnabled(item.get("available").getAsInt() == 1);
                container.setEnabled(!(item.get("available").getAsInt() != 1));
            }
        }
    }

    /**
     * Holds the channel rows as a JsonArray and edits their checked flags in place. Radio rows are
     * a single choice stored in selectedChannel; a change to a switch row asks the server for a
     * new pay list.
     */
    public class PaymentChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private JsonArray items = new JsonArray();
        private Context context;
        /**
         * Rebuilt on each switch toggle as a JSON-like string of channel to checked pairs.
         */
        private StringBuilder checkedBuilder;
        /**
         * Last radio channel chosen here; it stays null until a radio row is tapped.
         */
        private String selectedChannel;
        public static final int TYPE_RADIO = 1;
        public static final int TYPE_SWITCH = 2;

        public PaymentChannelAdapter(Context context) {
            this.context = context;
        }

        /**
         * A null array is ignored and the current rows stay. Otherwise the old rows are cleared by
         * removing index 0 once per element, then the new ones are added and the list redrawn.
         */
        public void setItems(JsonArray array) {
            if (array == null) {
                return;
            }
            if (items != null && items.size() > 0) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    items.remove(0);
                }
            }
            items.addAll(array);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the row's check_type, so radio and switch rows are handled as
            // different types.
            return items.get(position).getAsJsonObject().get("check_type").getAsInt();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EDJPaymentActivity.PaymentChannelViewHolder channelHolder = (EDJPaymentActivity.PaymentChannelViewHolder) holder;
            channelHolder.bind(items.get(position).getAsJsonObject());
            // Each click reads the row again by the position captured at bind time and changes
            // that JSON object in place.
            channelHolder.getCheckBox().setOnClickListener(v -> {
                int checkType = items.get(position).getAsJsonObject().get("check_type").getAsInt();
                switch (checkType) {
                    case TYPE_RADIO:
                        // Radio case: every radio row is unchecked, then this one is checked and
                        // its channel recorded. This happens only on the client; no request is
                        // sent.
                        for (JsonElement item : items) {
                            if (item.getAsJsonObject().get("check_type").getAsInt() == TYPE_RADIO) {
                                item.getAsJsonObject().addProperty("checked", 0);
                            }
                        }
                        items.get(position).getAsJsonObject().addProperty("checked", 1);
                        selectedChannel = items.get(position).getAsJsonObject().get("channel").getAsString();
                        break;
                    default:
                        // Switch case: the flag flips 0 to 1 or 1 to 0. Then every switch row is
                        // written out. For example BALANCE on and VIRTUAL off give
                        // [{"BALANCE":1},{"VIRTUAL":0}].
                        int value = items.get(position).getAsJsonObject().get("checked").getAsInt() == 0 ? 1 : 0;
                        items.get(position).getAsJsonObject().addProperty("checked", value);
                        checkedBuilder = new StringBuilder("[");
                        for (JsonElement item : items) {
                            if (item.getAsJsonObject().get("check_type").getAsInt() == TYPE_SWITCH) {
                                checkedBuilder.append("{\"" + item.getAsJsonObject().get("channel").getAsString() + "\":" + item.getAsJsonObject().get("checked").getAsInt() + "}" + ",");
                            }
                        }
                        //delete 最后一个","
                        checkedBuilder.delete(checkedBuilder.length() - 1, checkedBuilder.length());
                        checkedBuilder.append("]");
                        // The server answers with a new PayInfo, which replaces the rows and the
                        // amount still due.
                        requestPayInfo(selectedChannel, checkedBuilder.toString(),rechargeFee,option);
                        break;
                }
                notifyDataSetChanged();
            });
            // A tap anywhere on the row acts like a tap on its check box.
            channelHolder.getContainer().setOnClickListener(v -> channelHolder.getCheckBox().performClick());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EDJPaymentActivity.PaymentChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_list_item_layout, parent, false));
        }

        /**
         * Empties the rows by removing index 0 repeatedly and redraws; called when the server
         * returns a pay list that cannot be used.
         */
        public void clearItems() {
            if(items!=null){
                int size = items.size();
                for(int i=0;i<size;i++){
                    items.remove(0);
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //清除首页窗口的背景变暗标志
        if (HomeActivity.sInstance != null) {
            // Clears the dim-behind flag of the home screen window and refreshes its map markers
            // while this dialog is shown over it.
            HomeActivity.sInstance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            HomeActivity.mapView.updateMarkers();
        }
        refreshPayView();
        // Posts a notice event with no data each time the page comes to the front.
        AppGlobals.adEventBus.post(new PaymentNoticeEvent(null));
    }

    /**
     * The argument goes into the static field, so other instances see it too, and the view is
     * redrawn from it.
     */
    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
        refreshPayView();
    }

    /**
     * Runs on the main thread for a WeChat SDK response. It posts message 2031 with errCode in
     * arg1 and errStr in obj, and handleMessage2 decides the result. A null event or response
     * posts nothing.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onWxPayFinish(WxPayEvent data) {
        Logger.d("paymod__", "WXPayFinishEvent");
        BaseResp wxResp = data == null ? null : data.getData();
        if (wxResp != null) {
            Message m = handler.obtainMessage();
            m.what = 2031;
            m.obj = wxResp.errStr;
            m.arg1 = wxResp.errCode;
            handler.sendMessage(m);
        }
    }

    /**
     * Any finish event from this Alipay flow is counted as a success, with no status check here.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onAliPayFinish(AliMiniPayFinishEvent data) {
        Logger.d("paymod__", "AliMiniPayFinishEvent222");
        paySuccess();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPaymentInfo(PaymentInfoEvent event) {
        // 付款
        if (scene == event.getData().getValue()) {
            finish();
        }
    }


    /**
     * Missing extras fall back to -1 for scene and type, 0 for the fees and need_pay, and null for
     * the strings.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("order_id");
        scene = intent.getIntExtra("scene", -1);
        payType = intent.getIntExtra("type", -1);
        rechargeFee = intent.getIntExtra("recharge_fee", 0);
        needPay = intent.getIntExtra("need_pay",0);
        option = intent.getStringExtra("option");
        agentPayFee = intent.getDoubleExtra("agent_pay_fee",0.0);
        callbackUrl = intent.getStringExtra("callbackUrl");
    }

    /**
     * Finishes the OrdersActivity instance the app finds for that class, if there is one.
     */
    private void closeOrdersActivity() {
        Activity activity = EDJApp.getInstance().getActivityOfClass(OrdersActivity.class);
        if (activity != null) {
            activity.finish();
        }
    }

    // 从服务器获取交易流水号后发起银联支付
    private void requestTnAndPay() {
        // Reads the whole response one byte at a time into a string. The connect timeout is 120000
        // ms, which is two minutes. If anything throws, tn stays null and the pay call below still
        // runs.
        String tn = null;
        try {
            URLConnection connection = new URL("http://203.0.113.10:8080/sim/gettn").openConnection();
            connection.setConnectTimeout(120000);
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            while (true) {
                int read = inputStream.read();
                if (read == -1) {
                    break;
                }
                stream.write(read);
            }
            tn = stream.toString();
            inputStream.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PaymentManager.getInstance().pay(this, handler, Integer.valueOf(PaymentManager.CHANNEL_UNIONPAY), tn);
    }

    /**
     * While a payment is in progress Back does nothing, so the page cannot close before a result
     * message comes.
     */
    @Override
    public void onBackPressed() {
        if (isPaying) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Entry point for callers. It returns silently when payInfo has no channels or no activity is
     * on top. The statics are set before startActivity so that onCreate sees this call's PayInfo
     * and callback.
     */
    public static void start(String orderId, PayInfo payInfo, int scene, int podType, int needPay, int rechargeFee, String option,double agentPayFee, String callbackUrl, PayCallback callback) {
        if (payInfo == null || payInfo.getPayTypeList() == null || payInfo.getPayTypeList().size() == 0) {
            return;
        }
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, cn.obbetor.android.client.module.payment.EDJPaymentActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("scene", scene);
        // The podType argument is stored under the "type" key, which readIntentExtras reads back
        // into payType.
        intent.putExtra("type",podType);
        intent.putExtra("need_pay",needPay);
        intent.putExtra("option",option);
        intent.putExtra("recharge_fee",rechargeFee);
        intent.putExtra("agent_pay_fee",agentPayFee);
        intent.putExtra("callbackUrl",callbackUrl);
        EDJPaymentActivity.payInfo = payInfo;
        EDJPaymentActivity.payCallback = callback;
        activity.startActivity(intent);
    }

    /**
     * Asks the server for a new pay list with the given radio channel and switch states. A waiting
     * view shows until the answer comes, and the 0 and "0" arguments here differ from the 1 and ""
     * used in handlePayError.
     */
    public void requestPayInfo(String channel, String checked,int rechargeFee,String option) {
        showWaiting2();
        PayApi.getPayTypeList(scene, payType, orderId, channel, checked, 0, rechargeFee, "0", option,new ResponseListener<PayInfo>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, PayInfo response) {
                releaseBaseViews();
                // A response with no pay item is dropped and the current list stays.
                if (response == null || response.getPayItem() == null) {
                    return;
                }
                boolean isPayInfoValid = true;
                if (response.getPayTypeList() == null || response.getPayTypeList().size() == 0 || response.getPayItem() == null) {
                    isPayInfoValid = false;
                }
                // A usable response replaces the shared payInfo and sets the title and
                // description. The button then shows the amount still due, for example "还需支付30元",
                // where refreshPayView would show "确认支付30元".
                if (isPayInfoValid) {
                    payInfo = response;
                    if (payInfo != null && payInfo.payText != null) {
                        if (!TextUtils.isEmpty(payInfo.payText.title)) {
                            dialogTitle.setText(payInfo.payText.title);
                        }
                        if (!TextUtils.isEmpty(payInfo.payText.desc)) {
                            dialogContent.setText(payInfo.payText.desc);
                        }
                    }
                    if (response.getPayItem().getNeedPay() <= 0) {
                        setSureText("确认支付");
                    } else {
                        setSureText("还需支付" + response.getPayItem().getNeedPay() + "元");
                    }
                    if (adapter == null) {
                        adapter = new PaymentChannelAdapter(EDJPaymentActivity.this);
                        adapter.setItems(response.getPayTypeList());
                        channelList.setAdapter(adapter);
                    } else {
                        adapter.setItems(response.getPayTypeList());
                    }
                } else {
                    if (adapter != null) {
                        adapter.clearItems();
                    }
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                releaseBaseViews();
                ToastUtil.showMessage(error.getMessage());
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVisible = true;
        // Keeps the callback this instance started with, so onDestroy can tell whether a later
        // start() has replaced it.
        ownCallback = payCallback;
        addContentView(ViewMapUtil.map(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        hideNavBarView();
        // The list set-up also binds the click listeners, and it must run before refreshPayView
        // attaches an adapter.
        initChannelList();
        // The extras must be read before refreshPayView, which depends on scene and rechargeFee.
        readIntentExtras();
        refreshPayView();
        // PrePay opens with the agreement checked; the listener set in refreshPayView then enables
        // the confirm button.
        if (scene == PayChannel.PrePay.getValue())
            secretSwitch.setChecked(true);
        AppGlobals.adEventBus.register(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
        // The shared callback is cleared only if no later instance has put in its own, so a newer
        // dialog keeps its callback.
        if (payCallback == ownCallback) {
            payCallback = null;
        }
        AppGlobals.adEventBus.unregister(this);
        // Tells event-bus listeners that the payment page is closed.
        AppGlobals.adEventBus.post(new PaymentPageClosedEvent(true));
    }

    private void initChannelList() {
        // Vertical scrolling is turned off so the list lays out all channel rows inside the
        // dialog.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        channelList.setLayoutManager(layoutManager);
        channelList.setHasFixedSize(true);
        channelList.setNestedScrollingEnabled(false);
        channelList.setItemAnimator(new DefaultItemAnimator());
        bindClickListeners();
    }

    /**
     * Handles messages from PaymentManager, the SDK callbacks and submitPay. Message 2000 shows a
     * waiting view that cannot be cancelled; every other message first removes it.
     */
    @Override
    protected void handleMessage2(Message msg) {
        // 正在支付
        if (msg.what == 2000) {
            showWaitingNotCancelable2(null);
            return;
        }
        releaseBaseViews();
        switch (msg.what) {
            // 网络连接失败
            case -1:
                isPaying = false;
                ToastUtil.showMessage(R.string.network_connection_failure);
                break;
            // The obj is a Bundle holding the order id and the VolleyError, which handlePayError
            // reads.
            case PaymentManager.MSG_ORDER_ERROR: {
                isPaying = false;
                Bundle d = (Bundle) msg.obj;
                handlePayError(d.getString("order_id"), (VolleyError) d.getSerializable("error"));
                break;
            }
            case PaymentManager.MSG_ORDER_RESULT: {
                isPaying = false;
                PayOrderResult result = (PayOrderResult) msg.obj;
                handlePayResult(result);
                break;
            }
            // The obj is the raw Alipay result string. Status "9000" counts as success; other
            // statuses show the memo, if any. A parse failure is only logged.
            case PaymentManager.MSG_PAY_ALIPAY: {
                isPaying = false;
                Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS");
                try {
                    AlipayResult alipayResult = new AlipayResult((String) msg.obj);
                    if (alipayResult.getResultStatus().equals("9000")) {
                        Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 1");
                        paySuccess();
                    } else {
                        Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 2");
                        if (!TextUtils.isEmpty(alipayResult.getMemo())) {
                            ToastUtil.showMessage(alipayResult.getMemo());
                        }
                    }
                } catch (Exception e) {
                    Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 3");
                    e.printStackTrace();
                }
                break;
            }
            // Posted by onWxPayFinish. errCode 0 is success, -2 ends with no message, and any
            // other code shows the payment-failed text.
            case 2031: {
                isPaying = false;
                Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS");
                switch (msg.arg1) {
                    case 0:
                        Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS 1");
                        paySuccess();
                        break;
                    case -2:
                        break;
                    default:
                        Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS 2");
                        ToastUtil.showMessage(getString(R.string.payment_failed));
                        break;
                }
                break;
            }
            // Posted by onActivityResult when the JD result status is JDP_PAY_SUCCESS.
            case 2034:
                // 京东支付成功
                isPaying = false;
                try {
                    paySuccess();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            case PaymentManager.MSG_PAY_FAILED:
                // 支付失败
                isPaying = false;
                Logger.d("PAYMENT", "MSG_PAY_FAILED");
                ToastUtil.showMessage(getString(R.string.payment_failed));
                break;
            case PaymentManager.MSG_PAY_UP_SUCCESS:
                isPaying = false;
                Logger.d("PAYMENT", "MSG_PAY_UP_SUCCESS");
                paySuccess();
                break;
            // Only these two codes leave isPaying as it is; they show the open_wx_pay text.
            case 2021:
            case 2022:
                ToastUtil.showMessage(getString(R.string.open_wx_pay));
                break;
        }
    }

    /**
     * Shared success path. It tells PaymentManager the order was paid, calls the shared callback
     * if there is one, and closes the page.
     */
    private void paySuccess() {
        isPaying = false;
        ArrayList<String> ids = new ArrayList<>();
        ids.add(orderId);
        PaymentManager.getInstance().notifyPaySuccess(ParamKeys.PayType.PAY, ids);
        if (payCallback != null) {
            Logger.d("paymod__", "paySuccess");
            payCallback.onPaySuccess(orderId);
        }
        finish();
    }

    /**
     * An ApiError with code 101 refetches the pay list with flag 1 and keeps the page open. On
     * that refetch, success shows the new list, and failure closes the page and reports code 100
     * errors to the callback. Other ApiErrors go to the callback and close the page. Any other
     * error only shows its message and closes.
     */
    public void handlePayError(String orderId, VolleyError error) {
        if (error instanceof ApiError) {
            ToastUtil.showMessage(error.getMessage());
            ApiError e = (ApiError) error;
            switch (e.code) {
                case 101: {
                    PayApi.getPayTypeList(scene, payType, this.orderId, null, null, 1, rechargeFee,"",option, new ResponseListener<PayInfo>() {
                        @Override
                        public void onSuccess(RequestHandle requestHandle, PayInfo response) {
                            if (response != null && response.getPayItem() != null) {
                                setPayInfo(response);
                            }
                        }

                        @Override
                        public void onError(RequestHandle requestHandle, VolleyError error) {
                            ToastUtil.showMessage(error.getMessage());
                            if (error instanceof ApiError && ((ApiError) error).code == 100 && payCallback != null) {
                                payCallback.onPayError(orderId, (ApiError) error);
                            }
                            finish();
                        }
                    });
                    break;
                }
                default:
                    if (payCallback != null) {
                        payCallback.onPayError(orderId, e);
                    }
                    finish();
                    break;
            }
        } else {
            ToastUtil.showMessage(error.getMessage());
            finish();
        }
    }

    public void handlePayResult(PayOrderResult result) {
        // In the PrePay scene the callback hears onPrePay before the result is checked at all.
        if (payCallback != null && scene == PayChannel.PrePay.getValue()) {
            payCallback.onPrePay(orderId);
        }
        if (result != null && result.getPayData() != null) {
            result.isSuccess();
            JSONObject json = result.getPayData();
            // A BALANCE or VIRTUAL result with an invoke object is settled by the server, so no
            // SDK runs. The page closes either way, and the callback hears about it only when
            // pay_status is 0.
            if (!TextUtils.isEmpty(json.optString("sdk")) && (json.optString("sdk").equals(CHANNEL_BALANCE)||json.optString("sdk").equals(CHANNEL_VIRTUAL))
                    && json.optJSONObject("invoke") != null) {
                JSONObject invoke = json.optJSONObject("invoke");

                if (invoke != null && invoke.optInt("pay_status", -1) == 0) {
                    //余额抵扣成功
                    if (payCallback != null) {
                        payCallback.onBalancePay(orderId, json.optString("sdk"), json.optJSONObject("invoke"));
                    }
                    finish();
                } else {
                    finish();
                }
            } else {
                // Any other sdk value goes to PaymentManager with its channel code and the invoke
                // text, and the result comes back later as a handler message.
                PaymentManager.getInstance().pay(this, handler, channelCode(json.optString("sdk")), json.optString("invoke"));
            }
        } else {
            finish();
        }
    }

    // 将服务端返回的渠道名转换为支付管理器使用的渠道编号
    public int channelCode(String channel) {
        int channelIndex;
        switch (channel) {
            case CHANNEL_JD:
                channelIndex = 2;
                break;
            case CHANNEL_UP:
                channelIndex = 3;
                break;
            case CHANNEL_WX:
                channelIndex = 0;
                break;
            case CHANNEL_ALI:
                channelIndex = 1;
                break;
            case CHANNEL_BALANCE:
                channelIndex = 4;
                break;
            case CHANNEL_ALI_UNION:
                channelIndex = 6;
                break;
            case CHANNEL_WX_UNION:
                channelIndex = 5;
                break;
            default:
                channelIndex = -1;
                break;
        }
        switch (channelIndex) {
            case 0:
                return PaymentManager.CHANNEL_WECHAT;
            case 1:
                return PaymentManager.CHANNEL_ALIPAY;
            case 2:
                return 6;
            case 3:
                return PaymentManager.CHANNEL_UNIONPAY;
            case 5:
                return PaymentManager.CHANNEL_UNION_AGG;
            case 6:
                return 7;
            default:
                return PaymentManager.CHANNEL_DEFAULT;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_dialog_close:
                finish();
                break;
            case R.id.id_tv_sure:
                // A quick second tap is dropped, so one press makes at most one pay request.
                if(AppUtil.isFastClick()){
                   return;
                }
                submitPay();
                break;
            case R.id.id_tv_secret:
                // Opens the pre-payment agreement page through the order API's link handler.
                AppGlobals.orderApi.openLink(this,AGREEMENT_URL);
                break;
        }
    }
    /**
     * Does nothing without channels or a pay item. It sends every switch row, whatever its state,
     * plus each radio row that is both checked and available. For example WX checked, ALI
     * unchecked and a BALANCE switch send WX and BALANCE.
     */
    public void submitPay(){
        if (payInfo == null || payInfo.getPayTypeList() == null || payInfo.getPayTypeList().size() == 0) {
            return;
        }
        if (payInfo.getPayItem() == null) {
            return;
        }
        JsonArray arr = new JsonArray();
        for (JsonElement item : payInfo.getPayTypeList()) {
            if (item.getAsJsonObject().get("check_type").getAsInt() == 2) {
                arr.add(item);
            } else if (item.getAsJsonObject().get("checked").getAsInt() == 1 && item.getAsJsonObject().get("available").getAsInt() == 1) {
                arr.add(item);
            }
        }
        String channelArr = AppGlobals.gson.toJson(arr);
        // isPaying is set and message 2000 is queued before the request, so the waiting view shows
        // and Back stays blocked until a result message comes.
        isPaying = true;
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 2000;
            handler.sendMessage(message);
        }
        PaymentManager.getInstance().requestPay(handler, scene, payType, orderId, channelArr,  rechargeFee,needPay,option,agentPayFee,callbackUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PaymentManager sees every result first. Then result code 1024 is read as a JD payment
        // return, whose "jdpay_Result" extra is JSON.
        PaymentManager.getInstance().handleActivityResult(handler, data);
        if (data != null) {
            // 京东支付返回数据
            if (1024 == resultCode) {
                String jdPayInfo = data.getStringExtra("jdpay_Result");
                JdPayResult jdPayResult = AppGlobals.gson.fromJson(jdPayInfo, JdPayResult.class);
                Message m = handler.obtainMessage();
                if (jdPayResult != null) {
                    // Success and failure become 2034 and MSG_PAY_FAILED for handleMessage2. Any
                    // other status is only logged, and isPaying stays true.
                    if ("JDP_PAY_SUCCESS".equals(jdPayResult.payStatus)) {
                        m.what = 2034;
                        handler.sendMessage(m);
                    } else if ("JDP_PAY_FAIL".equals(jdPayResult.payStatus)) {
                        m.what = PaymentManager.MSG_PAY_FAILED;
                        handler.sendMessage(m);
                    } else {
                        Logger.create("onActivityResult").debug("PAY_STATUS_NONE");
                    }
                } else {
                    Logger.create("onActivityResult").debug("jdPayStatus null");
                }
            }
        }
    }
}
