/*
 * Renders the start or end point marker on the map: a sign image, the address name and a coloured
 * tip line. Chained setters only store state, except setTripInfo, and updateView then chooses the
 * tip text. updateView also reads shared static state: AppState.configText,
 * SubmitNeedEndAddressView.isSureSubmitMode and HomeMapView.cityName. The constructor calls
 * updateView once with default fields, so setters have no visible effect until updateView runs
 * again.
 */
package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AppState;

import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.module.order.ui.submit.DaiJiaOrderView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.module.shouqi.data.ShouqiInfo;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.common.log.Logger;

/**
 * 地图上起点/终点的标记视图
 */
@ViewMapping(R.layout.view_location_point_mark)
public class AddressPointInfoView extends LinearLayout {

    /**
     * Compared by value against etaText and HomeMapView.cityName, so this text must match
     * exactly what those fields are given. LocationMarkInfoView holds the same literal.
     */
    public static final String NO_FREE_DRIVER_TIP = "附近暂无空闲司机";
    /**
     * Chooses the up or down sign image and the tip rules: origin-style when true, arrival or
     * trip-style when false.
     */
    private boolean expanded;

    /**
     * Read only in the customTip with noBusyFlag branch, where a null value counts as no free
     * drivers.
     */
    private NearbyInfo nearbyInfo;

    /**
     * Shown only when the view is expanded and in compact mode, replacing every other tip.
     */
    private String waitingText;

    private String totalMinutes;

    private String totalDistance;

    /**
     * When expanded, it is compared with NO_FREE_DRIVER_TIP or shown in blue. When collapsed, it
     * is wrapped as an arrival estimate.
     */
    private String etaText;

    /**
     * When false, the expanded tip depends only on etaText. When true, noBusyFlag and nearbyInfo
     * decide it.
     */
    private boolean customTip;

    private boolean noBusyFlag;

    private boolean extraFlagA;

    private boolean extraFlagB;

    /**
     * Defaults to false, so the compact waiting-text branch is off unless the caller sets it.
     */
    private boolean compactMode = false;

    private AddressInfo2 addressInfo;

    /**
     * Made visible at the start of every updateView; only the collapsed branches can set it to
     * GONE.
     */
    @ViewMapping(R.id.ll_tip)
    private View tipLayout;

    @ViewMapping(R.id.iv_point)
    private ImageView pointImage;

    @ViewMapping(R.id.tv_address)
    private TextView addressText;

    @ViewMapping(R.id.tv_left)
    private TextView leftText;

    @ViewMapping(R.id.tv_tip)
    private TextView tipText;

    public AddressPointInfoView(Context context) {
        super(context);
        initView();
    }

    public AddressPointInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Layout views are bound from the ViewMapping annotations before updateView, which needs them
     * non-null.
     */
    private void initView() {
        addView(ViewMapUtil.map(this));
        updateView();
    }

    /**
     * Dereferences AppState.configText, so ConfigText must be non-null whenever this is called.
     */
    private String getActionText() {
        return SubmitNeedEndAddressView.isSureSubmitMode ? AppState.configText.confirmText : AppState.configText.text;
    }

    /**
     * Does not touch the tip, trip or compact fields and does not redraw, so updateView must
     * follow.
     */
    public AddressPointInfoView reset() {
        expanded = false;
        addressInfo = null;
        nearbyInfo = null;
        return this;
    }

    public AddressPointInfoView setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
        return this;
    }

    public AddressPointInfoView setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public AddressPointInfoView setAddressInfo(AddressInfo2 info) {
        this.addressInfo = info;
        return this;
    }

    public AddressPointInfoView setTipInfo(String etaText, boolean customTip, boolean noBusyFlag,
            boolean extraFlagA,
            boolean extraFlagB) {
        this.etaText = etaText;
        this.customTip = customTip;
        this.noBusyFlag = noBusyFlag;
        this.extraFlagA = extraFlagA;
        this.extraFlagB = extraFlagB;
        return this;
    }

    /**
     * Unlike the other setters, this writes the tip at once when both values are non-empty. A
     * later updateView may replace it. For example, "12.5" and "30" render as 全程12.5公里，约行驶30分钟.
     */
    public AddressPointInfoView setTripInfo(String distance, String minutes) {
        this.totalDistance = distance;
        this.totalMinutes = minutes;
        if (!TextUtils.isEmpty(distance) && !TextUtils.isEmpty(this.totalMinutes)) {
            Spanned text = Html.fromHtml(
                    "<font color=\"#646566\">全程</font><font color=\"#44a7ef\">" + this.totalDistance + "</font>"
                            + "<font color=\"#646566\">公里，约行驶</font><font color=\"#44a7ef\">"
                            + this.totalMinutes
                            + "</font><font color=\"#646566\">分钟</font>");
            tipLayout.setVisibility(View.VISIBLE);
            tipText.setText(text);
        }
        return this;
    }

    public AddressPointInfoView setWaitingText(String text) {
        this.waitingText = text;
        return this;
    }

    public AddressPointInfoView setNearbyInfo(NearbyInfo nearbyInfo) {
        this.nearbyInfo = nearbyInfo;
        return this;
    }

    public AddressPointInfoView setShouqiData(ShouqiInfo data) {

        return this;
    }

    private boolean isAppointmentOrLongDistance() {
        if (!TextUtils.isEmpty(DaiJiaOrderView.currentActionUrl)) {
            int routeId = PageRoute.parseIdFromUrl(DaiJiaOrderView.currentActionUrl);
            return PageRoute.AppointmentOrder.getCode() == routeId || PageRoute.LongDistance.getCode() == routeId;
        }
        return false;
    }

    public void updateView() {

        // Starting every pass from visible means only the collapsed branches below can hide the
        // tip.
        tipLayout.setVisibility(View.VISIBLE);

        pointImage.setImageResource(
                expanded ? R.drawable.map_sign_up : R.drawable.map_sign_down);
        // A missing name hides the address but keeps its space. leftText then keeps whatever it
        // last showed.
        if (addressInfo != null && !TextUtils.isEmpty(addressInfo.getName())) {
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(addressInfo.getName());
            leftText.setText(addressInfo.getName());
        } else {
            addressText.setVisibility(View.INVISIBLE);
        }

        if (expanded) {
            // Compact mode ignores etaText and the flags entirely.
            if (compactMode) {
                tipLayout.setVisibility(View.VISIBLE);
                tipText.setTextColor(Color.parseColor("#0D0D00"));
                tipText.setText(waitingText);
            } else {
                if (!TextUtils.isEmpty(etaText)) {
                    Spanned text;
                    if (!customTip) {
                        // The value comparison only matches when etaText is exactly the constant
                        // text. This is the one expanded path that tolerates a null
                        // AppState.configText, falling back to a fixed literal.
                        if (etaText.equals(NO_FREE_DRIVER_TIP)) {
                            text = Html.fromHtml(
                                    "<font color=\"#0D0D00\">"
                                            + (AppState.configText == null ? "从这里出发" : getActionText())
                                            + "</font>");
                        } else {
                            // Other paths read AppState.configText.prefix directly, so configText
                            // must be non-null here.
                            text = Html.fromHtml("<font color=\"#4AA8EC\">" + AppState.configText.prefix + "</font>"
                                    + "<font color=\"#0D0D00\">" + getActionText() + "</font>");
                        }
                    } else {
                        if (noBusyFlag) {
                            // With free drivers, for example no_busy_num 2, the config prefix is
                            // shown. With 0, or with no nearbyInfo, etaText itself is shown in
                            // blue before the action text.
                            if (nearbyInfo != null && nearbyInfo.getNo_busy_num() > 0) {
                                text = Html.fromHtml(
                                        "<font color=\"#4AA8EC\">" + AppState.configText.prefix + "</font>"
                                                + "<font color=\"#0D0D00\">" + getActionText() + "</font>");
                                Logger.d("airpoint", "fromHtmlTip1:" + text);
                            } else {
                                text = Html
                                        .fromHtml("<font color=\"#4AA8EC\">" + etaText + "</font>"
                                                + "<font color=\"#0D0D00\">" + getActionText()
                                                + "</font>");
                                Logger.d("airpoint", "fromHtmlTip2:" + text);
                            }
                        } else {
                            text = Html.fromHtml("<font color=\"#4AA8EC\">" + AppState.configText.prefix + "</font>"
                                    + "<font color=\"#0D0D00\">" + getActionText() + "</font>");
                        }
                    }
                    tipLayout.setVisibility(View.VISIBLE);
                    tipText.setText(text);
                } else {
                    // An empty etaText in expanded mode shows only the plain action text, which
                    // also requires a non-null configText.
                    tipLayout.setVisibility(View.VISIBLE);
                    tipText.setText(getActionText());
                }
            }
        } else {
            // When the home map's city text equals the no-free-driver text, the collapsed tip is
            // hidden, whatever the eta or trip values are.
            if (!TextUtils.isEmpty(HomeMapView.cityName) && HomeMapView.cityName.equals(NO_FREE_DRIVER_TIP)) {
                tipLayout.setVisibility(View.GONE);
            } else {
                // An arrival estimate takes priority over trip info. For example, etaText "5分钟"
                // renders as 预计, then a blue 5分钟, then 到达.
                if (!TextUtils.isEmpty(etaText)) {
                    Spanned text = Html.fromHtml("<font color=\"#0D0D00\">预计</font><font color=\"#4AA8EC\">"
                            + etaText
                            + "</font><font color=\"#0D0D00\">到达</font>");
                    tipLayout.setVisibility(View.VISIBLE);
                    tipText.setText(text);
                } else {
                    // Both trip values must be non-empty; otherwise the collapsed tip is removed
                    // with GONE.
                    if (!TextUtils.isEmpty(totalDistance) && !TextUtils.isEmpty(totalMinutes)) {
                        Spanned text = Html.fromHtml(
                                "<font color=\"#646566\">全程</font><font color=\"#44a7ef\">" + totalDistance + "</font>"
                                        + "<font color=\"#646566\">公里，约行驶</font><font color=\"#44a7ef\">"
                                        + totalMinutes
                                        + "</font><font color=\"#646566\">分钟</font>");
                        tipLayout.setVisibility(View.VISIBLE);
                        tipText.setText(text);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
