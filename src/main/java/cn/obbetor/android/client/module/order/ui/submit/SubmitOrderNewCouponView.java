/*
 * Shows the coupon row on the order submit screen, as either a general row or a daijiao row; the
 * owner switches between them with showCouponView and showDaijiaoView. The view copies the
 * selected coupons from the CouponManager singleton into its own list, then draws them. In mode 1
 * it shows the first coupon's name and value; in any other mode it shows how many coupons are in
 * use. Main-thread event-bus handlers redraw the row when prices refresh, the coupon list loads or
 * display rules change. The constructor registers with the bus, so the owner must call unregister
 * when done.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.config.AppGlobals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.core.event.RefreshEvent;
import cn.obbetor.android.client.core.events.VisibilityEvent;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.coupon.events.CouponListEvent;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceActivity;
import cn.obbetor.android.client.util.AppUtil;

import java.util.ArrayList;

/**
 * The constructor depends on ViewMapUtil.map filling every annotated field below, because it
 * attaches click listeners to them right after the call.
 */
@ViewMapping(R.layout.view_submit_new_order_coupon)
public class SubmitOrderNewCouponView extends FrameLayout implements View.OnClickListener {

    @ViewMapping(R.id.view_coupon)
    private View couponView;

    /**
     * 优惠券标题
     */
    @ViewMapping(R.id.tv_coupon)
    private TextView couponText;

    /**
     * 优惠券数值
     */
    @ViewMapping(R.id.tv_value)
    private TextView couponValueText;

    // 代驾优惠券
    /**
     * 代驾view
     */
    @ViewMapping(R.id.view_coupon_daijiao)
    private View daijiaoCouponView;

    /**
     * 优惠券标题
     */
    @ViewMapping(R.id.tv_coupon_daijiao)
    private TextView daijiaoCouponText;

    /**
     * 优惠券数值
     */
    @ViewMapping(R.id.tv_value_daijiao)
    private TextView daijiaoValueText;


    /**
     * Starts true and changes only in onCouponListEvent and reset. While it is false, loadCoupons
     * leaves the list empty and a click clears the manager's selection.
     */
    private boolean couponAvailable = true;
    /**
     * Holds the coupons this view draws. Mode 1 reads only index 0. getCoupons returns this same
     * list, so callers see every later clear and refill.
     */
    private ArrayList<CouponResponse> coupons = new ArrayList<CouponResponse>();
    private CouponCallback callback;
    /**
     * Value 1 means single-coupon display; any other value uses the multi-coupon display.
     * notifyCallback is skipped only when mode is above 1, so mode 0 draws as multi but still
     * notifies the callback.
     */
    private int mode;

    public SubmitOrderNewCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));

        couponView.setOnClickListener(this);
        // 代驾优惠券布局
        daijiaoCouponView.setOnClickListener(this);

        // Registration comes before the first load, so event handlers can fire from here on.
        AppGlobals.eventBus.register(this);
        // Always starts in single-coupon mode, and CouponManager is set to mode 1 as a side
        // effect.
        loadCoupons(1);

    }

    public void unregister() {
        AppGlobals.eventBus.unregister(this);
    }

    /**
     * Restores the starting state: coupons available and single mode, whatever mode was in use
     * before.
     */
    public void reset() {
        couponAvailable = true;
        loadCoupons(1);
    }

    /**
     * The amount is not read; the row is redrawn from the current list.
     */
    public void onAmountChanged(double amount) {
        updateDisplay();
    }

    /**
     * 加载优惠券数据
     *
     * @param mode 优惠券使用模式：1-单张优惠券，其他-多张优惠券
     */
    public void loadCoupons(int mode) {
        this.mode = mode;

        // The list is cleared before the manager's mode is set and its selection read, so stale
        // coupons never remain when coupons are unavailable.
        coupons.clear();
        CouponManager.getInstance().setMode(mode);
        if (couponAvailable) {
            coupons.addAll(CouponManager.getInstance().getSelectedCoupons());
        }
        updateDisplay();
        // In mode 1 this pushes the new first coupon, or null, to the callback.
        notifyCallback();
    }

    public ArrayList<CouponResponse> getCoupons() {
        return coupons;
    }

    public CouponCallback getCallback() {
        return callback;
    }

    /**
     * Notifies at once, so a newly set callback gets the current selection without waiting for the
     * next load.
     */
    public void setCallback(CouponCallback callback) {
        this.callback = callback;
        notifyCallback();
    }

    @Override
    public void onClick(View view) {
        // Ignores repeated taps that AppUtil reports as too fast, so the picker does not open
        // twice.
        if (AppUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.view_coupon:
            case R.id.view_coupon_daijiao:
                if (callback != null) {
                    // Runs before the manager's selection may be cleared and before the picker
                    // starts.
                    callback.onPickerOpening();
                }
                if (!couponAvailable) {
                    // 优惠券不可用时，清空已选优惠券
                    CouponManager.getInstance().setSelectedCoupons(new ArrayList<CouponResponse>(0));
                }

                // The picker receives the current mode and this view's live list.
                CouponChoiceActivity.start(null, "", null, mode, null, coupons, "", false);
                break;
        }
    }

    /**
     * 刷新订单价格后，优惠券需要刷新
     */
    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Reloading while unavailable would only read an empty list again, so only the display is
        // refreshed.
        if (couponAvailable) {
            // 优惠券可用时重新加载
            loadCoupons(mode);
        } else {
            // 优惠券不可用时不重新加载，只刷新显示
            updateDisplay();
        }

    }

    /**
     * 载入数据后，刷新显示状态
     */
    @Event(runOn = ThreadType.MAIN)
    public void onCouponListEvent(CouponListEvent event) {
        // 有优惠券时，返回列表不为空即可用；没有优惠券时默认可用
        if (CouponManager.getInstance().getCoupons().size() > 0) {

            // Example: the manager holds 3 coupons and the event brings 0, so coupons become
            // unavailable. If the manager holds 0, coupons stay available even though the event is
            // empty.
            couponAvailable = event.getData().size() > 0;
        } else {

            couponAvailable = true;
        }

        // The event data replaces the list whatever the availability result was.
        coupons.clear();
        coupons.addAll(event.getData());
        updateDisplay();
        notifyCallback();
    }

    /**
     * Text is drawn first; updateVisibility runs afterwards and may replace it with the no-coupon
     * style when the manager holds no coupons.
     */
    private void updateDisplay() {
        if (mode == 1) {
            updateSingleCouponDisplay();
        } else {
            updateMultiCouponDisplay();
        }
        updateVisibility();
    }

    private void updateSingleCouponDisplay() {
        CouponResponse selectedCoupon = null;
        if (coupons.size() > 0) {
            selectedCoupon = coupons.get(0);
        }

        // With nothing selected, the row shows a prompt if the manager counts any usable coupons,
        // or the no-coupon text if it counts none.
        if (selectedCoupon == null) {
            int count = CouponManager.getInstance().getAvailableCount();
            if (count > 0) {
                //有可用优惠卷 显示温馨提示
                couponText.setText(R.string.not_use_coupon);
                daijiaoCouponText.setText(R.string.not_use_coupon);

                //灰色时显示
                Drawable leftDrawable = this.getResources().getDrawable(R.drawable.bar_icon_ticket_noselect);
                // setCompoundDrawables draws using the drawable's bounds, so they are set to its
                // minimum size first.
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                        leftDrawable.getMinimumHeight());

                couponText.setCompoundDrawables(leftDrawable, null, null,
                        null);
                couponText.setTextColor(getResources().getColor(R.color.text_color_FF646566));

                daijiaoCouponText.setCompoundDrawables(leftDrawable, null, null,
                        null);
                daijiaoCouponText.setTextColor(getResources().getColor(R.color.text_color_FF646566));

            } else {

                showNoCoupon();
            }
            //无论哪一种状况 都清空金额
            couponValueText.setText("");
            daijiaoValueText.setText("");
            // The daijiao value field is hidden as well as emptied, while the general value field
            // stays in the layout.
            daijiaoValueText.setVisibility(View.GONE);
        } else {
            //显示选择带有 优惠券   标题
            showSelectedStyle();

            //显示选择 的优惠券 名称
            couponText.setText(selectedCoupon.getTextName(false));
            //显示选择 的优惠券 金额

            couponValueText.setText(selectedCoupon.getTextValue(false));


            //显示选择代驾券 名称
            daijiaoCouponText.setText(selectedCoupon.getTextName(false));
            //显示选择代驾券 金额
            daijiaoValueText.setVisibility(View.VISIBLE);
            daijiaoValueText.setText(selectedCoupon.getTextValue(false));


        }

    }

    /**
     * Public, and also called by updateVisibility whenever the manager holds no coupons.
     */
    public void showNoCoupon() {
        couponText.setText("暂无代驾券");
        daijiaoCouponText.setText("暂无代驾券");

        couponValueText.setText("");

        daijiaoValueText.setText("");
        daijiaoValueText.setVisibility(View.GONE);

        //灰色时显示
        Drawable leftDrawable = this.getResources().getDrawable(R.drawable.bar_icon_ticket_noselect);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                leftDrawable.getMinimumHeight());

        couponText.setCompoundDrawables(leftDrawable, null, null,
                null);
        couponText.setTextColor(getResources().getColor(R.color.text_color_FF646566));

        daijiaoCouponText.setCompoundDrawables(leftDrawable, null, null,
                null);
        daijiaoCouponText.setTextColor(getResources().getColor(R.color.text_color_FF646566));
    }


    /**
     * Changes only the colour and icon; callers set the text themselves.
     */
    public void showSelectedStyle() {
        couponText.setTextColor(getResources().getColor(R.color.red_FF4B14));
        daijiaoCouponText.setTextColor(getResources().getColor(R.color.red_FF4B14));
        //选中时显示红色
        Drawable leftDrawable = this.getResources().getDrawable(R.drawable.bar_icon_ticket);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                leftDrawable.getMinimumHeight());
        couponText.setCompoundDrawables(leftDrawable, null, null,
                null);
        daijiaoCouponText.setCompoundDrawables(leftDrawable, null, null,
                null);
    }

    /**
     * Example: with 3 coupons, both value fields read 使用3张 and the daijiao value field becomes
     * visible.
     */
    private void updateMultiCouponDisplay() {
        if (coupons.size() == 0) {

            int count = CouponManager.getInstance().getAvailableCount();
            if (count > 0) {
                //有可用优惠卷 显示温馨提示
                couponText.setText(R.string.not_use_coupon);
                daijiaoCouponText.setText(R.string.not_use_coupon);

                //灰色时显示
                Drawable leftDrawable = this.getResources().getDrawable(R.drawable.bar_icon_ticket_noselect);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                        leftDrawable.getMinimumHeight());

                couponText.setCompoundDrawables(leftDrawable, null, null,
                        null);
                couponText.setTextColor(getResources().getColor(R.color.text_color_FF646566));

                daijiaoCouponText.setCompoundDrawables(leftDrawable, null, null,
                        null);
                daijiaoCouponText.setTextColor(getResources().getColor(R.color.text_color_FF646566));

            } else {
                showNoCoupon();
            }

            couponValueText.setText("");
            daijiaoValueText.setText("");
            daijiaoValueText.setVisibility(View.GONE);
        } else {
            couponText.setText("代驾券");
            daijiaoCouponText.setText("代驾券");

            //显示选择带有 优惠券   标题
            showSelectedStyle();

            couponValueText.setText("使用" + coupons.size() + "张");
            daijiaoValueText.setText("使用" + coupons.size() + "张");
            daijiaoValueText.setVisibility(View.VISIBLE);

        }
    }

    private void notifyCallback() {
        // Multi-coupon modes above 1 never call onCouponSelected, because no single coupon
        // represents the selection.
        if (mode > 1) {
            return;
        }

        // Passes null when the list is empty, so the callback can clear its own selection.
        if (callback != null) {
            CouponResponse coupon = null;
            if (coupons.size() > 0) {
                coupon = coupons.get(0);
            }
            callback.onCouponSelected(coupon);
        }

    }

    /**
     * 显示代驾View 隐藏优惠卷View
     */
    public void showDaijiaoView() {
        couponView.setVisibility(View.GONE);
        daijiaoCouponView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示优惠卷View 隐藏代驾View
     */
    public void showCouponView() {
        couponView.setVisibility(View.VISIBLE);
        daijiaoCouponView.setVisibility(View.GONE);
    }

    /**
     * 更新优惠券整体View是否可见（不代表优惠券可用）
     */
    private void updateVisibility() {
        // Both flags are read with the same argument.
        boolean closeCoupon = CouponManager.getInstance().isCouponClosed(4);
        boolean closeHomeCoupon = CouponManager.getInstance().isHomeCouponClosed(4);

        final int count = CouponManager.getInstance().getCoupons().size();
        // This branch changes text only and leaves visibility alone, so a row hidden by an earlier
        // pass stays hidden.
        if (count == 0) {
            // 没有优惠券，也可以显示无券
            showNoCoupon();

        } else if (closeCoupon) {
            setVisibility(View.GONE);

        } else if (!closeHomeCoupon) {
            setVisibility(View.VISIBLE);

        } else {
            setVisibility(View.VISIBLE);
        }

        // Fires after every visibility pass, including each one started by updateDisplay.
        if (callback != null) {
            callback.onCouponsUpdated();
        }
    }

    /**
     * 更新界面配置规则
     */
    @Event(runOn = ThreadType.MAIN)
    public void onVisibilityEvent(VisibilityEvent event) {
        // Only visibility is recomputed; the coupon list and its text are left unchanged.
        updateVisibility();
    }

    /**
     * Implemented by the screen that hosts this view. onCouponSelected fires only outside multi
     * mode, onPickerOpening fires on each accepted click, and onCouponsUpdated fires after each
     * visibility pass.
     */
    public interface CouponCallback {

        /**
         * 优惠券选择后
         */
        void onCouponSelected(CouponResponse coupon);

        /**
         * 打开优惠券列表前
         */
        void onPickerOpening();

        /**
         * 优惠券显示状态更新后
         */
        void onCouponsUpdated();
    }
}
