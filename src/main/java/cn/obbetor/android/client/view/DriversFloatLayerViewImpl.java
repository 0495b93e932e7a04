/*
 * Builds a horizontal strip of driver cards floating over the map, with a close button and left
 * and right paging arrows. The host adds getRootView to its layout, calls showDrivers to fill and
 * reveal the strip, and receives card taps through DriverTapedListener. mFloatDrivers holds the
 * drivers on screen; hideSearch clears it together with the card views, and image loads finishing
 * after that are dropped. Arrow visibility is rechecked after each fill and on every scroll
 * change, and arrow taps snap the scroll to card boundaries.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.DriverInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * 地图上司机的查询列表
 * 
 * 
 */
public class DriversFloatLayerViewImpl implements View.OnTouchListener,
        EDJHorizontalScrollView.ScrollChageListener, View.OnClickListener {

    /**
     * Shared by every card: the default driver picture shows while loading, for an empty URL and
     * on failure, and results are cached in memory and on disk.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.default_driver)
            .showImageForEmptyUri(R.drawable.default_driver)
            .showImageOnFail(R.drawable.default_driver).cacheInMemory()
            .cacheOnDisc().build();

    private LinearLayout mRootView;
    private LinearLayout mDriversContainer;
    private EDJHorizontalScrollView mHorizontalScrollView;
    private LinearLayout mCLosed;
    private LinearLayout mLinearLayoutPageLeft;
    private LinearLayout mLinearLayoutPageRight;
    private DriverTapedListener driverTapedListener;
    private InputMethodManager mInputMethodManager;
    /**
     * Drivers of the cards on screen; image callbacks check it to see whether their card is still
     * wanted.
     */
    private List<DriverInfo> mFloatDrivers = new ArrayList<DriverInfo>();

    private Context mContext;

    public DriversFloatLayerViewImpl(Context context) {
        this.mContext = context;
        mInputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        init();
    }

    public interface DriverTapedListener {
        void onFloatDriverTaped(DriverInfo driver);
    }

    private void init() {
        mRootView = (LinearLayout) View.inflate(mContext,
                R.layout.drivers_float, null);
        mHorizontalScrollView = (EDJHorizontalScrollView) mRootView
                .findViewById(R.id.hs_drivers);
        mDriversContainer = (LinearLayout) mRootView
                .findViewById(R.id.ll_driver_continers);

        // Touches on the root that its children do not handle close the strip, see onTouch.
        mRootView.setOnTouchListener(this);
        // Hidden until showDrivers is called.
        mRootView.setVisibility(View.GONE);

        mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
        mHorizontalScrollView.setScrollLIstener(this);

        mCLosed = (LinearLayout) mRootView.findViewById(R.id.ll_closed);
        mLinearLayoutPageLeft = (LinearLayout) mRootView
                .findViewById(R.id.ll_page_left);
        mLinearLayoutPageRight = (LinearLayout) mRootView
                .findViewById(R.id.ll_page_right);

        mCLosed.setOnClickListener(this);

        mLinearLayoutPageLeft.setOnClickListener(this);
        mLinearLayoutPageRight.setOnClickListener(this);

        mRootView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_closed: {
            hideSearch();
        }
            break;
        case R.id.ll_page_left: {
            mHorizontalScrollView.smoothScrollTo(computeScrollLeft(), 0);
        }
            break;
        case R.id.ll_page_right: {
            mHorizontalScrollView.smoothScrollTo(computeScrollRight(), 0);
        }
            break;
        default:
            break;
        }
    }

    private int computeScrollRight() {
        int currentScrollX = mHorizontalScrollView.getScrollX();
        return getScrollToX(currentScrollX, false);
    }

    private int computeScrollLeft() {
        int currentX = mHorizontalScrollView.getScrollX();
        return getScrollToX(currentX, true);
    }

    /**
     * Card width and gap in dp; their sum is the paging step used by getScrollToX.
     */
    private static final int ITEM_WIDTH = 66;
    private static final int SPACE_WIDTH = 10;

    /**
     * Snaps to the card boundary before (left) or after (right) currentX. With a 152 px step: left
     * from 200 gives 152, and from 304, an exact boundary, it steps back to 303 and gives 152
     * instead of staying put. Right from 200 gives 152 + 152 = 304, and from 304 it steps to 305
     * and gives 456. Left from 0 gives -1 / 152, which Java truncates to 0.
     */
    private int getScrollToX(int currentX, boolean isleft) {

        int toX = 0;

        int itemWidth = DensityUtil.dp2px(EDJApp.getInstance(), ITEM_WIDTH
                + SPACE_WIDTH);

        Logger.d("FLOAT", "currentX:" + currentX + " itemWidth:" + itemWidth
                + " r:" + (currentX / itemWidth) + " isleft:" + isleft);

        if (isleft) {
            if (currentX % itemWidth == 0) {
                currentX = currentX - 1;
            }
            toX = (currentX / itemWidth) * itemWidth;
        } else {
            if (currentX % itemWidth == 0) {
                currentX = currentX + 1;
            }
            toX = (currentX / itemWidth) * itemWidth
                    + (currentX % itemWidth > 0 ? itemWidth : 0);
        }

        return toX;
    }

    public void showSoftInput() {
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is shown
        // hides it.
        mInputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public boolean hideSearch() {
        mRootView.setVisibility(View.GONE);
        // Clearing the driver list makes pending image callbacks drop their results, and removing
        // the cards lets the next showDrivers start empty.
        mFloatDrivers.clear();
        mDriversContainer.removeAllViews();
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideSearch();
        // Returning true consumes the touch after closing the strip.
        return true;
    }

    public View getRootView() {
        return this.mRootView;
    }

    public void resetState() {
    }

    public void showDrivers(List<DriverInfo> drivers) {
        mRootView.setVisibility(View.VISIBLE);

        // Reverses the caller's list in place, so the caller sees the new order too.
        Collections.reverse(drivers);

        // 需要重新加载 预加载图片需要
        mFloatDrivers.addAll(drivers);

        ViewGroup.LayoutParams layoutParams = mHorizontalScrollView
                .getLayoutParams();
        // Exactly two drivers get a narrower 142 dp scroll area with no scrollbar; any other count
        // gets 218 dp with the scrollbar on.
        if (drivers.size() == 2) {
            this.mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
            layoutParams.width = DensityUtil.dp2px(EDJApp.getInstance(), 213 - 71);
        } else {
            this.mHorizontalScrollView.setHorizontalScrollBarEnabled(true);
            layoutParams.width = DensityUtil.dp2px(EDJApp.getInstance(), 293 - 75);
        }

        this.mHorizontalScrollView.setLayoutParams(layoutParams);

        int size = drivers.size();
        for (int i = 0; i < size; i++) {

            final DriverInfo driverInfo = drivers.get(i);

            View view = createDriverItem(driverInfo);

            mDriversContainer.addView(view);

            // 设置左边间距
            if (i > 0) {
                // Cards after the first get a 10 dp left gap; the cast holds because addView gave
                // the card LinearLayout params from the container.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                lp.leftMargin = DensityUtil.dp2px(EDJApp.getInstance(), 10);
                view.setLayoutParams(lp);
            }

            // 设置动画
            if (i < 3) {
                // Only the first three cards animate, starting 100, 200 and 300 ms in, so they
                // appear one after another.
                Animation animation = AnimationUtils.loadAnimation(mContext,
                        R.anim.driver_item_disapper);
                animation.setStartOffset((i * 100) + 100);
                view.startAnimation(animation);
            }

        }

        // The strip starts at its left end, then the arrows are set for that position.
        mHorizontalScrollView.smoothScrollTo(0, 0);

        checkScrollBar();

    }

    public View createDriverItem(final DriverInfo driverInfo) {
        // Passing a new LinearLayout as root attaches the inflated card to it, and inflate returns
        // that wrapper, so the wrapper is what joins the strip.
        View layoutOverlay = LayoutInflater.from(mContext).inflate(
                R.layout.driver_logo, new LinearLayout(mContext));

        final TextView tvDriverNumber = (TextView) layoutOverlay
                .findViewById(R.id.driver_name);
        RatingBar driRating = (RatingBar) layoutOverlay
                .findViewById(R.id.driver_location_ratingBar);
        final ImageView imgDriver = (ImageView) layoutOverlay
                .findViewById(R.id.driver_img);

        ImageView imgCrown = (ImageView) layoutOverlay
                .findViewById(R.id.driver_crown);
        // Any failure here, such as a level that does not parse as a float, skips the rest of the
        // binding (rating, name, image load), but the click listener below is still attached.
        try {

            if (driverInfo.getRecommand() == 0) {
                imgCrown.setVisibility(View.GONE);
            } else {
                imgCrown.setVisibility(View.VISIBLE);
            }

            float numStars = Float.parseFloat(driverInfo.getLevel());

            driRating.setRating(numStars);

            if (!TextUtils.isEmpty(driverInfo.getName())) {
                tvDriverNumber.setText(driverInfo.getName());
            }

            // The tag lets the image callback find which driver the card was built for.
            imgDriver.setTag(driverInfo);

            ImageLoader.getInstance().loadImage(
                    driverInfo.getPicture_small(), options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            DriverInfo tag = (DriverInfo) imgDriver.getTag();
                            // A card whose driver was removed by hideSearch is not updated.
                            if (!mFloatDrivers.contains(tag)) {
                                return;
                            }

                            try {
                                // The picture is shown as a round bitmap; errors while doing so
                                // are printed and ignored.
                                imgDriver.setImageBitmap(AppUtil.toRoundBitmap(loadedImage));

                                Logger.d("DRIVER",
                                        "createOrUpdateDriverItem 3");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A tap hands this card's driver to the listener, if one is set.
        layoutOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (driverTapedListener != null) {
                    driverTapedListener.onFloatDriverTaped(driverInfo);
                }

            }
        });
        return layoutOverlay;

    }

    private void showLeftScrollBar() {
        mLinearLayoutPageLeft.setVisibility(View.VISIBLE);
        // Arrows get their click listener back on show and lose it on hide.
        mLinearLayoutPageLeft.setOnClickListener(this);
    }

    private void hideLeftScrollBar() {
        // INVISIBLE, not GONE, so the arrow keeps its space and the strip does not shift.
        mLinearLayoutPageLeft.setVisibility(View.INVISIBLE);
        mLinearLayoutPageLeft.setOnClickListener(null);
    }

    private void showRightScrollBar() {
        mLinearLayoutPageRight.setVisibility(View.VISIBLE);
        mLinearLayoutPageRight.setOnClickListener(this);
    }

    private void hideRightScrollBar() {
        mLinearLayoutPageRight.setVisibility(View.INVISIBLE);
        mLinearLayoutPageRight.setOnClickListener(null);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        checkScrollBar();
    }

    private void checkScrollBar() {

        // 显示左边页码栏
        if (mHorizontalScrollView.getScrollX() > 0) {
            // The left arrow shows once the strip is scrolled at all from its start.
            showLeftScrollBar();
        } else {
            hideLeftScrollBar();
        }

        // 显示右边页码栏
        if (mHorizontalScrollView.getScrollX()
                + mHorizontalScrollView.getWidth() < mHorizontalScrollView
                .getChildAt(0).getWidth()) {
            // The right arrow shows while the visible right edge, scroll offset plus width, falls
            // short of the content child's width, so more cards lie to the right.
            showRightScrollBar();
        } else {
            hideRightScrollBar();
        }

    }

    public void setDriverTapedListener(DriverTapedListener driverTapedListener) {
        this.driverTapedListener = driverTapedListener;
    }
}
