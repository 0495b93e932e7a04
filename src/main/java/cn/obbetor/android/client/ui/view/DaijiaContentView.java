/*
 * Hosts the main home content area and reacts to events from AppGlobals.adEventBus, which it joins
 * in the constructor and leaves only in release(). bindHomeData decides whether the ad area
 * appears and fills either a single static banner or a looping banner. Two fields,
 * unfinishedVisible and orderType, are updated by OrderVisibleEvent and UnfinishedOrderEvent, and
 * together they decide whether the unfinished-order card and the ad area are shown. After a bind
 * or a LayoutChangedEvent, a one-shot pre-draw listener records the order layout's screen position
 * in the static statusBarOffset. getBackgroundColorRes then uses that value as the upper bound
 * when choosing the map-layer tint.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UnfinishedOrderType;
import cn.obbetor.android.client.core.event.LayoutChangedEvent;
import cn.obbetor.android.client.core.event.MapLayerEvent;
import cn.obbetor.android.client.core.event.OrderVisibleEvent;
import cn.obbetor.android.client.core.event.RecommendEvent;
import cn.obbetor.android.client.core.event.SafeCenterEvent;
import cn.obbetor.android.client.core.event.SingleBannerEvent;
import cn.obbetor.android.client.core.event.UnfinishedOrderEvent;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.daijia.DrawerResponse;
import cn.obbetor.android.client.daijia.LoopAdItem;
import cn.obbetor.android.client.model.UnfinishedOrder;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeDiscoveryAdView;
import cn.obbetor.android.client.module.order.ui.submit.DaiJiaOrderView;
import cn.obbetor.android.client.module.order.ui.submit.EsimateRecommendView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderPresenter;
import cn.obbetor.android.client.module.order.ui.submit.UnFinishedOrderView;
import cn.obbetor.android.client.module.safecenter.SafeCenterConfig;
import cn.obbetor.android.client.module.safecenter.SafeCenterEnterView;
import cn.obbetor.android.client.router.event.order.UnfinishedOrderTipEvent;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.CircleTransformation;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ScreenUtil3;

import java.util.List;

/**
 * 介绍: 代驾页面
 */
@ViewMapping(R.layout.view_content_daijia)
public class DaijiaContentView extends FrameLayout {
    private int topOffset = 0;
    private DisplayMetrics displayMetrics;
    @ViewMapping(R.id.view_discovery_ad)
    public HomeDiscoveryAdView discoveryAdView; //发现

    /**
     * Starts true and is overwritten by each OrderVisibleEvent; the delayed ad reveal and the
     * unfinished-order card both check it.
     */
    private boolean unfinishedVisible = true;
    /**
     * Starts as the "no unfinished order" code, so the card stays hidden until an
     * UnfinishedOrderEvent supplies a real type.
     */
    private int orderType = UnfinishedOrderType.NO_UNFINISHED.getCode();
    @ViewMapping(R.id.rl_daijia_content)
    public RelativeLayout daijiaContentLayout;
    @ViewMapping(R.id.ll_daijia_order)
    public LinearLayout daijiaOrderLayout;//内容根
    /**
     * Static, so every instance shares one value; it is written by the pre-draw listener and read
     * in getBackgroundColorRes.
     */
    public static int statusBarOffset;
    private Context context;
    public DaijiaContentView(@NonNull Context context) {
        this(context, null);
    }

    public DaijiaContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Registration happens here, but unregistering happens only in release(), so the owner
        // must call release() or this view stays subscribed.
        AppGlobals.adEventBus.register(this);
        initView();
    }

    public void initView() {
        // The returned view becomes this frame's child, and the @ViewMapping fields are used below
        // without null checks.
        View adView = ViewMapUtil.map(this);
        addView(adView);
        //拿到屏幕的高宽
        displayMetrics = ScreenUtil3.getDisplayMetrics(this.getContext());

        if (displayMetrics.heightPixels < 2340) {
            // 按 2340 像素高度等比缩放
            topOffset = displayMetrics.heightPixels * topOffset / 2340;
        }
    }

    @ViewMapping(R.id.order_ad_rl)
    public RelativeLayout orderAdLayout;

    @ViewMapping(R.id.banner)
    public VerticalBannerView banner;
    @ViewMapping(R.id.esimate_recommend)
    public EsimateRecommendView esimateRecommendView;


    //未完成订单
    @ViewMapping(R.id.unfinished_order_rl)
    public UnFinishedOrderView unFinishedOrderView;


    /**
     * 提交页面tab容器
     */
    @ViewMapping(R.id.view_tab_container)
    public SubmitTabLayout submitTabLayout;
    @ViewMapping(R.id.view_location)
    public EDJLocationView locationView;
    @ViewMapping(R.id.view_daijia_order)
    public DaiJiaOrderView daiJiaOrderView;
    @ViewMapping(R.id.safe_view)
    public SafeCenterEnterView safeCenterView;
    @ViewMapping(R.id.single_banner)
    public View singleBanner;
    private DrawerResponse homeInfo;

    public void bindHomeData(DrawerResponse info) {
        // With null data the ad area and the unfinished card are hidden and the stored info is
        // cleared, so pending delayed reveals no longer match.
        if (info == null) {
            orderAdLayout.setVisibility(View.GONE);
            unFinishedOrderView.setVisibility(GONE);
            this.topOffset = 0;
            if (this.homeInfo != null) {
                this.homeInfo = null;
            }
            return;
        }
        this.homeInfo = info;
        if (info.adInfo != null && (info.adInfo.ads != null && info.adInfo.ads.size() > 0)) {
            // The 500 ms delayed reveal checks again that the area is still meant to be visible
            // and that homeInfo is still this same object, so a newer bind, a null bind or a hide
            // event within the delay stops a stale reveal.
            Globals.UI_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (unfinishedVisible && homeInfo == info) {
                        orderAdLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
            // Banner content is filled at once, even though its container only becomes visible
            // after the delay.
            showBanners(info.adInfo.ads, info.adInfo.interval);
        } else {
            orderAdLayout.setVisibility(View.GONE);
        }
        // Each bind can move the order layout, so the offset is measured again.
        observeLayoutOffset();
    }

    public void release() {
        AppGlobals.adEventBus.unregister(this);
        if (daiJiaOrderView != null) {
            daiJiaOrderView.unregisterBus();
        }
        if (submitTabLayout != null) {
            submitTabLayout.onDetach();
        }
        if (unFinishedOrderView != null) {
            unFinishedOrderView.unregisterBus();
        }
        if (safeCenterView != null){
            safeCenterView.release();
        }
    }


    @Event(runOn = ThreadType.MAIN)
    public void onSafeCenterData(SafeCenterEvent event) {
        // The data is stored in global AppState before the null check, so a null event also clears
        // the shared value.
        AppState.safeCenterData = event.getData();
        if (AppState.safeCenterData == null) {
            safeCenterView.setVisibility(GONE);
        } else {
            safeCenterView.setVisibility(VISIBLE);
            safeCenterView.bind(SafeCenterConfig.SOURCE_HOME, AppState.safeCenterData, "", null);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLayoutChanged(LayoutChangedEvent event) {
        observeLayoutOffset();
    }

    private void observeLayoutOffset() {
        daijiaOrderLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself before doing anything, so each observeLayoutOffset
                // call measures exactly once; repeated calls each add a fresh listener.
                daijiaOrderLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] loc = new int[2];
                daijiaOrderLayout.getLocationOnScreen(loc);
                int statusBarHeight = AppUtil.getStatusBarHeight(context);
                // The status bar height is subtracted only when the layout sits below it; for
                // example, a y of 900 with a 60-pixel bar gives 840, while a y of 40 is kept as
                // 40.
                if (loc[1] > statusBarHeight) {
                    statusBarOffset = loc[1] - statusBarHeight;
                } else {
                    statusBarOffset = loc[1];
                }
                statusBarOffset = adjustOffset(statusBarOffset);
                // Returning true lets the pending frame draw normally.
                return true;
            }
        });

    }

    /**
     * Adds 50 dp for the three order types below unless sure-submit mode is set.
     * SubmitOrderPresenter.configItem must be non-null by the first pre-draw.
     */
    private int adjustOffset(int statusBarOffset) {
        if (!SubmitNeedEndAddressView.isSureSubmitMode) {
            int currentOrderType = PageRoute.parseIdFromUrl(SubmitOrderPresenter.configItem.actionUrl);
            if (currentOrderType == PageRoute.CallDriverForOther.getCode() ||
                    currentOrderType == PageRoute.AppointmentOrder.getCode() ||
                    currentOrderType == PageRoute.LongDistance.getCode()) {
                statusBarOffset += DensityUtil.dp2px(context, 50);
            }
        }
        return statusBarOffset;
    }

    private void notifyUnfinishedOrder() {
        // The tip event is posted only for a logged-in user whose orderStatus is "0", once
        // HomeActivity has been created, and only while the per-user flag is unset.
        if (UserSession.isLoggedIn() && UserSession.getUserInfo() != null && !TextUtils.isEmpty(UserSession.getUserInfo().orderStatus) && UserSession.getUserInfo().orderStatus.equals("0") && HomeActivity.sCreated && !isToastShown()) {
            AppGlobals.adEventBus.post(new UnfinishedOrderTipEvent(null));
        }
    }

    private boolean isToastShown() {
        // The key includes the user id, so each account has its own flag, defaulting to false.
        return AppGlobals.appConfigPrefs.getBoolean("is_toasted" + UserSession.getUserInfo().userId, false);
    }

    private void showBanners(List<LoopAdItem> ads, int timInterval) {
        // Exactly one ad uses the static single banner; any other count uses the looping banner,
        // and from bindHomeData that means two or more ads.
        if (ads != null && ads.size() == 1) {
            singleBanner.setVisibility(View.VISIBLE);
            banner.setVisibility(GONE);
            bindBanner(ads.get(0));
        } else {
            singleBanner.setVisibility(View.GONE);
            banner.setVisibility(View.VISIBLE);
            // The interval is in seconds; zero or negative becomes 5, which is passed on as 5000
            // ms.
            timInterval = timInterval <= 0 ? 5 : timInterval;
            try{
                SubmitBannerAdapter adapter = new SubmitBannerAdapter(ads);
                if (banner != null) {
                    // The loop is stopped before the adapter is swapped and started again
                    // afterwards.
                    banner.stopLoop();
                    banner.setAdapter(adapter, false, timInterval * 1000);
                    banner.startLoop();
                }
            }catch (Exception e){
                // Exceptions thrown while refreshing the looping banner are logged and swallowed,
                // so the binding continues.
                Logger.e("订单流", "每次回调都刷新权益轮播控件，这时候会触发内部抛出异常");
            }
        }

    }
    @Event(runOn = ThreadType.MAIN)
    public void onBannerEvent(SingleBannerEvent event) {
        // The single banner's content is updated without changing the visibility of the single or
        // looping banner.
        bindBanner(event.getData());
    }

    private void bindBanner(final LoopAdItem item) {
        // A null item leaves the previous content, including the old click target, in place.
        if (item == null) {
            return;
        }
        TextView title = singleBanner.findViewById(R.id.title);
        TextView btn = singleBanner.findViewById(R.id.tvBtn);
        ImageView iv = singleBanner.findViewById(R.id.banner_img);
        // An empty title keeps whatever text the view already shows.
        if (!TextUtils.isEmpty(item.title)) {
            title.setText(item.title);
        }
        if (TextUtils.isEmpty(item.buttonText)) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText(item.buttonText);
        }
        if (!TextUtils.isEmpty(item.image)) {
            // Loading with the application context means the request is not tied to this view's
            // lifecycle; the default background is used both while loading and on failure.
            Glide.with(BaseApplication.getGlobalContext()).load(item.image).transform(new CircleTransformation()).placeholder(R.drawable.ad_default_bg).error(R.drawable.ad_default_bg).into(iv);
        } else {
            iv.setBackgroundResource(R.drawable.ad_default_bg);
        }
        // The listener is replaced on each bind, so clicks always open the most recently bound
        // item's URL.
        singleBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while HomeActivity.sBottomShown is set, and also when the
                // item has no URL.
                if (!HomeActivity.sBottomShown) {
                    if (!TextUtils.isEmpty(item.url)) {
                        AppGlobals.orderApi.openUrl(EDJApp.getInstance(), item.url);
                    }
                }
            }
        });
    }

    @Event(runOn = ThreadType.MAIN)
        public void onRecommendEvent(RecommendEvent event) {
        LoopAdItem data = event.getData();
        if (data == null) {
            esimateRecommendView.setVisibility(GONE);
        } else {
            esimateRecommendView.setVisibility(VISIBLE);
            esimateRecommendView.bind(data);
        }
    }

    private int getBackgroundColorRes(int layer) {
        // The upper bound is statusBarOffset minus 500, but never less than 900; for example, an
        // offset of 1600 gives 1100, and an offset of 1200 gives 900.
        int bottom = (statusBarOffset - 500) < 900 ? 900 : (statusBarOffset - 500);
        // Values of zero or less, or above the bound, give no tint.
        if (layer <= 0 || layer > (bottom)) {
            return R.color.transparent;
        }
        int color = R.color.transparent;
        // Tints step in 100-unit bands, getting more opaque as the value falls; with a bound of
        // 1100, a value of 1000 gives the 45 tint, 650 gives 65, and 300 gives 95.
        if (layer <= (bottom) && layer > 800) {
            color = R.color.home_map_layer_45;
        } else if (layer <= 800 && layer > 700) {
            color = R.color.home_map_layer_55;
        } else if (layer <= 700 && layer > 600) {
            color = R.color.home_map_layer_65;
        } else if (layer <= 600 && layer > 500) {
            color = R.color.home_map_layer_75;
        } else if (layer <= 500 && layer > 400) {
            color = R.color.home_map_layer_85;
        } else if (layer <= 400) {
            color = R.color.home_map_layer_95;
        }
        return color;
    }

    /**
     * 更改地图透明度
     */
    @Event(runOn = ThreadType.MAIN)
    public void onMapLayerEvent(MapLayerEvent event) {
        // The event's integer is treated as the layer value for getBackgroundColorRes, not as a
        // color.
        int color = event.getData();
        int colorRes = getBackgroundColorRes(color);
        daijiaContentLayout.setBackgroundResource(colorRes);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderVisibleEvent(OrderVisibleEvent e) {
        unfinishedVisible = e.getData();
        if (unFinishedOrderView != null) {
            Logger.d("UnFinishedOrderModel__","mOrderType2:" + orderType);
            // The card shows only when the area is visible and an unfinished order type has been
            // received.
            unFinishedOrderView.setVisibility(unfinishedVisible && orderType != UnfinishedOrderType.NO_UNFINISHED.getCode() ? VISIBLE : GONE);
            Logger.d("UnFinishedOrderModel__","" + (unFinishedOrderView.getVisibility() == VISIBLE ? 1 : 0));
        }
        // The ad area is toggled only when the stored home data has ads; otherwise it keeps its
        // current visibility.
        if (orderAdLayout != null && this.homeInfo != null && this.homeInfo.adInfo != null && this.homeInfo.adInfo.ads != null && this.homeInfo.adInfo.ads.size() > 0) {
            orderAdLayout.setVisibility(unfinishedVisible ? VISIBLE : GONE);
        }
        if (unfinishedVisible){
            // Making the order area visible always hides the recommendation view.
            esimateRecommendView.setVisibility(View.GONE);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderTypeEvent(UnfinishedOrderEvent e) {
        UnfinishedOrder data = e.getData();
        // The event data is used without a null check.
        this.orderType = data.orderType;
        Logger.d("UnFinishedOrderModel__","mOrderType1:" + orderType);
        // The card is still bound while hidden so that its data stays current; only this branch
        // can post the unfinished-order tip.
        if (data.orderType == UnfinishedOrderType.NO_UNFINISHED.getCode() || !unfinishedVisible) {
            unFinishedOrderView.bindOrder(data);
            unFinishedOrderView.setVisibility(GONE);
            Logger.d("UnFinishedOrderModel__","2");
            notifyUnfinishedOrder();
        } else {
            Logger.d("UnFinishedOrderModel__","1");
            // The card is made visible before binding, which is the reverse of the hidden branch.
            unFinishedOrderView.setVisibility(VISIBLE);
            unFinishedOrderView.bindOrder(data);
        }
    }
}
