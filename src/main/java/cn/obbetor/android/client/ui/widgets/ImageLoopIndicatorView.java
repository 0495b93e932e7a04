/*
 * Shows a paging banner of ImageViews with a page indicator, a click callback carrying each
 * image's index, and ad Show tracking. Images come from banner items loaded over the network, from
 * drawable resource ids, or directly from addImageView. Each source appends to one list, and an
 * image's place in that list is both its page and its click index. start() must run after the
 * images are added: it fixes the page count, attaches an adapter over the list, links the
 * PageControl and tracks a Show event for the first page. After that, each page change updates the
 * current position and the interaction time and tracks another Show event.
 */
package cn.obbetor.android.client.ui.widgets;

import cn.obbetor.android.client.widgets.PageControl;
import android.content.Context;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.tracking.AdTrackAction;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.tracking.AdTrackType;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.module.carlife.model.CarLifeConfig.BannerItem;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageLoopIndicatorView extends RelativeLayout {

    private ViewPager viewPager;
    private PageControl pageControl;
    private OnImageClickListener clickListener;
    /**
     * List order is page order; an image's position here is the index passed to the click
     * listener.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private int pageCount = 0;
    /**
     * The page start() opens on; updated on every page selection.
     */
    private int currentPosition = 0;
    /**
     * Looked up by page position for tracking; stays null unless setItems was called.
     */
    private ArrayList<BannerItem> items;
    /**
     * Milliseconds since the epoch of the last page selection, or 0 before any.
     */
    private long lastInteractionTime = 0;
    private Context context;

    public interface OnImageClickListener {
        void onImageClick(View view, int i);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Uses each ImageView as both the page view and its key object.
     */
    private class LoopPagerAdapter extends PagerAdapter {

        private List<ImageView> pageViews = new ArrayList<ImageView>();

        /**
         * 创建adapter对象
         *
         * @param pageViews imageView列表
         */
        public LoopPagerAdapter(List<ImageView> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so the identity check matches a page to its
            // view.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        /**
         * No adapter state is saved or restored; the pages come from the list each time.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }
    }

    private class IndicatorClickListener implements View.OnClickListener {

        /**
         * Fixed when the listener is made, matching the image's place in the list.
         */
        private int position = 0;

        public IndicatorClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onImageClick(v, position);
            }
        }

    }


    public ImageLoopIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public ImageLoopIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public long getLastInteractionTime() {
        return lastInteractionTime;
    }

    public void setLastInteractionTime(long lastInteractionTime) {
        this.lastInteractionTime = lastInteractionTime;
    }

    private void init(Context context) {
        this.context = context;
        // Inflates the layout straight into this view, so the pager and indicator are its
        // descendants.
        LayoutInflater.from(context).inflate(R.layout.image_loop_indicator, this);
        viewPager = (ViewPager) findViewById(R.id.image_indicator_viewpager);
        pageControl = (PageControl) findViewById(R.id.image_indicator_page_control);
    }

    /**
     * Appends one image per item without clearing earlier images, so a second call adds more
     * pages.
     */
    public void setItems(ArrayList<BannerItem> items) {
        if (items == null) {
            throw new NullPointerException();
        }
        this.items = items;

        int size = items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                BannerItem item = items.get(i);
                ImageView img = new ImageView(getContext());
                // 使用网络下载
                String imageUrl = item.getImageUrl().trim();
                // Height 0 in resize lets Picasso keep the aspect ratio at screen width; the
                // placeholder shows while loading and on failure.
                Picasso.with(EDJApp.getGlobalContext()).load(imageUrl).placeholder(R.drawable.banner_placeholder)
                        .error(R.drawable.banner_placeholder).resize(AppUtil.getScreenWidth(context), 0).into(img);
                addImageView(img);
            }
        }
    }

    public void setImageResources(Integer[] resIDArray) {
        if (resIDArray == null) {
            throw new NullPointerException();
        }

        // The array overload wraps the array as a list and delegates.
        setImageResources(Arrays.asList(resIDArray));
    }

    public void setImageResources(List<Integer> resIDList) {
        if (resIDList == null) {
            throw new NullPointerException();
        }

        int size = resIDList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ImageView img = new ImageView(getContext());
                // The drawable is set as the view's background rather than its image.
                img.setBackgroundResource(resIDList.get(i));
                addImageView(img);
            }
        }
    }

    public void addImageView(ImageView imageView) {
        // The index is the list size before adding: the first image gets 0, the second 1.
        int i = imageViews.size();
        imageView.setOnClickListener(new IndicatorClickListener(i));
        imageViews.add(imageView);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 开始加载图片
     */
    public void start() {
        // Counted once here; images added after start() are not included.
        pageCount = imageViews.size();

        viewPager.setAdapter(new LoopPagerAdapter(imageViews));
        // Opens on the stored page without animation.
        viewPager.setCurrentItem(currentPosition, false);
        pageControl.setViewPager(viewPager);
        pageControl.setListener(new PageControl.PageControlListener() {

            @Override
            public void onPageSelected2(int position) {
                // Every page change records the position, stamps the interaction time and logs a
                // banner Show event when the page has a banner item.
                currentPosition = position;
                setLastInteractionTime(System.currentTimeMillis());
                // Pages past the end of items, such as images added from resource ids after the
                // items, are not tracked.
                if (items != null && position < items.size()) {
                    BannerItem item = items.get(position);
                    AdTracker.track(AdTrackType.EBanner, AdTrackAction.Show, item.getId(), item.getImageUrl(), null);
                }
            }

            @Override
            public void onPageScrollStateChanged2(int state) {
            }

            @Override
            public void onPageScrolled2(int position, float offset, int offsetPixels) {
            }
        });

        // The page visible at start is tracked here directly; later pages are tracked by the
        // listener above.
        int shown = viewPager.getCurrentItem();
        BannerItem item = items != null && shown < items.size() ? items.get(shown) : null;
        if (item != null) {
            AdTracker.track(AdTrackType.EBanner, AdTrackAction.Show, item.getId(), item.getImageUrl(), null);
        }

        // With one page or none the indicator is hidden but, being INVISIBLE, still takes up
        // layout space.
        if (pageCount > 1) {
            pageControl.setVisibility(View.VISIBLE);
        } else {
            pageControl.setVisibility(View.INVISIBLE);
        }
    }
}
