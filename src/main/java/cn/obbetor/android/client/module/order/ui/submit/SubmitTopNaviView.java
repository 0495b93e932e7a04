/*
 * Top bar of the order-submit screen that switches between a navigation container and a title
 * layer and relays its button taps onto the app-wide adEventBus. The title and right-text taps
 * become OpenMenuEvent and NaviRightClickEvent posts. The back button works directly on the
 * DaiJiaOrderView and CarlifeOrderView passed in through setters, so both must be set before back
 * can be tapped. LoadingEvent drives animated swaps only in sure-submit mode, and the last loading
 * state is kept in showing so that a repeated event does nothing; a false SubmitVisibilityEvent
 * hides both layers. The view registers on the bus at construction, unregisters when detached and
 * registers again on the next attach.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.booking.event.LoadingEvent;
import cn.obbetor.android.client.biz.submit.event.NaviVisibleEvent;
import cn.obbetor.android.client.biz.submit.event.SubmitVisibilityEvent;
import cn.obbetor.android.client.core.event.OpenMenuEvent;
import cn.obbetor.android.client.common.event.NaviRightClickEvent;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.module.carlife.ui.CarlifeOrderView;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;

@ViewMapping(R.layout.view_submit_navi) public class SubmitTopNaviView extends FrameLayout
        implements View.OnClickListener {
    /**
     * Last loading state seen by onLoadingEvent; true means the nav container was slid out and the
     * title layer shown. A hidden-screen event resets it to false.
     */
    private boolean showing = false;
    @ViewMapping(R.id.view_nav_container)
    private View navContainer;
    @ViewMapping(R.id.title_layer)
    private RelativeLayout titleLayer;
    @ViewMapping(R.id.btn_back)
    private View backButton;
    @ViewMapping(R.id.tv_right)
    private TextView rightText;
    private DaiJiaOrderView daiJiaOrderView;
    private CarlifeOrderView carlifeOrderView;
    private Context context;

    private void unregisterBus() {
        AppGlobals.adEventBus.unregister(this);
    }

    /**
     * Set on detach, so onAttachedToWindow registers again only after an unregister; the first
     * attach skips registering because the constructor already registered.
     */
    private boolean busUnregistered = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (busUnregistered) {
            AppGlobals.adEventBus.register(this);
            busUnregistered = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterBus();
        busUnregistered = true;
    }

    public SubmitTopNaviView(@NonNull Context context) {
        this(context, null);
    }

    public SubmitTopNaviView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        AppGlobals.adEventBus.register(this);
        // ViewMapUtil.map inflates the @ViewMapping layout and fills the annotated fields, and it
        // must run before bindClickListeners, which uses them.
        addView(ViewMapUtil.map(this));
        bindClickListeners();
    }

    /**
     * Slides the nav container in. Only when the animation ends does it make the container
     * visible, hide the title layer and post NaviVisibleEvent(true), so listeners hear of the
     * change after the motion finishes.
     */
    private void showWithAnimation() {
        Animation animation =
                AnimationUtils.loadAnimation(context, R.anim.push_sure_dialog_bottom_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                navContainer.setVisibility(View.VISIBLE);
                titleLayer.setVisibility(View.GONE);
                AppGlobals.adEventBus.post(new NaviVisibleEvent(true));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        navContainer.startAnimation(animation);
    }

    /**
     * Works in the reverse order from showWithAnimation: NaviVisibleEvent(false) is posted and the
     * title layer is shown at once. The nav container becomes INVISIBLE, keeping its space, only
     * when the slide-out ends.
     */
    private void hideWithAnimation() {
        AppGlobals.adEventBus.post(new NaviVisibleEvent(false));
        titleLayer.setVisibility(View.VISIBLE);
        Animation animation =
                AnimationUtils.loadAnimation(context, R.anim.push_sure_dialog_bottom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                navContainer.setVisibility(INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        navContainer.startAnimation(animation);
    }

    public void bindClickListeners() {
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        titleLayer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layer:
                AppGlobals.adEventBus.post(new OpenMenuEvent(null));
                break;
            case R.id.tv_right:
                AppGlobals.adEventBus.post(new NaviRightClickEvent(true));
                break;
            case R.id.btn_back:

                // Back acts only on overlays. If the DaiJia overlay is shown, it reports a cancel
                // click and hands back to that view. Separately, it resets any Carlife order in
                // progress. With neither, the tap does nothing here.
                if (daiJiaOrderView.isOverlayShown()) {
                    final SubmitOrderConfig.SubmitOrderConfigItem item = daiJiaOrderView.getCurrentItem();
                    if (null != item) {
                        // While paying, the report uses source "0" and the Multi order type code
                        // in place of the current item's own source and booking type.
                        EventReporter.report(daiJiaOrderView.isPaying() ? "0" : item.source,
                                daiJiaOrderView.isPaying() ? OrderType.Multi.getCode() : item.bookingType,
                                EventPage.OrderCancel.getValue(),
                                EventAction.Click.getValue());
                    }
                    daiJiaOrderView.onBackPressed();
                }
                if (carlifeOrderView.hasOrderInProgress()) {
                    carlifeOrderView.resetOrder();
                }
                break;
        }
    }

    public void setDaiJiaOrderView(DaiJiaOrderView daiJiaOrderView) {
        this.daiJiaOrderView = daiJiaOrderView;
    }

    public void setCarlifeOrderView(CarlifeOrderView carlifeOrderView) {
        this.carlifeOrderView = carlifeOrderView;
    }

    /**
     * Unlike the animated paths, this switches the container at once and uses GONE, and it leaves
     * the title layer and showing untouched.
     */
    public void setNavVisible(boolean visible) {
        if (visible) {
            navContainer.setVisibility(View.VISIBLE);
        } else {
            navContainer.setVisibility(View.GONE);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLoadingEvent(LoadingEvent e) {
        // Outside sure-submit mode, loading changes are ignored and showing is not updated.
        if (!SubmitNeedEndAddressView.isSureSubmitMode) {
            return;
        }
        boolean new_status = e.getData();
        // Example: showing is false and the event carries true, so change is true and
        // hideWithAnimation runs; a second true event finds no change and returns without
        // animating again.
        boolean change = showing != new_status;
        showing = new_status;
        if (!change) {
            return;
        }
        if (new_status) {
            hideWithAnimation();
        } else {
            showWithAnimation();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onVisibilityEvent(SubmitVisibilityEvent e) {
        // Only the hide case is handled; a true event leaves both layers as they are. Clearing
        // showing means the next LoadingEvent(true) counts as a change.
        if (!e.getData()) {
            navContainer.setVisibility(GONE);
            titleLayer.setVisibility(GONE);
            showing = false;
        }
    }


    /**
     * When disabled, the old text is kept and the view is only hidden and disabled, so a later
     * enable must pass the text again.
     */
    public void setRightText(String text, boolean enable) {
        if (enable) {
            rightText.setText(text);
            rightText.setVisibility(VISIBLE);
            rightText.setEnabled(true);
        } else {
            rightText.setVisibility(GONE);
            rightText.setEnabled(false);
        }
    }
}
