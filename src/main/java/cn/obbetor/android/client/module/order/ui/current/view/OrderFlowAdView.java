/*
 * Shows an order-flow banner ad inside a stub-backed view and reports its exposures and clicks.
 * updateAd is called with each new order state: it skips repeats, reports a page visit once per
 * instance outside the calling states, and either hands the cached ad map to refreshAds or hides
 * itself. refreshAds picks the ad keyed by the state code for four trip states, sizes and loads
 * the image with Glide, wires the click to open the ad link, and calls trackAdExposure once the
 * image is ready. Where the callback is invoked, its flag separates those trip states from the
 * others; it is not invoked when an ad is found.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.ad.model.OrderAd;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.tracking.ActionType;
import cn.obbetor.android.client.tracking.AdItem;
import cn.obbetor.android.client.tracking.AdPosition;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.ui.view.BaseStubView;
import cn.obbetor.android.client.util.AppUtil;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;

public class OrderFlowAdView extends BaseStubView {
    /**
     * Tells the caller, on the paths that report it, whether the current state belongs to the
     * ad-bearing part of the trip.
     */
    public interface AdResultCallback {
        void onResult(boolean hasAd);
    }

    private ImageView bannerView;
    private String orderNo, orderTag;
    private AdItem adTrackInfo;
    private OrderAd adInfo;
    /**
     * Last state passed to updateAd; it starts at Unknown, so the first call with any other state
     * refreshes.
     */
    private OrderState orderState = OrderState.Unknown;
    /**
     * State in which the last exposure was tracked; null until the first image is shown.
     */
    private OrderState shownState;
    /**
     * Ensures the page-visit event is reported at most once per instance.
     */
    private boolean statsReported;

    public OrderFlowAdView(ViewStub stub, Context context) {
        super(stub, context);
    }

    @Override
    public int getLayoutId() {
        return getViewStub().getLayoutResource();
    }

    public void hide() {
        if (getContentView() != null) {
            getContentView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View content) {
        bannerView = (ImageView) content.findViewById(R.id.id_iv_order_flow_banner);
    }

    /**
     * 订单流中使用，条件：车主接单及之后，行程结束之前。
     */
    void updateAd(OrderState orderState, int lastRootWidth, String orderNo, String orderTag, @NonNull AdResultCallback callback) {
        // Example: two calls in a row with Driving refresh only on the first; the second returns
        // without invoking the callback.
        if ((this.orderState == orderState)) {
            Logger.d("JIKEAD", ">>> 订单流状态相同，不刷新广告");
            return;
        }
        Logger.d("JIKEAD", " >>> 展示订单流中的自有广告");
        this.orderNo = orderNo;
        this.orderTag = orderTag;
        HashMap<String, OrderAd> adCache = AppState.getOrderAdMap();
        if ((adCache != null) && (adCache.size() > 0)) {
            // The visit is not reported during the three calling states; a later state that
            // qualifies reports it instead.
            if (!statsReported && (orderState != OrderState.Calling1)
                    && (orderState != OrderState.Calling2) && (orderState != OrderState.Calling3)) {
                EventReporter.report(EventPage.OrderAd.getValue(), EventAction.Visit.getValue());
                statsReported = true;
            }
            refreshAds(adCache, orderState, lastRootWidth, callback);
        } else {
            // With no cached ads, the callback still gets true for any state whose code lies
            // between Accepted and Destination inclusive, and the view is hidden.
            if (orderState.getCode() >= OrderState.Accepted.getCode() && orderState.getCode() <= OrderState.Destination.getCode()) {
                callback.onResult(true);
            } else {
                callback.onResult(false);
            }
            setVisibility(View.GONE);
        }
        // Recorded after refreshing, including the no-ad branch, so the same state is not
        // processed twice.
        this.orderState = orderState;
    }

    private void refreshAds(HashMap<String, OrderAd> adCache, OrderState orderState, int lastRootWidth, AdResultCallback callback) {
        Logger.d("JIKEAD", ">>> 更新订单流广告", new Object[0]);
        // Only these four states can show a banner; every other state hides the view and reports
        // false.
        if ((orderState == OrderState.Accepted) || (orderState == OrderState.Waiting)
                || (orderState == OrderState.Driving) || (orderState == OrderState.Destination)) {
            if ((adCache == null) || (adCache.size() == 0)) {
                setVisibility(View.GONE);
                callback.onResult(true);
                return;
            }

            // Ads are cached under the state code as a string; e.g. a state with code 3 looks up
            // the key "3".
            String key = String.valueOf(orderState.getCode());
            if (adCache.containsKey(key)) {

                OrderAd orderAd = adCache.get(key);
                // A missing ad or one without an image returns early, leaving visibility unchanged
                // and the callback uncalled.
                if (orderAd == null || TextUtils.isEmpty(orderAd.img)) return;

                AdItem info = AdItem.create();
                if (orderAd.fromJike) {
                    info.source = "jike";
                }
                info.position = AdPosition.C_ORDERPROCESS_UP.getCode();
                info.title = orderAd.title;
                info.imageUrl = orderAd.img;
                // A deep link, when present, is used instead of the plain href, both for tracking
                // and for the click.
                info.link = TextUtils.isEmpty(orderAd.deepLinkUrl) ? orderAd.href : orderAd.deepLinkUrl;
                info.adId = orderAd.id;

                if (TextUtils.isEmpty(orderAd.img)) {
                    setVisibility(View.GONE);
                    return;
                }
                adInfo = orderAd;
                bannerView.setOnClickListener(view -> {
                    // Rapid repeat taps are dropped before the link is opened.
                    if (AppUtil.isFastClick()) {
                        return;
                    }
                    String uri = TextUtils.isEmpty(orderAd.deepLinkUrl) ? orderAd.href : orderAd.deepLinkUrl;
                    AppGlobals.orderApi.openUrl(getContext(), uri);

                    AdTracker.track(info, AdPosition.C_ORDERPROCESS_UP, ActionType.Click);
                    EventReporter.report(orderNo, orderTag, EventPage.OrderAdImage.getValue(), EventAction.Click.getValue());
                });

                // Width falls back from the banner to the content view, then to the last root
                // width minus both horizontal margins, because a view not yet laid out measures
                // zero.
                int expectWidth = bannerView.getMeasuredWidth();
                if (expectWidth <= 0) {
                    expectWidth = getContentView().getMeasuredWidth();
                    if (expectWidth == 0) {
                        expectWidth = lastRootWidth - getContext().getResources()
                                .getDimensionPixelSize(R.dimen.order_flow_horizon_margin) * 2;
                    }
                }
                // Height keeps a 355:78 ratio; e.g. a width of 710 gives 710*78/355 = 156 px, with
                // integer division truncating.
                int expectHeight = expectWidth * 78 / 355;

                ((RequestBuilder) com.bumptech.glide.Glide.with(EDJApp.getInstance())
                        .load(orderAd.img)
                        .override(expectWidth, expectHeight))
                        .into(new DrawableImageViewTarget(bannerView) {
                            @Override
                            public void onLoadFailed(@Nullable Drawable placeholder) {
                                super.onLoadFailed(placeholder);
                                // On failure the click handler is removed and the whole view
                                // hidden, so an empty banner cannot be tapped.
                                bannerView.setOnClickListener(null);
                                OrderFlowAdView.this.setVisibility(View.GONE);
                            }

                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                super.onResourceReady(drawable, transition);
                                // The view becomes visible only once the image is ready, so no
                                // blank slot shows while loading.
                                OrderFlowAdView.this.setVisibility(View.VISIBLE);
                                bannerView.setImageDrawable(drawable);
                                trackAdExposure(orderState, info);
                            }
                        });
            } else {
                setVisibility(View.GONE);
                callback.onResult(true);
            }
        } else {
            setVisibility(View.GONE);
            callback.onResult(false);
        }
    }

    public void trackAdExposure(OrderState orderState, AdItem info) {
        // Marks the cached ad as shown; adInfo is set in refreshAds before the image load starts.
        if(!adInfo.shown){
            adInfo.shown = true;
        }
        // A Show event is tracked on the first exposure, on a state change, or when source or
        // position differ from the last tracked ad; the same ad shown again in the same state is
        // not tracked twice.
        if (shownState == null) {
            AdTracker.track(info, AdPosition.C_ORDERPROCESS_UP, ActionType.Show);
            adTrackInfo = info;
        } else {
            if (adTrackInfo == null) {
                AdTracker.track(info, AdPosition.C_ORDERPROCESS_UP, ActionType.Show);
                adTrackInfo = info;
            } else if (orderState.getCode() != shownState.getCode()) {
                AdTracker.track(info, AdPosition.C_ORDERPROCESS_UP, ActionType.Show);
                adTrackInfo = info;
            } else {
                if (!adTrackInfo.getSource().equals(info.getSource()) || !adTrackInfo.getPosition().equals(info.getPosition())) {
                    AdTracker.track(info, AdPosition.C_ORDERPROCESS_UP, ActionType.Show);
                    adTrackInfo = info;
                }
            }
        }
        // Updated on every call, whether or not an event was tracked.
        shownState = orderState;
    }
}
