/*
 * Shows a horizontally paged strip of images, one per configured car-life item that has an image
 * URL, with a row of indicator dots. loadItems takes the cached ConfigResponse, falling back to a
 * bundled JSON asset, picks the group whose eventType maps to PageRoute.CarLife, and builds three
 * aligned lists: every item, the items with images, and their URLs; it also republishes every item
 * to AppState. With four or more images the adapter reports a near-endless count so the pager
 * loops. The view registers on the ad event bus when built and reloads on each ConfigChangedEvent;
 * its owner must call unregisterEvents.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.asset.AssetJsonReader;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config.model.ConfigGroup;
import cn.obbetor.android.client.data.config.model.ConfigItem;
import cn.obbetor.android.client.core.config.model.ConfigResponse;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.util.DensityUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeCarLifePager extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private OnCarLifeItemClickListener itemClickListener;
    private RadioGroup indicatorGroup;
    private boolean notifyOnSelect;
    /**
     * Index i here always matches pagedItems index i, because both are appended only for items
     * with a non-empty imageUrl.
     */
    private LinkedList<String> imageUrls = new LinkedList<>();

    /**
     * Index of the dot currently shown as selected, which is the disabled one.
     */
    private int currentIndex = 0;
    public LinkedList<SubmitOrderConfig.SubmitOrderConfigItem> items = new LinkedList<>();//展示给用户的item集合
    private LinkedList<SubmitOrderConfig.SubmitOrderConfigItem> pagedItems = new LinkedList<>();
    /**
     * Last position reported by onPageSelected; stays 0 until the pager moves to another page.
     */
    private int lastPosition = 0;

    public HomeCarLifePager(@NonNull Context context) {
        this(context, null);
    }

    // 默认的code 解析文件
    private ConfigResponse loadDefaultConfig(Context context) {
        AssetJsonReader tabConfigReader = new AssetJsonReader(context);

        ConfigResponse tabConfig = null;
        try {
            // A read or parse failure is printed and null returned, in which case loadItems finds
            // no tabs and hides the view.
            String distTabConfigsJsonStr = tabConfigReader.read("forceDestDefaultViews.json");
            tabConfig = AppGlobals.gson.fromJson(distTabConfigsJsonStr, ConfigResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabConfig;
    }

    public void reload() {
        loadItems();
    }

    @Override
    public void onPageSelected(int position) {
        Logger.create("ViewPager position onPageSelected").debug(position + "", new Object[0]);
        // Positions run far past the image count when looping, so dot and item are both taken
        // modulo the count; position 503 with 5 images is dot 3.
        setSelectedIndicator(position % imageUrls.size());
        // Only notifies when enabled and the page really changed; the listener is called without a
        // null check, so it must be set before enabling this.
        if (notifyOnSelect && lastPosition != position) {
            itemClickListener.onItemClick(pagedItems.get(position % imageUrls.size()));
        }
        lastPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private Context context;


    public HomeCarLifePager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        AppGlobals.adEventBus.register(this);
        // Assigned after initViews, but reload is posted to run later, so loadDefaultConfig
        // receives the context by then.
        this.context = context;
        post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    public void setItemClickListener(OnCarLifeItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setNotifyOnSelect(boolean notifyOnSelect) {
        this.notifyOnSelect = notifyOnSelect;
    }

    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_carlife_pager, this);
        viewPager = (ViewPager) findViewById(R.id.vp_pager);
        indicatorGroup = (RadioGroup) findViewById(R.id.rg_indicator);
        pagerAdapter = new ImagePagerAdapter();
        // A 5 dp gap between pages, and three pages kept alive on each side of the current one.
        viewPager.setPageMargin(DensityUtil.dp2px(getContext(), 5f));
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
    }

    public void setSelectedIndicator(int index) {
        // The new dot is disabled and the old one re-enabled; currentIndex moves only when the old
        // dot exists.
        if (index == currentIndex) return;
        if (indicatorGroup.getChildAt(index) != null) {
            indicatorGroup.getChildAt(index).setEnabled(false);
        }
        if (indicatorGroup.getChildAt(currentIndex) != null) {
            indicatorGroup.getChildAt(currentIndex).setEnabled(true);
            currentIndex = index;
        }
    }

    public void loadItems() {

        // Everything is rebuilt from scratch, including the app-wide AppState.submitOrderItems, so
        // a reload never piles up duplicates.
        items.clear();
        pagedItems.clear();
        tabs.clear();
        imageUrls.clear();
        AppState.submitOrderItems.clear();


        /** 从缓存中取数据 */
        ConfigResponse configResponse = (ConfigResponse) ConfigManager.getInstance().getCached(ConfigResponse.class);
        // A missing cache, or one with no groups, falls back to the asset file.
        if (configResponse == null||configResponse.groups==null||configResponse.groups.size()<=0) {
            configResponse = loadDefaultConfig(context);
        }

        if (configResponse != null) {
            loadTabs(configResponse);
        }

        for (int i = 0; i < tabs.size(); i++) {
            final ConfigItem tab = tabs.get(i);
            if (!TextUtils.isEmpty(tab.imageUrl)) {
                String url = extractUrl(tab.imageUrl);


                imageUrls.add(url);
            }

            // Items without an image still go into items and AppState but get no page.
            SubmitOrderConfig.SubmitOrderConfigItem item = new SubmitOrderConfig.SubmitOrderConfigItem(tab);
            items.add(item);
            if (!TextUtils.isEmpty(tab.imageUrl)) {
                pagedItems.add(item);
            }
        }
        AppState.submitOrderItems.addAll(items);
        // Recomputed on every reload from the full item list.
        AppState.hasCarLifeAction = containsCarLifeAction(AppState.submitOrderItems);

        // With no images the whole view is hidden and the adapter keeps whatever URLs it had.
        if (imageUrls.size() == 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }


        // The adapter and the dots must match the new URLs before the current item is re-indexed
        // against them.
        pagerAdapter.setUrls(imageUrls);
        setIndicatorCount(imageUrls.size());
        pagerAdapter.notifyDataSetChanged();
        setSelectedIndicator(viewPager.getCurrentItem() % imageUrls.size());
        // Runs only while no page other than 0 has been selected, so a reload after the user has
        // moved keeps the current position.
        if (lastPosition == 0) {
            Logger.create("ViewPager").debug(imageUrls.size() + "", new Object[0]);
            // 4 张及以上时循环滚动，从中间位置开始
            int vpPosition = imageUrls.size() >= 4 ? ((imageUrls.size()) * 100) : 0;
            viewPager.setCurrentItem(vpPosition, false);
        }


    }

    public void unregisterEvents() {
        AppGlobals.adEventBus.unregister(this);
    }

    public String extractUrl(String url) {
        // Keeps the text after the last comma, so "a,b" gives "b"; with no comma lastIndexOf
        // returns -1 and the whole string comes back.
        return url.substring(url.lastIndexOf(",") + 1, url.length());
    }

    private boolean containsCarLifeAction(List<SubmitOrderConfig.SubmitOrderConfigItem> items) {
        if (items != null && items.size() > 0) {
            for (SubmitOrderConfig.SubmitOrderConfigItem item : items) {
                // True when any item's action_target is an app-scheme link whose parsed route id
                // equals PageRoute.SQ; each item needs a non-null action_target here.
                if (item.action_target.startsWith("obbetor://")) {
                    if (PageRoute.SQ.getCode() == PageRoute.parseIdFromUrl(item.action_target)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public List<ConfigItem> tabs = new ArrayList<>();


    public void loadTabs(ConfigResponse tabConfig) {
        List<ConfigGroup> groups = tabConfig.groups;
        // Takes the items of the first matching group only and appends them to tabs, which
        // loadItems has cleared beforehand.
        if (groups == null || groups.size() <= 0) {
            return;
        } else {

            for (ConfigGroup tab : groups) {
                if (PageRoute.parseIdFromUrl(tab.eventType) == PageRoute.CarLife.getCode()) {
                    Logger.create("mTabConfig--eventType").debug("tab.eventType--" + tab.eventType, new Object[0]);
                    tabs.addAll(tab.items);
                    break;
                }
            }
        }
    }

    public void setIndicatorCount(int count) {
        // Rebuilds the dots from nothing and resets selection to the first dot, matching the
        // freshly loaded adapter.
        if (indicatorGroup.getChildCount() > 0) {
            indicatorGroup.removeAllViews();
        }
        currentIndex = 0;

        ImageView imageView;

        int padding = 10;
        for (int i = 0; i < count; i++) {

            imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.carlife_vp_selector);
            // The 10-pixel left padding spaces the dots apart.
            imageView.setPadding(padding, 0, 0, 0);
            indicatorGroup.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorGroup.getChildAt(0).setEnabled(false);
        }

        // Removing before adding keeps exactly one registration of this listener however many
        // reloads happen.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Delivered on the main thread, which the view changes made by reload need.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onConfigChanged(ConfigChangedEvent event) {
        reload();
    }

    public interface OnCarLifeItemClickListener {
        void onItemClick(SubmitOrderConfig.SubmitOrderConfigItem item);
    }

    /**
     * Creates one ImageView per position and, when looping, maps each position back onto the real
     * URLs.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private List<String> urls = new ArrayList<>();
        private boolean looping = false;
        private int realCount = 0;
        private int count = 0;

        public void setUrls(List<String> urls) {
            this.urls.clear();
            if (urls != null && urls.size() > 0) {
                this.urls.addAll(urls);
            }
            realCount = this.urls.size();
            looping = realCount >= 4;
            // Looping reports Integer.MAX_VALUE pages so the user can keep swiping;
            // instantiateItem folds each position with % realCount.
            count = looping ? Integer.MAX_VALUE : realCount;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int tailorPosition = looping ? position % realCount : position;
            ImageView dynamicImageView = new ImageView(getContext());
            dynamicImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Reads the outer imageUrls list, which at setUrls time holds the same URLs as this
            // adapter's copy.
            String imgurl = imageUrls.get(tailorPosition);
            if (!TextUtils.isEmpty(imgurl)) {
                // This marker value uses a bundled drawable instead of a network load; other URLs
                // go through Glide with card_default as placeholder and error image, loaded
                // against the application context.
                if ("shouqi_default".equals(imgurl)) {
                    dynamicImageView.setBackgroundResource(R.drawable.shouqi_default);
                } else {
                    Glide.with(EDJApp.getInstance()).load(imgurl).placeholder(R.drawable.card_default).error(R.drawable.card_default)
                            .into(dynamicImageView);
                }
            }
            container.addView(dynamicImageView);
            return dynamicImageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so new
            // URLs appear after a reload.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
