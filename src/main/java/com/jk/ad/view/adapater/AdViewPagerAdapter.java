/*
 * Supplies ViewPager pages for an ad carousel, where each page is a PixelView showing one material
 * picked from the alternatives for its slot. When loop is on and there are at least two slots,
 * getCount adds one extra page at each end and getRealPosition maps pager positions back to slots,
 * so the ends wrap. The material index a PixelView picks is cached per slot, so rebuilt and
 * duplicate pages reuse it. Taps on the page, the PixelView and the fixed click area reach
 * OnPagerClickListener according to outClickClose and fixedClickArea.
 */
package com.jk.ad.view.adapater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jk.ad.R;
import com.jk.ad.bean.MaterialAdBean;
import com.jk.ad.utils.ClickFilter;
import com.jk.ad.utils.UrlTextUtils;
import com.jk.ad.view.config.InnerConfig;
import com.jk.ad.view.widget.PixelView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;

public class AdViewPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * One entry per slot; each inner list holds the candidate materials for that slot.
     */
    private List<List<MaterialAdBean>> paths;
    private final int scaleType;
    private final int loop;
    private final boolean outClickClose;
    private final boolean fixedClickArea;
    private OnPagerClickListener onPagerClickListener;
    /**
     * Maps a slot index to the material index its PixelView picked; it is filled on the slot's
     * first instantiation and reused afterwards.
     */
    private HashMap<Integer, Integer> indexs = new HashMap<>();

    /**
     * Read when pages are built, so it must be set before the pager first creates them.
     */
    private InnerConfig innerConfig;

    public AdViewPagerAdapter(Context context, List<List<MaterialAdBean>> paths, int scaleType, int loop, boolean outClickClose, boolean fixedClickArea) {
        this.context = context;
        this.paths = paths;
        this.scaleType = scaleType;
        this.loop = loop;
        this.outClickClose = outClickClose;
        this.fixedClickArea = fixedClickArea;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (paths == null) {
            return 0;
        } else {
            //不循环
            if (loop == 0) {
                return paths.size();
            } else {
                int size = paths.size();
                // Zero or one slot never loops, so no end pages are added.
                if (size == 0 || size == 1) {
                    return paths.size();
                } else {
                    // With 3 slots there are 5 pages: copies of slot 2 and slot 0 sit at positions
                    // 0 and 4 around the real slots at positions 1 to 3.
                    return paths.size() + 2;
                }
            }

        }
    }

    public int getRealPosition(int position) {
        int realPosition = position;
        // 循环时首尾各多一页
        if (getCount() > 1 && loop != 0) {
            realPosition = position - 1;
        }
        // Adding size before the modulo wraps -1 to the last slot. With 3 slots, position 0 gives
        // -1 and so slot 2, position 4 gives 3 and so slot 0, and position 2 gives slot 1. An
        // empty list skips the modulo to avoid dividing by zero.
        return paths.size() == 0 ? realPosition : (realPosition + paths.size()) % paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // With no slots getCount is 0; null is returned if a page is still requested.
        if (paths == null || paths.size() == 0) {
            return view;
        }
        view = LayoutInflater.from(context).inflate(R.layout.item_page_view, null, false);
        PixelView mPixelView = view.findViewById(R.id.pixel_view);
        mPixelView.setInnerConfig(innerConfig);
        mPixelView.setScaleType(scaleType);
        // The tag and the position reported on clicks are the pager position, not the slot index.
        mPixelView.setTag(position);
        int realPosition = getRealPosition(position);
        List<MaterialAdBean> path = paths.get(realPosition);
        // The cached index is null the first time a slot is built; whatever index PixelView
        // settles on is stored, so wrap copies and later rebuilds of that slot show the same
        // material.
        mPixelView.setPaths(path, indexs.get(realPosition));
        int index = mPixelView.getIndex();
        indexs.put(realPosition, index);
        LinearLayout clickLayout = view.findViewById(R.id.splash_click_area);
        // The fixed click area shows only when fixedClickArea is on and the chosen material has a
        // redirect URL; an out-of-range index leaves its visibility untouched.
        if (path != null && (index >= 0 && index < path.size())) {
            MaterialAdBean materialAdBean = path.get(index);
            clickLayout.setVisibility(fixedClickArea && !TextUtils.isEmpty(materialAdBean.getRedirectUrl()) ? View.VISIBLE : View.GONE);
        }

        container.addView(view);

        // With outClickClose set, a tap anywhere on the page only reports onPagerOutFrameClick and
        // carries no URLs.
        if (outClickClose) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPagerClickListener != null) {
                        onPagerClickListener.onPagerOutFrameClick();
                    }
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 防止双击
                    if (ClickFilter.isFastDoubleClick()) {
                        return;
                    }
                    // Empty URLs are passed when the index is out of range; with fixedClickArea
                    // on, page taps are dropped.
                    String url = "";
                    String materialUrl = "";
                    if (path != null && (index >= 0 && index < path.size())) {
                        MaterialAdBean materialAdBean = path.get(index);
                        url = materialAdBean.getRedirectUrl();
                        materialUrl = materialAdBean.getMaterialUrl();
                    }
                    String redirectUrl = UrlTextUtils.convert(url);
                    if (onPagerClickListener != null && !fixedClickArea) {
                        onPagerClickListener.onPagerClick(position, materialUrl, redirectUrl);
                    }
                }
            });
        }

        // Follows the same rule as the page tap, but applies regardless of outClickClose and
        // without the double-tap filter.
        mPixelView.setOnPixelClickListener(new PixelView.OnPixelClickListener() {
            @Override
            public void onPixelClick() {
                String url = "";
                String materialUrl = "";
                if (path != null && (index >= 0 && index < path.size())) {
                    MaterialAdBean materialAdBean = path.get(index);
                    url = materialAdBean.getRedirectUrl();
                    materialUrl = materialAdBean.getMaterialUrl();
                }
                String redirectUrl = UrlTextUtils.convert(url);
                if (onPagerClickListener != null && !fixedClickArea) {
                    onPagerClickListener.onPagerClick(position, materialUrl, redirectUrl);
                }
            }
        });
        // The fixed click area reports even when fixedClickArea is on; in that mode it is the only
        // way onPagerClick fires.
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "";
                String materialUrl = "";
                if (path != null && (index >= 0 && index < path.size())) {
                    MaterialAdBean materialAdBean = path.get(index);
                    url = materialAdBean.getRedirectUrl();
                    materialUrl = materialAdBean.getMaterialUrl();
                }
                String redirectUrl = UrlTextUtils.convert(url);
                if (onPagerClickListener != null) {
                    onPagerClickListener.onPagerClick(position, materialUrl, redirectUrl);
                }
            }
        });

        return view;
    }

    public void setInnerConfig(InnerConfig innerConfig) {
        this.innerConfig = innerConfig;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity because instantiateItem returns the page view itself.
        return view == object;
    }


    public void setOnPagerClickListener(OnPagerClickListener onPagerClickListener) {
        this.onPagerClickListener = onPagerClickListener;
    }

    public interface OnPagerClickListener {
        void onPagerClick(int currentItem, String materialUrl, String redirectUrl);

        void onPagerOutFrameClick();
    }
}
