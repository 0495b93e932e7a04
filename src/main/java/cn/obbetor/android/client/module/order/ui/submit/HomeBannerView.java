/*
 * Shows a one-line banner on the home screen. Its HTML text comes from one of four sources: the
 * dynamic-fee state, a banner cached from config, a nearby remote-driver notice, or a coupon
 * message. buildBannerInfo picks a source and returns a HomeBanner or null. refreshBanner renders
 * that banner, decides whether it is clickable, and shows or hides the view. A refresh runs once
 * after construction and again on each nearby, coupon or config event from the ad event bus, all
 * on the main thread. lastText stops repeat animations and listener calls while the text is
 * unchanged.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ad.model.AdSource;
import cn.obbetor.android.client.ad.model.HomeBanner;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.core.event.CouponChangedEvent;
import cn.obbetor.android.client.app.event.NearbyEvent;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.util.ViewAnimator;

/**
 * 首页banner显示类
 */
@ViewMapping(R.layout.view_home_banner)
public class HomeBannerView extends FrameLayout {


    @ViewMapping(R.id.view_root)
    private View viewRoot;

    @ViewMapping(R.id.tv_content)
    private TextView contentText;

    @ViewMapping(R.id.view_arrow)
    private View arrowView;

    /**
     * Content of the last rendered banner, or "" once hidden. It starts null, so the first refresh
     * always runs the show/hide step and notifies the listener.
     */
    private String lastText;

    public HomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = ViewMapUtil.map(this);
        addView(view);
        // The bus keeps this view as a subscriber until unregister() is called.
        AppGlobals.adEventBus.register(this);
        // Posting defers the first refresh to the view's message queue instead of running it
        // inside the constructor.
        post(new Runnable() {
            @Override
            public void run() {
                refreshBanner();
            }
        });
    }


    /**
     * Returns null when no source applies. When the dynamic fee info is valid, every other source
     * is skipped: the returned banner has an empty webUrl and no content assigned here.
     */
    private HomeBanner buildBannerInfo() {
        String couponText = "";
        HomeBanner banner = null;

        if (AppState.dynamicFeeInfo != null && AppState.dynamicFeeInfo.isValid()) {
            banner = new HomeBanner();
            banner.webUrl = "";
            banner.setSourceType(AdSource.Common1);
        } else {
            NearbyInfo nearbyInfo = AppGlobals.locationApi.getNearbyInfo();
            HomeBanner bannerLocal = null;
            couponText = buildCouponText(CouponManager.getInstance().getCouponResponse());
            int localPriority = AdSource.getDefault().getCode();
            //从config中获取的Banner信息
            HomeBanner bannerRemote = (HomeBanner) ConfigManager.getInstance().getCached(HomeBanner.class);
            if (bannerRemote != null && !TextUtils.isEmpty(bannerRemote.content)) {
                try {
                    // A non-numeric priority such as "high" throws here. The config banner is then
                    // dropped, and localPriority keeps the default source's code.
                    localPriority = Integer.parseInt(bannerRemote.priority);
                    bannerLocal = bannerRemote;
                } catch (Exception e) {
                    bannerLocal = null;
                }
            }

            //使用config中Banner信息的情况为
            //1、其优先级低于远程司机提示时
            //2、其优先级介于远程司机提示与优惠券之间，且无附近信息时
            //3、其优先级高于优惠券，且无附近信息，也无优惠券时
            if (bannerLocal != null && (localPriority < AdSource.Remote.getCode()
                    || (localPriority > AdSource.Remote.getCode() && localPriority < AdSource.Coupon.getCode() && !(nearbyInfo != null && nearbyInfo.isValid()))
                    || (localPriority > AdSource.Coupon.getCode() && !((nearbyInfo != null && nearbyInfo.isValid()) || !TextUtils.isEmpty(couponText))))) {
                // An exact match with the Remote or Coupon code satisfies none of the three cases,
                // so such a banner is ignored. The copy is tagged Common1, so whether it is
                // clickable depends only on its webUrl.
                banner = new HomeBanner();
                banner.priority = String.valueOf(localPriority);
                banner.setSourceType(AdSource.Common1);
                banner.content = bannerLocal.content;
                banner.webUrl = bannerLocal.webUrl;
            } else if (nearbyInfo != null && nearbyInfo.isValid()) {
                banner = new HomeBanner();
                banner.priority = String.valueOf(AdSource.Remote);
                banner.setSourceType(AdSource.Remote);
                // buildNearbyText returns null when there is neither a warm prompt nor a subsidy,
                // which leaves empty content and makes refreshBanner hide the view.
                banner.content = buildNearbyText(nearbyInfo);
                banner.webUrl = null;

            } else if (!TextUtils.isEmpty(couponText)) {
                banner = new HomeBanner();
                banner.priority = String.valueOf(AdSource.Coupon);
                banner.setSourceType(AdSource.Coupon);
                banner.content = couponText;
                banner.webUrl = null;
            }

        }
        return banner;
    }

    private void refreshBanner() {
        final HomeBanner banner = buildBannerInfo();
        String text = "";
        // With no banner or empty content, the text view and click listener are not touched; only
        // the view's visibility changes below.
        if (banner == null || TextUtils.isEmpty(banner.content)) {
            text = "";
        } else {
            viewRoot.setOnClickListener(null);
            contentText.setText(Html.fromHtml(banner.content));
            text = banner.content;
            // Coupon and Remote banners, and any banner without a URL, are shown but not
            // clickable. Only a Common1 banner with a webUrl opens a web page on the current top
            // activity.
            if (banner.getSourceType() == AdSource.Coupon) {
                setBannerVisible(false);
            } else {
                // 非远程来源且有链接时，点击跳转h5
                if (banner.getSourceType() == AdSource.Remote || TextUtils.isEmpty(banner.webUrl)) {
                    setBannerVisible(false);
                } else {
                    viewRoot.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EDJBaseWebViewActivity.start(EDJApp.getInstance().getTopActivity(), banner.webUrl, true, false);
                        }
                    });
                    setBannerVisible(true);
                }
            }
        }
        // Unchanged text returns here, so the show animation and the listener fire only when the
        // content differs from the last refresh.
        if (text.equals(lastText)) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            ViewAnimator.show(this, 3, null);
        } else {
            setVisibility(GONE);
        }
        BannerRefreshListener listener = getListener();
        if (listener != null)
            listener.onRefresh();
        lastText = text;
    }


    public void unregister() {
        AppGlobals.adEventBus.unregister(this);
    }

    public BannerRefreshListener getListener() {
        return listener;
    }

    public void setListener(BannerRefreshListener listener) {
        this.listener = listener;
    }


    @Event(runOn = ThreadType.MAIN)
    public void onHomeRefresh(NearbyEvent event) {
        refreshBanner();
    }


    @Event(runOn = ThreadType.MAIN)
    public void onCouponChanged(CouponChangedEvent event) {
        if (event == null) {
            return;
        }
        // Refreshes only when the event data reads as true; a false coupon change leaves the
        // banner as it is.
        if (Boolean.valueOf(event.getData()))
            refreshBanner();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderStateChanged(ConfigChangedEvent event) {
        refreshBanner();
    }


    public interface BannerRefreshListener {
        public void onRefresh();
    }

    private BannerRefreshListener listener;

    /**
     * Prefers the server's warm prompt. Otherwise it states the remote-driver surcharge with the
     * subsidy in orange followed by 元. Returns null when the info is invalid or both fields are
     * empty.
     */
    private String buildNearbyText(NearbyInfo nearbyInfo) {
        if (nearbyInfo != null && nearbyInfo.isValid()) {
            if (!TextUtils.isEmpty(nearbyInfo.getCommon_warm_prompt())) {
                return "<font color=\"#333333\" size=\"24px\">" + nearbyInfo.getCommon_warm_prompt() + "</font>";
            } else if (!TextUtils.isEmpty(nearbyInfo.getDisplaySubsidy())) {
                return "<font color=\"#333333\" size=\"24px\">呼叫远程司机需加付代驾费 </font>"
                        + "<font color=\"#ff6600\" size=\"24px\">"
                        + nearbyInfo.getDisplaySubsidy() + "元</font>";
            }
        }
        return null;
    }

    /**
     * Coupon types 0 and 1 show the fixed reduction parsed from couponMoney; any other type shows
     * maxAmount cut to an int. For example, "5" gives "立减 5元", but "5.5" makes parseInt throw, so
     * the stack trace is printed and null is returned. With no response, not_use_coupon appears
     * only when CouponManager counts at least one coupon.
     */
    private String buildCouponText(CouponResponse response) {

        if (response != null) {
            try {
                if ((response.couponType == 0) || (response.couponType == 1))
                    return "<font color=\"#333333\" size=\"24px\">现在下单立减 </font>" + "<font color=\"#ff6600\" size=\"24px\">"
                            + Integer.parseInt(response.couponMoney) + "元</font>"
                            + "";
                else
                    return "<font color=\"#333333\" size=\"24px\">现在下单代驾费最高可减 </font>" + "<font color=\"#ff6600\" size=\"24px\">"
                            + (int) response.maxAmount + "元</font>"
                            + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (CouponManager.getInstance().getCouponCount() > 0)
                return "<font color=\"#333333\" size=\"24px\">" + this.getResources().getString(R.string.not_use_coupon) + "</font>";
        }

        return null;
    }

    /**
     * Only toggles the arrow and the rounded clickable background; the view's own visibility is
     * set in refreshBanner.
     */
    private void setBannerVisible(boolean visible) {
        if (visible) {
            arrowView.setVisibility(VISIBLE);
            viewRoot.setBackgroundResource(R.drawable.clickable_bg_radius);
        } else {
            arrowView.setVisibility(GONE);
            viewRoot.setBackgroundResource(R.color.transparent);
        }
    }
}
