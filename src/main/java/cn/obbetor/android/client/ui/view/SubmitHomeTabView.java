/*
 * Builds a horizontal row of text tabs from the Daijia group of a config response, with a sliding
 * indicator image drawn beneath them. The config comes from ConfigManager's cache or, when that is
 * empty, from a default asset JSON. The constructor registers on the event bus and posts
 * reloadTabs. reloadTabs calls loadConfig to fill configItems, creates a fresh tabContainer, then
 * has buildTabs add the indicator and the tabs as children. A click goes through onClick to
 * selectTab, which notifies the listener, recolours the tabs and animates the indicator's offset
 * and width. Config-change events reset to the first tab and reload; unregisterBus must be called
 * to leave the bus.
 */
package cn.obbetor.android.client.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.asset.AssetJsonReader;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config.model.ConfigGroup;
import cn.obbetor.android.client.data.config.model.ConfigItem;
import cn.obbetor.android.client.core.config.model.ConfigResponse;
import cn.obbetor.android.client.data.event.AppointmentChangedEvent;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.data.event.FemaleVisibleEvent;
import cn.obbetor.android.client.data.event.TabCountEvent;
import cn.obbetor.android.client.data.event.TabScrollEvent;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.model.beans.FemaleVisiable;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem;
import cn.obbetor.android.client.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SubmitHomeTabView extends RelativeLayout implements View.OnClickListener {


    private Context context;
    /**
     * Index the indicator currently sits under; it is the start point of the next indicator
     * animation.
     */
    private int selectedIndex;
    private TabSelectListener tabSelectListener;
    private LinearLayout tabContainer;
    private ImageView indicatorView;
    /**
     * Indicator x translation in pixels, equal to the summed widths of the tabs before the
     * selected one.
     */
    private int indicatorOffset = 0;
    public boolean showOneKey = false;
    public boolean showFemale = false;
    /**
     * Wrapped items in tab order. They decide visibility and are what the listener receives and
     * selectItem searches.
     */
    private List<SubmitOrderConfigItem> configItems = new ArrayList<>();
    private List<ConfigItem> tabItems = new ArrayList<>();
    /**
     * Tab chosen by click or event. selectTab checks this field, not its index argument, for
     * bounds and the enabled state.
     */
    private int selectedTab = 0;
    /**
     * Config in use. It is filtered and given a Daijia group in place, on whatever object the
     * cache or the asset returned.
     */
    ConfigResponse forceDestConfig;

    public SubmitHomeTabView(Context context) {
        this(context, null);
    }

    private boolean hasDaijiaItem(ConfigResponse config) {
        // Precondition: config is non-null. It is true when any group URL parses to the Daijia
        // route code.
        if (config.groups != null && config.groups.size() > 0) {
            // 在配置文件中是否能找到代驾的配置
            for (ConfigGroup g : config.groups) {
                if (PageRoute.Daijia.getCode() == PageRoute.parseIdFromUrl(g.url)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void filterSpecialItems() {
        // Only the first group is filtered, and it is read before any null check on the group
        // itself.
        ConfigGroup group = forceDestConfig.groups.get(0);
        if (group != null && group.items != null && group.items.size() > 0) {
            List<ConfigItem> items = new ArrayList<>();
            //过滤顺风车和洗车,特殊处理
            for (ConfigItem item : group.items) {
                int code = 0;
                // An item with an empty URL is treated as code 0 and is compared like any other
                // code.
                if (!TextUtils.isEmpty(item.url)) {
                    code = PageRoute.parseIdFromUrl(item.url);
                }
                if (code == PageRoute.PersonalDriver.getCode() || code == PageRoute.CarWash.getCode()) {
                    //do nothing
                } else {
                    items.add(item);
                }
            }
            //更新tab内容.
            forceDestConfig.groups.get(0).items = items;
        }
    }

    public SubmitHomeTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        AppGlobals.eventBus.register(this);
        // post defers the first load to the message queue, so it runs after construction completes
        // rather than inside the constructor.
        post(new Runnable() {
            @Override
            public void run() {
                reloadTabs(false);
            }
        });
    }

    public void setTabSelectListener(TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    /**
     * Precondition: tabContainer has been created (reloadTabs does this) and selectedTab indexes
     * one of the new tabs.
     */
    public void buildTabs(List<ConfigItem> items) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        if (tabContainer.getChildCount() > 0) {
            tabContainer.removeAllViews();
        }
        int offset = DensityUtil.dp2px(context, 12);
        for (int i = 0; i < items.size(); i++) {
            TextView tab = new TextView(context);
            tab.setTextSize(14);
            tab.setTextColor(getResources().getColor(R.color.text_color_FF646566));
            tab.setOnClickListener(SubmitHomeTabView.this);
            tab.setText(items.get(i).title);
            tab.setPadding(offset, 0, offset, 0);
            // A NEW badge, matched case-insensitively, puts the drawable above the tab text.
            if (items.get(i).badge.equalsIgnoreCase("NEW")) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.package_new);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tab.setCompoundDrawables(null, drawable, null, null);

            }

            // The tag holds the tab's position; onClick reads it back as the selected index.
            tab.setTag(i);
            tabContainer.addView(tab);
        }
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL);
        LayoutParams tabsparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tabsparams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The indicator starts exactly as wide as the selected tab's natural width.
        indicatorParams.width = measureWidth(tabContainer.getChildAt(selectedTab));
        // The indicator is added before the container, so it is drawn underneath the tab texts.
        addView(createIndicator(selectedTab), indicatorParams);
        addView(tabContainer, tabsparams);
        ((TextView) tabContainer.getChildAt(selectedTab)).setTextColor(getResources().getColor(R.color.color_19191A));
        // Visibility follows the size of configItems, not the number of tabs just built.
        updateVisibility();

    }

    public void unregisterBus() {
        AppGlobals.eventBus.unregister(this);
    }

    /**
     * 增加代驾Item
     */
    private void addDaijiaItem(ConfigResponse config) {
        // Reads and parses the asset on every call. Each matching group is inserted at position 0,
        // so if several match, the last one found ends up first.
        ConfigResponse defaultConfig = loadDefaultConfig(context);
        if (defaultConfig != null && defaultConfig.groups != null && defaultConfig.groups.size() > 0) {
            // 在配置文件中寻找代驾item
            for (ConfigGroup g : defaultConfig.groups) {
                if (PageRoute.Daijia.getCode() == PageRoute.parseIdFromUrl(g.url)) {
                    // 加入代驾到配置中.
                    if (config.groups != null) {
                        config.groups.add(0, g);
                    }
                }
            }
        }
    }

    /**
     * Steps in order: take the cached config; filter it once per change; fall back to the asset
     * default; make sure a Daijia group exists; then rebuild configItems from that group or from
     * AppState.daijiaItems.
     */
    public void loadConfig() {

        //返回当前的缓存
        forceDestConfig = (ConfigResponse) ConfigManager.getInstance().getCached(ConfigResponse.class);
        // The flag is cleared before filtering, so only the first loadConfig after a change
        // filters the cached config.
        if (AppState.configDirty) {
            AppState.configDirty = false;
            //配置更新了,过滤需要特殊处理的item.
            if (forceDestConfig != null && forceDestConfig.groups != null && forceDestConfig.groups.size() > 0) {
                filterSpecialItems();
            }
        }

        // A missing or empty cached config falls back to the bundled default.
        if (forceDestConfig == null || forceDestConfig.groups == null || forceDestConfig.groups.size() <= 0) {
            // 读取默认配置
            forceDestConfig = loadDefaultConfig(context);

        }
        // Returning here leaves configItems and tabItems holding their previous contents.
        if (forceDestConfig == null || forceDestConfig.groups == null) {
            return;
        }
        // 代驾的item不存在时从默认配置中补上
        if (!hasDaijiaItem(forceDestConfig)) {
            addDaijiaItem(forceDestConfig);
        }

        // Both lists are rebuilt from scratch on every load, so repeated loads do not duplicate
        // items.
        if (configItems.size() > 0) {
            configItems.clear();
        }

        if (tabItems.size() > 0) {
            tabItems.clear();
        }
        // 如果config中的代驾配置有效，则使用缓存中的配置
        List<ConfigItem> daijiaList = getDaijiaList(forceDestConfig);

        // 如果能读到代驾配置，直接使用该列表
        if (daijiaList != null && daijiaList.size() > 0) {
            for (ConfigItem item : daijiaList) {
                SubmitOrderConfigItem orderConfigItem = new SubmitOrderConfigItem(item);
                configItems.add(orderConfigItem);
            }
        } else {
            //无代驾配置，使用默认代驾配置ConfigItem
            if (AppState.daijiaItems != null && AppState.daijiaItems.size() > 0) {
                for (ConfigItem item : AppState.daijiaItems) {
                    SubmitOrderConfigItem orderConfigItem = new SubmitOrderConfigItem(item);
                    configItems.add(orderConfigItem);
                }
            }
        }

    }

    public void reloadTabs(boolean sendNoticeFemaleVisible) {
        // loadConfig must run first; it sets forceDestConfig and refills configItems, and it
        // clears tabItems, which the loop below refills.
        loadConfig();

        if (forceDestConfig != null) {
            // 实际上的代驾列表
            List<ConfigItem> newList = getDaijiaList(forceDestConfig);
            // Uses the same fallback as loadConfig, so the tabs built here match configItems.
            if (newList == null) {
                newList = AppState.daijiaItems;
            }
            // Tabs are rebuilt only for two or more items; with fewer, the old children stay and
            // updateVisibility hides the view.
            if (newList != null && newList.size() >= 2) {
                // Lets listeners such as SubmitTabLayout show or hide the scroll arrow for this
                // many tabs.
                AppGlobals.eventBus.post(new TabCountEvent(newList.size()));
                // 如果已有子View，清空内容
                if (getChildCount() != 0) {
                    removeAllViews();
                    // 重置指示器的偏移
                    indicatorOffset = 0;

                }
                tabContainer = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tabContainer.setLayoutParams(layoutParams);

                showOneKey = false;
                showFemale = false;
                // 将所有的item进行判断和处理
                for (ConfigItem item : newList) {
                    tabItems.add(item);
                    int code = PageRoute.parseIdFromUrl(item.url);
                    // Any item routing to the female-driver page marks that tab type as present,
                    // for the visibility event below.
                    if (code == PageRoute.FemailDriver.getCode()) {
                        showFemale = true;
                    }
                }
                buildTabs(tabItems);// 创建Tab
            } else {
                showOneKey = false;
                showFemale = false;
            }

            updateVisibility();

            // Only config-change reloads pass true; the initial load from the constructor posts no
            // event.
            if (sendNoticeFemaleVisible) {
                AppGlobals.eventBus.post(new FemaleVisibleEvent(new FemaleVisiable(showFemale, showOneKey)));
            }

        }
    }

    public void updateVisibility() {
        // Fewer than two items means a single choice, so the whole tab bar is removed from layout.
        if (configItems.size() < 2) {
            // 少于两个Tab时隐藏
            setShown(false);
        } else {
            setShown(true);
        }
    }


    @Override
    public void onClick(View view) {
        // The tag is the index set in buildTabs.
        int index = (Integer) view.getTag();
        selectedTab = index;
        selectTab(index, true);
        // Clicking the first tab asks the scroll view to scroll fully left, and index 4 or higher
        // asks it to scroll fully right. For example, tapping the fifth tab (index 4) scrolls
        // right, while indices 1 to 3 post nothing.
        if (selectedTab == 0) {//左边
            AppGlobals.eventBus.post(new TabScrollEvent(View.FOCUS_LEFT));
        } else if (selectedTab >= 4) {//右边
            AppGlobals.eventBus.post(new TabScrollEvent(View.FOCUS_RIGHT));
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onConfigChanged(ConfigChangedEvent event) {
        //回到第一个Tab
        selectedTab = 0;
        if (tabContainer != null) {
            // Selects tab 0 against the old configItems before reloading, notifying the listener
            // with tabSelected false.
            selectTab(selectedTab, false);
        }
        // true makes the reload post a FemaleVisibleEvent once the new tabs are built.
        reloadTabs(true);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onAppointmentChanged(AppointmentChangedEvent event) {
        // Reselects the appointment item, when the order config has one, so the bar follows an
        // appointment change made elsewhere.
        SubmitOrderConfigItem appointmentItem = OrderSubmitManager.getOrderConfig().getConfigAppointmentItem();
        if (appointmentItem != null) {
            selectItem(appointmentItem);
        }
    }

    public void selectItem(SubmitOrderConfigItem item) {
        // Lookup uses the item's equals. performClick then sends the selection through onClick, so
        // the listener and scroll events behave as for a real tap.
        int index = configItems.indexOf(item);
        selectedTab = index;
        tabContainer.getChildAt(index).performClick();
    }

    public int getItemCount() {
        return configItems.size();
    }

    private void selectTab(int index, boolean tabSelected) {
        // The listener is consulted only with two or more items; otherwise the tabs are only
        // recoloured and the indicator moved.
        if (tabSelectListener != null && configItems.size() >= 2) {
            // Out-of-range and disabled selections return before recolouring or animating, so the
            // indicator stays on the previous tab.
            if(selectedTab >= configItems.size()) {
                // 重新加载首页列表，这时tab会突然变少
                return;
            } else if(SubmitOrderConfig.isEnabled(configItems.get(selectedTab)) == false) {
                ToastUtil.showMessage("该业务已暂停，请选择普通代驾");
                return;
            }
            String actionUrl = configItems.get(index).actionUrl;
            int code = 0;
            if(!TextUtils.isEmpty(actionUrl)){
                code = PageRoute.parseIdFromUrl(actionUrl);
            }
            // Tabs routing to PersonalDriver or CarWash open their H5 URL and return, so the
            // selection does not move.
            if(code == PageRoute.PersonalDriver.getCode() || code == PageRoute.CarWash.getCode()){
                //顺风车或者洗车,直接打开H5页面
                AppGlobals.orderApi.openLink(context,configItems.get(index).h5Url);
                return;
            }
            tabSelectListener.onTabSelected(index, configItems.get(index), tabSelected);
        }
        // The target offset is the summed natural widths of the preceding tabs. For example,
        // widths 60 and 80 give an offset of 140 for index 2.
        int offset = 0;
        for (int i = 0; i < index; i++) {
            offset += measureWidth(tabContainer.getChildAt(i));
        }

        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabContainer.getChildAt(i);
            if (i == index) {
                tab.setTextColor(getResources().getColor(R.color.color_19191A));
            } else {
                tab.setTextColor(getResources().getColor(R.color.text_color_FF646566));
            }
        }

        // selectedIndex still holds the old index here and is updated only after the animation
        // starts.
        animateIndicator(indicatorView, indicatorOffset, offset, selectedIndex, index);
        selectedIndex = index;

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImageView createIndicator(int index) {
        indicatorView = new ImageView(context);

        for (int i = 0; i < index; i++) {
            indicatorOffset += measureWidth(tabContainer.getChildAt(i));
        }
        indicatorView.setTranslationX(indicatorOffset);
        selectedIndex = index;
        indicatorView.setBackgroundResource(R.drawable.home_tab_choose);

        int indicatorSize = measureWidth(tabContainer.getChildAt(index));

        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.width = indicatorSize;
        indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL);
        indicatorView.setLayoutParams(indicatorParams);

        return indicatorView;
    }

    public int measureWidth(View view) {
        // An UNSPECIFIED spec yields the view's natural width, independent of the parent; a null
        // view counts as 0.
        int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (view != null) {
            view.measure(measureSpec, measureSpec);
            return view.getMeasuredWidth();
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void animateIndicator(View indicator, int fromOffset, int toOffset, int fromIndex, int toIndex) {
        // Translation is zeroed and then driven by the animator from fromOffset. indicatorOffset
        // takes the target at once, so the next animation starts from there.
        indicator.setTranslationX(0);
        this.indicatorOffset = toOffset;
        final int fromWidth = measureWidth(tabContainer.getChildAt(fromIndex));
        final int toWidth = measureWidth(tabContainer.getChildAt(toIndex));
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(indicator, "translationX", new float[]{(float) fromOffset,
                (float) toOffset});
        // The width animates from the old tab's width to the new one's, over the same 200 ms as
        // the slide.
        final ValueAnimator widthAnimator = ValueAnimator.ofInt(fromWidth, toWidth);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) widthAnimator.getAnimatedValue();
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.width = animatedValue;
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Writes to the indicatorView field rather than the indicator parameter; the two
                // are the same object when called from selectTab.
                indicatorView.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(widthAnimator, objectAnimator);
        animatorSet.setDuration(200);
        animatorSet.start();
    }


    /**
     * Receives the index, the item and whether the selection came from a user tab (true) or a
     * config reset (false).
     */
    public interface TabSelectListener {
        void onTabSelected(int index, SubmitOrderConfigItem configItem, boolean tabSelected);
    }

    private ConfigResponse loadDefaultConfig(Context context) {
        // 读取默认的配置
        AssetJsonReader reader = new AssetJsonReader(context);
        try {
            // Any read or parse failure is printed and turned into a null result, which loadConfig
            // treats as having no config.
            String data = reader.read("forceDestDefaultViews.json");
            return AppGlobals.gson.fromJson(data, ConfigResponse.class);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the items of the first group whose URL parses to the Daijia code, or null when no
     * group matches.
     */
    public List<ConfigItem> getDaijiaList(ConfigResponse forceDestination) {
        if (forceDestination.groups != null && forceDestination.groups.size() > 0) {
            // 在配置文件中寻找代驾item
            for (ConfigGroup g : forceDestination.groups) {
                if (PageRoute.Daijia.getCode() == PageRoute.parseIdFromUrl(g.url)) {
                    return g.items;
                }
            }
        }
        return null;
    }

    public void setShown(boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden bar takes no layout space.
        if (isShow) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
