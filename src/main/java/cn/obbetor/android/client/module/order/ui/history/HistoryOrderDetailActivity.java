/*
 * Shows the detail page of one past order. The order id comes from the launching intent, OrderApi2
 * fetches the order, and the response is parsed into an OrderDetailBean and an OrderDriverInfo.
 * Message 0 is then sent to the handler so that handleMessage2 fills the views. applyCommentState
 * uses the comment flag, the can_comment extra and the cancel-fee data to decide which of the
 * rating, tip, price and cancellation blocks are visible, and it runs again after the user rates.
 * Parsing sets fields such as totalCost, driverLate, arriveEarly, source and orderDetail, which
 * the click, back and destroy handlers later read for their event reports.
 */
package cn.obbetor.android.client.module.order.ui.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.core.manager.OrderCache;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.order.model.OrderInfo2;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.ad.model.AdStatusResult;
import cn.obbetor.android.client.ad.model.PromoTextInfo;
import cn.obbetor.android.client.ad.model.ShareActivityInfo;
import cn.obbetor.android.client.ad.model.ShareInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.HomeDialogManager;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.core.event.OrderRefreshEvent2;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.beans.OrderDriverInfo;
import cn.obbetor.android.client.module.order.ui.comment.CommentView;
import cn.obbetor.android.client.module.order.ui.current.OrderTraceActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.dialog.DialogQueue;
import cn.obbetor.android.client.ui.dialog.DialogStateEvent;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.CircleTransformation;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.TimeUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the views wired in initViews and the two rows of the
 * help dialog all share one onClick dispatch, keyed by view id.
 */
public class HistoryOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final int RATING_LIMIT = 10;
    private ScrollView scrollView;
    private View containerView;
    private View bottomContainer;
    private LinearLayout orderInfoLayout;
    private LinearLayout newCancelLayout;
    private LinearLayout oldCancelLayout;
    private FrameLayout helpTipContainer;
    private RelativeLayout priceInfoLayout;
    // 司机信息
    private ImageView driverImage;
    private ImageView driverIcon;
    // 司机姓名
    private TextView driverNameView;
    // 订单时间
    public TextView orderTimeView;
    // 开始地点
    private TextView startPositionView;
    // 结束地点
    private TextView endPositionView;
    // 订单金额
    private TextView incomeView;
    // 距离
    private TextView distanceView;
    // 服务时间
    private TextView totalTimeView;
    private TextView newCancelReasonView; // 取消原因
    private TextView oldCancelReasonView;
    private TextView oldCancelPersonView;
    private TextView priceView;
    private TextView waitFeeView;
    private TextView cancelFeeView;
    private TextView waitTimeView;
    private TextView giveRateView;
    private TextView redPacketView;

    /**
     * Stays true unless the intent carries a can_comment extra; applyCommentState reads it to
     * choose between the rating view and the tip text.
     */
    private boolean canComment = true;
    /**
     * Default tip text, shown by applyCommentState when commenting is not allowed;
     * readIntentExtras replaces it with the tip_message extra whenever can_comment is present.
     */
    private String tipMessage = "超过15天不能进行评价";

    /**
     * Built on the first showHelpDialog call and reused afterwards; dismissHelpDialog checks it
     * for null because the hotline and complain clicks can reach it before it exists.
     */
    private Dialog helpDialog;

    private ShareManager shareManager;

    private CommentView commentView;
    /**
     * After a rating it marks the order as commented with "Y", so applyCommentState takes the
     * rated branch, and then evaluate asks for a red packet; onStart scrolls to the bottom so the
     * comment view stays in sight while rating.
     */
    private CommentView.CommentListener commentListener = new CommentView.CommentListener() {
        @Override
        public void onRated(int rating) {
            commentFlag = "Y";

            // The second argument is null here, so in the closed-order branch with the config
            // disabled, applyCommentState falls through to the old cancellation layout instead of
            // the price block.
            applyCommentState(rating, null);

            evaluate();
        }

        @Override
        public void onStart() {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };
    /**
     * Set when a child screen returns 901; finishWithResult then hands 901 back to this screen's
     * caller, so the change propagates one level up.
     */
    private boolean resultChanged;
    /**
     * Kept so that a repeated requestDetail, for example a reload from onActivityResult, cancels
     * the request still in flight before issuing a new one.
     */
    private JsonRequest infoRequest;
    /**
     * Filled from is_comment in the response and set to "Y" locally after rating; only the exact
     * value "Y" selects the already-rated state.
     */
    private String commentFlag;
    private String bookingType;
    /**
     * Set only from cancel_fee_detail.fee_detail.total_cost; it stays null when the response has
     * no fee detail, and the fee reports then send null.
     */
    private String totalCost;
    private long startTime;
    /**
     * Both flags come from service_detail; every fee report sends totalCost only when both are
     * false and otherwise sends "0".
     */
    private boolean driverLate;
    private boolean arriveEarly;
    private String orderId;
    /**
     * The whole data object is kept because the fee-detail click passes it as a string to
     * PriceDetailWebViewActivity.
     */
    private JSONObject dataJson;
    private JSONArray settleFeeArray;
    private JSONArray collectionFeeArray;
    private OrderDetailBean orderDetail;
    private OrderDriverInfo driverInfo;
    /**
     * Read from the intent and returned only by handler message 10, together with RESULT_DELETED.
     */
    private int position; // position returned with the result
    private String source;
    /**
     * Becomes true when the intent has a non-empty "from" extra; onDestroy then stamps the home
     * dialog delay once more.
     */
    private Boolean fromFlag = false;
    /**
     * Taken from the is_closed extra; when true it forces the cancellation layout in
     * applyCommentState even without cancel-fee data.
     */
    private boolean isClosed;
    private Logger logger4 = Logger.create("HistoryOrderDetailActivity");
    private String remark;

    /**
     * Requests a red packet for the "evaluateSuccess" scene only when a session token exists. The
     * callback maps each outcome to the matching RedPacketManager presentation for the same scene,
     * and the empty and complete outcomes do nothing here.
     */
    private void evaluate() {
        DialogQueue dialogQueue = DialogQueue.getInstance();

        RedPacketManager.RedPacketCallback callback = new RedPacketManager.RedPacketCallback() {
            @Override
            public void onInsidePush() {
                RedPacketManager.getInstance().showInsidePush("evaluateSuccess");
            }

            @Override
            public void onDirectPopup() {
                RedPacketManager.getInstance().showPredictRedPacket("evaluateSuccess");
            }

            @Override
            public void onBlackGold() {
                RedPacketManager.getInstance().showBlackGoldDialog("evaluateSuccess");
            }

            @Override
            public void onManualPopup() {
                RedPacketManager.getInstance().showManualRedPacket("evaluateSuccess");
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onComplete() {
            }
        };

        if (!TextUtils.isEmpty(UserSession.getToken())) {
            RedPacketManager.getInstance().requestRedPacket(false, "evaluateSuccess",
                    dialogQueue, callback);
        } else {
            // Without a token no request is made and the no-op completion is called directly, so
            // rating while logged out shows nothing.
            callback.onComplete();
        }
    }

    /**
     * Only sets the result and does not finish. The back-key path and finishActivity call it
     * before the activity closes, so the caller sees 901 only after a child screen has reported a
     * change.
     */
    private void finishWithResult() {
        if (resultChanged) {
            setResult(901, new Intent());
        }
    }


    /**
     * Finds a running OrdersActivity through the app's activity registry and finishes it. Because
     * onResume calls this every time, that screen is cleared from beneath this one. It also stamps
     * the current time as the home dialog delay.
     */
    private void closeOrdersActivity() {
        Activity activity = EDJApp.getInstance().getActivityOfClass(OrdersActivity.class);
        if (activity != null) {
            activity.finish();
        }
        HomeDialogManager.getInstance().setShowDelay(System.currentTimeMillis());
    }

    /**
     * Reports the leave event with the fee, then sets the result before calling finish; the result
     * has to be set first or the caller would not receive it.
     */
    @Override
    protected void finishActivity() {
        String totalCost2 = (!arriveEarly && !driverLate) ? totalCost : "0";
        EventReporter.reportCustomFee(EventPage.OrderHistoryDetailFinish.getValue(), EventAction.Click.getValue(), totalCost2);

        finishWithResult();
        this.finish();
    }

    /**
     * Does nothing when no order id has been read yet, so the trace screen never opens without an
     * id.
     */
    private void openTrace() {
        if (!TextUtils.isEmpty(orderId)) {
            OrderTraceActivity.start(this, orderId, false);
        }
    }

    private void dismissHelpDialog() {
        if (helpDialog != null) {
            helpDialog.cancel();
        }
    }

    /**
     * Looks up and wires every view. onCreate runs it before readIntentExtras because the response
     * handling writes into these fields.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.sv_container);

        ((TextView) findViewById(R.id.go_back)).setOnClickListener(this);

        redPacketView = (TextView) findViewById(R.id.red_packet);
        redPacketView.setOnClickListener(this);

        //订单信息
        distanceView = (TextView) findViewById(R.id.distance);
        totalTimeView = (TextView) findViewById(R.id.total_time);

        //司机信息
        driverImage = (ImageView) findViewById(R.id.img_driver);
        driverNameView = (TextView) findViewById(R.id.text_driverName);
        driverIcon = (ImageView) findViewById(R.id.iv_driver);

        startPositionView = (TextView) findViewById(R.id.text_startPosition);
        endPositionView = (TextView) findViewById(R.id.text_endPosition);
        incomeView = (TextView) findViewById(R.id.text_income);

        commentView = (CommentView) findViewById(R.id.view_comment);
        giveRateView = (TextView) findViewById(R.id.text_info_giveRate);

        orderTimeView = (TextView) findViewById(R.id.order_time);

        //行车轨迹
        LinearLayout orderTraceLayout = (LinearLayout) findViewById(R.id.history_order_trace);
        containerView = findViewById(R.id.view_container);
        // Kept hidden until handler message 0 has filled the views, so an empty layout is never
        // shown while the request is pending or after it fails.
        containerView.setVisibility(View.GONE);
        orderTraceLayout.setOnClickListener(this);
        findViewById(R.id.rl_detail_arrow).setOnClickListener(this);

        bottomContainer = findViewById(R.id.view_bottom_container);
        newCancelLayout = (LinearLayout) findViewById(R.id.ll_cancel_info_new);
        oldCancelLayout = (LinearLayout) findViewById(R.id.ll_cancel_info_old);
        orderInfoLayout = (LinearLayout) findViewById(R.id.ll_order_info);
        priceInfoLayout = (RelativeLayout) findViewById(R.id.rl_price_info);

        newCancelReasonView = (TextView) findViewById(R.id.tv_cancel_reason_new);
        priceView = (TextView) findViewById(R.id.tv_price);
        waitTimeView = (TextView) findViewById(R.id.tv_wait_time);
        waitFeeView = (TextView) findViewById(R.id.tv_wait_fee);
        cancelFeeView = (TextView) findViewById(R.id.tv_cancel_fee);
        ((TextView) findViewById(R.id.tv_cancel_role)).setOnClickListener(this);

        oldCancelReasonView = (TextView) findViewById(R.id.tv_cancel_reason_old);
        oldCancelPersonView = (TextView) findViewById(R.id.tv_cancel_person_old);

        commentView.setCommentListener(commentListener);
        // rightButton belongs to BaseActivity; its click reaches the btnRight case, which opens
        // the help dialog.
        rightButton.setOnClickListener(this);
    }

    /**
     * Reads order_id, position and the optional can_comment and tip_message extras, then starts
     * the detail request, or shows a toast and finishes when no order id is known.
     * onActivityResult also calls it to reload the page. The two try blocks are separate so that a
     * failure while marking the message read cannot stop the detail request, and the reverse.
     */
    private void readIntentExtras() {
        try {
            if (this.getIntent().getExtras() != null) {
                orderId = this.getIntent().getExtras().getString("order_id");
                position = this.getIntent().getExtras().getInt("position");
                if (this.getIntent().getExtras().containsKey("can_comment")) {
                    canComment = this.getIntent().getExtras().getBoolean("can_comment");
                    tipMessage = this.getIntent().getExtras().getString("tip_message");
                }
            }

            // On a reload triggered by onActivityResult, orderId still holds the value from the
            // first read, so the same order is requested again.
            if (orderId != null) {
                requestDetail(UserSession.getToken());
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_extras), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // When the intent has no extras, this line throws and the catch below absorbs it, so
            // marking the message read is simply skipped.
            String messageId = this.getIntent().getExtras().getString("messageId");
            if (messageId != null && UserSession.isLoggedIn() && EDJApp.getInstance().getUnreadManager() != null) {
                EDJApp.getInstance().getUnreadManager().markRead(messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the result on back-key down before default handling closes the activity, because
     * onBackPressed itself never calls finishWithResult.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finishWithResult();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the detail when the child returned 901 or when the request code was 1001 with
        // any result; only 901 also marks the result as changed.
        if (resultCode == 901
                || requestCode == 1001) {
            readIntentExtras();
        }
        if (resultCode == 901) {
            resultChanged = true;
        }
    }

    /**
     * super runs first and finishes the activity; the report that follows sends source, which
     * comes from the response, and bookingType, which comes from the intent.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String totalCost2 = (!arriveEarly && !driverLate) ? totalCost : "0";
        EventReporter.reportCustomFee(source, bookingType, EventPage.OrderHistoryDetailBack.getValue(), EventAction.Click.getValue(), totalCost2);
    }

    /**
     * Dispatches by view id for both the page views and the help dialog rows; ids not listed are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                EventReporter.report(EventPage.OrderDetailHome.getValue(), EventAction.Click.getValue());
                // Opens the home screen and stamps the home dialog delay, but does not finish this
                // activity itself.
                EDJApp.startHomeActivity((Context) this);
                HomeDialogManager.getInstance().setShowDelay(System.currentTimeMillis());
                break;
            // 订单追踪
            case R.id.history_order_trace:
                // Same rule as elsewhere: the fee is reported only when the driver was neither
                // late nor early, and "0" is sent otherwise.
                String costTemp = (!arriveEarly && !driverLate) ? totalCost : "0";
                EventReporter.reportCustomFee(orderDetail.source, orderDetail.channel, EventPage.OrderHistoryDetailTrace.getValue(), EventAction.Click.getValue(), costTemp);
                openTrace();
                break;
            case R.id.rl_detail_arrow:
                EventReporter.report(EventPage.HistoryFeeDetail.getValue(), EventAction.Click.getValue());

                // Opens the fee-detail web page on the app's top activity, passing source,
                // bookingType, the full order JSON and the value 3.
                PriceDetailWebViewActivity.startPriceDetailWithOrder(EDJApp.getInstance().getTopActivity(),
                        "费用明细", "", UrlConfig.getEstimatedPriceDetailUrl(), source, bookingType, dataJson.toString(), 3);
                break;
            case R.id.red_packet:
                shareOrRedPacket();
                break;
            case R.id.tv_cancel_role:
                EventReporter.report(EventPage.OrderHistoryDetailCancelRole.getValue(), EventAction.Click.getValue());

                // The chauffeuse cancel rules open only when source is "170" and the booking type
                // equals the Appointment code; every other combination opens the coupon cancel
                // rules.
                if (source.equals("170") && OrderType.Appointment.getCode().equals(bookingType)) {
                    EDJBaseWebViewActivity.start(this, UrlConfig.getChauffeuseCancelRuleUrl(), true, false);
                } else {
                    EDJBaseWebViewActivity.start(this, UrlConfig.getCouponCancelRulesUrl(), true, false);
                }
                break;
            case R.id.ll_hotline:
                EventReporter.report(EventPage.HelpTipContact.getValue(), EventAction.Click.getValue());
                dismissHelpDialog();
                AppUtil.dial("");
                break;
            case R.id.ll_complain:
                EventReporter.report(EventPage.HelpTipComplain.getValue(), EventAction.Click.getValue());
                dismissHelpDialog();
                // The complaint page URL is built from the parsed order id, and the help dialog is
                // cancelled first so the web page is not covered by it.
                EDJBaseWebViewActivity.start(this, UrlConfig.getSingleComplainUrl(orderDetail.order_id, null), false, false);
                break;
            case R.id.btnRight:
                showHelpDialog();
                break;
        }
    }

    /**
     * Chooses how to share. Without bonus info it uses the plain share info if present, otherwise
     * the share-activity info. With bonus info it first downloads the top image and then shares
     * with the bitmap. Each path that shares tracks an event keyed by order id.
     */
    private void shareOrRedPacket() {
        if (orderDetail.mBonusInfo == null) {
            ShareInfo shareInfo = orderDetail.mShareInfo;
            if (shareInfo != null) {
                // Fallback title, used when the share info has no title of its own; the second
                // argument always passes the share info's own title, even when it is empty.
                String shareTitle = "推荐一位奖10元，上不封顶";
                if (!TextUtils.isEmpty(shareInfo.shareTitle)) {
                    shareTitle = orderDetail.mShareInfo.shareTitle;
                }
                shareManager.share(shareTitle, shareInfo.shareTitle, shareInfo.shareDesc,
                        shareInfo.shareImg, shareInfo.url, "1", "push", orderId, "", "", false);

                HashMap<String, Object> eventValuesMap = new HashMap<>();
                eventValuesMap.put("order", orderDetail.order_id);
                EventTracker.track("invitebutton", eventValuesMap);
            } else {
                ShareActivityInfo shareActivityInfo = orderDetail.shareActivityInfo;
                if (shareActivityInfo != null) {
                    // A share activity without a target URL shares nothing. Type "0" and type "1"
                    // pick the two preset titles, and any other type shares with an empty title.
                    if (TextUtils.isEmpty(shareActivityInfo.gotoUrl)) {
                        return;
                    }
                    String shareTitle = "";
                    if (orderDetail.shareActivityInfo.type.equals("0")) {
                        shareTitle = "推荐一位奖10元，上不封顶";
                    } else if (orderDetail.shareActivityInfo.type.equals("1")) {
                        shareTitle = "快给朋友们发券吧";
                    }
                    shareManager.share(shareTitle, shareActivityInfo.title, shareActivityInfo.description,
                            shareActivityInfo.imgUrl, shareActivityInfo.gotoUrl, "1", "push", orderId, "", "", false);

                    HashMap<String, Object> eventValuesMap = new HashMap<>();
                    eventValuesMap.put("order", orderDetail.order_id);
                    EventTracker.track("invitebutton", eventValuesMap);
                }
            }
        } else {
            // The bonus share needs the image URL; without it the click is ignored and no waiting
            // indicator appears.
            if (TextUtils.isEmpty(orderDetail.mBonusInfo.imgTopRed)) {
                return;
            }

            // Loads the image as a Bitmap. The waiting indicator shows when the load starts and
            // hides on failure or success, and the share call runs only once the bitmap is ready,
            // because shareWithBonus needs it.
            com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(orderDetail.mBonusInfo.imgTopRed)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            hideWaiting();
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);

                            showWaiting2();
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                            hideWaiting();

                            shareManager.shareWithBonus(orderDetail.mBonusInfo, resource,
                                    orderDetail.mShareInfo, orderId, "", "", false);

                            HashMap<String, Object> eventValuesMap = new HashMap<>();
                            eventValuesMap.put("order", orderDetail.order_id);
                            EventTracker.track("rewardbutton", eventValuesMap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    /**
     * The order of steps matters: layout and title first, then the intent flags, the share
     * manager, the home dialog delay and the views, then readIntentExtras, which starts the
     * request. startTime is taken last as the start of the stay-time measurement.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_history_orderdetail);
        setTitleText(getString(R.string.order_detail));
        setLeftButtonBackground(R.drawable.btn_title_back);
        // Any non-empty "from" extra sets fromFlag, which onDestroy checks before stamping the
        // home dialog delay again.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            fromFlag = true;
        }
        if (getIntent() != null) {
            isClosed = getIntent().getBooleanExtra("is_closed", false);
            bookingType = getIntent().getStringExtra("bookingType");
        }
        shareManager = ShareManager.getInstance();
        HomeDialogManager.getInstance().setShowDelay(System.currentTimeMillis());
        initViews();
        readIntentExtras();
        startTime = System.currentTimeMillis();
    }

    /**
     * Reports the time spent on the page in whole seconds using integer division; for example,
     * 95,400 ms after onCreate gives 95. The fee is attached under the same late-or-early rule.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fromFlag) {
            HomeDialogManager.getInstance().setShowDelay(System.currentTimeMillis());
        }
        long currentTime = System.currentTimeMillis();
        String costTemp = (!arriveEarly && !driverLate) ? totalCost : "0";
        EventReporter.reportCustomFeeAndSec(EventPage.OrderHistoryDetail.getValue(), EventAction.StayTime.getValue(), (currentTime - startTime) / 1000, costTemp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause posts a dialog-state event with true on the shared ad event bus.
        AppGlobals.adEventBus.post(new DialogStateEvent(true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume closes a lingering OrdersActivity and posts an order-refresh event with a
        // null payload.
        closeOrdersActivity();
        AppGlobals.adEventBus.post(new OrderRefreshEvent2(null));
    }

    /**
     * 请求订单详情接口
     */
    private void requestDetail(String token) {

        // With an empty token, no request is sent and no waiting indicator appears; the content
        // container simply stays hidden.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        showWaitingWithMessage(getString(R.string.default_waiting));
        // Cancels any earlier request so that only one response can write the shared fields.
        if (infoRequest != null) {
            infoRequest.cancel();
        }

        infoRequest = OrderApi2.fetchOrderHistoryDetail(orderId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            dataJson = response.optJSONObject("data");
                            // share_activity is optional. A ShareActivityInfo is built only when
                            // its url is non-empty, a missing type defaults to "-1000", and the
                            // nested share_json and client_json objects become ShareInfo and
                            // PromoTextInfo when present.
                            JSONObject shareActivityJson = dataJson.optJSONObject("share_activity");
                            ShareActivityInfo shareActivityInfo = null;
                            PromoTextInfo promoTextInfo = null;
                            ShareInfo shareInfo = null;
                            if (shareActivityJson != null) {
                                String title = shareActivityJson.optString("title", "");
                                String url = shareActivityJson.optString("url", "");
                                String imgUrl = shareActivityJson.optString("imgUrl", "");
                                String type = shareActivityJson.optString("type", "-1000");
                                String desc = shareActivityJson.optString("desc", "");
                                if (!TextUtils.isEmpty(url)) {
                                    shareActivityInfo = new ShareActivityInfo(title, url, imgUrl, type, desc);
                                }

                                JSONObject weixinShareJson = shareActivityJson.optJSONObject("share_json");
                                if (weixinShareJson != null) {
                                    shareInfo = new ShareInfo(weixinShareJson);
                                }

                                JSONObject bonusJson = shareActivityJson.optJSONObject("client_json");
                                if (bonusJson != null) {
                                    promoTextInfo = new PromoTextInfo(bonusJson);
                                }
                            }

                            AdStatusResult cancelOrderInfo = null;
                            JSONObject cancelOrderJson = dataJson.optJSONObject("cancel_order_json");
                            if (cancelOrderJson != null) {
                                cancelOrderInfo = new AdStatusResult(cancelOrderJson);
                            }

                            // cancel_fee_detail is present only for orders with cancellation data.
                            // Its presence alone makes applyCommentState use the cancellation
                            // layout, even when its fee and service parts are missing.
                            OrderInfo2 cancelFeeDetail = null;
                            JSONObject cancelFeeJson = dataJson.optJSONObject("cancel_fee_detail");
                            if (null != cancelFeeJson) {
                                cancelFeeDetail = new OrderInfo2();
                                cancelFeeDetail.payStatus = cancelFeeJson.optInt("pay_status");

                                JSONObject feeDetailJson = cancelFeeJson.optJSONObject("fee_detail");
                                if (feeDetailJson != null) {
                                    OrderInfo2.CancelFeeDetail detail = new OrderInfo2.CancelFeeDetail();
                                    detail.cancelFee = feeDetailJson.optString("cancel_fee");
                                    detail.waitFee = feeDetailJson.optString("wait_fee");
                                    detail.totalCost = feeDetailJson.optString("total_cost");
                                    // This is the only place totalCost is assigned, so every later
                                    // fee report depends on fee_detail having been present.
                                    totalCost = detail.totalCost;
                                    cancelFeeDetail.feeDetail = detail;
                                } else {
                                    // A plain visit event is reported when fee_detail is missing
                                    // and also when cancel_fee_detail is missing entirely, in the
                                    // else branch below.
                                    EventReporter.report(EventPage.OrderHistoryDetail.getValue(), EventAction.Visit.getValue());
                                }

                                JSONObject serviceJson = cancelFeeJson.optJSONObject("service_detail");
                                if (serviceJson != null) {
                                    OrderInfo2.OrderServiceDetail detail = new OrderInfo2.OrderServiceDetail();
                                    long waitTime = serviceJson.optLong("wait_time");
                                    int orderState = serviceJson.optInt("order_state");
                                    String driverLate = serviceJson.optString("driver_late");
                                    String arriveEarly = serviceJson.optString("arrive_early");

                                    // Boolean.parseBoolean gives true only for "true" in any
                                    // letter case; an empty string, "1" or "false" all give false.
                                    // The qualified names are needed because the locals above
                                    // shadow these fields.
                                    HistoryOrderDetailActivity.this.driverLate = Boolean.parseBoolean(driverLate);
                                    HistoryOrderDetailActivity.this.arriveEarly = Boolean.parseBoolean(arriveEarly);

                                    // Relies on totalCost from the fee_detail block above, so the
                                    // fee detail must be parsed before the service detail.
                                    String costTemp = (!HistoryOrderDetailActivity.this.arriveEarly && !HistoryOrderDetailActivity.this.driverLate) ? totalCost : "0";
                                    EventReporter.reportCustomFee(EventPage.OrderHistoryDetail.getValue(), EventAction.Visit.getValue(), costTemp);

                                    detail.waitTime = waitTime;
                                    detail.orderState = orderState;
                                    detail.driverLate = driverLate;
                                    detail.arriveEarly = arriveEarly;
                                    cancelFeeDetail.serviceDetail = detail;
                                }
                            } else {
                                EventReporter.report(EventPage.OrderHistoryDetail.getValue(), EventAction.Visit.getValue());
                            }

                            // This local shadows the orderId field, and the local startTime below
                            // shadows the stay-timer field, so neither assignment changes those
                            // fields.
                            String orderId = dataJson.optString("order_id");
                            String startTime = dataJson.optString("start_time", "");
                            String createTime = dataJson.optString("create_time", "");
                            String serveTime = dataJson.optString("serve_time", "");
                            String income = dataJson.optString("income");
                            double user_money = dataJson.optDouble("user_money", 0);
                            String distance = dataJson.optString("distance");
                            String driverId = dataJson.optString("driver_id");
                            // When the key is missing, the default-address string is used instead
                            // of an empty value.
                            String locationStart = dataJson.optString("location_start", getString(R.string.display_default_address));
                            String locationEnd = dataJson.optString("location_end", getString(R.string.display_default_address));
                            String femalePrepayMark = dataJson.optString("female_prepay_mark");

                            // The prepay mark is shown as a toast once per order. The first time,
                            // the preference stored under the order's key is empty, so the toast
                            // shows and the mark is saved; on later visits the saved value is
                            // found and the toast is skipped. commit writes synchronously.
                            if (TextUtils.isEmpty(femalePrepayMark) == false) {
                                remark = AppGlobals.orderRemarkPrefs.getString("SP_ORDER_REMRK_REMARK_" + orderId, "");
                                if (TextUtils.isEmpty(remark)) {
                                    ToastUtil.showMessage(femalePrepayMark);
                                    AppGlobals.orderRemarkPrefs.edit().putString("SP_ORDER_REMRK_REMARK_" + orderId, femalePrepayMark).commit();
                                }
                            }

                            double vip = dataJson.optDouble("vip", 0);
                            int price = dataJson.optInt("price", 0);
                            double cash_card_balance = dataJson.optDouble("cash_card_balance", 0);
                            String endTime = dataJson.optString("end_time", "");
                            String waitingTime = dataJson.optString("waiting_time", "");
                            String timeCost = dataJson.optString("time_cost", "");
                            String subsidyBack = dataJson.optString("subsidy_back", "");
                            String kiloFee = dataJson.optString("kilo_fee", "");
                            String waitingFee = dataJson.optString("waiting_fee", "");
                            String subsidy = dataJson.optString("subsidy", "");
                            String tip = dataJson.optString("tip", "");
                            // Unlike most values here, source and commentFlag are written to
                            // fields, because the click, back and comment handlers read them
                            // later.
                            source = dataJson.optString("source", "");
                            String castType = dataJson.optString("cast_type", "");
                            String ownerPhone = dataJson.optString("owner_phone", "");
                            String channel = dataJson.optString("channel", "");
                            commentFlag = dataJson.optString("is_comment");
                            String level = dataJson.optString("level");
                            boolean isJinpai = dataJson.optBoolean("is_jinpai");

                            JSONObject couponJson = dataJson.optJSONObject("coupon_detail");
                            // The coupon object is always created, so the bean never gets a null
                            // coupon; without coupon_detail it keeps its field defaults.
                            OrderDetailBean.CouponDetail couponDetail = new OrderDetailBean.CouponDetail();
                            if (couponJson != null) {
                                String name = couponJson.optString("name", "");
                                int money = couponJson.optInt("money", 0);
                                couponDetail.money = money;
                                couponDetail.name = name;

                                logger4.debug(couponDetail.toString());
                            }

                            // The raw arrays are kept in fields and also turned into FeeItem
                            // lists. Entries with an empty key or value are dropped; for example,
                            // [{key:"a",value:"1"},{key:"",value:"2"}] yields one item. A
                            // non-object element makes getJSONObject throw, which ends in
                            // showLoadFailure.
                            settleFeeArray = dataJson.optJSONArray("settle_fee");
                            collectionFeeArray = dataJson.optJSONArray("collection_fee");

                            List<OrderDetailBean.FeeItem> settleFeeList = new ArrayList<OrderDetailBean.FeeItem>();
                            List<OrderDetailBean.FeeItem> collectionFeeList = new ArrayList<OrderDetailBean.FeeItem>();
                            JSONObject feeJson;
                            if (settleFeeArray != null && settleFeeArray.length() > 0) {
                                for (int i = 0; i < settleFeeArray.length(); i++) {
                                    feeJson = settleFeeArray.getJSONObject(i);
                                    if (feeJson != null) {
                                        String key = feeJson.optString("key", "");
                                        String value = feeJson.optString("value", "");
                                        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                                            continue;
                                        }
                                        settleFeeList.add(new OrderDetailBean.FeeItem(key, value));
                                    }
                                }
                                logger4.debug("settleFeeList =" + settleFeeList);
                            }

                            if (collectionFeeArray != null && collectionFeeArray.length() > 0) {
                                for (int i = 0; i < collectionFeeArray.length(); i++) {
                                    feeJson = collectionFeeArray.getJSONObject(i);
                                    if (feeJson != null) {
                                        String key = feeJson.optString("key", "");
                                        String value = feeJson.optString("value", "");
                                        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                                            continue;
                                        }
                                        collectionFeeList.add(new OrderDetailBean.FeeItem(key, value));
                                    }
                                }
                                logger4.debug("collectionFeeList =" + collectionFeeList);
                            }

                            // The constructor takes its arguments by position, so this order must
                            // match OrderDetailBean exactly.
                            orderDetail = new OrderDetailBean(orderId, startTime, createTime, serveTime, income, distance, driverId, locationStart, locationEnd, vip, couponDetail,
                                    commentFlag, level, isJinpai, user_money, price, cash_card_balance, endTime, waitingTime, timeCost,
                                    subsidy, subsidyBack, kiloFee, waitingFee, tip, source, channel, castType, ownerPhone,
                                    shareActivityInfo, collectionFeeList, settleFeeList, promoTextInfo, shareInfo, cancelOrderInfo, cancelFeeDetail);

                            // The driver object is read the same way. optDouble without a default
                            // returns NaN for a missing longitude or latitude.
                            JSONObject driverJson = dataJson.optJSONObject("driver");
                            String driver_id = driverJson.optString("driver_id");
                            String name = driverJson.optString("name");
                            String year = driverJson.optString("year");
                            String state = driverJson.optString("state");
                            String domicile = driverJson.optString("domicile");
                            String new_level = driverJson.optString("new_level");
                            String recommend = driverJson.optString("recommand");
                            String recommendBeginTime = driverJson.optString("recommand_begin_time");
                            String recommendEndTime = driverJson.optString("recommand_end_time");
                            String goback = driverJson.optString("goback");
                            String serviceTimes = driverJson.optString("service_times");
                            String driverDistance = driverJson.optString("distance");
                            double longitude = driverJson.optDouble("longitude");
                            double latitude = driverJson.optDouble("latitude");
                            String pictureSmall = driverJson.optString("picture_small");
                            String phone = driverJson.optString("phone");
                            String idCard = driverJson.optString("idCard");
                            driverInfo = new OrderDriverInfo(driver_id, name, year, state, domicile, new_level,
                                    recommend, recommendBeginTime, recommendEndTime,
                                    goback, serviceTimes, driverDistance, longitude, latitude, pictureSmall, phone, idCard);

                            // Hands control to handleMessage2 with message 0, where the parsed
                            // orderDetail and driverInfo are written into the views.
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            // On any parse failure the exception is logged and the load-failure
                            // state is shown; fields assigned before the failure keep their new
                            // values.
                            AppUtil.logException(e);
                            showLoadFailure();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error hides the waiting indicator and the help
                        // button, and toasts the error's localized message.
                        showLoadFailure();
                        ToastUtil.showMessage(error.getLocalizedMessage());
                    }
                });
    }

    /*
     * 加载失败的时候显示无网络.
     */
    private void showLoadFailure() {
        if (!AppUtil.isNetworkAvailable(this)) {
            DialogUtils.showNetworkErrorTip(this);
        }
        hideWaiting();
        rightButton.setVisibility(View.GONE);
    }

    /**
     * The waiting indicator is hidden for every message before the switch, including ones that
     * only show a toast.
     */
    @Override
    protected void handleMessage2(Message msg) {
        hideWaiting();
        switch (msg.what) {
            case -1:
                ToastUtil.showMessage(R.string.network_connection_failure);
                break;
            case 0:
                try {
                    // The income line is shown only when the income parses to zero or more.
                    if (AppUtil.parseDouble(orderDetail.income) >= 0) {
                        incomeView.setText(orderDetail.getDisplayIncome());
                        incomeView.setVisibility(View.VISIBLE);
                    } else {
                        incomeView.setVisibility(View.GONE);
                    }
                    driverNameView.setText(driverInfo.name);
                    if (orderDetail.is_jinpai) {
                        driverIcon.setVisibility(View.VISIBLE);
                    } else {
                        driverIcon.setVisibility(View.GONE);
                    }

                    // Appending "000" scales the numeric string by 1000 before formatting; for
                    // example, 1700000000 becomes 1700000000000.
                    orderTimeView.setText(TimeUtils.formatSlashDateTime(orderDetail.create_time + "000"));

                    startPositionView.setText(orderDetail.location_start);
                    endPositionView.setText(orderDetail.location_end);

                    if (orderDetail.mCancelInfo != null) {
                        String cancelContent = orderDetail.mCancelInfo.reason;
                        String cancelName = orderDetail.mCancelInfo.status;

                        if (!TextUtils.isEmpty(cancelContent)) {
                            // One trailing semicolon is removed, so "no need;" becomes "no need".
                            // An empty reason puts fixed text into the new-style view only and
                            // leaves the old-style views unchanged.
                            if (cancelContent.endsWith(";")) {
                                cancelContent = cancelContent.substring(0, cancelContent.length() - 1);
                            }
                            newCancelReasonView.setText("取消原因：" + cancelContent);
                            oldCancelPersonView.setText(cancelName);
                            oldCancelReasonView.setText(cancelContent);
                        } else {
                            newCancelReasonView.setText("暂时不需要代驾了");
                        }
                    }

                    OrderInfo2 cancelFeeDetail = orderDetail.cancelFeeDetail;
                    // Fees are shown only when the fee and service details are both present. An
                    // order where the driver was late or arrived early shows zero for the price,
                    // the waiting fee and the cancel fee.
                    if (cancelFeeDetail != null && cancelFeeDetail.feeDetail != null && cancelFeeDetail.serviceDetail != null) {
                        boolean isExceptionOrder = cancelFeeDetail.serviceDetail.getDriverLate()
                                || cancelFeeDetail.serviceDetail.getArriveEarly();
                        priceView.setText(isExceptionOrder ? "0" : cancelFeeDetail.feeDetail.totalCost);
                        waitFeeView.setText(isExceptionOrder ? "0元" : String.format(Locale.getDefault(), "%s元", cancelFeeDetail.feeDetail.waitFee));
                        cancelFeeView.setText(isExceptionOrder ? "0元" : String.format(Locale.getDefault(), "%s元", cancelFeeDetail.feeDetail.cancelFee));
                        // Integer division truncates the waiting time; for example, 185 gives 3
                        // minutes.
                        waitTimeView.setText(String.format(Locale.getDefault(), "等候时间 %d分钟", cancelFeeDetail.serviceDetail.waitTime / 60));
                    }

                    // The help label appears only when the order has a driver id.
                    if (!TextUtils.isEmpty(driverInfo.driver_id)) {
                        setRightButtonText("帮助");
                    }

                    distanceView.setText(orderDetail.distance + getString(R.string.kilometre_text));
                    totalTimeView.setText(TimeUtils.minutesBetween(orderDetail.start_time, orderDetail.end_time) + getString(R.string.minute_text));
                    float rate = 0;
                    // The level is used as the rating and later truncated to an int by setRating;
                    // for example, "4.5" becomes 4. An empty level leaves the rating at 0.
                    if (!TextUtils.isEmpty(orderDetail.level)) {
                        rate = AppUtil.parseFloat(orderDetail.level);
                    }
                    applyCommentState(rate, cancelFeeDetail);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 司机头像
                if (!TextUtils.isEmpty(driverInfo.picture_small)) {
                    int dp36 = DensityUtil.dp2px(EDJApp.getInstance(), 34);

                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(BaseApplication.getGlobalContext())
                            .load(driverInfo.picture_small)
                            .placeholder(R.drawable.driver_default_photo)) // placeholder
                            .error(R.drawable.driver_default_photo))       // error corresponds to image download fail
                            .transform(new CircleTransformation()))
                            .override(dp36, dp36))
                            .into(driverImage);
                }

                // The red-packet button is set up and the content is revealed only after all other
                // views have been filled.
                updateRedPacketView();
                containerView.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Clears the pending order id and the order cache before closing the page.
                AppHelper.pendingOrderId = "";
                OrderCache.getInstance(this).clear();
                finish();
                break;
            case 10:

                // Returns the list position with RESULT_DELETED so that OrderHistoryActivity can
                // handle that entry.
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(OrderHistoryActivity.RESULT_DELETED, intent);
                finish();
                break;
        }
    }

    /**
     * Takes one of three comment states. "Y" shows the rating read-only with the bottom block.
     * When commenting is not allowed, it shows the tip text instead. Otherwise it opens the rating
     * view for this order and driver and hides the bottom block.
     */
    private void applyCommentState(float rate, OrderInfo2 cancelFeeDetail) {
        if ("Y".equals(commentFlag)) {
            commentView.setVisibility(View.VISIBLE);
            commentView.setRating((int) rate);
            bottomContainer.setVisibility(View.VISIBLE);
        } else if (!canComment) {
            giveRateView.setText(tipMessage);
            giveRateView.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            commentView.setVisibility(View.VISIBLE);
            commentView.setOrderDriver(orderDetail.order_id, driverInfo.driver_id);
            bottomContainer.setVisibility(View.GONE);
        }

        // A closed order, or one with cancel-fee data, overrides the comment state: the
        // cancellation layout replaces the order info, and the rating, tip and bottom views are
        // hidden.
        if (isClosed || orderDetail.cancelFeeDetail != null) {     // 已关闭
            newCancelLayout.setVisibility(View.VISIBLE);
            orderInfoLayout.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
            giveRateView.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
            findViewById(R.id.view_separator_bg).setVisibility(View.GONE);

            // With the service config enabled and no authenticated user, the price block is shown.
            // With the config disabled, the price block is shown only when the total cost is above
            // zero; otherwise the old cancellation layout replaces the new one. An authenticated
            // user always gets the old layout and no price block.
            ServiceConfig config = (ServiceConfig) ConfigManager.getInstance().getCached(ServiceConfig.class);
            if (config.isEnabled() && !UserSession.isAuthenticated()) {
                priceInfoLayout.setVisibility(View.VISIBLE);
            } else {
                if (!config.isEnabled()) {
                    if (cancelFeeDetail != null && cancelFeeDetail.feeDetail != null) {
                        if (AppUtil.parseDouble(cancelFeeDetail.feeDetail.totalCost) > 0) {
                            priceInfoLayout.setVisibility(View.VISIBLE);
                        } else {
                            priceInfoLayout.setVisibility(View.GONE);
                            oldCancelLayout.setVisibility(View.VISIBLE);
                            newCancelLayout.setVisibility(View.GONE);
                        }
                    } else {
                        oldCancelLayout.setVisibility(View.VISIBLE);
                        newCancelLayout.setVisibility(View.GONE);
                    }
                }

                if (UserSession.isAuthenticated()) {
                    oldCancelLayout.setVisibility(View.VISIBLE);
                    newCancelLayout.setVisibility(View.GONE);
                    priceInfoLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reports the help click only after the order has loaded. The dialog view is inflated on the
     * first call; its complain and hotline rows go to this activity's onClick, and a tap on the
     * backdrop closes the dialog.
     */
    private void showHelpDialog() {
        if (orderDetail != null) {
            String costTemp = (!arriveEarly && !driverLate) ? totalCost : "0";
            EventReporter.reportCustomFee(orderDetail.source, orderDetail.channel, EventPage.OrderHistoryDetailHelp.getValue(), EventAction.Click.getValue(), costTemp);
        }

        if (helpDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_order_detail_help_tip, null);
            helpTipContainer = (FrameLayout) view.findViewById(R.id.ll_help_tips_container);
            LinearLayout tvComplain = (LinearLayout) view.findViewById(R.id.ll_complain);
            LinearLayout tvCall = (LinearLayout) view.findViewById(R.id.ll_hotline);
            tvComplain.setOnClickListener(this);
            tvCall.setOnClickListener(this);

            // A back press inside the dialog closes it through the default handling and then
            // reports that way of closing.
            helpDialog = new Dialog(this, R.style.style_transparent_dialog) {
                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                    EventReporter.report(EventPage.BackCloseHelpTip.getValue(), EventAction.Click.getValue());
                }
            };
            helpDialog.setContentView(view);
            if (helpDialog.getWindow() != null) {
                helpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            helpDialog.setCancelable(true);

            // A tap on the dialog's root fades the tip out over 400 ms and cancels the dialog only
            // when the animation ends, so the fade can be seen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.report(EventPage.OrderHistoryDetailCloseHelpTip.getValue(), EventAction.Click.getValue());
                    Animation animation = AnimationUtils.loadAnimation(HistoryOrderDetailActivity.this, R.anim.pop_alpha_out);
                    animation.setDuration(400);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            dismissHelpDialog();
                        }
                    });
                    helpTipContainer.clearAnimation();
                    helpTipContainer.startAnimation(animation);
                }
            });
        }

        EventReporter.report(EventPage.OrderHistoryDetailHelpTip.getValue(), EventAction.Visit.getValue());
        // The dialog opens with the tip hidden; 200 ms later the tip becomes visible and fades in
        // over 400 ms.
        helpDialog.show();
        helpTipContainer.setVisibility(View.GONE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                helpTipContainer.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(HistoryOrderDetailActivity.this, R.anim.pop_alpha_in);
                animation.setDuration(400);
                helpTipContainer.startAnimation(animation);
            }
        }, 200);
    }

    /**
     * The share button is hidden unless a share activity exists together with share info or bonus
     * info. Type "0" gets the invite icon and text, type "1" gets the red-packet icon and text,
     * and any other type, including the "-1000" parse default, hides the button.
     */
    private void updateRedPacketView() {
        if (orderDetail.shareActivityInfo == null
                || (orderDetail.mShareInfo == null && orderDetail.mBonusInfo == null)) {
            redPacketView.setVisibility(View.GONE);
            return;
        }

        switch (orderDetail.shareActivityInfo.type) {
            case "0":
                redPacketView.setText(getString(R.string.get_friend));

                Drawable newCarDrawable = getResources().getDrawable(R.drawable.invite);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
                // are set first to the drawable's own minimum size.
                newCarDrawable.setBounds(0, 0, newCarDrawable.getMinimumWidth(), newCarDrawable.getMinimumHeight());
                redPacketView.setCompoundDrawables(null, newCarDrawable, null, null);
                break;
            case "1":
                Drawable hongbaoDrawable = getResources().getDrawable(R.drawable.hongbao);
                hongbaoDrawable.setBounds(0, 0, hongbaoDrawable.getMinimumWidth(), hongbaoDrawable.getMinimumHeight());
                redPacketView.setCompoundDrawables(null, hongbaoDrawable, null, null);
                redPacketView.setText(getString(R.string.fa_hong_bao));
                break;
            default:
                redPacketView.setVisibility(View.GONE);
                break;
        }
    }
}
