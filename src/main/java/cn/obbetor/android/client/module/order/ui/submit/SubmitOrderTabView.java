/*
 * Shows the order types from group 0 of the submit order config as a horizontally scrolling strip
 * of checkable tabs, with an animated slider under the checked tab, plus an expandable grid of the
 * same items. Selection goes from selectItem to a tab's setChecked, then to onTabChecked, which
 * unchecks the other tabs and calls selectTab. selectTab records the item with OrderManager and,
 * on a posted runnable, rebuilds the grid, scrolls the strip, moves the slider and notifies the
 * TabListener. Config-loaded and new-state bus events rebuild the tabs, the grid and the new
 * badge, and bus registration follows the constructor and attach/detach. Grid icons are loaded
 * through Picasso targets that combine normal and pressed bitmaps into one state drawable.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.event.ConfigLoadedEvent;
import cn.obbetor.android.client.logic.event.NewStateEvent;
import cn.obbetor.android.client.tracking.ActionType;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.tracking.ReportParams;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.module.order.manager.OrderManager;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ViewAnimator;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 下单tab选择器
 * 
 */
@ViewMapping(R.layout.view_submit_order_tab)
public class SubmitOrderTabView extends FrameLayout implements View.OnClickListener, SubmitOrderTabItemView.OnTabCheckListener {
    /**
     * Strip area, hidden by expand and shown again by collapse, while gridViewContainer does the
     * opposite.
     */
    @ViewMapping(R.id.view_tab_container)
    private View tabContainer;

    @ViewMapping(R.id.scroll_view)
    private HorizontalScrollView scrollView;

    @ViewMapping(R.id.view_item_container)
    private ViewGroup itemContainer;

    @ViewMapping(R.id.view_slider)
    private View slider;

    @ViewMapping(R.id.view_grid_view_container)
    private View gridViewContainer;

    @ViewMapping(R.id.gv_all)
    private GridView gridView;

    @ViewMapping(R.id.btn_open)
    private View openButton;

    @ViewMapping(R.id.btn_close)
    private View closeButton;
    
    @ViewMapping(R.id.iv_new)
    private View newBadge;

    /**
     * May be null; every notification checks it first and is skipped when it is missing.
     */
    private TabListener listener;

    private boolean expanded = false;
    /**
     * Last selected config item; populateTabs clears it when the config no longer contains it.
     */
    private SubmitOrderConfigItem selectedItem;

    private TabGridAdapter gridAdapter;

    /**
     * onTabChecked passes this to selectTab as its notifyListener argument; selectItem sets it
     * only around its setChecked call and then puts it back to true, so user taps keep notifying.
     */
    private boolean animateSelection = true;
    /**
     * Set by onConfigLoaded; until then populateTabs never auto-selects an item's default entry.
     */
    private boolean configLoaded = false;
    /**
     * Whether the latest checked tab came from the user; while true, populateTabs skips the
     * default auto-selection so it does not override the user's choice.
     */
    private boolean fromUserTap = false;
    /**
     * The constructor and onAttachedToWindow both register, and this flag keeps the view
     * registered only once; after a detach, the next attach registers again.
     */
    private boolean registered = false;

    public SubmitOrderTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mapping inflates the layout and fills the @ViewMapping fields, so it must run before
        // setupListeners, which uses them.
        addView(ViewMapUtil.map(this));
        setupListeners();
        EventBus.register(this);
        registered = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            EventBus.register(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (registered) {
            EventBus.unregister(this);
            registered = false;
        }
    }

    private void setupListeners() {
        openButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The grid collapses first and the selection runs 100 ms later on this view's
                // queue; the final position is read from whatever gridAdapter holds at that
                // moment.
                collapse(null);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SubmitOrderConfigItem item = (SubmitOrderConfigItem) gridAdapter.getItem(position);
                        // Passing true lets the listener hear about this selection through
                        // onTabSelected.
                        selectItem(item, true);

                        String id = String.valueOf(item.id);
                        String desc = null;
                        String value = item.actionUrl;
                        EventReporter.report(EventPage.HomeBottomMore.getValue(), ActionType.Click.getCode(),
                ReportParams.Builder.create().setEventId(id).setName(desc).setContent(value).build());

                    }
                }, 100);
            }
        });
        
        // 默认加载一个view
        populateTabs();
    }

    /**
     * 初始化
     */
    private void populateTabs() {
        // Always true here; it is used only when the selection actually changed.
        boolean toDispatch = true;
        itemContainer.removeAllViews();
        // A selection that is no longer in the config is dropped, so the fallbacks below pick a
        // new one.
        if(!OrderManager.getSubmitOrderConfig().contains(selectedItem)) {
            selectedItem = null;
        }
        List<SubmitOrderConfigItem> items = OrderManager.getSubmitOrderConfig().getItems(0);
        // Captured after the stale check but before the fallbacks, so a freshly chosen default
        // counts as a change and gets dispatched.
        SubmitOrderConfigItem prevSelectedItem = selectedItem;
        if (selectedItem == null) {
            // The first fallback is the config's home item; the second takes the first item of
            // group 0, which needs that list to be non-empty.
            selectedItem = OrderManager.getSubmitOrderConfig().getHomeItem();
        }

        if (selectedItem == null) {
            selectedItem = OrderManager.getSubmitOrderConfig().getItems(0).get(0);
        }
        // Only the first and last tabs get outer margins. If several items have a valid, enabled
        // default entry, the last one in the list ends up selected, and each of them is tracked.
        for (int i = 0; i < items.size(); i++) {
            SubmitOrderConfigItem item = items.get(i);
            addTab(item, i == 0, i == items.size() - 1);
            // 默认自动跳转
            if(configLoaded && !fromUserTap && UserSession.isLoggedIn() 
                    && item.defaultJson != null 
                    && item.defaultJson.isValid() && item.defaultJson.isEnabled()) {
                selectedItem = item;
                AdTracker.track(item.defaultJson);
            }
        }
        
        // The listener is notified only if the selection changed. Example: A was selected and is
        // still in the config, and nothing auto-selects, so selectedItem equals A and
        // selectItem(A, false) runs without notifying.
        selectItem(selectedItem, !selectedItem.equals(prevSelectedItem) ? toDispatch : false);
        updateNewBadge();
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
        // 初始化
        SubmitOrderTabItemView selectedTab = findSelectedTab();
        if (selectedTab != null) {
            selectTab(selectedTab, true);
        }
    }

    public TabListener getListener() {
        return listener;
    }

    /**
     * Casts every child to a tab view and returns the first checked one, or null when none is
     * checked.
     */
    public SubmitOrderTabItemView findSelectedTab() {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            SubmitOrderTabItemView childView = (SubmitOrderTabItemView) itemContainer.getChildAt(i);
            if (childView.isChecked()) {
                return childView;
            }
        }
        return null;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            expand(null);
        } else {
            collapse(null);
        }
    }

    @Override
    public void onTabChecked(SubmitOrderTabItemView tabView, boolean checked, boolean fromUser) {
        // Only check events are handled; an uncheck needs no action because the newly checked tab
        // already unchecks the others.
        if (checked) {
            this.fromUserTap = fromUser;
            // 统计
            if(fromUser && tabView.getItem() != null) {
                String id = String.valueOf(tabView.getItem().id);
                String desc = null;
                String value = tabView.getItem().actionUrl;
                EventReporter.report(EventPage.HomeBottomMenu.getValue(), ActionType.Click.getCode(),
                ReportParams.Builder.create().setEventId(id).setName(desc).setContent(value).build());
            }
            
            // 取消其它选中情况
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                // Every other checked tab is unchecked, so at most one tab stays checked after a
                // tab is checked.
                SubmitOrderTabItemView childView = (SubmitOrderTabItemView) itemContainer.getChildAt(i);
                if (childView != tabView && childView.isChecked()) {
                    childView.setChecked(false);
                }
            }
            // 选中当前
            selectTab(tabView, animateSelection);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Opening the grid is reported as a menu-more click; closing it is not reported.
        case R.id.btn_open:
            expand(null);
            
            // 统计
            EventReporter.report(EventPage.AppBtn.getValue(), ActionType.Click.getCode(),
                ReportParams.Builder.create().setEventId(EventPage.HomeMenuMore.getValue()).setName(null).setContent(null).build());
            break;
        case R.id.btn_close:
            collapse(null);
            break;
        default:
            break;
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onConfigLoaded(ConfigLoadedEvent event) {
        // Setting the flag first lets populateTabs apply default auto-selection on this rebuild.
        configLoaded = true;
        populateTabs();
        refreshGrid();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onNewStateChanged(NewStateEvent event) {
        updateNewBadge();
        refreshGrid();
    }

    /**
     * 刷新
     */
    private void refreshGrid() {
        // Only a visible grid is rebuilt here; a hidden grid gets a new adapter when expand runs.
        if (gridView.getVisibility() == VISIBLE) {
            gridAdapter = new TabGridAdapter();
            gridView.setAdapter(gridAdapter);
        }
    }

    private void updateNewBadge() {
        // Shows the badge whenever the config reports any new item.
        newBadge.setVisibility(OrderManager.getSubmitOrderConfig().hasNew() ? VISIBLE : GONE);
    }

    /**
     * 添加一个按钮
     * 
     * @param item
     * @param isFirst
     * @param isLast
     */
    private SubmitOrderTabItemView addTab(SubmitOrderConfigItem item, boolean isFirst, boolean isLast) {
        // The tab is bound and added before this view becomes its listener.
        SubmitOrderTabItemView tabItemView = new SubmitOrderTabItemView(getContext(), null);
        tabItemView.bindItem(item);
        itemContainer.addView(tabItemView, createTabParams(isFirst, isLast));
        tabItemView.setListener(this);
        return tabItemView;
    }

    /**
     * <pre>
     * 先放一个空的创建layout参数
     * 第一个和最后一个
     * </pre>
     * 
     * @param isFirst
     * @param isLast
     * @return
     */
    private LinearLayout.LayoutParams createTabParams(boolean isFirst, boolean isLast) {
        // A single tab is both first and last, so it gets 18 dp on each side; a middle tab gets no
        // margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = DensityUtil.dp2px(getContext(), isFirst ? 18f : 0f);
        params.rightMargin = DensityUtil.dp2px(getContext(), isLast ? 18f : 0f);
        return params;
    }

    /**
     * 选中某个
     * 
     * @param item
     */
    public void selectItem(SubmitOrderConfigItem item, boolean animateSelection) {
        this.animateSelection = animateSelection;
        // The home item is not stored in selectedItem here; it changes only if selectTab runs for
        // the tab.
        if(!item.isHomeItem()) {
            selectedItem = item;
        }
        // If no tab matches the item, nothing is checked and no selection event follows.
        SubmitOrderTabItemView tabView = findTab(item);
        if (tabView != null) {
            tabView.setChecked(true);
        }
        
        this.animateSelection = true;
    }

    /**
     * 查找对应的tab
     * 
     * @param item
     */
    private SubmitOrderTabItemView findTab(SubmitOrderConfigItem item) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            SubmitOrderTabItemView tabView = (SubmitOrderTabItemView) itemContainer.getChildAt(i);
            // Matches by the item's equals, since each tab was bound to an item from the same
            // config list.
            if (tabView.getItem().equals(item)) {
                return tabView;
            }
        }
        return null;
    }

    /**
     * 展开
     */
    private void expand(final Runnable callback) {
        expanded = true;
        // A new adapter on every expand makes the rows reflect the current selection and new
        // flags.
        gridAdapter = new TabGridAdapter();
        gridView.setAdapter(gridAdapter);
        
        // The callback is attached only to the grid's animation, not to the strip's.
        ViewAnimator.hide(tabContainer, 3, null);
        ViewAnimator.show(gridViewContainer, 1, callback);

        // 通知切换切换
        postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyExpandListener();
            }
        }, 100);
    }

    /**
     * 收起
     */
    private void collapse(final Runnable callback) {
        expanded = false;
        ViewAnimator.show(tabContainer, 3, null);
        ViewAnimator.hide(gridViewContainer, 1, callback);

        // 通知切换切换
        postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyExpandListener();
            }
        }, 100);
    }

    /**
     * 选中一个
     */
    private void selectTab(final SubmitOrderTabItemView view, final boolean notifyListener) {
        selectedItem = view.getItem();
        if(selectedItem.isNewItem()) {
            view.getNewServiceIcon().setVisibility(GONE);
        }
        // The chosen item is also recorded in OrderManager, outside this view.
        OrderManager.getInstance().setSelectedItem(selectedItem);
        // The grid refresh, the scroll, the slider move and the listener call run on a later
        // main-thread pass, not inline.
        post(new Runnable() {

            @Override
            public void run() {
                refreshGrid();
                scrollToTab(view);
                if (notifyListener && listener != null) {
                    listener.onTabSelected(view.getItem());
                }
            }
        });
    }

    private void notifyExpandListener() {
        if (listener != null) {
            listener.onExpandChanged(expanded);
        }
    }

    /**
     * Centers the tab in the viewport. Example: tabLeft 300, tabWidth 100, scroll width 400, no
     * right padding gives halfWidth 200 and scrollPos 300 + 50 - 200 = 150. A negative result
     * becomes 0; if scrollPos plus halfWidth passes the container width, scrollPos becomes the
     * container width minus the full viewport.
     */
    private void scrollToTab(SubmitOrderTabItemView view) {
        int tabLeft = view.getLeft();
        int tabWidth = view.getWidth();
        int halfWidth = (scrollView.getWidth() - scrollView.getPaddingRight()) / 2;
        int rightBoundary = itemContainer.getWidth();

        int scrollPos = tabLeft + tabWidth / 2 - halfWidth;
        if (scrollPos < 0)
            scrollPos = 0;
        if ((scrollPos + halfWidth) > rightBoundary)
            scrollPos = rightBoundary - halfWidth * 2;

        scrollView.smoothScrollTo(scrollPos, 0);

        slider.setVisibility(VISIBLE);
        slider.clearAnimation();
        // The slider starts from its current left and width, so repeated selections glide from
        // wherever it last stopped.
        SlideAnimation sliderAnim = new SlideAnimation(slider.getLeft(), tabLeft, slider.getWidth(), tabWidth);
        sliderAnim.setDuration(150);

        slider.startAnimation(sliderAnim);
    }

    /**
     * Moves the slider by rewriting its layout params every frame, which needs the slider's parent
     * to use FrameLayout params.
     */
    private class SlideAnimation extends Animation {

        private int toLeft;
        private int fromLeft;
        private int toWidth;
        private int fromWidth;

        public SlideAnimation(int fromLeft, int toLeft, int fromWidth, int toWidth) {
            this.fromLeft = fromLeft;
            this.toLeft = toLeft;
            this.fromWidth = fromWidth;
            this.toWidth = toWidth;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear in interpolatedTime; for example, from left 0 to 200 at time 0.5 gives 100,
            // and the width is computed the same way.
            int left = (int) (fromLeft + (toLeft - fromLeft) * interpolatedTime);
            int width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slider.getLayoutParams();
            params.width = width;
            params.height = slider.getHeight();
            params.leftMargin = left;
            slider.setLayoutParams(params);
        }

    }

    /**
     * Builds a pressed-state icon once the normal bitmap is loaded; if the pressed bitmap is
     * missing, the normal one is used for both states.
     */
    private static class PressableIconLoader {
        private ImageView iconView;
        private ImageLoadTarget normalTarget = new ImageLoadTarget();
        private ImageLoadTarget pressedTarget = new ImageLoadTarget();
        private Runnable stateRefresher = new Runnable() {

            @Override
            public void run() {
                // The iconView tag check stops a late load from overwriting a row that getView has
                // since rebound, because getView clears or replaces the tag.
                if (normalTarget.bitmap != null && iconView.getTag() == PressableIconLoader.this) {
                    Bitmap normalBmp = normalTarget.bitmap;
                    Bitmap pressedBmp = normalTarget.bitmap;
                    if (pressedTarget.bitmap != null) {
                        pressedBmp = pressedTarget.bitmap;
                    }
                    StateListDrawable drawable = new StateListDrawable();
                    // Order matters: the empty state set matches every state, so it goes last,
                    // after the pressed entry.
                    drawable.addState(new int[] { android.R.attr.state_pressed, }, new BitmapDrawable(pressedBmp));
                    drawable.addState(new int[] {}, new BitmapDrawable(normalBmp));
                    iconView.setImageDrawable(drawable);
                }
            }
        };

        public PressableIconLoader(ImageView view) {
            this.iconView = view;
        }

        public void loadIcons(String normalUrl, String pressedUrl) {
            // Both targets share one refresher, so whichever bitmap arrives rebuilds the drawable
            // from whatever is loaded so far.
            normalTarget.onLoaded = stateRefresher;
            pressedTarget.onLoaded = stateRefresher;

            if (!TextUtils.isEmpty(normalUrl)) {
                Picasso.with(EDJApp.getGlobalContext()).load(normalUrl).into(normalTarget);
            }
            if (!TextUtils.isEmpty(pressedUrl)) {
                Picasso.with(EDJApp.getGlobalContext()).load(pressedUrl).into(pressedTarget);
            }
        }

    }

    /**
     * A failed load is ignored, so bitmap stays null and the refresher does nothing for that
     * target.
     */
    private static class ImageLoadTarget implements Target {
        Bitmap bitmap;
        Runnable onLoaded;

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom loadedFrom) {
            bitmap = bmp;
            if (onLoaded != null) {
                onLoaded.run();
            }
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    }

    /**
     * 按钮点击监听
     * 
     * 
     */
    public interface TabListener {
        public void onExpandChanged(boolean expanded);

        public void onTabSelected(SubmitOrderConfigItem item);

        public void onReset();

        public void onDismissed();
    }

    private class TabGridAdapter extends BaseAdapter {
        /**
         * Replaced in the constructor by the config's group 0 list.
         */
        private List<SubmitOrderConfigItem> items = new ArrayList<SubmitOrderConfig.SubmitOrderConfigItem>();
        /**
         * Holds each loader created for a row, keeping it reachable for as long as this adapter
         * lives.
         */
        private List<PressableIconLoader> iconHolders = new ArrayList<SubmitOrderTabView.PressableIconLoader>();

        public TabGridAdapter() {
            // The items are fixed when the adapter is built; refreshGrid and expand pick up config
            // changes by creating a new adapter.
            items = OrderManager.getSubmitOrderConfig().getItems(0);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View containerView = convertView;
            // Rows are built only when no view is recycled; a recycled view is bound again below.
            // refreshGrid replaces the adapter to rebuild rows after the selection changes.
            final SubmitOrderConfigItem item = items.get(position);
            if (containerView == null) {
                // 自己做一个
                containerView = LayoutInflater.from(getContext()).inflate(R.layout.item_submit_order_tab_grid, null);
                // Each new row gets a fixed height of 85 dp and the full column width.
                int tabHeight = DensityUtil.dp2px(EDJApp.getInstance(), 85);
                containerView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, tabHeight));
            }

            TextView titleView = (TextView) containerView.findViewById(R.id.tv_title);
            ImageView iconView = (ImageView) containerView.findViewById(R.id.img_icon);
            View newServiceIcon = containerView.findViewById(R.id.iv_new);
            // Any pending Picasso request and old loader tag are cleared before the row is
            // rebound.
            Picasso.with(EDJApp.getGlobalContext()).cancelRequest(iconView);
            iconView.setTag(null);
            // 绑定数据
            titleView.setText(Html.fromHtml(item.name));

            // 查看当前是否被选中
            boolean checked = false;
            // The checked row follows the strip's checked tab, not selectedItem.
            SubmitOrderTabItemView tabView = findSelectedTab();
            if (tabView != null && tabView.getItem().equals(item)) {
                checked = true;
            }
            // 如果选中了就显示蓝色大图标
            if (checked) {
                // A checked row shows its pressed icon directly, or the default drawable if it has
                // none.
                if (TextUtils.isEmpty(item.pressedIcon)) {
                    iconView.setImageResource(R.drawable.common_daijia_normal);
                } else {
                    Picasso.with(EDJApp.getGlobalContext()).load(item.pressedIcon).into(iconView);
                }
                titleView.setTextColor(getContext().getResources().getColor(R.color.input_blue));
            } else { // 否则 判断 选择器
                if (TextUtils.isEmpty(item.icon)) {
                    iconView.setImageResource(R.drawable.common_daijia_normal);
                } else {
                    // An unchecked row with an icon gets a loader that switches to the pressed
                    // image on touch.
                    PressableIconLoader iconLoader = new PressableIconLoader(iconView);
                    iconView.setTag(iconLoader);
                    iconLoader.loadIcons(item.icon, item.pressedIcon);
                    iconHolders.add(iconLoader);
                }
                titleView.setTextColor(getResources().getColorStateList(R.color.submit_order_tab_grid_text_color));
            }
            
            // update new
            newServiceIcon.setVisibility(item.isNewItem() ? VISIBLE : GONE);
            return containerView;
        }

    }
}
