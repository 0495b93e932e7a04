/*
 * A ViewPager holding three fixed panel views, built once in the constructor, whose page changes
 * come only from code because it takes no touch events. Shared views such as the map, title and
 * tabs are handed to all three panels, and resume and stopOrderLoaders forward the lifecycle to
 * each. The adapter returns the panel instances themselves as page objects.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obbetor.android.client.module.park.ui.view.ParkView;
import cn.obbetor.android.client.ui.view.CarLifeView;
import cn.obbetor.android.client.ui.view.DaiJiaView;
import cn.obbetor.android.client.ui.view.HomeBaseView;
import cn.obbetor.android.client.ui.view.HomeMapView;

/** The home screen's business panels (daijia, car life, park) as pages; the tabs switch them, swiping does not. */
public class HomeViewPager extends ViewPager {

    private final DaiJiaView daiJiaView;
    private final CarLifeView carLifeView;
    private final ParkView parkView;
    private final HomeBaseView[] pages;

    public HomeViewPager(Context context) {
        this(context, null);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        daiJiaView = new DaiJiaView(context);
        carLifeView = new CarLifeView(context);
        parkView = new ParkView(context);
        pages = new HomeBaseView[]{daiJiaView, carLifeView, parkView};
        // Keeping as many pages off screen as there are panels means the pager keeps every panel
        // attached, so each holds its state across tab switches.
        setOffscreenPageLimit(pages.length);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the view itself, so identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same instance is added each time; destroyItem removes it from the container,
                // so it is not added twice.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public DaiJiaView getDaiJiaView() {
        return daiJiaView;
    }

    public CarLifeView getCarLifeView() {
        return carLifeView;
    }

    public ParkView getParkView() {
        return parkView;
    }

    public void setMapView(HomeMapView mapView) {
        for (HomeBaseView page : pages) page.setMapView(mapView);
    }

    public void setTitleView(HomeTitleView titleView) {
        for (HomeBaseView page : pages) page.setTitleView(titleView);
    }

    public void setTabView(FTabView tabView) {
        for (HomeBaseView page : pages) page.setTabView(tabView);
    }

    public void resume() {
        for (HomeBaseView page : pages) page.onResume();
    }

    /** Stops the panels' order polling while the home screen is in the background. */
    public void stopOrderLoaders() {
        for (HomeBaseView page : pages) page.onPause();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting and never consuming touches turns off swiping, leaving touches to the
        // panels and their children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
