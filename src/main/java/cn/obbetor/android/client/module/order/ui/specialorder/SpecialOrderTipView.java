/*
 * Shows the hint area of the order-calling screen, inflating its ViewStub lazily on the first
 * updateTip call and binding the child views once. updateTip sends the three calling states to
 * refreshTipContent, which picks a top tip and a calling tip from cached config by source code and
 * order type; any other state hides and releases everything. Two java.util.Timer instances tick on
 * background threads and pass each tick to a Handler. Each Handler rotates one LoopContent list
 * through a switcher, using the shared index fields. The instance registers with the event bus in
 * its constructor to refresh the safety entry, and release stops both timers and unregisters it.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.HttpApi;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.DispatchContents;
import cn.obbetor.android.client.core.config.model.SpecialOrderContents;
import cn.obbetor.android.client.core.event.OrderChangedEvent;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.daijia.DaijiaEquityInfo;
import cn.obbetor.android.client.order.common.event.SafeInfoEvent;
import cn.obbetor.android.client.model.beans.LoopContent;
import cn.obbetor.android.client.module.safecenter.SafeCenterConfig;
import cn.obbetor.android.client.module.safecenter.SafeCenterEnterView;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.module.safecenter.model.UpdateSafeInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.response.OrderPollingResponse;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.order.response.PollRecommendOrder;
import cn.obbetor.android.client.ui.view.EquityAdapter;
import cn.obbetor.android.client.ui.view.VerticalBannerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpecialOrderTipView {

    private static final String TAG = "SpecialOrderTipView";

    /**
     * Rotation period in milliseconds for the top tip. refreshTipContent overwrites it with the
     * config interval, and a value of zero or below falls back to 4000 when the timer starts.
     */
    private int equityInterval = 4000;
    /**
     * Rotation period in milliseconds for the calling tip; startTipTimer uses 4000 when it is
     * zero.
     */
    private int tipInterval = 4000;

    /**
     * Each timer and its task are created on demand by the start methods and set back to null by
     * the stop methods, since a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer equityTimer;
    private Timer tipTimer;
    private TimerTask tipTask;
    private TimerTask equityTask;

    /**
     * Root of the inflated stub; stays null until ensureInflated succeeds.
     */
    private View rootView;
    private ViewStub viewStub;

    private TextSwitcher topTipSwitcher;
    private SpecialSwitcher tipContentSwitcher;
    private SafeCenterEnterView safeCenterView;
    ConstraintLayout callingTipLayout;

    //权益
    private LinearLayout equityContainer;
    private VerticalBannerView equityBanner;
    /**
     * Last list handed to the banner. updateEquityList compares new input against it to skip
     * unchanged updates, and clears and refills this same instance rather than replacing it.
     */
    private List<DaijiaEquityInfo> equityItems = new ArrayList<>();

    private TextView cancelView;

    private TextView titleView;

    /**
     * Created while the object is constructed, so it runs on that thread's Looper and timer ticks
     * from the background thread update the switcher there. One text is set without animation;
     * otherwise the index advances modulo the list size.
     */
    @SuppressLint("HandlerLeak")
    private Handler equityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_EQUITY) {
                return;
            }
            if (null == topTipSwitcher || null == equityContent || equityContent.isEmpty()) { // 文案列表为空
                return;
            }

            // A single text never changes, so animations are removed to avoid replaying the in and
            // out transition on each tick.
            if (equityContent.size() == 1) {
                topTipSwitcher.setInAnimation(null);
                topTipSwitcher.setOutAnimation(null);
                topTipSwitcher.setText(equityContent.get(0));
            } else {
                topTipSwitcher.setInAnimation(inAnimation);
                topTipSwitcher.setOutAnimation(outAnimation);
                // Reached after every item has been shown once. Example with three items: ticks
                // show positions 0, 1, 2, then the index is 3 and this branch runs.
                if (equityIndex == equityContent.size()) { //最后一个
                    // When cycling, 3 % 3 shows position 0 and the index moves to 4. Later ticks
                    // take the else branch as 4 % 3 = 1, 5 % 3 = 2 and so on, without end.
                    if (equityContent.isRecycle()) {
                        int position = equityIndex % equityContent.size();
                        topTipSwitcher.setText(equityContent.get(position));
                        equityIndex++;
                    } else {
                        // Without cycling the index stays equal to the size, so every later tick
                        // lands here and re-sets the last text with no animation, keeping it
                        // still.
                        topTipSwitcher.setInAnimation(null);
                        topTipSwitcher.setOutAnimation(null);
                        topTipSwitcher.setText(equityContent.get(equityContent.size() - 1));
                    }
                } else {
                    int position = equityIndex % equityContent.size();
                    topTipSwitcher.setText(equityContent.get(position));
                    equityIndex++;
                }
            }
        }
    };
    /**
     * Loaded in bindViews and shared by all three switchers whenever more than one text rotates.
     */
    private Animation inAnimation;
    private Animation outAnimation;

    /**
     * Layout shown when a recommended order exists without dispatch texts; see
     * updateTipVisibility.
     */
    LinearLayout recommendLayout;
    private TextView topTitleView;
    private SpecialSwitcher topContentSwitcher;
    private TextView recommendCancelView;
    private TextView bottomTitleView;
    private TextView dispatchView;
    private TextView bottomContentView;
    /**
     * Layout shown when the recommended order carries both a dispatch title and a description.
     */
    ConstraintLayout recommendCallingLayout;
    private TextView recommendCallingCancelView;
    private TextView recommendCallingTipView;
    private TextView recommendCallingTitleView;
    private TextView singleCancelView;

    /**
     * Same rotation rules as the equity handler, applied to tipContent with tipIndex. The target
     * switcher depends on currentOrder at the moment of each tick, not when the timer started.
     */
    @SuppressLint("HandlerLeak")
    private Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_TIP_CONTENT) {
                return;
            }
            // With any recommended order the text goes to the switcher inside the recommend layout
            // and is parsed as HTML; without one it goes to the calling tip switcher as plain
            // text.
            if (hasOrder(currentOrder)) {
                if (null == topContentSwitcher || tipContent == null || tipContent.isEmpty()) {
                    return;
                }
                if (tipContent.size() == 1) {
                    topContentSwitcher.setInAnimation(null);
                    topContentSwitcher.setOutAnimation(null);
                    topContentSwitcher.setText(Html.fromHtml(tipContent.get(0)));
                } else {
                    topContentSwitcher.setInAnimation(inAnimation);
                    topContentSwitcher.setOutAnimation(outAnimation);
                    if (tipIndex == tipContent.size()) { //最后一个
                        if (tipContent.isRecycle()) {
                            int position = tipIndex % tipContent.size();
                            topContentSwitcher.setText(Html.fromHtml(tipContent.get(position)));
                            tipIndex++;
                        } else {
                            topContentSwitcher.setInAnimation(null);
                            topContentSwitcher.setOutAnimation(null);
                            topContentSwitcher.setText(Html.fromHtml(tipContent.get(tipContent.size() - 1)));
                        }
                    } else {
                        int position = tipIndex % tipContent.size();
                        topContentSwitcher.setText(Html.fromHtml(tipContent.get(position)));
                        tipIndex++;
                    }
                }
            } else {
                if (null == tipContentSwitcher || tipContent == null || tipContent.isEmpty()) {
                    return;
                }

                if (tipContent.size() == 1) {
                    tipContentSwitcher.setInAnimation(null);
                    tipContentSwitcher.setOutAnimation(null);
                    tipContentSwitcher.setText(tipContent.get(0));
                } else {
                    tipContentSwitcher.setInAnimation(inAnimation);
                    tipContentSwitcher.setOutAnimation(outAnimation);
                    if (tipIndex == tipContent.size()) { //最后一个
                        if (tipContent.isRecycle()) {
                            int position = tipIndex % tipContent.size();
                            tipContentSwitcher.setText(tipContent.get(position));
                            tipIndex++;
                        } else {
                            tipContentSwitcher.setInAnimation(null);
                            tipContentSwitcher.setOutAnimation(null);
                            tipContentSwitcher.setText(tipContent.get(tipContent.size() - 1));
                        }
                    } else {
                        int position = tipIndex % tipContent.size();
                        tipContentSwitcher.setText(tipContent.get(position));
                        tipIndex++;
                    }
                }
            }
        }
    };
    /**
     * The shown position is the counter modulo the current list size.
     */
    private int tipIndex;
    /**
     * Texts currently rotating. They are compared by equals with the newly chosen config to decide
     * whether a timer restarts.
     */
    private LoopContent tipContent;
    private int equityIndex;
    private LoopContent equityContent;
    /**
     * What values that let each handler ignore messages meant for the other.
     */
    private static final int MSG_EQUITY = 100;
    private static final int MSG_TIP_CONTENT = 200;
    private Context context;

    /**
     * Only stores the stub; inflation waits for the first updateTip call.
     */
    public SpecialOrderTipView(ViewStub viewStub) {
        this.viewStub = viewStub;
        this.context = BaseApplication.getGlobalContext();
        // Registers for the @Event methods such as onSafeInfoUpdate. release undoes this, and the
        // constructor is the only place in this class that registers.
        AppGlobals.adEventBus.register(this);
    }


    /**
     * Safety data last bound to safeCenterView, used to skip rebinding when AppState holds an
     * equal object.
     */
    private SafeEnterData lastSafeData = null;

    /**
     * Banner delay in milliseconds, taken from the first equity item's interval in seconds.
     */
    private int equityDelay = 4000;

    private View topTipLayout;
    /**
     * Guards against a second ViewStub.inflate, which throws because the stub has already replaced
     * itself in its parent.
     */
    private boolean inflated = false;

    /**
     * Looks up the children of the inflated layout and loads the shared animations. bindListeners
     * must run after the lookups because it sets listeners on the cancel and dispatch views.
     */
    private void bindViews(View root) {
        topTipLayout = root.findViewById(R.id.ll_tip_top);
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.special_tip_in);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.special_tip_out);
        topTipSwitcher = (TextSwitcher) root.findViewById(R.id.tv_tip_top);
        safeCenterView = (SafeCenterEnterView) root.findViewById(R.id.id_scev_safe);

        //权益
        equityContainer = (LinearLayout) root.findViewById(R.id.id_ll_equity_container);
        equityBanner = (VerticalBannerView) root.findViewById(R.id.id_vb_equity);

        callingTipLayout = root.findViewById(R.id.id_cl_calling_tip);
        titleView = root.findViewById(R.id.id_tv_title);
        tipContentSwitcher = root.findViewById(R.id.id_ss_tip_content);
        cancelView = root.findViewById(R.id.id_tv_cancel);
        recommendLayout = root.findViewById(R.id.id_ll_recommend);
        topTitleView = root.findViewById(R.id.id_tv_title_top);
        topContentSwitcher = root.findViewById(R.id.id_ss_tip_content_top);
        recommendCancelView = root.findViewById(R.id.id_tv_recommend_cancel);
        bottomTitleView = root.findViewById(R.id.id_tv_title_bottom);
        bottomContentView = root.findViewById(R.id.id_ss_tip_content_bottom);
        dispatchView = root.findViewById(R.id.id_tv_dispatch);
        recommendCallingLayout = root.findViewById(R.id.id_cl_recommend_calling);
        recommendCallingCancelView = root.findViewById(R.id.id_tv_recommend_calling_cancel);
        recommendCallingTitleView = root.findViewById(R.id.id_tv_recommend_calling_title);
        recommendCallingTipView = root.findViewById(R.id.id_tv_recommend_calling_tip);
        singleCancelView = root.findViewById(R.id.id_tv_single_cancel);
        bindListeners();

        // The factory builds the child TextViews the switcher alternates between, so these styles
        // apply to every top tip text: one line, ellipsized at the end.
        topTipSwitcher.setFactory(() -> {
            TextView textView = new TextView(context);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(Color.parseColor("#19191A"));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            return textView;
        });
        // Calling tip texts are centered across the full width and may wrap, unlike the top tip.
        tipContentSwitcher.setFactory(() -> {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(Color.parseColor("#8c929c"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
            return textView;
        });

        topContentSwitcher.setFactory(() -> {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(Color.parseColor("#8c929c"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
            return textView;
        });
    }

    /**
     * Inflates the stub at most once and binds its views. If the stub is null, nothing is inflated
     * and the flag stays false, so a later call tries again.
     */
    private void ensureInflated() {
        if (inflated) {
            return;
        }
        if (viewStub != null) {
            rootView = viewStub.inflate();
            inflated = true;
        }
        if (rootView != null) {
            bindViews(rootView);
        }
    }


    /**
     * Starts ticking with no initial delay, so the first text is posted at once.
     */
    private void startTipTimer() {
        if (tipTimer == null) {
            tipTimer = new Timer();
        }
        if (tipTask == null) {
            tipTask = new TipSwitchTask();
        }
        // Timer throws IllegalStateException if the task is already scheduled or the timer was
        // cancelled. Calls made while rotation is running land here and leave the existing
        // schedule as it is.
        try {
            tipTimer.scheduleAtFixedRate(tipTask, 0, tipInterval == 0 ? 4000 : tipInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same pattern as startTipTimer for the top tip, using equityInterval; for example, an
     * interval of 3 seconds gives a 3000 ms period.
     */
    private void startEquityTimer() {
        if (equityTimer == null) {
            equityTimer = new Timer();
        }
        if (equityTask == null) {
            equityTask = new EquitySwitchTask();
        }
        try {
            equityTimer.scheduleAtFixedRate(equityTask, 0, equityInterval <= 0 ? 4000 : equityInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels and drops both objects so the next start makes a fresh Timer and task. Ticks already
     * queued on the Handler are removed only by release.
     */
    private void stopTipTimer() {
        if (tipTimer != null) {
            try {
                tipTimer.cancel();
                tipTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tipTimer = null;
            tipTask = null;
        }
    }

    /**
     * Cancelling the timer also discards its scheduled task. The task reference is dropped so
     * startEquityTimer creates a new one.
     */
    private void stopEquityTimer() {
        if (equityTimer != null) {
            try {
                equityTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            equityTimer = null;
            equityTask = null;
        }
    }
    /**
     * @desc 更新运营提示
     */

    private void updateTipVisibility() {
        // Shows one of three layouts: the recommend-calling layout for a dispatchable order, the
        // recommend layout for any other order, or the plain calling tip when there is none.
        // Repeat starts while the timer already runs are caught in startTipTimer.
        startTipTimer();
        rootView.setVisibility(View.VISIBLE);
        if (isDispatchable(currentOrder)) {
            if (null != recommendCallingLayout && recommendCallingLayout.getVisibility() != View.VISIBLE) {
                recommendCallingLayout.setVisibility(View.VISIBLE);
            }
            if (null != callingTipLayout && callingTipLayout.getVisibility() != View.GONE) {
                callingTipLayout.setVisibility(View.GONE);
            }
            if (null != recommendLayout && recommendLayout.getVisibility() != View.GONE) {
                recommendLayout.setVisibility(View.GONE);
            }
        } else if (hasOrder(currentOrder)) {
            if (null != recommendLayout && recommendLayout.getVisibility() != View.VISIBLE) {
                recommendLayout.setVisibility(View.VISIBLE);
            }
            if (null != callingTipLayout && callingTipLayout.getVisibility() != View.GONE) {
                callingTipLayout.setVisibility(View.GONE);
            }
            if (null != recommendCallingLayout && recommendCallingLayout.getVisibility() != View.GONE) {
                recommendCallingLayout.setVisibility(View.GONE);
            }
        } else {
            if (null != callingTipLayout && callingTipLayout.getVisibility() != View.VISIBLE) {
                callingTipLayout.setVisibility(View.VISIBLE);
            }
            if (null != recommendCallingLayout && recommendCallingLayout.getVisibility() != View.GONE) {
                recommendCallingLayout.setVisibility(View.GONE);
            }
            if (null != recommendLayout && recommendLayout.getVisibility() != View.GONE) {
                recommendLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the equity rotation and shows both the root and the top tip strip. The caller stops
     * the old timer first so the new interval takes effect.
     */
    private void showTopTip() {
        startEquityTimer();
        rootView.setVisibility(View.VISIBLE);
        topTipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Recommended order from the last refreshTipContent call. Null means no recommendation, and
     * the value decides which layout and which switcher are used.
     */
    PollRecommendOrder currentOrder;
    /**
     * Attaches one shared click handler to the four cancel views and the dispatch view; it is
     * called from bindViews once those views exist.
     */
    public void bindListeners() {
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                // Every cancel view posts an order change with no order.
                case R.id.id_tv_cancel:
                case R.id.id_tv_recommend_cancel:
                case R.id.id_tv_recommend_calling_cancel:
                case R.id.id_tv_single_cancel:
                    AppGlobals.adEventBus.post(new OrderChangedEvent(null));
                    break;
                // Posts the current order, if any, then sends a dispatch request with the stored
                // order id and the order's money as a string. The request goes out even without a
                // current order, with money left at its initial value.
                case R.id.id_tv_dispatch:
                    String money = "";
                    if (currentOrder != null) {
                        money = currentOrder.getMoney() + "";
                        AppGlobals.adEventBus.post(new OrderChangedEvent(currentOrder));
                    }
                    // this here is the enclosing SpecialOrderTipView, because a lambda does not
                    // introduce its own this.
                    OrderApi.dispatchProgressOrder(tipCode, money, new DispatchListener(this));
                    break;

                default:
                    break;
            }
        };
        cancelView.setOnClickListener(listener);
        recommendCancelView.setOnClickListener(listener);
        dispatchView.setOnClickListener(listener);
        recommendCallingCancelView.setOnClickListener(listener);
        singleCancelView.setOnClickListener(listener);
    }

    /**
     * Stops both rotations and drops any tick already queued, so no text changes after release. It
     * then unregisters from the event bus and releases the safety entry. Views keep their
     * visibility; updateTip hides them before calling this.
     */
    public void release() {
        stopEquityTimer();
        stopTipTimer();
        equityHandler.removeMessages(MSG_EQUITY);
        tipHandler.removeMessages(MSG_TIP_CONTENT);
        AppGlobals.adEventBus.unregister(this);
        if (null != safeCenterView) {
            safeCenterView.release();
        }
        equityTask = null;
        tipTask = null;
    }

    /**
     * Hides the calling tip and recommend layouts and leaves the recommend-calling layout
     * unchanged.
     */
    public void hideCallingTip() {
        if (null != callingTipLayout && callingTipLayout.getVisibility() != View.GONE) {
            callingTipLayout.setVisibility(View.GONE);
        }
        if (null != recommendLayout && recommendLayout.getVisibility() != View.GONE) {
            recommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before inflation, while rootView is still null; showRoot below follows the same
     * rule.
     */
    public void hideRoot() {
        if (null != rootView && rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void showRoot() {
        if (null != rootView && rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the safety entry from AppState.safeEnterData. It needs inflated views, since
     * safeCenterView is used without a null check.
     */
    public void refreshSafeCenter() {
        // 没数据
        if (AppState.safeEnterData == null) {
            safeCenterView.setVisibility(View.GONE);
        } else {
            // 判断是否需要改变
            if (lastSafeData == null || !lastSafeData.equals(AppState.safeEnterData)) {
                safeCenterView.setVisibility(View.VISIBLE);
                safeCenterView.bind(SafeCenterConfig.SCENE_SPECIAL_ORDER, AppState.safeEnterData, "", null);
            }
        }
        // Remembered even when null, so data that returns after being cleared is bound again.
        lastSafeData = AppState.safeEnterData;
    }

    /**
     * Runs on a background thread for each safety update event; only full updates fetch the entry
     * data again.
     */
    @Event(runOn = ThreadType.BACKGROUND)
    public void onSafeInfoUpdate(final SafeInfoEvent event) {
        UpdateSafeInfo data = event.getData();
        if (data.isAllUpdate) {
            HttpApi.getSafeEnterData("", new ResponseListener<SafeEnterData>() {
                @Override
                public void onSuccess(RequestHandle handle, SafeEnterData data) {
                    AppState.safeEnterData = data;
                    // The shared data is always replaced on success, but the view is refreshed
                    // only while the root is shown.
                    if (data != null && rootView != null && rootView.getVisibility() == View.VISIBLE) {
                        refreshSafeCenter();
                    }
                }

                @Override
                public void onError(RequestHandle handle, VolleyError error) {
                    // A failed fetch clears the shared data but leaves the current view unchanged
                    // until the next refreshSafeCenter.
                    AppState.safeEnterData = null;
                }
            });
        }
    }

    /**
     * 更新权益条数据
     *
     * @param newItems 权益条数据
     */
    public void updateEquityList(List<DaijiaEquityInfo> newItems) {
        // Empty or null input hides the whole equity strip and leaves equityItems as they were.
        if (newItems == null || newItems.size() == 0) {
            equityContainer.setVisibility(View.GONE);
            return;
        }

        // Lists count as the same only with equal size and equal elements at each index, two nulls
        // at one index counting as equal. Example: [a, b] against [a, c] differs at index 1, and
        // the banner is rebuilt.
        boolean isSameList = true;
        if (equityItems == null && newItems == null || (equityItems == null && newItems != null)
                || (equityItems != null && newItems == null)) {
            isSameList = false;
        } else if (equityItems != null && equityItems.size() == newItems.size()) {
            for (int i = 0; i < equityItems.size(); i++) {
                if (equityItems.get(i) == null && newItems.get(i) == null) {
                    continue;
                } else if ((equityItems.get(i) == null && newItems.get(i) != null)
                        || (equityItems.get(i) != null && newItems.get(i) == null)) {
                    isSameList = false;
                    break;
                } else if (!equityItems.get(i).equals(newItems.get(i))) {
                    isSameList = false;
                    break;
                }
            }
        } else {
            isSameList = false;
        }

        // An unchanged list keeps the running banner loop instead of restarting it.
        if (isSameList) {
            Logger.d("订单流", " >>>> 派单页权益没有变化，不刷新权益视图");
            return;
        }

        // Refills the existing list, which the adapter built below then receives.
        equityItems.clear();
        equityItems.addAll(newItems);

        equityContainer.setVisibility(View.VISIBLE);
        // The first item's interval in seconds sets the delay for the whole banner; for example, 5
        // gives 5000 ms.
        equityDelay = equityItems.get(0).getInterval() * 1000;
        boolean isSingleItem = equityItems != null && equityItems.size() == 1;

        // Exceptions from rebuilding the banner are logged and swallowed, so the update returns
        // normally.
        try {
            EquityAdapter equityAdapter = new EquityAdapter(equityItems);
            equityBanner.stopLoop();
            equityBanner.setAdapter(equityAdapter, isSingleItem, equityDelay);
            equityBanner.startLoop();
        } catch (Exception e) {
            Logger.d("订单流", "每次回调都刷新权益轮播控件，这时候会触发内部抛出异常");
        }

    }
    /**
     * Order id from the latest polling response, sent with dispatch requests.
     */
    String tipCode;
    /**
     * Order type and source of the latest response with data; both choose which config texts
     * refreshTipContent uses.
     */
    private OrderType orderType = OrderType.OneKey;
    private String sourceCode = "";

    /**
     * Inflates on first use, then shows tips for the three calling states or tears everything down
     * for any other state.
     */
    public void updateTip(OrderState orderState, String openSource, OrderType type, OrderPollingResponse data) {
        ensureInflated();
        // A null response keeps the previous id, type and source.
        if (data != null) {
            tipCode = data.orderId;
            orderType = type;
            sourceCode = openSource;
        }
        // refreshTipContent returns at once for a null response, so a calling state with no data
        // leaves the current tips as they are.
        if (OrderState.Calling1 == orderState || OrderState.Calling2 == orderState ||
                OrderState.Calling3 == orderState) {
            refreshTipContent(data);
        } else {
            // Any other state hides every part and then releases, which stops both timers and
            // unregisters from the event bus.
            topTipLayout.setVisibility(View.GONE);
            hideCallingTip();
            hideRoot();
            if (null != recommendCallingLayout && recommendCallingLayout.getVisibility() != View.GONE) {
                recommendCallingLayout.setVisibility(View.GONE);
            }
            if (null != singleCancelView && singleCancelView.getVisibility() != View.GONE) {
                singleCancelView.setVisibility(View.GONE);
            }
            release();
        }
    }

    /**
     * Only a null check; it chooses between the recommend layouts and the plain calling layout.
     */
    public boolean hasOrder(PollRecommendOrder order) {
        return order != null;
    }

    /**
     * Needs both dispatch texts to be non-empty; TextUtils.isEmpty treats null and an empty string
     * alike.
     */
    public boolean isDispatchable(PollRecommendOrder order) {
        return hasOrder(order) && !TextUtils.isEmpty(order.getOrderDispatchTitle()) && !TextUtils.isEmpty(order.getOrderDispatchDesc());
    }

    /**
     * Picks the top tip and the calling tip for the current type and source from cached config. A
     * rotation restarts only when its content changed, and the title views are filled for the
     * layout that updateTipVisibility selects.
     */
    public void refreshTipContent(OrderPollingResponse data) {
        if (data == null) {
            return;
        }
        currentOrder = data.recommendOrder;
        LoopContent tempEquityContent;
        LoopContent tempTipContent;
        // Both configs are read from cache only. A missing special order config hides both tips.
        SpecialOrderContents specialOrderContents = (SpecialOrderContents) ConfigManager.getInstance().getCached(SpecialOrderContents.class);
        DispatchContents dispatchContents = (DispatchContents) ConfigManager.getInstance().getCached(DispatchContents.class);
        if (specialOrderContents != null) {
            if (null != singleCancelView && singleCancelView.getVisibility() != View.GONE) {
                singleCancelView.setVisibility(View.GONE);
            }
            // For the top tip, source code 170 takes precedence over the order type. Single falls
            // back to the default tip when its own is missing, while the other named types have no
            // fallback.
            if (!TextUtils.isEmpty(sourceCode) && sourceCode.equals("170")) {
                tempEquityContent = specialOrderContents.getChannelTopTip();
            } else {
                switch (orderType) {
                    case Single:
                        tempEquityContent = specialOrderContents.getSingleTopTip();
                        if (tempEquityContent == null) {
                            tempEquityContent = specialOrderContents.getDefaultTopTip();
                        }
                        break;
                    case Multi:
                        tempEquityContent = specialOrderContents.getMultiTopTip();
                        break;
                    case Remote:
                        tempEquityContent = specialOrderContents.getRemoteTopTip();
                        break;
                    case SpecialPrice:
                        tempEquityContent = specialOrderContents.getSpecialPriceTopTip();
                        break;
                    default:
                        tempEquityContent = specialOrderContents.getDefaultTopTip();
                        break;
                }
            }

            // A change is a switch between null and non-null, or content that differs by equals.
            // Equal content keeps the current timer and index running.
            boolean needChangeEquity;
            if (tempEquityContent == null) {
                needChangeEquity = equityContent != null;
            } else {
                needChangeEquity = equityContent == null || !equityContent.equals(tempEquityContent);
            }
            if (needChangeEquity) {
                equityContent = tempEquityContent;
                if (tempEquityContent != null) {
                    // The config interval is in seconds and is turned into milliseconds for the
                    // timer. For example, 3 becomes 3000.
                    equityInterval = equityContent.interval * 1000;
                    // The old timer is stopped before showTopTip so the fresh schedule uses the
                    // new interval.
                    stopEquityTimer();
                    showTopTip();
                } else {
                    stopEquityTimer();
                    topTipLayout.setVisibility(View.GONE);
                }
            }
            // Unlike the top tip, the named order types are checked before the source code, so 170
            // picks the channel tip only for other types. A recommended order without dispatch
            // texts uses the dispatch config tip when that config exists.
            if (OrderType.SpecialPrice == orderType) {
                tempTipContent = specialOrderContents.getSpecialPriceCallingTip();
            } else if (OrderType.Single == orderType) {
                tempTipContent = specialOrderContents.getSingleCallingTip();
                if (tempTipContent == null) {
                    tempTipContent = specialOrderContents.getDefaultCallingTip();
                }
            } else if (OrderType.Multi == orderType) {
                tempTipContent = specialOrderContents.getMultiCallingTip();
            } else if (OrderType.Remote == orderType) {
                tempTipContent = specialOrderContents.getRemoteCallingTip();
            } else if (!TextUtils.isEmpty(sourceCode) && sourceCode.equals("170")) {
                tempTipContent = specialOrderContents.getChannelCallingTip();
            } else if (this.hasOrder(currentOrder) && !this.isDispatchable(currentOrder) && dispatchContents != null) {
                tempTipContent = dispatchContents.getCallingTip();
            } else {
                tempTipContent = specialOrderContents.getDefaultCallingTip();
            }

            boolean needChangeTip;
            if (tempTipContent == null) {
                needChangeTip = tipContent != null;
            } else {
                needChangeTip = tipContent == null || !tipContent.equals(tempTipContent);
            }
            // Changed content restarts the rotation. Unchanged content with a title still reruns
            // updateTipVisibility, because currentOrder may have switched the needed layout.
            if (tempTipContent != null) {
                if (needChangeTip) {
                    tipContent = tempTipContent;
                    stopTipTimer();
                    updateTipVisibility();
                } else if (!TextUtils.isEmpty(tempTipContent.title)) {
                    updateTipVisibility();
                }
                // Fills the texts of the chosen layout: the dispatch title and description; or the
                // config title with the order's title, description and button; or only the config
                // title when there is no order.
                if (!TextUtils.isEmpty(tempTipContent.title)) {
                    if (isDispatchable(currentOrder)) {
                        recommendCallingTitleView.setText(Html.fromHtml(currentOrder.getOrderDispatchTitle()));
                        recommendCallingTipView.setText(Html.fromHtml(currentOrder.getOrderDispatchDesc()));
                    } else {
                        if (hasOrder(currentOrder)) {
                            topTitleView.setText(Html.fromHtml(tempTipContent.title));
                            bottomTitleView.setText(Html.fromHtml(currentOrder.getTitle()));
                            bottomContentView.setText(Html.fromHtml(currentOrder.getDesc()));
                            dispatchView.setText(currentOrder.getBtnTitle());
                        } else {
                            titleView.setText(tempTipContent.title);
                        }
                    }
                } else {
                    // A tip without a title shows only the single cancel view, and any rotation
                    // started just above is stopped again.
                    stopTipTimer();
                    hideCallingTip();
                    if (null != singleCancelView && singleCancelView.getVisibility() != View.VISIBLE) {
                        singleCancelView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // No calling tip was found; clearing it makes a later non-null tip count as
                // changed.
                tipContent = null;
                hideCallingTip();
                stopTipTimer();
                if (null != singleCancelView && singleCancelView.getVisibility() != View.VISIBLE) {
                    singleCancelView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without special order config both tips are cleared and stopped, leaving only the
            // single cancel view.
            equityContent = null;
            stopEquityTimer();
            topTipLayout.setVisibility(View.GONE);

            tipContent = null;
            stopTipTimer();
            hideCallingTip();
            if (null != singleCancelView && singleCancelView.getVisibility() != View.VISIBLE) {
                singleCancelView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the Timer thread and only posts a message, so all view work happens in
     * equityHandler.
     */
    private class EquitySwitchTask extends TimerTask {
        @Override
        public void run() {
            equityHandler.sendEmptyMessage(MSG_EQUITY);
        }
    }

    /**
     * Timer-thread counterpart for the calling tip; tipHandler handles the message.
     */
    private class TipSwitchTask extends TimerTask {
        @Override
        public void run() {
            tipHandler.sendEmptyMessage(MSG_TIP_CONTENT);
        }
    }

}
