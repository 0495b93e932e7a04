/*
 * Shows a horizontal row of text tabs built from the cached HomeTabConfig, with an image indicator
 * behind the selected tab that slides and resizes when another tab is clicked. The view listens on
 * the app event bus, and each config event rebuilds the tabs, sets the visibility and reports the
 * current tab to the OnTabSelectListener. A tab's position indexes both the TextViews in tabLayout
 * and homeTabItems. homeTabItems holds the order config items followed by items appended from the
 * tab config.
 */
package cn.obbetor.android.client.ui.view;

import android.view.View.OnClickListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.data.config.entity.HomeTabConfig;
import cn.obbetor.android.client.core.events.ConfigEvent;
import cn.obbetor.android.client.data.config.model.ConfigItem;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.util.DensityUtil;

import java.util.List;

public class TabContainerView extends RelativeLayout implements OnClickListener {

    private static final String TAG = "TabContainerView";
    private Context context;

    /**
     * Preference key read in onConfigEvent; when it is true, the view may be shown even before
     * ConfigManager reports that it is loaded.
     */
    public static final String hasGetConfigKey = "HAS_GET_CONFIG";
    public static boolean enabled = true;
    /**
     * Current x translation of the indicator in pixels, which is the sum of the widths of the tabs
     * left of the selected one.
     */
    private int indicatorOffset = 0;
    /**
     * Tab index used by the build posted from the constructor; it is read when that Runnable runs,
     * not when it is posted.
     */
    private int pendingIndex = 0;
    public boolean loaded = false;
    public boolean expanded = false;
    public boolean notifyOnLoad = true;
    public boolean homeItem = true;
    /**
     * Tracks event bus registration so onAttachedToWindow does not register a second time after
     * the constructor already did.
     */
    private boolean registered;

    private List<ConfigItem> adItems;
    private List<cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem> homeTabItems;
    private LinearLayout tabLayout;
    private ImageView indicator;
    /**
     * Tab index the indicator currently sits on; animateIndicator uses it to measure the starting
     * width.
     */
    private int indicatorPosition;
    private int selectedIndex;
    private int clickedIndex;
    private HomeTabConfig tabConfig;

    public TabContainerView(Context context) {
        this(context, null);
    }

    public TabContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        AppGlobals.eventBus.register(this);
        registered = true;

        // Deferred to the message queue so the first build happens after construction and picks up
        // any pendingIndex set in the meantime.
        post(new Runnable() {
            @Override
            public void run() {
                buildTabs(pendingIndex);
            }
        });
    }


    private OnTabSelectListener listener;

    /**
     * 创建选项卡之后，获取所选择的索引
     */
    public interface OnTabSelectListener {
        /**
         * position is the tab index, and item is the homeTabItems entry at that same index.
         */
        void onTabSelected(int position, SubmitOrderConfig.SubmitOrderConfigItem item);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            AppGlobals.eventBus.register(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        AppGlobals.eventBus.unregister(this);
        registered = false;
        super.onDetachedFromWindow();
    }

    public void buildTabs(int selectedIndex) {


        // Reassigned on every build, just before loadConfig appends one order item per config item
        // to it.
        homeTabItems = OrderSubmitManager.getOrderConfig().getItems(0);
        loadConfig();

        if (tabConfig == null) {
            return;
        }
        adItems = tabConfig.items;

        // With fewer than two tabs, building is skipped and any previously built views stay as
        // they are.
        if (adItems == null || adItems.size() < 2) {
            return;
        }

        // The old views are removed and the offset is reset so that createIndicator sums widths
        // from zero.
        if (getChildCount() != 0) {
            removeAllViews();
            indicatorOffset = 0;
        }

        tabLayout = new LinearLayout(context);
        int padding = DensityUtil.dp2px(context, 12);
        for (int i = 0; i < adItems.size(); i++) {
            ConfigItem item = adItems.get(i);

            TextView textView = new TextView(context);
            textView.setTextSize(14);
            textView.setTextColor(Color.BLACK);
            textView.setOnClickListener(this);
            textView.setText(item.title);
            textView.setPadding(padding, 0, padding, 0);
            // The tag carries the tab index that onClick reads back.
            textView.setTag(i);
            tabLayout.addView(textView);
        }
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // addView with these params replaces the params set inside createIndicator, so the
        // indicator takes the selected tab's width rather than tab 0's.
        imageParams.width = measureWidth(tabLayout.getChildAt(selectedIndex));
        // The indicator is added before the text row so it is drawn beneath the labels; tabLayout
        // must already hold its children, because createIndicator measures them.
        addView(createIndicator(selectedIndex), imageParams);
        addView(tabLayout, textParams);
        TextView selectedTab = (TextView) tabLayout.getChildAt(selectedIndex);
        selectedTab.setTextColor(getResources().getColor(
                R.color.color_btn_blue_normal));
    }

    @Override
    public void onClick(View v) {
        selectedIndex = (int) v.getTag();

        clickedIndex = selectedIndex;

        // The listener gets the homeTabItems entry at the same index as the clicked tab's
        // position.
        if (listener != null && homeTabItems.size() >= 2) {
            listener.onTabSelected(clickedIndex, homeTabItems.get(selectedIndex));
        }

        // For example, tab widths of 80, 100 and 90 px and a click on tab 2 give an offset of 80 +
        // 100 = 180.
        int selectedIndicatorOffset = 0;
        for (int i = 0; i < selectedIndex; i++) {
            selectedIndicatorOffset += measureWidth(tabLayout.getChildAt(i));
        }
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView child = (TextView) tabLayout.getChildAt(i);
            if (i == selectedIndex) {
                child.setTextColor(getResources().getColor(
                        R.color.color_btn_blue_normal));
            } else {
                child.setTextColor(Color.BLACK);
            }
        }
        // The start offset and start position are the stored previous values, which is why
        // indicatorPosition is updated only after this call.
        animateIndicator(indicator, indicatorOffset, selectedIndicatorOffset, indicatorPosition, selectedIndex);
        indicatorPosition = selectedIndex;
    }

    @TargetApi(11)
    public ImageView createIndicator(int index) {
        indicator = new ImageView(context);
        for (int i = 0; i < index; i++) {
            indicatorOffset += measureWidth(tabLayout.getChildAt(i));
        }
        indicator.setTranslationX(indicatorOffset);
        indicatorPosition = index;
        indicator.setBackgroundResource(R.drawable.tab_choose);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageParams.width = measureWidth(tabLayout.getChildAt(0));
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        indicator.setLayoutParams(imageParams);
        return indicator;
    }

    public int measureWidth(View v) {
        // An UNSPECIFIED spec measures the view's natural width, independent of parent
        // constraints, so it works before the layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, w);
        return v.getMeasuredWidth();
    }

    public int getBottomOffset() {
        int bottomOffset = 0;

        // Only GONE yields 0, so an INVISIBLE view still counts; otherwise the result is the
        // height plus an 8 dp gap.
        if (getVisibility() != GONE) {
            bottomOffset = getHeight() + DensityUtil.dp2px(context, 8);
        }

        return bottomOffset;
    }

    @TargetApi(11)
    public void animateIndicator(View view, int fromXDelta, int toXDelta, int fromPosition, int toPosition) {
        // The translation is reset here and the animator then starts at fromXDelta; in the earlier
        // example, moving from tab 0 to tab 2 runs the translation from 0 to 180 and the width
        // from 80 to 90 over 200 ms.
        view.setTranslationX(0);
        indicatorOffset = toXDelta;
        final int startWidth = measureWidth(tabLayout.getChildAt(fromPosition));
        final int endWidth = measureWidth(tabLayout.getChildAt(toPosition));
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(view, "translationX",
                fromXDelta, toXDelta);
        final ValueAnimator width_anim = ValueAnimator.ofInt(startWidth, endWidth);
        // Each frame gives the indicator fresh RelativeLayout params with the interpolated width,
        // keeping it vertically centered.
        width_anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) width_anim.getAnimatedValue();
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.width = animatedValue;
                lp.addRule(CENTER_VERTICAL);
                TabContainerView.this.indicator.setLayoutParams(lp);
            }
        });
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(width_anim, translationAnim);
        animSet.setDuration(200);
        animSet.start();

    }

    public void setBottomMargin(int margin) {
        // Replaces the view's layout params with FrameLayout params that pin it to the bottom,
        // with an 8 dp left margin and a bottom margin of 8 dp plus the given margin.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.BOTTOM;
        p.bottomMargin = DensityUtil.dp2px(context, 8) + margin;
        p.leftMargin = DensityUtil.dp2px(context, 8);
        setLayoutParams(p);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onConfigEvent(ConfigEvent event) {
        // Tabs are rebuilt only once the config is loaded, and the last selected index is kept.
        if (ConfigManager.getInstance().isLoaded()) {
            buildTabs(selectedIndex);
        }

        // With at least two order items and a home item, the view becomes visible only if config
        // was fetched before or is loaded now; otherwise its visibility is left unchanged. Without
        // both conditions, the view is hidden.
        if (homeTabItems.size() >= 2 && homeItem) {
            boolean hasGetConfig = AppGlobals.appPrefs.getBoolean(hasGetConfigKey, false);

            if (hasGetConfig || ConfigManager.getInstance().isLoaded()) {
                setVisibility(VISIBLE);
            }
        } else {
            setVisibility(GONE);
        }

        // When notifyOnLoad is set, every event also reports the current selection again.
        if (listener != null && notifyOnLoad && homeTabItems.size() >= 2) {
            listener.onTabSelected(selectedIndex, homeTabItems.get(selectedIndex));
        }
    }

    /**
     * This rebuilds with tab 0 selected, then clicks the matching tab. The click runs onClick,
     * which notifies the listener and animates the indicator. An item without a built tab (not in the
     * list, or past the tab count) selects nothing.
     */
    public void selectItem(cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem item) {
        buildTabs(0);
        int index = homeTabItems.indexOf(item);
        View view = tabLayout == null ? null : tabLayout.getChildAt(index);
        if (view != null) {
            // Stored so that the build posted from the constructor, if it has not run yet, selects
            // this tab.
            pendingIndex = index;
            view.performClick();
        }
    }
    public void setHomeItem(SubmitOrderConfig.SubmitOrderConfigItem item) {
        // A null item counts as not a home item, so the next config event hides the view.
        homeItem = item != null && item.isHomeItem();
    }

    /**
     * Each ConfigItem becomes an order item appended to homeTabItems, so that list must already exist.
     */
    public void loadConfig() {
        // If nothing is cached, tabConfig stays null and buildTabs returns before touching any
        // views.
        tabConfig = (HomeTabConfig) ConfigManager.getInstance().getCached(HomeTabConfig.class);
        if (tabConfig != null && tabConfig.items != null) {
            for (ConfigItem i : tabConfig.items) {
                SubmitOrderConfig.SubmitOrderConfigItem orderItem = new SubmitOrderConfig.SubmitOrderConfigItem(i);
                homeTabItems.add(orderItem);
            }
        }
    }

}
