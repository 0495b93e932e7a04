/*
 * Assembles a RelativeLayout that holds a ViewPager over the caller's views, a PageControl strip
 * near the bottom and a close icon in the top-right corner. createView must run before the other
 * methods, because it creates the pager, the dots and the icon that they return or attach
 * listeners to. Until then those fields are null, and setOnPageChangeListener would fail on the
 * missing pager. The adapter reads the caller's list directly on every call rather than keeping
 * its own copy.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import cn.obbetor.android.client.widgets.PageControl;

/** Builds an ad pager: the ad views in a ViewPager, page dots below and a close arrow in the corner. */
public class AdPagerHelper {

    public enum BannerType { DAYTIME_TIP }

    /**
     * Set only by createView; each call replaces all three with new views.
     */
    private ViewPager viewPager;
    private PageControl pageControl;
    private ImageView arrowView;

    public View createView(Context context, final List<View> views, BannerType type) {
        RelativeLayout root = new RelativeLayout(context);
        // Converts the dp figures below to pixels; at density 2.0 the 20 dp dot strip is 40 px
        // tall and the 32 dp icon is 64 px square.
        float density = context.getResources().getDisplayMetrics().density;

        viewPager = new ViewPager(context);
        // A generated id gives the pager an id, which ViewPager needs to save and restore its
        // state.
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the view itself, so this is an identity check.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = views.get(position);
                // A view from the list may still sit in another parent, for example after being
                // instantiated before. addView throws for a child that already has a parent, so it
                // is detached first.
                if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the page; the view stays in the caller's list and is added again
                // when the page comes back.
                container.removeView((View) object);
            }
        });
        root.addView(viewPager, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        pageControl = new PageControl(context, null);
        RelativeLayout.LayoutParams dots = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (20 * density));
        dots.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Lifts the 20 dp dot strip 12 dp above the bottom edge.
        dots.bottomMargin = (int) (12 * density);
        root.addView(pageControl, dots);
        // The dots are bound to the pager after both are in the layout, so they follow page
        // changes.
        pageControl.setViewPager(viewPager);
        // With one ad (or none) the dots are hidden but keep their space, because INVISIBLE,
        // unlike GONE, still takes part in layout.
        pageControl.setVisibility(views.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        arrowView = new ImageView(context);
        arrowView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        RelativeLayout.LayoutParams arrow = new RelativeLayout.LayoutParams((int) (32 * density), (int) (32 * density));
        arrow.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        arrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(arrowView, arrow);
        return root;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public View getArrowView() {
        return arrowView;
    }

    public PageControl getPageControl() {
        return pageControl;
    }
}
