/*
 * Top tab bar that builds its tabs from the TabConfig held by the config EventBus, keeping only
 * items whose url equals one of three fixed route strings. It drives a HomeViewPager by tab index,
 * so the pager's pages must be in the same order as the kept tabs. Three lists, tabEntries, items
 * and tabUrls, are filled together in the same order, so one index addresses the same tab in each.
 * The view registers on the app event bus in its constructor: config changes rebuild the tabs and
 * account events click the first tab, until unregisterEventBus is called.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import cn.obbetor.android.client.config.AppGlobals;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.core.config.model.TabConfig;
import cn.obbetor.android.client.core.config.model.TabItem;
import cn.obbetor.android.client.core.events.ConfigEvent;
import cn.obbetor.android.client.core.event.AccountEvent;
import cn.obbetor.android.client.module.shouqi.data.TabEntry;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ScreenUtil3;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class HomeTabView extends LinearLayout implements OnTabSelectListener {

    CommonTabLayout tabLayout;

    /**
     * Entries handed to the CommonTabLayout; holds the same TabEntry objects as items.
     */
    ArrayList<CustomTabEntity> tabEntries = new ArrayList<>();

    // 源数据的路由地址
    private List<String> tabUrls = new ArrayList<>();

    private HomeViewPager viewPager;

    /**
     * Index of the last selected tab, changed only by onTabSelect; starts at 0.
     */
    private int currentIndex;

    /**
     * Same entries as tabEntries, typed as TabEntry so their url can be read by index.
     */
    ArrayList<TabEntry> items = new ArrayList<>();

    private View newBadge;

    private View lineBg;

    public static final String SHOW_NEW_KEY = "TAB_SHOW_NEW";

    public interface OnTabUrlListener{
        void onTabUrlSelected(String url);
    }

    public OnTabUrlListener tabListener;

    public void setTabListener(OnTabUrlListener tabListener){
        this.tabListener = tabListener;
    }

    public HomeTabView(Context context) {
        this(context, null);
    }

    public HomeTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Registered before the first load so config events are received from the start; it stays
        // registered until unregisterEventBus.
        AppGlobals.eventBus.register(this);
        initViews();
        // Runs without rebuild, so no onTabSelect fires here and viewPager may still be unbound.
        reloadTabs(false);
    }

    public void bindViewPager(HomeViewPager pager){
        viewPager = pager;
        // Only the pager moves; the tab layout's own selection is not changed here.
        viewPager.setCurrentItem(0); // 默认选中第一个
    }

    @Event(runOn = ThreadType.MAIN)
    public void onConfigChanged(ConfigEvent event) {
        reloadTabs(true);
    }

    /**
     * 加载顶部栏
     *
     * @param rebuild  刷新栏目的时候是否回归到第一项
     */
    public void reloadTabs(boolean rebuild) {
        // All three lists are cleared together so their indexes stay aligned after the refill.
        tabEntries.clear();
        items.clear();
        tabUrls.clear();

        EventBus bus = EventBus.getInstance();
        TabConfig config = (TabConfig) bus.get(TabConfig.class);

        Logger.create("BusinessTabConfig").debug(config + "", new Object[0]);
        // A null config leaves all lists empty, which hides the whole view below.
        if (config != null) {
            List<TabItem> tabItems = config.tabItems;
            if (tabItems != null && tabItems.size() > 0) {
                Logger.create("BusinessTabConfig--tabItems").debug(tabItems.size() + "", new Object[0]);
                for (TabItem item:tabItems){
                    Logger.create("BusinessTabConfig--tab").debug(item.title + "", new Object[0]);
                    TabEntry entry = new TabEntry(item.id, item.title, item.newFlag,item.url);
                    // Items with any other url are dropped; e.g. config urls 101, 200, 103 give
                    // two tabs, index 0 for 101 and index 1 for 103.
                    if("obbetor://101".equals(item.url) || "obbetor://102".equals(item.url) || "obbetor://103".equals(item.url)){
                        tabUrls.add(item.url);
                        tabEntries.add(entry);
                        items.add(entry);
                    }
                }
            }
        }

        if (tabEntries.size() > 0) {
            // The reset runs before setTabData, using the old current tab; onTabSelect(0) then
            // reads the freshly filled items, which has at least one entry here.
            if (rebuild&&tabLayout.getCurrentTab()!=0) {
                tabLayout.setCurrentTab(0);
                onTabSelect(0);
            }
            tabLayout.setTabData(tabEntries);
            this.setVisibility(VISIBLE);

            updateNewBadge();
        } else {
            this.setVisibility(GONE);
        }

        // Set on every reload, including when the view is hidden.
        tabLayout.setOnTabSelectListener(this);

    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_home_tab, this);
        tabLayout = (CommonTabLayout) findViewById(R.id.tablayout);
        newBadge = findViewById(R.id.iv_tab_new);
        lineBg = findViewById(R.id.view_line_bg);
    }

    public void updateNewBadge() {
        EventBus bus = EventBus.getInstance();
        TabConfig config = (TabConfig) bus.get(TabConfig.class);
        if (null != config) {
            TabItem item = config.getNewTab();
            // A missing new-tab item or newFlag "0" hides the badge; when neither holds but no
            // kept tab has the 103 url, visibility is left as it was.
            if (null == item || "0".equals(item.newFlag)) {
                newBadge.setVisibility(GONE);
            } else {
                FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) newBadge.getLayoutParams();
                if (tabUrls.size() > 0) {
                    int index = tabUrls.indexOf("obbetor://103");
                    if (index > -1) {
                        int newViewWidth = DensityUtil.dp2px(getContext(), 35);
                        if(2 == tabUrls.size()){
                            newViewWidth = DensityUtil.dp2px(getContext(), 60);
                        }
                        // Screen width is split evenly, and the badge's left edge is the right
                        // edge of the 103 tab minus the badge width; e.g. 1080 px, 3 tabs, index
                        // 2, badge 105 px gives 3 * 360 - 105 = 975.
                        int spacingWidth = ScreenUtil3.getScreenWidth() / tabUrls.size();
                        mLayoutParams.leftMargin = (index+1) * spacingWidth - newViewWidth;
                        newBadge.setLayoutParams(mLayoutParams);
                        newBadge.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onTabSelect(int i) {
        currentIndex = i;
        // Written on every selection, not only the first.
        AppGlobals.appPrefs.edit().putBoolean(SHOW_NEW_KEY, true).apply();

        // i indexes items, which lines up with the layout's tabs because both come from the same
        // loop; viewPager must already be bound by bindViewPager.
        TabEntry tabEntry = items.get(i);

        if (null != tabListener) {
            tabListener.onTabUrlSelected(tabEntry.url);
        }

        viewPager.setCurrentItem(i);
    }

    @Override
    public void onTabReselect(int i) {

    }

    public boolean isTab101Selected() {
        // True only when the tab at currentIndex carries this url; the size check makes an empty
        // bar return false.
        if(items.size()!=0 && "obbetor://101".equals(items.get(currentIndex).url)){
            return true;
        }
        return false;
    }
    public boolean isTab102Selected() {
        if(items.size()!=0 && "obbetor://102".equals(items.get(currentIndex).url)){
            return true;
        }
        return false;
    }
    public boolean isTab103Selected() {
        if(items.size()!=0 && "obbetor://103".equals(items.get(currentIndex).url)){
            return true;
        }
        return false;
    }

    public void setLineVisible(boolean visible){
        lineBg.setVisibility(visible ? VISIBLE : GONE);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onAccountEvent(AccountEvent event) {
        // Reaches into CommonTabLayout's view tree, casting its first child to the LinearLayout of
        // tab views and clicking the first one so the library's own click handling selects tab 0.
        LinearLayout linearLayout = (LinearLayout)tabLayout.getChildAt(0);
        View view = linearLayout.getChildAt(0);
        if (view != null) {
            view.performClick();
        }
    }

    public void unregisterEventBus(){
        AppGlobals.eventBus.unregister(this);
    }
}
