/*
 * Builds the draggable order-progress panel of the current-order screen as a nested scroll view;
 * it inflates one layout, and its public update methods (most take the latest order detail) each
 * show, hide or rebind one section, such as address, fee, comment, equity carousel, VIP banner,
 * safety center, driver, share or ads. A layout listener on the top root derives topOffset from
 * which ad areas are visible and feeds it through onAdsHeightChanged into updateTopMargin. That
 * method pushes the panel down so only its header sits above the screen bottom, then reports the
 * collapsed height to the height listener. Scrolling runs through onScrolled, which passes the
 * visible top height to the base class and posts a BooleanEvent whenever that height crosses
 * collapseThreshold. Several updaters cache what they last bound and skip the refresh when nothing
 * changed, and OrderFlowActions turns taps in the function row into dialogs, activities, dialing
 * and chat.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.daijia.DaijiaEquityInfo;
import cn.obbetor.android.client.daijia.DaijiaNavInfo;
import cn.obbetor.android.client.daijia.DrawerItem;
import cn.obbetor.android.client.daijia.LoopAdItem;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.tracking.AdItem;
import cn.obbetor.android.client.tracking.AdPosition;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.tracking.ActionType;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.module.order.ui.comment.OrderCommentPanel;
import cn.obbetor.android.client.module.order.ui.current.BooleanEvent;
import cn.obbetor.android.client.module.order.ui.current.OrderListCallback;
import cn.obbetor.android.client.module.order.ui.driver.DriverInfoDialog;
import cn.obbetor.android.client.module.order.ui.driver.ModifyDestinationDialog;
import cn.obbetor.android.client.module.order.ui.driver.MoreFuncDialog;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.module.order.ui.submit.SelectContactActivity;
import cn.obbetor.android.client.module.safecenter.ReportPoliceActivity;
import cn.obbetor.android.client.module.safecenter.SafeCenterConfig;
import cn.obbetor.android.client.module.safecenter.SafeCenterEnterView;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.im.ChatActivity;
import cn.obbetor.android.client.ui.view.CustomNestedScrollView;
import cn.obbetor.android.client.ui.view.DrawerAdapter;
import cn.obbetor.android.client.ui.view.EDJLocationView;
import cn.obbetor.android.client.ui.view.EquityAdapter;
import cn.obbetor.android.client.ui.view.GridSpacingDecoration;
import cn.obbetor.android.client.ui.view.VerticalBannerView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ScreenUtil3;
import cn.obbetor.android.client.common.log.Logger;

import com.bumptech.glide.Glide;
import com.jk.ad.manage.AdManage;
import com.jk.ad.view.ad.AdView;
import com.jk.ad.view.config.InnerConfig;
import com.jk.ad.view.widget.PixelView;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener (registered in init) and as the ads adapter's listener, so ad
 * height changes and scroll changes both end in the same margin and collapse logic.
 */
public class OrderFlowScrollView extends CustomNestedScrollView
    implements DrawerAdapter.AdsItemListener, CustomNestedScrollView.ScrollListener {
    private Context context;
    int adsUpdateCount;
    /**
     * Upper bound for the ads area in pixels: 900 by default, scaled down on short screens in
     * initViews, then set to 600 or 0 by updateAdsList.
     */
    private int adsMaxHeight = 900;
    /**
     * Extra height in pixels taken by the visible ad area, set by the top root layout listener and
     * onAdsHeightChanged; it raises the collapsed panel by DRAG_FACTOR times this value.
     */
    private int topOffset = 0;
    /**
     * Carousel interval in milliseconds, replaced by the first equity's interval times 1000 in
     * updateEquity.
     */
    private int equityIntervalMs = 4000;
    private int maxTopMargin;
    private OrderFlowFuncView funcView;
    private DisplayMetrics displayMetrics;
    private RecyclerView adsRecycler;
    private DrawerAdapter adsAdapter;
    /**
     * Last top margin written to topRoot, kept so updateTopMargin only calls setLayoutParams when
     * the target changes.
     */
    private int lastTopMargin;
    private int targetTopMargin;
    private View topRoot;
    private EDJLocationView locationView;
    private OrderFlowDriverView driverView;
    private TextView startTimeText;
    private TextView startAddrText;
    private TextView endAddrText;
    private OrderFlowShareView shareView;
    /**
     * Fraction of topOffset by which the collapsed panel rises: with topOffset 180 px it rises 54
     * px.
     */
    private static final float DRAG_FACTOR = 0.3f;

    private OnHeightChangeListener heightListener;
    private LinearLayout addrContainer;
    private VerticalBannerView equityBanner;
    private LinearLayout equityContainer;
    private List<DaijiaEquityInfo> equities = new ArrayList<>();
    private LinearLayout orderStateContainer;
    private TextView orderStateTitle;
    private TextView orderStateDesc;
    private View topDivider;
    private View driverDivider;
    private View addrDivider;
    private LinearLayout infoContainer;
    private OrderFeeView feeHolder;
    private View feeDivider;
    private ConstraintLayout vipContainer;
    private ImageView vipImage;
    private TextView vipContent;
    private TextView goBuyVipText;
    private LoopAdItem vipInfo;
    /**
     * Key orderNo_stateCode of the last ads list shown, used by updateAdsList to skip repeated
     * refreshes for the same order state.
     */
    private String lastAdsKey;
    private View commentDivider;
    private OrderCommentPanel commentHolder;
    private OrderFlowAdView bannerHolder;
    private LinearLayout jikeContainer;
    private AdView jikeBanner;
    public SafeCenterEnterView safeCenterView;
    public OrderFlowActions actions;

    /**
     * Safety-center data last seen for the order, compared in updateSafeCenter so the view is only
     * rebound when the data changes.
     */
    private SafeEnterData safeEnterData = null;

    /**
     * Both constructors inflate and look up views first, then register the scroll listener, so
     * onScrolled never runs before topRoot exists.
     */
    public OrderFlowScrollView(Context context) {
        super(context);
        this.context = context;
        initViews();
        init();
    }

    public OrderFlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
        init();
    }

    /**
     * Height the panel shows when collapsed: the header's measured height plus 30% of topOffset,
     * e.g. 800 + 180 × 0.3 = 854 px.
     */
    private int getCollapsedHeight() {
        return (int) (topRoot.getMeasuredHeight()
                      + topOffset * DRAG_FACTOR);
    }

    /**
     * Inflates the layout into this view, looks up every child, wraps the three ViewStubs in
     * holders that inflate them on demand, configures the ads list and installs the layout
     * listener that drives margin updates.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.order_flow_up_drag_view,this);
        topDivider=findViewById(R.id.id_v_divider1);
        driverDivider=findViewById(R.id.id_v_divider2);
        addrDivider=findViewById(R.id.id_v_divider3);
        feeDivider = findViewById(R.id.id_v_divider4);
        commentDivider = findViewById(R.id.id_v_divider5);
        topRoot = findViewById(R.id.id_ll_top_root);
        equityBanner = findViewById(R.id.id_vb_equity);
        equityContainer = findViewById(R.id.id_ll_equity_container);
        orderStateContainer = findViewById(R.id.id_ll_order_state);
        startTimeText = findViewById(R.id.id_tv_start_time);
        startAddrText = findViewById(R.id.id_tv_start_addr);
        endAddrText = findViewById(R.id.id_tv_end_addr);
        orderStateTitle=findViewById(R.id.id_tv_order_state_title);
        orderStateDesc=findViewById(R.id.id_tv_order_state_desc);
        infoContainer = findViewById(R.id.id_ll_info_container);
        driverView = findViewById(R.id.id_odv_driver_info);
        addrContainer = findViewById(R.id.id_ll_addr_container);
        funcView = findViewById(R.id.id_offv_func);
        shareView = findViewById(R.id.id_ofsv_share);
        vipContainer = findViewById(R.id.id_cl_buy_vip_container);
        vipImage = findViewById(R.id.id_iv_buy_vip);
        vipContent = findViewById(R.id.id_tv_buy_vip_content);
        goBuyVipText = findViewById(R.id.id_tv_go_buy_vip);

        jikeContainer = findViewById(R.id.id_ll_jike_container);
        jikeBanner = findViewById(R.id.id_jike_order_flow_banner);
        safeCenterView = findViewById(R.id.id_scev_safe);

        // Runs after jikeBanner is looked up; it is not yet measured here, so resetPull falls back
        // to the screen-width estimate.
        initJikeBanner();

        adsRecycler = findViewById(R.id.id_rv_ads);

        ViewStub feeStub = findViewById(R.id.id_ll_fee_container);
        feeHolder = new OrderFeeView(feeStub,context);

        ViewStub commentStub = findViewById(R.id.id_ll_order_flow_comment);
        commentHolder = new OrderCommentPanel(commentStub,context);

        ViewStub bannerStub = findViewById(R.id.id_vs_order_flow_banner);
        bannerHolder = new OrderFlowAdView(bannerStub,context);

        // Vertical scrolling is turned off in the ads list so the outer scroll view moves the
        // whole panel instead of the list scrolling on its own.
        LinearLayoutManager manager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setSmoothScrollbarEnabled(true);
        adsRecycler.setLayoutManager(manager);
        adsRecycler.setHasFixedSize(true);
        // 禁用掉 ndestedrecycler的嵌套滚动视图
        adsRecycler.setNestedScrollingEnabled(false);
        adsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Both gaps are 0 dp, so the decoration adds no spacing in practice.
        int spacing10 = DensityUtil.dp2px(context,0.0F);
        int spacing15 = DensityUtil.dp2px(context,0.0F);
        adsRecycler.addItemDecoration(new GridSpacingDecoration(spacing10,spacing15));

        displayMetrics = ScreenUtil3.getDisplayMetrics(getContext());
        // Multiplying before dividing keeps precision: a 1920 px tall screen gives 900 × 1920 /
        // 2340 = 738 px.
        if(displayMetrics.heightPixels < 2340 ){
            // 针对小屏幕做适配，把广告限制的高度，按照比例做一个缩小
            adsMaxHeight = adsMaxHeight * displayMetrics.heightPixels / 2340;
        }
        locationView = findViewById(R.id.id_elv_location);
        // Each layout of the header recomputes topOffset, so showing or hiding any ad area moves
        // the panel.
        topRoot.addOnLayoutChangeListener((v,l,t,r,b,oldl,oldt,oldr,oldb) -> {
            // An old top of 0 marks the first layout, which plays a one-time rotation via
            // ViewAnimator.rotate.
            if(oldt == 0){
                cn.obbetor.android.client.util.ViewAnimator.rotate(this, new AnticipateOvershootInterpolator(), 1000, 2, 360f);
            }

            // Either banner area reserves 60 dp, the ads list alone 30 dp, and nothing visible 0;
            // the banner check comes first, so it wins when both are shown.
            if(bannerHolder.getContentView().getVisibility() == View.VISIBLE || jikeContainer.getVisibility() == View.VISIBLE){
                topOffset = DensityUtil.dp2px(EDJApp.getInstance(),60.0F);
            }else {
                if(adsRecycler.getVisibility() == View.VISIBLE){
                    topOffset = DensityUtil.dp2px(EDJApp.getInstance(), 30.0F);
                }else{
                    topOffset = 0;
                }
            }

            int finalTopOffset = topOffset;
            // Posted to run after the current layout pass, since onAdsHeightChanged changes the
            // header's layout params and would otherwise request a layout from inside this
            // callback.
            v.post(() -> onAdsHeightChanged(finalTopOffset));
        });
    }

    public void setLocationVisible(boolean visible) {
        locationView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLocationListener(EDJLocationView.LocationChangeListener listener) {
        locationView.setLocationChangeListener(listener);
    }

    /**
     * Space left above the header is screen height minus header, status bar and navigation bar,
     * e.g. 2340 − (800 + 80 + 120) = 1340 px; the top margin is that minus 30% of topOffset (180
     * px → 1286), or minus the horizontal margin dimension when no ad is visible.
     */
    private void updateTopMargin() {
        int oldMax = maxTopMargin;
        maxTopMargin = displayMetrics.heightPixels - (topRoot.getMeasuredHeight()
                                                      + com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(EDJApp.getInstance().getTopActivity())
                                                      + ScreenUtil3.getNavigationBarHeight(EDJApp.getInstance().getTopActivity()));

        if(topOffset > 0){
            targetTopMargin = maxTopMargin - (int)(topOffset * DRAG_FACTOR);
        }else {
            targetTopMargin = maxTopMargin - EDJApp.getInstance().getResources().getDimensionPixelSize(R.dimen.order_flow_horizon_margin);
        }

        // Writing only on change avoids a relayout that would fire the layout listener again with
        // the same values.
        if(lastTopMargin != targetTopMargin) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topRoot.getLayoutParams();
            params.topMargin = targetTopMargin;
            topRoot.setLayoutParams(params);
            lastTopMargin = targetTopMargin;
        }

        getScrollY();
        // Re-evaluates the visible top height and collapse state, because the margin change moved
        // the header without a scroll event.
        onScrolled(getScrollY());
    }

    /**
     * Called both by the ads adapter and by the posted layout callback; it stores the new offset,
     * then recomputes the margin before telling the height listener the new collapsed height.
     */
    @Override
    public void onAdsHeightChanged(int h) {
        topOffset = h;
        updateTopMargin();

        if(heightListener != null) {
            heightListener.onHeightChanged(getCollapsedHeight());
        }
    }

    /**
     * Keeps one OrderFlowActions instance and only swaps its order, so the function row keeps the
     * same callback across order refreshes.
     */
    public void bindActions(OrderDetailResponse orderData) {
        if (actions == null) {
            actions = new OrderFlowActions(getContext(), orderData);
        } else {
            actions.setOrder(orderData);
        }
        funcView.setFuncs(orderData.getNavInfos(), actions);
    }

    /**
     * The address block only appears for the Canceled and CanceledByDriverNew states; every other
     * state hides it together with its divider.
     */
    public void updateAddressInfo(OrderDetailResponse order) {
        if(order.getOrderType() != OrderState.Canceled && order.getOrderType() != OrderState.CanceledByDriverNew){
            addrContainer.setVisibility(GONE);
            addrDivider.setVisibility(GONE);
        }else {
            addrContainer.setVisibility(VISIBLE);
            addrDivider.setVisibility(VISIBLE);
            startTimeText.setText(order.getStartTime());
            startAddrText.setText(order.getOrderEndPos() == null? "": order.getOrderEndPos().getName());
            // With no order location, a fixed message saying the order was canceled and has no
            // destination is shown instead.
            endAddrText.setText(order.getOrderLocation() == null? "因订单取消，无目的地信息":order.getOrderLocation().getName());
        }
    }

    /**
     * States whose code is below Completed1 hide the fee block; from then on the holder decides,
     * and its callbacks keep the divider visibility in step with the fee view.
     */
    public void updateFeeView(OrderDetailResponse orderDetailResponse) {
        if (orderDetailResponse.getOrderType().getCode() < OrderState.Completed1.getCode()) {
            feeHolder.hideView();
            feeDivider.setVisibility(GONE);
            return;
        }
        // The first argument is true once the order is no longer pending.
        feeHolder.bindOrder(!orderDetailResponse.isOrderPending(), orderDetailResponse, new OrderFeeView.FeeViewListener() {
            @Override
            public void onShowFee() {
                feeDivider.setVisibility(VISIBLE);
            }

            @Override
            public void onHideFee() {
                feeDivider.setVisibility(GONE);
            }
        });


    }

    public void init() {
        this.setScrollListener(this);
    }

    /**
     * Banner height from a fixed 355:78 width-to-height ratio; with no measured width the screen
     * width minus both horizontal margins is used, e.g. (1080 − 2 × 48) × 78 / 355 = 216 px.
     */
    public int resetPull() {
        int width = jikeBanner.getMeasuredWidth();
        if (width <= 0) {
            width = (AppUtil.getScreenWidth(getContext()) - getContext().getResources()
                    .getDimensionPixelSize(R.dimen.order_flow_horizon_margin) * 2);
        }
        int height = width * 78 / 355;
        return height;
    }

    /**
     * Releases the function row and refreshes the share view, then drops the actions and the
     * banner holder.
     */
    public void release(){
        if(funcView != null){
            funcView.release();
        }
        if(shareView != null){
            shareView.refresh();
        }
        actions = null;
        bannerHolder =  null;

    }

    /**
     * Sets up the ad banner for the C_ORDERPROCESS_UP position, sized by resetPull, and reports
     * show and click events for that position through AdTracker.
     */
    public void initJikeBanner(){
        InnerConfig config = new InnerConfig();
        config.setCornerRadius(2.f);
        jikeBanner.setInnerConfig(config);
        jikeBanner.setContainerColor(getResources().getColor(R.color.transparent));
        jikeBanner.setPosition(AdPosition.C_ORDERPROCESS_UP.getCode());
        jikeBanner.setHasPoint(false);
        jikeBanner.setSkip(false);
        jikeBanner.setOpenType(AdView.OPEN_TYPE_APP);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) jikeBanner.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = resetPull();
        jikeBanner.setLayoutParams(params);
        jikeBanner.setScaleType(PixelView.FIT_XY);
        jikeBanner.setOnAdPlayListener(new AdView.OnAdPlayListener() {
            @Override
            public void onAdShow(String adId) {
                AdItem adItem = AdItem.create();
                adItem.setPosition(AdPosition.C_ORDERPROCESS_UP.getCode());
                adItem.adId = adId;
                AdTracker.track(adItem, AdPosition.C_ORDERPROCESS_UP, ActionType.Show);
            }

            @Override
            public void onAdPlayClosed() {
                jikeContainer.setVisibility(GONE);
                jikeBanner.setVisibility(GONE);
            }

            @Override
            public void onAdClick(String adId, String url) {
                // 防止多次频繁点击
                if (AppUtil.isFastClick()) {
                    return;
                }

                // An empty URL opens nothing and records no click.
                if(!TextUtils.isEmpty(url)){
                    AppGlobals.orderApi.openUrl(getContext(), url);
                    AdItem adItem = AdItem.create();
                    adItem.setPosition(AdPosition.C_ORDERPROCESS_UP.getCode());
                    adItem.link = url;
                    adItem.adId = adId;
                    AdTracker.track(adItem, AdPosition.C_ORDERPROCESS_UP, ActionType.Click);
                }
            }

            @Override
            public void onAdPlayCompleted() {

            }
        });
    }

    /**
     * Reuses the fee listener type so the comment holder's show and hide callbacks toggle the
     * comment divider.
     */
    public void updateCommentView(OrderDetailResponse orderDetailResponse) {
        commentHolder.bindData(orderDetailResponse, new OrderFeeView.FeeViewListener() {
            @Override
            public void onShowFee() {
                commentDivider.setVisibility(VISIBLE);
            }

            @Override
            public void onHideFee() {
                commentDivider.setVisibility(GONE);
            }
        });
    }

    /**
     * Refreshes the equity carousel only when the list differs from the cached copy; an empty or
     * missing list hides the section and empties the cache, so the next non-empty list always
     * counts as changed.
     */
    public void updateEquity(OrderDetailResponse orderDetailResponse) {
        if(orderDetailResponse.getEquityInfos() == null || orderDetailResponse.getEquityInfos().size() == 0){
            if(equityContainer.getVisibility() != GONE) {
                equityContainer.setVisibility(View.GONE);
            }
            equities.clear();
            return ;
        }

        // 更新权益视图之前，先判断一下 数据是否和当前的一致，如果权益没有变化，就不进行刷新了
        boolean equal = true;
        if(equities==null && orderDetailResponse.getEquityInfos() !=null){
            equal = false;
        }
        else if(equities!=null && orderDetailResponse.getEquityInfos() ==null){
            equal = false;
        }
        else if(equities.size() != orderDetailResponse.getEquityInfos().size()){
            equal = false;
        }
        else {
            // Compares item by item with equals, treating two nulls at the same index as equal and
            // a null against a non-null as a change.
            for(int i = 0; i < equities.size(); i++){
                if(equities.get(i) == null && orderDetailResponse.getEquityInfos().get(i) == null) {
                    continue;
                } else if((equities.get(i) != null && orderDetailResponse.getEquityInfos().get(i) == null) || (equities.get(i) == null && orderDetailResponse.getEquityInfos().get(i) != null)){
                    equal = false;
                    break;
                } else {
                    if(!equities.get(i).equals(orderDetailResponse.getEquityInfos().get(i))){
                        equal = false;
                        break;
                    }
                }
            }
        }
        if(equal){
            Logger.d("订单流"," >>>> 订单流中权益没有变化，不刷新权益视图");
            return;
        }

        // The field keeps its own list of the same items, so later comparisons are made against
        // what was actually bound.
        equities.clear();
        equities.addAll(orderDetailResponse.getEquityInfos());

        equityContainer.setVisibility(View.VISIBLE);
        // The first item's interval is in seconds, e.g. 5 becomes 5000 ms for the whole carousel.
        equityIntervalMs = equities.get(0).getInterval()*1000;
        // With exactly one item the banner is set up in single-click mode.
        boolean isSingleClick = equities!=null && equities.size() == 1? true: false;
        try {
            EquityAdapter equityAdapter = new EquityAdapter(equities);
            // The loop is stopped before swapping the adapter and restarted after; any exception
            // from the banner is logged and ignored so the rest of the refresh goes on.
            equityBanner.stopLoop();
            equityBanner.setAdapter(equityAdapter, isSingleClick, equityIntervalMs);
            equityBanner.startLoop();
        } catch (Exception e) {
            Logger.d("订单流","每次回调都刷新权益轮播控件，这时候会触发内部抛出异常");
        }
    }

    /**
     * An empty start-address text hides the whole state block and its divider; otherwise the start
     * text is the title and the end text an optional description, both parsed as HTML.
     */
    public void updateOrderState(OrderDetailResponse orderDetailResponse) {
        if(TextUtils.isEmpty(orderDetailResponse.getOrderStartAddress())) {
            orderStateContainer.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            return;
        }
        orderStateContainer.setVisibility(View.VISIBLE);
        topDivider.setVisibility(View.VISIBLE);

        if(TextUtils.isEmpty(orderDetailResponse.getOrderEndAddress())){
            orderStateDesc.setVisibility(View.GONE);
        }else {
            orderStateDesc.setVisibility(View.VISIBLE);
            orderStateDesc.setText(Html.fromHtml(orderDetailResponse.getOrderEndAddress()));
        }
        orderStateTitle.setText(Html.fromHtml(orderDetailResponse.getOrderStartAddress()));
    }


    /**
     * Receives the collapsed panel height in pixels each time the ad offset changes.
     */
    public interface OnHeightChangeListener {
        void onHeightChanged(int height);
    }

    /**
     * Handles the function row's callbacks for the current order; each handler turns a tap into a
     * dialog, an activity, a dial intent or a chat, reading values from the order or the tapped
     * entry's extra data.
     */
    public static class OrderFlowActions extends OrderListCallback {

        OrderDetailResponse order;
        Context context;

        public OrderFlowActions(Context context, OrderDetailResponse order) {
            this.order = order;
            this.context = context;
        }

        public void setOrder(OrderDetailResponse order) {
            this.order = order;
        }

        /**
         * Opens the contact picker preset with the order's notice phone; when that phone is the
         * logged-in user's own, the my_number text is passed instead, and a picked contact with a
         * phone starts a contact update.
         */
        @Override
        public void onClear() {
            if (order == null) {
                return;
            }
            String currentPhone = order.getOrderNotice();
            if (!TextUtils.isEmpty(order.getOrderNotice()) && UserSession.getUserInfo().phone.equals(order.getOrderNotice())) {
                //如果是自己的
                currentPhone = context.getResources().getString(R.string.my_number);
            }
            SelectContactActivity.startSelectWithNumber(false, order == null ? "" : currentPhone, contactInfo -> {
                if (contactInfo != null && !TextUtils.isEmpty(contactInfo.phone)) {
                    new ContactUpdateTask(this, context, contactInfo).updateContact(contactInfo.name, contactInfo.phone).show();
                }
            });
        }

        @Override
        public void onCancel() {
            if (order == null) {
                return;
            }
            SelectAddressActivity.startSelectAddressWithItem(null, context.getString(R.string.txt_input_address_end),
                                                     SelectAddressActivity.MODE_END, "FROM_ADDRESS_END", address -> {
                        if (address != null) {
                            new ModifyDestinationDialog(context)
                                .setDestination(address, order.getDaijiaOrderSid())
                                .show();
                        }
                    });
        }

        @Override
        public void onOrderSelected(DaijiaNavInfo navInfo) {
            if (navInfo.extra == null) {
                return;
            }
            new DriverInfoDialog(context)
                .setNavInfo(navInfo)
                .show();
        }

        /**
         * Reports the call click, then dials the entry's URL, showing a hint first if the number
         * is marked virtual.
         */
        @Override
        public void onOrderUpdated(DaijiaNavInfo navInfo) {
            EventReporter.reportSelectValue(order.getOrderMapUrl(), order.getPaymentChannel().getCode(),
                EventPage.CallDriver.getValue(), EventAction.Click.getValue(), order.getOrderType() + "");
            //判断虚拟号码
            boolean popVirtualNumber = AppGlobals.appPrefs.getBoolean("pop_virtual_number", true);

            String tail = navInfo.getUrl();
            int isVirtual = 0;
            try {
                // The extra object is serialized with Gson and reparsed so its fields can be read
                // by key; optInt gives 0 when isVirtual is missing, which means a direct dial.
                JSONObject extraJsonObject = new JSONObject(AppGlobals.gson.toJson(navInfo.extra));
                isVirtual = extraJsonObject.optInt("isVirtual");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The hint shows only while the stored flag is true (default true) and the flag is
            // cleared at once, so it appears a single time; dialing from the hint happens only
            // when the user confirms.
            if (isVirtual == 1 && popVirtualNumber){
                DialogUtils.showHintDialog(context, (dialog, which) -> {
                    Uri uri = Uri.parse(tail);
                    // 创建Intent对象
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    context.startActivity(intent);
                });
                AppGlobals.appPrefs.edit().putBoolean("pop_virtual_number", false).apply();
            }else {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tail));
                // Dialing is skipped when no app can handle the dial intent.
                if(intent.resolveActivity(context.getPackageManager()) != null){
                    context.startActivity(intent);
                }
            }
        }


        @Override
        public void onOrdersLoaded(List<DaijiaNavInfo> navInfos) {
            new MoreFuncDialog(context)
                .setItems(navInfos.subList(5, navInfos.size()))
                .show();
        }

        @Override
        public void onOrderRemoved(DaijiaNavInfo navInfo) {
            if (navInfo.extra == null || order == null) {
                return;
            }
            String myDriverId = null;
            try {
                JSONObject extraJsonObject = new JSONObject(AppGlobals.gson.toJson(navInfo.extra));
                myDriverId = extraJsonObject.optString("driver_id");
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(1);
                chatInfo.setId(myDriverId);
                chatInfo.setChatName(order != null?order.getDriverAvatar() + " " + myDriverId:myDriverId);
                if (order.getOrderType().getCode() <= OrderState.Destination.getCode()){
                    chatInfo.setEnableChat(true);
                }else {
                    chatInfo.setEnableChat(false);
                }
                ChatActivity.startChatActivity(context , chatInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOrderAdded(DaijiaNavInfo navInfo) {
            if (navInfo.extra == null) {
                return;
            }
            try {
                JSONObject extraJsonObject = new JSONObject(AppGlobals.gson.toJson(navInfo.extra));
                ReportPoliceActivity.start(context, SafeCenterConfig.FROM_ORDER_FLOW,
                                       extraJsonObject.optString("order_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateShare(OrderDetailResponse orderDetailResponse) {
        shareView.bind(orderDetailResponse);
    }

    /**
     * Top height in pixels at or below which the panel counts as collapsed in onScrolled.
     */
    private int collapseThreshold;

    public void setCollapseThreshold(int threshold){
        this.collapseThreshold = threshold;
    }

    /**
     * A missing VIP offer clears the cache and hides the banner; otherwise the banner is rebound
     * only when the offer differs by equals from the cached one.
     */
    public void updateVipBanner(OrderDetailResponse orderDetailResponse) {
        if (orderDetailResponse.getBuyVip() == null) {
            vipInfo = null;
            if(vipContainer.getVisibility() != GONE) {
                vipContainer.setVisibility(View.GONE);
            }
            return;
        }
        boolean result = true;
        if (vipInfo != null) {
            result = !vipInfo.equals(orderDetailResponse.getBuyVip());
        }

        if (result) {
            vipInfo = orderDetailResponse.getBuyVip();
            vipContainer.setVisibility(VISIBLE);
            Glide.with(context).load(orderDetailResponse.getBuyVip().image).into(vipImage);
            vipContent.setText(Html.fromHtml(orderDetailResponse.getBuyVip().desc));
            goBuyVipText.setText(orderDetailResponse.getBuyVip().buttonText);
            // The listener captures this response, so a tap opens the URL of the offer that was
            // bound, ignoring taps inside the fast-click window.
            goBuyVipText.setOnClickListener(
                v -> {
                    if(AppUtil.isFastClick()) {
                        return;
                    }
                    AppGlobals.orderApi.openUrlFromGlobal(orderDetailResponse.getBuyVip().url);
                });
        }
    }

    int lastScrollTop = -1;   // nothing measured yet: the first call computes the top height
    int lastScrollY = 0;
    boolean isCollapse = false;

    @Override
    public void onScrolled(int scrollY) {
        // Recomputes only when header top plus scroll differs from the last pair; the visible top
        // height is header top minus scroll plus 51 dp, e.g. 1286 − 400 + 153 = 1039 px at density
        // 3.
        if(lastScrollTop + lastScrollY != topRoot.getTop() + scrollY){
            setTopHeight(topRoot.getTop() - scrollY + DensityUtil.dp2px(getContext(),51.0F));
            lastScrollTop = topRoot.getTop();
            lastScrollY = scrollY;
        }

        // The event is posted only when the collapsed state flips, not on every scroll step.
        boolean isCollapsed = getTopHeight() <= collapseThreshold;
        if(isCollapsed != isCollapse) {
            isCollapse = isCollapsed;
            AppGlobals.adEventBus.post(new BooleanEvent(isCollapse));
        }
    }

    public void setHeightListener(OnHeightChangeListener listener){
        heightListener = listener;
    }

    /**
     * Shows the position's ad banner only when the banner holder reports its ad loaded, ads are
     * enabled in the start config, and the ad manager finds at least one ad; every other path,
     * including an exception, hides both views.
     */
    public void updateBanner(OrderState orderState, int type, String id, String extra) {
        bannerHolder.updateAd(orderState, type, id, extra, loaded -> {
            if (loaded) {
                if (StartConfigManager.getInstance().getStartConfig().isAdEnabled()) {
                    try {
                        AdManage.getInstance().checkAds(AdPosition.C_ORDERPROCESS_UP.getCode(), count -> {
                            Logger.d("JIKEAD", ">>> 记刻订单流广告数量:" + count);
                            if (count > 0) {
                                jikeContainer.setVisibility(VISIBLE);
                                jikeBanner.show();
                                jikeBanner.setVisibility(VISIBLE);
                            } else {
                                if (jikeContainer.getVisibility() != GONE) {
                                    jikeContainer.setVisibility(GONE);
                                }
                                if (jikeBanner.getVisibility() != GONE) {
                                    jikeBanner.setVisibility(GONE);
                                }
                            }
                        });
                    } catch (Exception e) {
                        if (jikeContainer.getVisibility() != GONE) {
                            jikeContainer.setVisibility(GONE);
                        }
                        if (jikeBanner.getVisibility() != GONE) {
                            jikeBanner.setVisibility(GONE);
                        }
                        Logger.d("JIKEAD", ">>> 记刻订单流广告出现异常，捕获住了 ");
                    }
                } else {
                    if (jikeContainer.getVisibility() != GONE) {
                        jikeContainer.setVisibility(GONE);
                    }
                    if (jikeBanner.getVisibility() != GONE) {
                        jikeBanner.setVisibility(GONE);
                    }
                }
            } else {
                if (jikeContainer.getVisibility() != GONE) {
                    jikeContainer.setVisibility(GONE);
                }
                if (jikeBanner.getVisibility() != GONE) {
                    jikeBanner.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Every call counts up adsUpdateCount; the list is skipped when the key orderNo_stateCode,
     * e.g. A123_5, equals the last one shown.
     */
    public void updateAdsList(OrderState orderState, String orderNo) {
        adsUpdateCount++;
        String key = orderNo + "_" + orderState.getCode();
        if(!TextUtils.isEmpty(lastAdsKey) && key.equals(lastAdsKey)){
            // 和上次的key一致，就不再刷新了
            return;
        }

        // No data, or a state outside Accepted through Destination, hides the list and sets its
        // height bound to 0; lastAdsKey is left alone, so the same key is checked again on the
        // next call.
        List<DrawerItem> datas = AppState.getAdsList(key);
        if(datas == null|| datas.size() == 0
            || orderState.getCode() < OrderState.Accepted.getCode()
            || orderState.getCode() > OrderState.Destination.getCode()){
            // Clearing the adapter and the cached recommendations only happens once an adapter was
            // created.
            if(adsAdapter != null){
                adsAdapter.clear();
                AppState.clearRecommend(key);
            }
            adsRecycler.setVisibility(GONE);
            adsMaxHeight = 0;
            return;
        }

        lastAdsKey = key;
        adsMaxHeight = 600;
        adsRecycler.setVisibility(VISIBLE);
        // 遍历data， 按照业务的规则更改类型
        datas = mapAdsType(datas);

        // The adapter is built on first use with this view as its listener and later only receives
        // new data.
        if(adsAdapter == null) {
            adsAdapter = new DrawerAdapter(context);
            adsAdapter.setData(datas);
            adsAdapter.setListener(this);
            adsRecycler.setAdapter(adsAdapter);
        } else {
            adsAdapter.setData(datas);
        }
    }

    /**
     * Animates the header's top margin from start to end over 300 ms, updating the layout params
     * each frame; equal values do nothing.
     */
    private void animateTopMargin(int start, int end) {
        Logger.d("上拉抽屉",">>> performAnim");
        if(start == end){
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(valueAnimator -> {
            int v = (int) valueAnimator.getAnimatedValue();
            Logger.d("上拉抽屉",">>> animator:" + v);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topRoot.getLayoutParams();
            params.topMargin = v;
            topRoot.setLayoutParams(params);
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Rewrites viewType in place and returns the same list: typeCode "1" → 3, "2" → 4, "3" → 2,
     * "A" → 1; other codes keep their viewType.
     */
    private List<DrawerItem> mapAdsType(List<DrawerItem> list) {
        for (int i = 0, size = list.size(); i < size; i++) {
            if ("1".equals(list.get(i).typeCode)) {
                list.get(i).viewType = 3;
            } else if ("2".equals(list.get(i).typeCode)) {
                list.get(i).viewType = 4;
            } else if ("3".equals(list.get(i).typeCode)) {
                list.get(i).viewType = 2;
            } else if ("A".equals(list.get(i).typeCode)) {
                list.get(i).viewType = 1;
            }
        }
        return list;
    }

    public void updateSafeCenter(OrderDetailResponse order) {
        // 安心中心轮播
        if(TextUtils.isEmpty(order.getDaijiaOrderSid()) || AppState.getSafeEnterData(order.getDaijiaOrderSid()) == null){
            safeCenterView.setVisibility(View.GONE);
        }else {
            // Rebinds only when the stored data differs from what was last seen, so the carousel
            // is not restarted on every order refresh.
            if(safeEnterData == null || !safeEnterData.equals(AppState.getSafeEnterData(order.getDaijiaOrderSid()))){
                safeCenterView.setVisibility(View.VISIBLE);
                safeCenterView.bind(SafeCenterConfig.FROM_ORDER_FLOW, AppState.getSafeEnterData(order.getDaijiaOrderSid())
                    , order.getDaijiaOrderSid(), (callback,data1)->{
                        if(order.getNavInfos() != null && order.getNavInfos().size() != 0){
                            for(DaijiaNavInfo info: order.getNavInfos()){
                                if(info != null){
                                    String url = info.getUrl();
                                    // 必须是以 obbetor:// 开头的，并且还要是行程分享
                                    if(url.startsWith("obbetor://")
                                        && PageRoute.fromCode(PageRoute.parseIdFromUrl(url)) == PageRoute.JourneyShare){
                                        new DriverInfoDialog(context).setNavInfo(info).show();
                                        return;
                                    }
                                }
                            }

                        }
                        if(callback!=null){
                            callback.proceed();
                        }
                    });
            }
        }
        // Recorded on every call, including null, so data that disappears and comes back is bound
        // again.
        safeEnterData = AppState.getSafeEnterData(order.getDaijiaOrderSid());
    }

    /**
     * Null input does nothing; a Canceled order hides the driver block, driver info present shows
     * and updates it, and in any other case its visibility stays as it was.
     */
    public void updateDriverInfo(OrderDetailResponse orderDetailResponse) {
        if(orderDetailResponse == null){
            return ;
        }
        if(orderDetailResponse.getOrderType() == OrderState.Canceled){
            driverView.setVisibility(GONE);
            driverDivider.setVisibility(GONE);
        }else if(orderDetailResponse.getDriverInfo() != null){
            driverView.setVisibility(VISIBLE);
            driverDivider.setVisibility(VISIBLE);
            driverView.updateDriver(orderDetailResponse);
        }
    }
}
