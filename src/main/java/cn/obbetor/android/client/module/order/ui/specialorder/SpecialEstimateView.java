/*
 * Requests fare estimates for an order from the remote API and shows the returned costs in a
 * horizontal list, switching between loading, list and retry states. requestEstimate stores its
 * arguments in fields, shows the loading animation, and then does one of two things. It either
 * calls doEstimateRequest at once, or it first starts a driving route search plus a
 * once-per-second timeout tick; whichever of the route result or the timeout comes first sends the
 * estimate. The response callback fills estimateCosts and currentCosts, feeds the adapter, posts
 * visibility events on AppGlobals.adEventBus, and may open a driver-ask dialog or a red packet.
 * Retry clicks, refresh events and order-failed events replay requestEstimate from the stored
 * fields. The constructor registers on the event bus and release unregisters it.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.manager.PredictConfig;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.coupon.event.CouponEvent;
import cn.obbetor.android.client.core.event.DismissDialogEvent;
import cn.obbetor.android.client.core.event.DistanceEvent;
import cn.obbetor.android.client.core.event.DriverAskVisibleEvent;
import cn.obbetor.android.client.core.event.NearbyEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.OrderFailedEvent;
import cn.obbetor.android.client.core.event.PaymentVisibleEvent;
import cn.obbetor.android.client.core.event.PriceExtraEvent;
import cn.obbetor.android.client.core.event.RefreshEstimateEvent;
import cn.obbetor.android.client.core.event.EstimateVisibleEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.model.beans.DaijiaEndTxtInfo;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.EstimateModel;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.daijiarequire.RequireDialog;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderPresenter;
import cn.obbetor.android.client.module.safecenter.SafeCenterConfig;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.ui.widgets.HorizontalListView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ListenerUtil;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.ad.model.ActivityInfo2;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.biz.mapsearch.listener.RoutePlanResultListener;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.biz.home.event.PaymentTipsEvent;
import cn.obbetor.android.client.biz.home.event.RouteLineEvent;

import com.android.volley.VolleyError;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 预估价View(用于显示预估价相关 item
 *
 */
@ViewMapping(R.layout.view_special_order_estimate)
public class SpecialEstimateView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Floor, in dp, for animated list heights: animateListHeight always starts at this value and
     * raises any smaller target to it.
     */
    private static final int MIN_LIST_HEIGHT_DP = 50;
    /**
     * Kept from the constructor for resources, dp conversion and screen width.
     */
    private Context context;

    @ViewMapping(R.id.tv_loading)
    private ImageView loadingView;
    /**
     * Taken from loadingView's background in the constructor; started by requestEstimate and
     * stopped on success, error or release.
     */
    private AnimationDrawable loadingAnimation;
    @ViewMapping(R.id.tv_estimate_none)
    private TextView noEstimateText;
    @ViewMapping(R.id.retry_rl)
    private RelativeLayout retryLayout;
    @ViewMapping(R.id.lv_estimate)
    private HorizontalListView estimateListView;
    /**
     * reset sets this to null; initAdapter must run again before onPriceExtraEvent, onCouponEvent
     * or a selecting item click use it, since they call it without a null check.
     */
    public SpecialOrderAdapter adapter = null;

    /**
     * Handle of the in-flight estimate call; cancelled before each new request and in reset.
     */
    private RequestHandle estimateRequest;
    /**
     * Always assigned the same handle as estimateRequest, and also cancelled before a new request
     * is sent.
     */
    private RequestHandle lastEstimateRequest;

    /**
     * Costs from the last response that produced a list; searched by getMatchedCost,
     * getSpecialPriceCost and buildSubBussinessSeqJson.
     */
    private List<EstimateCost> estimateCosts;

    private EstimateListener listener;

    public static EstimateCost defaultEstimate;
    public static boolean priceShown = true;
    /**
     * Set to true in the success callback and false in the error callback of doEstimateRequest.
     */
    public static boolean lastRequestSucceeded = true;

    /**
     * When true, isOneKeyOrMultiBooking returns false, so the long-distance switch to the Remote
     * booking type is skipped.
     */
    private boolean isMultiOrder = false;//是否是多人单

    /**
     * Sent unchanged with each estimate request.
     */
    private boolean isSpecialMode = false;

    public SpecialEstimateView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Both promo values are sent with every estimate request; being static, they are shared by all
     * instances.
     */
    public static String promoCode = "";
    public static String promoSource = "";

    /**
     * The config used to match costs and decide padding; replaced on each requestEstimate, and
     * getMatchedCost may swap it for the remote item.
     */
    private SubmitOrderConfig.SubmitOrderConfigItem orderConfig;
    /**
     * Same list that showEstimateList gave the adapter; onItemClick positions index into it.
     */
    private List<EstimateCost> currentCosts = null;

    /**
     * Runs TimeoutTask ticks. It is nulled by release.
     */
    private Handler handler = new Handler();
    /**
     * Ticks counted since the route timer started; reset to 0 by requestEstimate.
     */
    private int timeoutCount = 0;
    private TimeoutTask timeoutTask = null;

    /**
     * Set when the timeout fires, so a route result arriving afterwards does not send a second
     * estimate; cleared at the start of each requestEstimate.
     */
    private boolean isTimedOut = false;
    /**
     * Defaults to 2. The constructor replaces it only when the configured timeoutMillis is at
     * least 1000; for example, 3500 ms gives 3500 / 1000 = 3, while 800 ms gives 0 and keeps 2.
     */
    private long timeoutSeconds = 2;

    /**
     * Distance-first unless the cached estimate config maps to another policy through
     * toDrivingPolicy.
     */
    private DrivingRoutePlanOption.DrivingPolicy drivingPolicy = DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST;

    /**
     * First route line of the latest successful route search.
     */
    private DrivingRouteLine routeLine;
    /**
     * Sent as "1" when true and "0" otherwise.
     */
    public static boolean isRouteWithFlag = false;

    /**
     * Both titles are overwritten from every successful response that has a body.
     */
    public static String driverAskTitle = "";
    public static String driverAskSubTitle = "";
    /**
     * When non-empty, it is serialized to a JSON object string and sent with the estimate request.
     */
    public static HashMap<String, String> extraParams;
    /**
     * Written by buildSubBussinessSeqJson each time it runs.
     */
    public static String subBussinessSeqs;
    /**
     * Set to true by onOrderFailed and back to false when the user picks a different cost; sent
     * with every request.
     */
    public static boolean isRetrying = false;
    public static boolean needRefresh = true;
    public static boolean sureSubmitShown = false;
    public static boolean showPaymentTips = true;

    /**
     * Arguments of the last requestEstimate call. The retry click, the refresh event and the
     * timeout and route callbacks replay them.
     */
    private SubmitOrderConfig.SubmitOrderConfigItem submitConfig;
    private AddressInfo2 startLocation;
    private AddressInfo2 endLocation;
    private long requestTime;
    private String extraInfo;
    private int rangeType;
    private RoutePlanSearch routeSearch;
    /**
     * Starts at 1 and is sent with the request; the first successful response sets it to 0 for all
     * instances.
     */
    public static int bookingMode = 1;

    /**
     * Only retryLayout registers this listener. Rapid repeat taps are dropped before the last
     * request is replayed.
     */
    @Override
    public void onClick(View v) {
        if (AppUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.retry_rl) {
            requestEstimate(submitConfig, startLocation, endLocation, requestTime, extraInfo, rangeType);
        }
    }

    public static int SCROLL_TOP = 0;
    public static int SCROLL_CENTER = 1;
    public static int SCROLL_BOTTOM = 2;

    /**
     * Large offsets handed to scrollToOffset so the list goes to its start or its end.
     */
    private int minScrollOffset = -10000;
    private int maxScrollOffset = 10000;

    /**
     * When set, its subBussiness and seq are sent as feePron and seq with the next request; reset
     * clears it.
     */
    public EstimateCost selectedCost = null;
    /**
     * True between requestEstimate showing the loading view and a success or error callback hiding
     * it.
     */
    public boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Dialog opened by showDriverAskDialog; dismissed and dropped at the start of every
     * requestEstimate.
     */
    private RequireDialog priceDialog = null;


    public EstimateListener getListener() {
        return listener;
    }

    public void setListener(EstimateListener listener) {
        this.listener = listener;
    }

    /**
     * onEstimateUpdated is called from onCouponChanged, setMultiOrder(false) and setSpecialMode.
     */
    public interface EstimateListener {
        void onCostSelected(EstimateCost cost);

        void onEstimateUpdated(SpecialEstimateView view);

        void onRetry();

        void onEstimateRefresh(SpecialEstimateView view);

        void onDismiss();
    }

    /**
     * Returns the first cost flagged isCurSelected == 1, or null if none is flagged. The list must
     * not be null.
     */
    private EstimateCost getSelectedEstimate(List<EstimateCost> estimateCosts) {
        for (int i = 0; i < estimateCosts.size(); i++) {
            if (estimateCosts.get(i).isCurSelected == 1) {
                return estimateCosts.get(i);
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // When a signed-in user orders for their own phone number, any item click hides the
        // payment tip and saves false under "show_choose_payment_tips".
        if (UserSession.isAuthenticated() &&  SubmitOrderPresenter.contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
            AppGlobals.adEventBus.post(new PaymentTipsEvent(null));
            AppGlobals.appConfigPrefs.edit().putBoolean("show_choose_payment_tips", false).apply();
        }

        // The position is checked against currentCosts, so a click beyond the current list is
        // ignored.
        if (this.currentCosts != null && position < this.currentCosts.size()) {
            EstimateCost cost = this.currentCosts.get(position);
            if (cost == null) {
                return;
            }
            // Items with fee_enable == 1 cannot be tapped.
            if (this.currentCosts.get(position).fee_enable == 1) {
                return;
            }
            // Tapping the selected item opens its fee detail page when a URL exists; tapping any
            // other item selects it instead.
            if (this.currentCosts.get(position).isCurSelected == 1) {
                if (!TextUtils.isEmpty(cost.feeDetailUrl)) {
                    if (AppUtil.isFastClick()) {
                        return;
                    }

                    PriceDetailWebViewActivity.startPriceDetailWithOrder(EDJApp.getInstance().getTopActivity(),
                            context.getString(R.string.estimate_cost_detail), "", cost.feeDetailUrl, cost.source, cost.channel, "1", 1);
                }
            } else {
                // A manual choice means the next request is no longer a retry.
                SpecialEstimateView.isRetrying = false;

                String originalCostStr = cost.channel;
                // Reported before selectItem, with the tapped item's channel and the adapter's
                // tip.
                EventReporter.reportFeeAndType(EventPage.EstimateSelect.getValue(), EventAction.Click.getValue(), originalCostStr, adapter.getTip());

                adapter.selectItem(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Inflates the mapped layout and reads the cached estimate config for the timeout and the
     * driving policy. It then registers on the event bus, so release must be called later, and
     * creates the route search whose listener completes the route-first path.
     */
    public SpecialEstimateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View root = ViewMapUtil.map(this);
        addView(root);
        PredictConfig.EstimateConfig estimateConfig = (PredictConfig.EstimateConfig) ConfigManager.getInstance().getCached(PredictConfig.EstimateConfig.class);
        if (estimateConfig != null) {
            // Integer division: timeoutMillis must be at least 1000 to change the default.
            if (estimateConfig.timeoutMillis / 1000 > 0) {
                timeoutSeconds = estimateConfig.timeoutMillis / 1000;
            }
            drivingPolicy = toDrivingPolicy(estimateConfig.drivingPolicy);
        }

        estimateListView.setItemSpacing(DensityUtil.dp2px(this.context, 12.0f));
        estimateListView.setOnItemClickListener(this);
        initAdapter();
        retryLayout.setOnClickListener(this);
        AppGlobals.adEventBus.register(this);
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();

        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener() {
            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                if (!SubmitNeedEndAddressView.isSureSubmitMode) {
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    routeLine = result.getRouteLines().get(0);
                    if (routeLine != null) {
                        if (isRouteTimerActive && !isTimedOut) {
                            if (handler != null && timeoutTask != null) {
                                handler.removeCallbacks(timeoutTask);
                                timeoutTask = null;
                            }
                            long distance = routeLine.getDistance();
                            long duration = routeLine.getDuration();
                            Map<String, Object> map = new HashMap<>();
                            map.put("distance", distance);
                            map.put("duration", duration);
                            JSONObject jsonObject = new JSONObject(map);
                            Logger.d("SpecialEstimateView", "no time out", new Object[0]);
                            doEstimateRequest(submitConfig, startLocation, endLocation, requestTime, extraInfo, rangeType, 1, jsonObject.toString());
                        }
                        AppGlobals.adEventBus.post(new RouteLineEvent(routeLine));
                    }
                }
            }
        });
    }

    /**
     * Scrolling is enabled only for more than one item. Padding is zero for more than two items or
     * a CallMore action, and otherwise 8 dp on each side; for example, two items on a normal order
     * get 8 dp padding with scrolling on.
     */
    private void showEstimateList(List<EstimateCost> estimate) {
        int color = context.getResources().getColor(R.color.color_special_layer);
        currentCosts = estimate;
        if (estimate.size() > 1) {
            this.estimateListView.setScrollEnabled(true);
        } else {
            this.estimateListView.setScrollEnabled(false);
        }
        if(estimate.size() > 2) {
            this.estimateListView.setPadding(0, 0, 0, 0);
        } else {
            if (orderConfig != null && !TextUtils.isEmpty(orderConfig.actionUrl) && PageRoute.parseIdFromUrl(orderConfig.actionUrl) == PageRoute.CallMore.getCode()) {
                this.estimateListView.setPadding(0, 0, 0, 0);
            } else {
                this.estimateListView.setPadding(DensityUtil.dp2px(this.context, 8.0f), 0, DensityUtil.dp2px(this.context, 8.0f), 0);
            }
        }
        // After reset the adapter is null, so the list is recorded but not shown.
        if (this.adapter != null) {
            this.adapter.setData(estimate, color);
        }

    }

    public void scrollList(final int type) {
        // Posted so the scroll runs after the list has been laid out.
        estimateListView.post(new Runnable() {
            @Override
            public void run() {
                if (type == SCROLL_TOP) {
                    estimateListView.scrollToOffset(minScrollOffset);
                } else if (type == SCROLL_CENTER) {
                    estimateListView.scrollToOffset(maxScrollOffset);
                } else if (type == SCROLL_BOTTOM) {
                    // Scrolls by a third of an item plus 6 dp; for example, an item width of 300
                    // px gives 100 px plus 6 dp in pixels.
                    int offset = SpecialOrderAdapter.itemWidth / 3 + DensityUtil.dp2px(context, 6.0f);
                    estimateListView.scrollToOffset(offset);
                }
            }
        });
    }

    /**
     * Creates a fresh adapter and binds it to the list; needed again after reset.
     */
    public void initAdapter() {
        adapter = new SpecialOrderAdapter(this.context);
        estimateListView.setAdapter(adapter);
    }

    /**
     * Call once when the view is discarded. It unregisters from the bus, stops the animation,
     * cancels any pending timeout tick and nulls the handler, so the route timer cannot be
     * rescheduled afterwards.
     */
    public void release() {
        AppGlobals.adEventBus.unregister(this);

        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }

        if (handler != null) {
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
            handler = null;
        }
    }

    /**
     * Cancels the current request and drops the selection and the adapter. It leaves the bus
     * registration and the timeout tick as they are.
     */
    public void reset() {
        if(estimateRequest != null){
            estimateRequest.cancel();
        }
        selectedCost = null;
        adapter = null;
    }

    // Ticks once a second; when the route search takes too long, estimates without route info.
    private class TimeoutTask implements Runnable {

        @Override
        public void run() {
            timeoutCount = timeoutCount + 1;
            if (timeoutCount >= timeoutSeconds) {
                isTimedOut = true;
                handler.removeCallbacks(timeoutTask);
                timeoutTask = null;
                Logger.d("SpecialEstimateView", "time out", new Object[0]);
                doEstimateRequest(submitConfig, startLocation, endLocation, requestTime, extraInfo, rangeType, 0, "");
            } else {
                handler.postDelayed(this, 1000);
            }

        }
    }


    /**
     * The four show methods pass the same "predict" scene to RedPacketManager and differ only in
     * the dialog style.
     */
    public void showDefaultRedPacket() {
        RedPacketManager.getInstance().showBlackGoldDialog("predict");
    }

    public void showManualRedPacket() {
        RedPacketManager.getInstance().showManualRedPacket("predict");
    }

    public void showInsidePushRedPacket() {
        RedPacketManager.getInstance().showInsidePush("predict");
    }

    public void showDirectRedPacket() {
        RedPacketManager.getInstance().showPredictRedPacket("predict");
    }

    /**
     * Maps config codes to route policies: 0 avoids jams, 1 prefers time, 3 prefers fee, and 2 or
     * any other code keeps distance-first.
     */
    private DrivingRoutePlanOption.DrivingPolicy toDrivingPolicy(int policy) {
        DrivingRoutePlanOption.DrivingPolicy result = DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST;
        switch (policy) {
            case 0:
                result = DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM;
                break;
            case 1:
                result = DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST;
                break;
            case 2:
                break;
            case 3:
                result = DrivingRoutePlanOption.DrivingPolicy.ECAR_FEE_FIRST;
                break;
            default:

                break;
        }
        return result;
    }


    /**
     * Animates only the first height change after doEstimateRequest sets the flag, then clears it;
     * later heights are applied at once. The width is always the screen width minus 16 dp.
     */
    private void setListHeight(int height) {
        if (shouldAnimateHeight) {
            animateListHeight(height);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtil.getScreenWidth(this.context) - DensityUtil.dp2px(this.context, 16.0f), DensityUtil.dp2px(this.context, height));
            estimateListView.setLayoutParams(params);
        }

        shouldAnimateHeight = false;
    }


    /**
     * Negative heights are ignored and targets at or below 50 are raised to 50. The animation runs
     * from 50 dp to the target over 300 ms; for example, 120 animates from 50 to 120 dp.
     */
    private void animateListHeight(int height) {
        if (height < 0) {
            return;
        }
        int target = height;
        if (target <= MIN_LIST_HEIGHT_DP) {
            target = MIN_LIST_HEIGHT_DP;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(MIN_LIST_HEIGHT_DP, target);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int tempHeight = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 16.0f), DensityUtil.dp2px(context, tempHeight));
                estimateListView.setLayoutParams(params);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * For long-distance trips this replaces orderConfig with the remote item, and the change
     * persists. It then returns the first cost whose channel and source equal the config's
     * bookingType and source. orderConfig must be set when the list is non-empty.
     */
    public EstimateCost getMatchedCost() {
        if (AppGlobals.locationApi.getNearbyInfo() != null) {
            if (AppGlobals.locationApi.getNearbyInfo().isLongDistance()) {
                orderConfig = OrderSubmitManager.getOrderConfig().getRemoteItem();
            }
        }
        if (this.estimateCosts != null && !this.estimateCosts.isEmpty()) {
            for (EstimateCost cost : this.estimateCosts) {
                if (this.orderConfig.bookingType.equals(cost.channel) && this.orderConfig.source.equals(cost.source)) {
                    return cost;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first cost on the special-price channel, or null.
     */
    public EstimateCost getSpecialPriceCost() {
        if (this.estimateCosts != null && !this.estimateCosts.isEmpty()) {
            for (EstimateCost cost : this.estimateCosts) {
                if (OrderType.SpecialPrice.getCode().equals(cost.channel)) {
                    return cost;
                }
            }
        }
        return null;
    }

    /**
     * True only for a non-multi order whose booking type is OneKey or Multi with source "0";
     * doEstimateRequest uses it to switch long-distance trips to Remote.
     */
    private boolean isOneKeyOrMultiBooking() {
        if (orderConfig != null) {
            String bookingType = orderConfig.bookingType;
            String source = orderConfig.source;

            if (!isMultiOrder) {
                if (OrderType.OneKey.getCode().equals(bookingType) && "0".equals(source)) {
                    return true;
                } else if (OrderType.Multi.getCode().equals(bookingType) && "0".equals(source)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the selection from the adapter's own list rather than estimateCosts. Returns "" when
     * there is no adapter or nothing is selected.
     */
    private String getSelectedSubBussiness() {
        if (adapter == null) {
            return "";
        }
        List<EstimateCost> estimateCosts = adapter.getEstimates();
        if (estimateCosts != null && estimateCosts.size() > 0) {
            for (int i = 0; i < estimateCosts.size(); i++) {
                if (estimateCosts.get(i).isCurSelected == 1) {
                    return estimateCosts.get(i).subBussiness;
                }
            }
        }
        return "";
    }

    /**
     * Same CallMore test that showEstimateList uses for padding.
     */
    private boolean isCallMoreAction() {
        return orderConfig != null && !TextUtils.isEmpty(orderConfig.actionUrl) && PageRoute.parseIdFromUrl(orderConfig.actionUrl) == PageRoute.CallMore.getCode();
    }

    /**
     * A null config falls back to the common item.
     */
    public void setOrderConfig(SubmitOrderConfig.SubmitOrderConfigItem orderConfig) {
        if (orderConfig == null) {
            this.orderConfig = OrderSubmitManager.getOrderConfig().getCommonItem();
        } else {
            this.orderConfig = orderConfig;
        }
    }

    public void onCouponChanged(CouponResponse couponChangedEvent) {
        if (getListener() != null) {
            getListener().onEstimateUpdated(this);
        }
    }

    /**
     * Listeners are notified only when switching to a non-multi order.
     */
    public void setMultiOrder(boolean isMultiOrder) {
        this.isMultiOrder = isMultiOrder;
        Logger.d("setMultiOrder", "**** setMultiOrder:" + isMultiOrder, new Object[0]);
        if (!isMultiOrder) {
            if (getListener() != null) {
                getListener().onEstimateUpdated(this);
            }
        }
    }

    public void setSpecialMode(boolean isSpecialMode) {
        this.isSpecialMode = isSpecialMode;
        if (getListener() != null) {
            getListener().onEstimateUpdated(this);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onNearbyEvent(final NearbyEvent nearbyEvent) {
        Logger.d("COUPON", "**** NearbyEvent", new Object[0]);
        // The event's data is used as the list height in dp.
        setListHeight(nearbyEvent.getData());
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPriceExtraEvent(final PriceExtraEvent priceExtraEvent) {
        String subBussiness = priceExtraEvent.getData();
        if (!TextUtils.isEmpty(subBussiness)) {
            // Selects the cost with the given subBussiness; empty values are ignored.
            adapter.selectBySubBusiness(subBussiness);
            adapter.notifyDataSetChanged();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEstimate(final RefreshEstimateEvent event) {
        // Re-runs the last request with the stored arguments.
        requestEstimate(submitConfig, startLocation, endLocation, requestTime, extraInfo, rangeType);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onCouponEvent(final CouponEvent couponEvent) {
        Logger.d("COUPON", "**** NearbyEvent", new Object[0]);
        adapter.setPosition(context.getResources().getColor(R.color.color_special_layer));
    }


    public void setSelectedCost(EstimateCost costEvent) {
        selectedCost = costEvent;
    }

    /**
     * Set by doEstimateRequest and cleared by setListHeight.
     */
    private boolean shouldAnimateHeight = false;

    /**
     * True only while the route-first path waits on the route search; a route result that arrives
     * when it is false does not send an estimate.
     */
    private boolean isRouteTimerActive = false;
    @Event(runOn = ThreadType.MAIN)
    public void onOrderFailed(OrderFailedEvent event) {
        if (!SubmitNeedEndAddressView.isSureSubmitMode) {
            return;
        }
        if (!isCallMoreAction()) {
            OrderListItem cachedObj = event.getData();
            Logger.d("order_failed", "OrderFailedEvent11", new Object[0]);

            if (cachedObj != null) {
                Logger.d("order_failed", "retry updateEstimatePrice", new Object[0]);
                isRetrying = true;

                AddressInfo2 startPoint = new AddressInfo2();
                startPoint.cityId = cachedObj.startCityId;
                startPoint.cityName = cachedObj.cityFrom;
                startPoint.latitude = cachedObj.startLat;
                startPoint.longitude = cachedObj.startLng;
                startPoint.address = cachedObj.startAddress;
                AddressInfo2 endPoint = new AddressInfo2();
                endPoint.cityName = cachedObj.endCity;
                endPoint.latitude = cachedObj.endLat;
                endPoint.longitude = cachedObj.endLng;
                endPoint.address = cachedObj.endAddress;

                // Set before requestEstimate, which prefers this cached start over its start
                // argument.
                SubmitOrderPresenter.cachedStartAddress = startPoint;
                requestEstimate(submitConfig, startPoint, endPoint, requestTime, cachedObj.contactPhone, rangeType);
            }

        } else {
            Logger.d("order_failed", "isCallMore1", new Object[0]);
        }
    }

    public void requestEstimate(SubmitOrderConfig.SubmitOrderConfigItem config, AddressInfo2 start, AddressInfo2 end, long reserveTime, String extraInfo, int rangeType) {
        // Does nothing outside sure-submit mode or without a config.
        if (!SubmitNeedEndAddressView.isSureSubmitMode) {
            return;
        }
        if (config == null) {
            return;
        }
        // A start address cached in SubmitOrderPresenter wins over the argument and is the one
        // stored for replays.
        AddressInfo2 addrs = SubmitOrderPresenter.cachedStartAddress;
        if (addrs == null) {
            addrs = start;
        }
        // Stops the previous timer so an old route result or tick cannot send an estimate for this
        // request. The task object is kept and reused.
        isRouteTimerActive = false;
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        AppGlobals.adEventBus.post(new DismissDialogEvent(null));

        if (priceDialog != null) {
            if (priceDialog.isShowing()) {
                // Dismissed only if the dialog's activity is not finishing or destroyed; the
                // reference is dropped in either case.
                Context priceContext = ((ContextWrapper) priceDialog.getContext()).getBaseContext();
                if (priceContext instanceof Activity) {
                    Activity priceActivity = (Activity) priceContext;
                    if (!priceActivity.isFinishing() && !priceActivity.isDestroyed()) {
                        priceDialog.dismiss();
                    }
                } else {
                    priceDialog.dismiss();
                }
            }
            priceDialog = null;
        }

        this.submitConfig = config;
        this.startLocation = addrs;
        this.endLocation = end;
        this.requestTime = reserveTime;
        this.extraInfo = extraInfo;
        this.rangeType = rangeType;

        orderConfig = config;
        // The list goes back to 50 dp while loading, which later height animations start from.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtil.getScreenWidth(this.context) - DensityUtil.dp2px(this.context, 16.0f), DensityUtil.dp2px(this.context, 50));
        estimateListView.setLayoutParams(params);
        loadingView.setVisibility(VISIBLE);
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
        estimateListView.setVisibility(INVISIBLE);
        retryLayout.setVisibility(GONE);
        AppGlobals.adEventBus.post(new EstimateVisibleEvent(true));
        AppGlobals.adEventBus.post(new PaymentVisibleEvent(false));
        AppGlobals.adEventBus.post(new DriverAskVisibleEvent(false));
        isTimedOut = false;
        PredictConfig.EstimateConfig estimateConfig = (PredictConfig.EstimateConfig) ConfigManager.getInstance().getCached(PredictConfig.EstimateConfig.class);
        boolean isPinche = false;
        // The route-first path requires a nonzero predictEnabled.
        if (estimateConfig != null && estimateConfig.predictEnabled != 0) {
            isPinche = true;
        }
        int pageId = PageRoute.parseIdFromUrl(config.actionUrl);
        // The route-first path is used only for a HomeCommonOrder or CallDriverForOther action
        // with both ends present. The first tick comes 1 s later, and the estimate waits for the
        // route or the timeout.
        if (isPinche && !TextUtils.isEmpty(config.actionUrl) && (pageId == PageRoute.HomeCommonOrder.getCode() || pageId == PageRoute.CallDriverForOther.getCode()) && addrs != null && end != null) {
            isRouteTimerActive = true;
            if (timeoutTask == null) {
                timeoutTask = new TimeoutTask();
            }
            timeoutCount = 0;
            handler.postDelayed(this.timeoutTask, 1000);
            drawRoute(addrs, end);
        } else {
            isRouteTimerActive = false;
            // Otherwise the same pages still search a route for the map, but the estimate is sent
            // at once without route info.
            if (!TextUtils.isEmpty(config.actionUrl) && (pageId == PageRoute.HomeCommonOrder.getCode() || pageId == PageRoute.CallDriverForOther.getCode()) && addrs != null && end != null) {
                drawRoute(addrs, end);
            }
            doEstimateRequest(config, addrs, end, reserveTime, extraInfo, rangeType, 0, "");
        }

    }

    /**
     * Opens the dialog 500 ms later for the selected cost only, passing its driverAskList or null
     * when that list is empty.
     */
    private void showDriverAskDialog(List<EstimateCost> list, String driverAskTitle, String driverAskSubTitle) {
        final EstimateCost selected = getSelectedEstimate(list);
        if (selected != null) {
            Globals.UI_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> driverAskList = selected.driverAskList;
                    if (driverAskList != null && driverAskList.size() > 0) {

                    } else {
                        driverAskList = null;
                    }
                    priceDialog = RequireDialog.createAndShow(driverAskTitle, driverAskSubTitle, selected.subBussiness, driverAskList, new ListenerUtil.ItemCallback<RequireDialog, Integer, String>() {
                        @Override
                        public void onItemSelected(RequireDialog dialog, Integer index, String value) {

                        }
                    }, new ListenerUtil.ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {

                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * Needs a top activity. It binds the award, then chooses a dialog by triggerWay: popupDirect
     * shows coupons if any exist, else black gold; unknown ways show black gold only.
     * onRedPacketShown runs after any bound award, even after onRedPacketNull.
     */
    private void showRedPacket(ActivityInfo2 landingAward) {

        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        RedPacketManager.getInstance().bindActivity(activity, landingAward);
        if (landingAward.isShown()) {
            Logger.d("RedPacketManager", "show red packet", new Object[0]);
            if ("insidePush".equals(landingAward.triggerWay)) {
                showInsidePushRedPacket();
            } else if ("popupDirect".equals(landingAward.triggerWay)) {
                if (landingAward.getCouponList() != null && landingAward.getCouponList().size() > 0) {
                    showDirectRedPacket();
                } else if (landingAward.hasBlackGold()) {
                    showDefaultRedPacket();
                }
            } else if ("popupManual".equals(landingAward.triggerWay)) {
                showManualRedPacket();

            } else {
                if (landingAward.hasBlackGold()) {
                    showDefaultRedPacket();
                }
            }
        } else {
            Logger.d("RedPacketManager", "showNull", new Object[0]);
            onRedPacketNull();
        }
        onRedPacketShown();
    }

    /**
     * Empty hook here; called at the end of showRedPacket.
     */
    public void onRedPacketShown() {

    }

    public void onRedPacketNull() {

    }

    /**
     * config must be non-null, because bookingType is read from it. It cancels any pending call,
     * then builds parameters: business defaults to "10000", and long-distance trips add a subsidy
     * and switch one-key or multi bookings to Remote with partner "20300".
     */
    private void doEstimateRequest(SubmitOrderConfig.SubmitOrderConfigItem config, AddressInfo2 start, AddressInfo2 end,
                                   long reserveTime, String extraInfo, int rangeType, int isFeatureRouteInfo, String routeInfo) {
        if (estimateRequest != null) {
            estimateRequest.cancel();
        }
        String bussiness = "";
        if (config != null) {
            bussiness = config.business;
        }

        String bookingType = config.bookingType;
        String partnerId = "";
        double calculateSubsidy = 0;

        if (AppGlobals.locationApi.getNearbyInfo() != null) {
            if (AppGlobals.locationApi.getNearbyInfo().isLongDistance()) {
                calculateSubsidy = AppGlobals.locationApi.getNearbyInfo().getCalculateSubsidy();
                if (isOneKeyOrMultiBooking()) {
                    bookingType = OrderType.Remote.getCode();
                    partnerId = "20300";
                }
            }
        }
        String isRouteWithFlg = "0";
        if (isRouteWithFlag) {
            isRouteWithFlg = "1";
        }
        if (lastEstimateRequest != null) {
            lastEstimateRequest.cancel();
        }
        // More than one driver forces Multi, even over the Remote switch above.
        if (AppState.driverCount > 1) {
            bookingType = OrderType.Multi.getCode();
        }
        // Lets the next height event after this request animate.
        shouldAnimateHeight = true;
        String business = bussiness;
        if (TextUtils.isEmpty(bussiness))
            business = "10000";
        String subBussiness =  getSelectedSubBussiness();
        String jsonString = "";
        if (extraParams != null && extraParams.size() > 0) {
            JSONObject seqJson = new JSONObject(extraParams);
            jsonString = seqJson.toString();
        }

        String seq = "";
        String feePron = "";
        if(selectedCost != null){
            feePron = selectedCost.subBussiness;
            seq = selectedCost.seq;
        }

        // reserveTime is sent in seconds; for example, 90000 ms becomes "90".
        lastEstimateRequest = estimateRequest = OrderApi2.confirmEstimateBooking(bookingMode, config.actionUrl, config.id, business, partnerId, seq, feePron, "",start, end, bookingType, String.valueOf(reserveTime / 1000), config.source, promoCode, promoSource, isRouteWithFlg, jsonString , subBussiness, calculateSubsidy, isSpecialMode, extraInfo, rangeType, SubmitOrderPresenter.orderNumber, isFeatureRouteInfo, routeInfo, isRetrying, new ResponseListener<EstimateModel>() {
            @Override
            public void onSuccess(RequestHandle handle, EstimateModel estimate) {
                // The first success clears bookingMode for later requests.
                SpecialEstimateView.lastRequestSucceeded = true;
                SpecialEstimateView.bookingMode = 0;
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                loadingView.setVisibility(GONE);
                retryLayout.setVisibility(GONE);
                estimateListView.setVisibility(VISIBLE);
                AppGlobals.adEventBus.post(new PaymentVisibleEvent(true));
                AppGlobals.adEventBus.post(new DriverAskVisibleEvent(true));

                Logger.d("CHANGE", "doSingleBookingForChange5", new Object[0]);
                if (estimate != null) {
                    List<EstimateCost> estimateList = estimate.foreCast;
                    if (estimateList != null && estimateList.size() > 0) {

                        // The first item decides the display. Code 8 hides the estimate area. A
                        // view_estimate other than 1 shows only that item with fixed text. A
                        // fee_enable of 1 toasts fee_toast and shows the item only if a bonus,
                        // long-distance or dynamic text exists. In every other case the whole list
                        // is shown.
                        if (estimate.foreCast.get(0) != null && estimate.foreCast.get(0).code == 8) {
                            noEstimateText.setVisibility(GONE);
                            AppGlobals.adEventBus.post(new EstimateVisibleEvent(false));

                        } else if (estimate.foreCast.get(0) != null && estimate.foreCast.get(0).viewState != null && estimate.foreCast.get(0).viewState.view_estimate != 1) {
                            noEstimateText.setVisibility(GONE);
                            List<EstimateCost> list = new ArrayList<>();
                            list.add(estimate.foreCast.get(0));
                            estimate.foreCast.get(0).fee_content = "叫多名司机无预估价";
                            estimateCosts = list;
                            showEstimateList(list);

                        } else if (estimate.foreCast.get(0) != null && estimate.foreCast.get(0).fee_enable == 1) {
                            if (!TextUtils.isEmpty(estimate.foreCast.get(0).fee_toast)) {
                                ToastUtil.showMessage(estimate.foreCast.get(0).fee_toast);
                            }
                            if (TextUtils.isEmpty(estimate.foreCast.get(0).bonus_content) && TextUtils.isEmpty(estimate.foreCast.get(0).long_distance_adjust_content)
                                    && TextUtils.isEmpty(estimate.foreCast.get(0).dynamic_content)) {
                                AppGlobals.adEventBus.post(new EstimateVisibleEvent(false));
                            } else {
                                noEstimateText.setVisibility(GONE);
                                List<EstimateCost> list = new ArrayList<>();
                                list.add(estimate.foreCast.get(0));
                                estimateCosts = list;
                                showEstimateList(list);
                            }

                        } else {
                            noEstimateText.setVisibility(GONE);
                            for(int i=0; i<estimate.foreCast.size(); i++){
                                // Stores each item's own JSON form in originalJsonString before it
                                // is shown.
                                estimate.foreCast.get(i).originalJsonString = AppGlobals.gson.toJson(estimate.foreCast.get(i));
                            }
                            estimateCosts = estimate.foreCast;
                            showEstimateList(estimate.foreCast);
                        }

                        // Posted for any non-empty list, including the hidden code 8 case.
                        AppGlobals.adEventBus.post(new EstimateListUpdatedEvent(null));
                    }
                }
                if (estimate != null) {
                    driverAskTitle = estimate.driverAskTitle;
                    driverAskSubTitle = estimate.driverAskSubTitle;
                }

                // The driver-ask dialog needs a flag other than empty or "0", a non-empty list,
                // and no safety popup showing.
                if (estimate != null && !TextUtils.isEmpty(estimate.isAlertDriverAskList) && !"0".equals(estimate.isAlertDriverAskList)) {
                    List<EstimateCost> list = estimate.foreCast;
                    if (list != null && list.size() > 0 && !SafeCenterConfig.popupShowing) {

                        showDriverAskDialog(estimate.foreCast, estimate.driverAskTitle, estimate.driverAskSubTitle);
                    }
                }

                if (estimate != null && estimate.landingAward != null) {
                    showRedPacket(estimate.landingAward);
                }
                // The server's distance and duration for the map bubble are sent as a
                // DistanceEvent.
                if (estimate != null && estimate.mapBubble != null) {
                    DaijiaEndTxtInfo info = new DaijiaEndTxtInfo();
                    info.distance = estimate.mapBubble.distance;
                    info.duration = estimate.mapBubble.duration;
                    AppGlobals.adEventBus.post(new DistanceEvent(info));
                }
            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                SpecialEstimateView.lastRequestSucceeded = false;
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                loadingView.setVisibility(GONE);
                estimateListView.setVisibility(INVISIBLE);
                retryLayout.setVisibility(VISIBLE);
                AppGlobals.adEventBus.post(new PaymentVisibleEvent(true));
                Logger.d("CHANGE", "doSingleBookingForChange6", new Object[0]);

            }
        });

    }


    /**
     * Starts an asynchronous driving search with traffic; the result arrives in the listener set
     * up in the constructor.
     */
    private void drawRoute(AddressInfo2 startPoint, AddressInfo2 endPoint) {
        PlanNode stNode = PlanNode.withLocation(startPoint.toLatLng());
        PlanNode enNode = PlanNode.withLocation(endPoint.toLatLng());
        DrivingRoutePlanOption option = new DrivingRoutePlanOption();
        option.policy(drivingPolicy).from(stNode).to(enNode);
        option.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC);
        routeSearch.drivingSearch(option);

    }

    /**
     * Maps each cost's subBussiness to its seq, skipping empty values; a repeated subBussiness
     * keeps the later seq. For example, A/1 and B/2 give {"A":"1","B":"2"}. The result is also
     * stored in subBussinessSeqs, and an empty map yields "".
     */
    public String buildSubBussinessSeqJson() {
        Map<String, String> keyValueMap = new HashMap<>();
        if (this.estimateCosts != null && !this.estimateCosts.isEmpty()) {
            for (EstimateCost cost : this.estimateCosts) {
                if (!TextUtils.isEmpty(cost.subBussiness) && !TextUtils.isEmpty(cost.seq)) {
                    keyValueMap.put(cost.subBussiness, cost.seq);
                }
            }
        }
        if (!keyValueMap.isEmpty()) {
            JSONObject jsonObject = new JSONObject(keyValueMap);
            subBussinessSeqs = jsonObject.toString();
            return subBussinessSeqs;
        } else {
            subBussinessSeqs = "";
        }
        return "";
    }

}
