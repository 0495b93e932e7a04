/*
 * Tip bubble above the current-location marker. It holds a destination text and a status text that
 * are shown later, plus a hidden flag that silences both show methods. A redraw goes beginUpdate,
 * then setters, then endUpdate, and endUpdate renders only when one of the texts is set. The
 * constructor stores an initial status through setFromHere, but showFromHere draws the
 * config-based text instead. Some methods write the tip directly and bypass the stored texts.
 */
package cn.obbetor.android.client.module.maps;

import androidx.annotation.Nullable;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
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

/**
 * 当前位置标记
 */
@ViewMapping(R.layout.view_location_mark)
public class LocationMarkInfoView extends LinearLayout {

    /**
     * Also used as a status value by setNoService and by setFromHere for ordinary routes.
     */
    public static final String NO_FREE_DRIVER_TIP = "附近暂无空闲司机";
    private final String fromHereText = "从这里出发";
    private final String locateFailedText = "定位失败";
    private final String callRemoteText = "呼叫远程司机为您服务";
    private final String noServiceText = "当前城市暂未开通约车";
    private final String inServiceAreaText = "您在服务区内";

    private final String currentPositionText = "当前位置";

    private String destinationText;
    private String statusText;
    private NearbyInfo nearbyInfo;

    private String locationText;

    private boolean flagM = false;

    /**
     * Set only by hide and cleared only by beginUpdate. While it is true, showFromHere and
     * showDestination both fall through to hideView.
     */
    private boolean hidden = false;

    @ViewMapping(R.id.ll_location_mark_tip)
    private View tipLayout;

    @ViewMapping(R.id.tv_tip)
    //位置提示
    private TextView tipText;

    public LocationMarkInfoView(Context context) {
        super(context);
        initView();
    }

    public LocationMarkInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Requires AppState.configText to be non-null. showFromHere checks this before calling it.
     */
    private String getActionText() {
        return SubmitNeedEndAddressView.isSureSubmitMode ? AppState.configText.confirmText : AppState.configText.text;
    }

    private void initView() {
        addView(ViewMapUtil.map(this));
        reset();
        setFromHere();
        showFromHere();
    }

    private boolean isAppointmentOrLongDistance() {
        if (!TextUtils.isEmpty(DaiJiaOrderView.currentActionUrl)) {
            int routeId = PageRoute.parseIdFromUrl(DaiJiaOrderView.currentActionUrl);
            return PageRoute.AppointmentOrder.getCode() == routeId || PageRoute.LongDistance.getCode() == routeId;
        }
        return false;
    }

    /**
     * Clears the displayed text but leaves its visibility and the hidden flag unchanged.
     */
    public LocationMarkInfoView reset() {
        statusText = null;
        nearbyInfo = null;
        destinationText = null;
        tipText.setText("");
        return this;
    }

    /** Starts a new round of marker state: clears hidden and the stored texts. */
    public LocationMarkInfoView beginUpdate() {
        hidden = false;
        return reset();
    }

    /** Shows the stored destination or status text, if any was set since beginUpdate. */
    public LocationMarkInfoView endUpdate() {
        if (!TextUtils.isEmpty(destinationText) || !TextUtils.isEmpty(statusText)) {
            showDestination();
        }
        return this;
    }

    public LocationMarkInfoView setDestinationText(String text) {
        destinationText = text;
        return this;
    }

    /**
     * Unlike hideView, this also sets hidden, so later show calls stay hidden until beginUpdate.
     */
    public void hide() {
        hidden = true;
        reset();
        tipLayout.setVisibility(View.INVISIBLE);
    }

    public LocationMarkInfoView setLocateFailed() {
        statusText = locateFailedText;
        return this;
    }

    public LocationMarkInfoView setNoService() {
        statusText = NO_FREE_DRIVER_TIP;
        return this;
    }

    public LocationMarkInfoView setFromHere() {
        // Appointment and long-distance routes, read from the static DaiJiaOrderView.currentActionUrl, get
        // fromHereText. All others get the no-free-driver text. This is only displayed by
        // showDestination.
        statusText = isAppointmentOrLongDistance() ? fromHereText : NO_FREE_DRIVER_TIP;
        return this;
    }

    /**
     * One branch always appends markup, so the builder is never empty and only the hidden flag can
     * lead to hideView.
     */
    public void showFromHere() {
        StringBuilder builder = new StringBuilder();
        if (AppState.configText != null) {
            builder.append("<font color=\"#4AA8EC\">" + AppState.configText.prefix + "</font>"
                    + "<font color=\"#0D0D00\">" + getActionText() + "</font>");
        } else {
            builder.append("<font color=\"#0D0D00\">从这里出发</font>");
        }

        if (hidden || TextUtils.isEmpty(builder.toString())) {
            hideView();
        } else {
            Spanned text = Html.fromHtml(builder.toString());
            tipLayout.setVisibility(View.VISIBLE);
            tipText.setText(text);
        }
    }

    /**
     * The destination text wins over the status text. For example, destinationText "3分钟" renders
     * as a blue 3分钟 followed by a dark 后上车.
     */
    public void showDestination() {
        if (hidden || (TextUtils.isEmpty(destinationText) && TextUtils.isEmpty(statusText))) {
            // hideView resets the stored texts, so a second show call after this has nothing to
            // draw.
            hideView();
        } else {
            Spanned text;
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(destinationText)) {
                tipLayout.setVisibility(View.VISIBLE);
                builder.append("<font color=\"#4AA8EC\">");
                builder.append(destinationText);
                builder.append("</font>");
                builder.append("<font color=\"#0D0D00\">后上车</font>");
            } else {
                if (!TextUtils.isEmpty(statusText)) {
                    tipLayout.setVisibility(View.VISIBLE);
                    builder.append("<font color=\"#0D0D00\">");
                    builder.append(statusText);
                    builder.append("</font>");
                }
            }
            text = Html.fromHtml(builder.toString());
            tipText.setText(text);
        }
    }

    /**
     * Changes only the text, not visibility, and uses a different message from setNoService.
     */
    public void showNoService() {
        tipText.setText(noServiceText);
    }

    public void hideView() {
        reset();
        tipLayout.setVisibility(View.INVISIBLE);
    }

    public LocationMarkInfoView setStatusText(String text) {
        statusText = text;
        return this;
    }

    /**
     * Writes the text at once and makes it visible, even when hidden is set.
     */
    public void setInService(boolean inService) {
        tipLayout.setVisibility(View.VISIBLE);
        if (inService) {
            locationText = inServiceAreaText;
        } else {
            locationText = currentPositionText;
        }
        tipText.setText(locationText);
    }

    public LocationMarkInfoView setNearbyInfo(NearbyInfo nearbyInfo, boolean flagM) {
        this.nearbyInfo = nearbyInfo;
        this.flagM = flagM;
        return this;
    }
}
