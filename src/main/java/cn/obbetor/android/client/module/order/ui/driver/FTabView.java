/*
 * A home tab bar built from the cached remote config, which falls back to a bundled asset when the
 * cache is empty. reloadTabs rebuilds three parallel lists from the config groups, keeping the
 * first group of each type and only the Daijia, CarLife and Park pages, then binds them to the tab
 * layout; the whole view is hidden when none remain. When the config lacks a Daijia group, one
 * from the default asset is inserted first. Selecting a tab stores a prefs flag, posts the tab url
 * on the event bus and moves the home pager. The view reloads its tabs on config-change events and
 * holds its bus registration between attach and detach.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.asset.AssetJsonReader;
import cn.obbetor.android.client.business.home.event.TabSelectedEvent;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config.model.ConfigGroup;
import cn.obbetor.android.client.core.config.model.ConfigResponse;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.module.account.event.LogoutEvent;
import cn.obbetor.android.client.module.shouqi.data.TabEntry;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ScreenUtil3;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class FTabView extends LinearLayout implements OnTabSelectListener {

    /**
     * Prefs key that is set to true on every tab selection.
     */
    public static final String TAB_SHOW_NEW = "TAB_SHOW_NEW";

    private HomeViewPager viewPager;
    CommonTabLayout tabLayout;
    /**
     * reloadTabs fills tabViews, tabEntities and tabTypes together, so one index refers to the
     * same tab in all three and matches the tab layout position.
     */
    ArrayList<CustomTabEntity> tabViews = new ArrayList<>();
    ArrayList<TabEntry> tabEntities = new ArrayList<>();
    private List<String> tabTypes = new ArrayList<>();

    private View newTabBadge;
    /**
     * Index into tabEntities of the last selected tab; it starts at 0 and only onTabSelect changes
     * it.
     */
    private int selectedIndex;

    private Context context;
    private View rootView;
    private boolean registered;

    /**
     * True when any group's type parses to the Daijia page id; null or empty groups give false.
     */
    private boolean containsDaijia(ConfigResponse response) {
        if (response.groups != null && response.groups.size() > 0) {
            for (ConfigGroup configGroup : response.groups) {
                if (PageRoute.Daijia.getCode() == PageRoute.parseIdFromUrl(configGroup.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public FTabView(Context context) {
        this(context, null);
    }

    /**
     * Must be set before any tab is selected, because onTabSelect drives this pager directly.
     */
    public void setViewPager(HomeViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setCurrentItem(0);
    }

    /**
     * Both checks return false when no tabs are loaded; otherwise they compare the page id of the
     * selected entry.
     */
    public boolean isDaijiaSelected() {
        return tabEntities.size() == 0
                ? false
                : (PageRoute.Daijia.getCode() == PageRoute.parseIdFromUrl(tabEntities.get(selectedIndex).url));
    }

    public boolean isCarLifeSelected() {
        return tabEntities.size() == 0
                ? false
                : (PageRoute.CarLife.getCode() == PageRoute.parseIdFromUrl(tabEntities.get(selectedIndex).url));
    }

    /**
     * Reads the default group's visibility from the config again, but places the badge using the
     * tabTypes that reloadTabs built.
     */
    public void updateBadgePosition() {
        ConfigResponse response = ConfigManager.getInstance().getCached(ConfigResponse.class);
        if (response == null || response.groups == null || response.groups.size() <= 0) {
            response = loadDefaultConfig(context);
        }
        if (response == null) {
            return;
        }

        // 如果远程配置没有代驾业务，新增代驾业务
        if (!containsDaijia(response)) {
            // Inserts into the response's own group list, which may be the cached object.
            addDaijiaTab(response);
        }

        ConfigGroup defaultGroup = response.getDefaultGroup();
        // A missing default group, or one with visible 0, hides the badge.
        if (defaultGroup == null
                || defaultGroup.visible == 0) {
            newTabBadge.setVisibility(GONE);
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) newTabBadge.getLayoutParams();
        if (tabTypes.size() > 0) {
            // The badge is placed and shown only when tabTypes holds an entry equal to the Park
            // route's string form; otherwise its visibility is left as it was.
            int index = tabTypes.indexOf(PageRoute.Park.toString());
            if (index > -1) {
                int dp = DensityUtil.dp2px(getContext(), 35);
                if (tabTypes.size() == 2) {
                    dp = DensityUtil.dp2px(getContext(), 60);
                }
                // Puts the badge at the right edge of that tab minus an inset. For example, with a
                // 1080px screen, 3 tabs and index 1, this is 360 times 2, or 720, minus dp2px of
                // 35; with exactly 2 tabs the inset uses 60 instead.
                layoutParams.leftMargin = ((ScreenUtil3.getScreenWidth() / tabTypes.size()) * (index + 1)) - dp;
                newTabBadge.setLayoutParams(layoutParams);
                newTabBadge.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered, so the flag prevents a second registration on
        // the first attach.
        if (!registered) {
            AppGlobals.adEventBus.register(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        AppGlobals.adEventBus.unregister(this);
        registered = false;
    }

    public FTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Registered here and again on reattach; unregistered in onDetachedFromWindow.
        AppGlobals.adEventBus.register(this);
        registered = true;
        initView();

        // Builds the tabs right away without forcing selection of the first tab.
        reloadTabs(false);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onTabConfigChanged(ConfigChangedEvent event) {
        // Config changes reload with needSelect true, which moves back to the first tab when
        // another one was selected.
        reloadTabs(true);
    }

    private ConfigResponse loadDefaultConfig(Context context) {

        // Any read or parse failure returns null, which callers treat as no config.
        AssetJsonReader jsonReader = new AssetJsonReader(context);
        try {
            String content = jsonReader.read("forceDestDefaultViews.json");
            return AppGlobals.gson.fromJson(content, ConfigResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onTabSelect(int position) {
        this.selectedIndex = position;
        // Written on every selection, including the one reloadTabs triggers itself.
        AppGlobals.appPrefs.edit().putBoolean(TAB_SHOW_NEW, true).apply();
        TabEntry tabEntity = tabEntities.get(position);
        AppGlobals.adEventBus.post(new TabSelectedEvent(tabEntity.url));
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabReselect(int position) {
    }

    public void reloadTabs(boolean needSelect) {
        // All three lists are cleared together so they stay aligned through the rebuild.
        tabViews.clear();
        tabEntities.clear();
        tabTypes.clear();

        ConfigResponse response = ConfigManager.getInstance().getCached(ConfigResponse.class);
        if (response == null || response.groups == null || response.groups.size() <= 0) {
            response = loadDefaultConfig(context);
        }

        if (response != null) {
            // 如果远程配置没有代驾业务，新增代驾业务
            if (!containsDaijia(response)) {
                addDaijiaTab(response);
            }

            List<ConfigGroup> groups = response.groups;

            if (groups != null && groups.size() > 0) {
                // Only the first group of each type survives; for example, types A, B, A become A,
                // B.
                List<ConfigGroup> tabItems = dedupeTabs(groups);

                if (tabItems != null && tabItems.size() > 0) {
                    Logger.create("BusinessTabConfig--tabItems").info("" + tabItems.size());

                    for (ConfigGroup item : tabItems) {

                        Logger.create("BusinessTabConfig--tab").info("" + item.title);

                        TabEntry fTabEntity = new TabEntry(null, item.title, null, item.type);

                        int pageId = PageRoute.parseIdFromUrl(item.type);

                        // Groups for any other page id are dropped, so a config with only other
                        // pages hides the bar.
                        if (PageRoute.Daijia.getCode() == pageId
                                || PageRoute.CarLife.getCode() == pageId
                                || PageRoute.Park.getCode() == pageId) {


                            tabTypes.add(item.type);
                            tabViews.add(fTabEntity);
                            tabEntities.add(fTabEntity);
                        }
                    }
                }
            }
        }

        if (tabViews.size() > 0) {
            // Resets the selection before setTabData, so onTabSelect reads the newly built
            // tabEntities. When the current tab is already 0, nothing is posted.
            if (needSelect && tabLayout.getCurrentTab() != 0) {
                tabLayout.setCurrentTab(0);
                onTabSelect(0);
            }

            tabLayout.setTabData(tabViews);
            rootView.setVisibility(VISIBLE);
            updateBadgePosition();
        } else {
            rootView.setVisibility(GONE);
        }

        // The listener is set on every reload, even when the bar is hidden.
        tabLayout.setOnTabSelectListener(this);
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_first_tab, this);
        rootView = findViewById(R.id.ll_root_view);
        tabLayout = findViewById(R.id.tablayout);
        newTabBadge = findViewById(R.id.iv_tab_new);
    }


    /**
     * 去重, 保证每个页面都只显示一次
     * 去重依据为 type
     */
    private List<ConfigGroup> dedupeTabs(List<ConfigGroup> list) {
        List<ConfigGroup> result = new ArrayList<>();
        for (ConfigGroup group : list) {
            if (containsType(group.type, result)) {
            } else {
                result.add(group);
            }
        }
        return result;
    }

    private boolean containsType(String type, List<ConfigGroup> groups) {
        for (ConfigGroup group : groups) {
            // An exact string match on type decides whether two groups count as duplicates.
            if (type.equals(group.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every Daijia group in the default asset is inserted at index 0, so if there are several, the
     * last one ends up first. Nothing is added when the response has no group list.
     */
    private void addDaijiaTab(ConfigResponse response) {
        ConfigResponse defaultConfig = loadDefaultConfig(context);
        if (defaultConfig != null && defaultConfig.groups != null && defaultConfig.groups.size() > 0) {
            for (ConfigGroup configGroup : defaultConfig.groups) {
                if (PageRoute.Daijia.getCode() == PageRoute.parseIdFromUrl(configGroup.type)) {
                    if (response.groups != null) {
                        response.groups.add(0, configGroup);
                    }
                }
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onFirstTabClicked(LogoutEvent event) {
        // Assumes the tab layout's first child is the container of tab views. Clicking the first
        // of them on logout runs the normal selection path for tab 0.
        LinearLayout tabContainerLayout = (LinearLayout) tabLayout.getChildAt(0);
        View tab = tabContainerLayout.getChildAt(0);
        tab.performClick();
    }
}
