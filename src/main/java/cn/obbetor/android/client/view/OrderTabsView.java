/*
 * Lays out a strip of equal-width tabs across the screen width and moves a square slider image
 * between them. The slider moves either by an animated slide after a tab tap, or by a finger drag
 * that snaps to the nearest tab on release. Both paths end in animateTranslate, whose end callback
 * calls selectTab to set the slider's left margin, report the index to the listener and store
 * currentIndex. The number label of the tab being left grows back in, while the new tab's label
 * shrinks away. A shared animating flag is set when these animations start and cleared when one
 * ends, and taps and slider touches are ignored while it is set. setTabs must run before the strip
 * is used, because it sets tabCount and the tab width that all position math reads.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip of up to MAX_TABS tabs with a slider image (ivMoveTab) that moves by tap or by drag. The
 * listener is told about a tab change only through selectTab, which runs when the slide animation
 * ends.
 */
public class OrderTabsView extends BaseView implements View.OnClickListener {
    Logger logger = Logger.create(this.getClass().getSimpleName());

    View viewBar;
    /**
     * Slider image. Its left margin holds its resting position, while translate animations only
     * shift where it is drawn until selectTab moves the margin.
     */
    ImageView ivMoveTab;

    /**
     * Number of visible tabs, set by setTabs. The drag clamp and the release snap treat tabCount -
     * 1 as the last tab.
     */
    private int tabCount;
    /**
     * Set when the slider or label animations start and cleared when one ends. While it is true,
     * taps and slider touches are ignored.
     */
    private boolean animating;

    int screenWidth;
    /**
     * Width of one tab, the screen width divided by tabCount, e.g. 1080 / 4 = 270 px. Every center
     * and left position is derived from it.
     */
    int itemWidth;

    /**
     * Slider size in px, taken from dp_38. getTabLeft subtracts it so the slider is centered in a
     * tab.
     */
    int moveTabWidth;
    int moveTabHeight;

    View viewContainer1;
    View viewContainer2;
    View viewContainer3;
    View viewContainer4;
    View viewContainer5;

    RelativeLayout tabItem1;
    RelativeLayout tabItem2;
    RelativeLayout tabItem3;
    RelativeLayout tabItem4;
    RelativeLayout tabItem5;

    ImageView pointIcon1;
    ImageView pointIcon2;
    ImageView pointIcon3;
    ImageView pointIcon4;
    ImageView pointIcon5;

    TextView tvIndex1;
    TextView tvIndex2;
    TextView tvIndex3;
    TextView tvIndex4;
    TextView tvIndex5;

    /**
     * 标签数量， 目前支持5个
     */
    private static final int MAX_TABS = 5;

    /**
     * Per-tab number labels and containers kept in tab order, so a list position equals a tab
     * index.
     */
    private List<View> tvIndexList = new ArrayList<View>();
    private List<View> containerList = new ArrayList<View>();

    /**
     * False until the first tab change after setTabs is reported. It is passed to the listener so
     * that first report can be told apart.
     */
    private boolean initialized = false;

    /**
     * Tab the slider last settled on. Only selectTab updates it, and only after the listener call.
     */
    int currentIndex;

    /**
     * 滑块横向滑动的像素值
     */
    private int touchStartX;

    /**
     * 边界
     */
    int barLeft;
    int barTop;
    int barRight;
    int barBottom;

    int tabHeight;

    /**
     * 点击切换标签，动画执行的默认时长
     */
    private static final int DEFAULT_ANIM_DURATION = 600; // 动画执行的默认时长
    /**
     * Duration for the next slider and label animations. animateTranslate overwrites it before
     * each slide, so the labels started right after run for the same time.
     */
    private int animDuration = DEFAULT_ANIM_DURATION; // 动画执行时长

    private OnTabChangeListener listener;

    public OrderTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views are inflated and wired here, but tab positions stay unset until setTabs runs.
        findViews();
    }

    /**
     * Rejects fewer than two tabs, or a default index outside 0..tabNum-1, without changing
     * anything. Otherwise it clears all dots, resets initialized so the next report is marked as
     * the first, and lays out the tabs.
     */
    public void setTabs(int tabNum, int defaultIndex) {
        if (tabNum < 2 || defaultIndex < 0 || defaultIndex >= tabNum) {
            return;
        }
        initialized = false;
        hidePoints();
        tabCount = tabNum;
        logger.debug("tabNum = " + tabCount + " ,defaultIndex =" + defaultIndex);
        layoutTabs(tabNum, defaultIndex);
    }


    private void layoutTabs(int tabNum, int defaultIndex) {
        // Repeats setTabs' lower bound, so a direct call with one tab leaves the layout as it was.
        if (tabNum <= 1) {
            return;
        }
        // Show the specified number of tabs
        for (int i = 0; i < containerList.size(); i++) {
            // Containers past tabNum become GONE, which also stops them from receiving taps.
            if (i < tabNum) {
                containerList.get(i).setVisibility(View.VISIBLE);
            } else {
                containerList.get(i).setVisibility(View.GONE);
            }

        }

        screenWidth = AppUtil.getScreenWidth(getContext());
        moveTabWidth = moveTabHeight = getResources().getDimensionPixelOffset(R.dimen.dp_38);
        // Integer division, so 1000 / 3 gives 333 and 1 px at the right belongs to no tab.
        itemWidth = screenWidth / tabNum;
        tabHeight = getResources().getDimensionPixelOffset(R.dimen.dp_64);
        // alignBar reads itemWidth, so it must run after itemWidth is set.
        alignBar();

        // selectTabIndex reads currentIndex before selectTab replaces it. The animation it starts
        // calls selectTab when it ends; before the first layout, selectTab also runs at once.
        selectTabIndex(ivMoveTab, defaultIndex);
        if (ivMoveTab.getWidth() == 0) {
            selectTab(defaultIndex);
        }
    }

    /**
     * Gives the bar equal left and right margins of half a tab, so across the screen width it
     * spans from the first tab's center to the last tab's. With 4 tabs of 270 px it runs from 135
     * to 945.
     */
    private void alignBar() {
        int height = getResources().getDimensionPixelOffset(R.dimen.dp_8);
        int left = getTabCenter(0);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewBar.getLayoutParams();
        lp.setMargins(left, 0, left, 0);

        viewBar.setLayoutParams(lp);
    }

    /**
     * Center x of a tab, measured from this view's left edge. For example, index 2 with 270 px
     * tabs gives 540 + 135 = 675.
     */
    private int getTabCenter(int index) {
        return itemWidth * index + itemWidth / 2;
    }

    /**
     * Left margin that centers the slider in a tab. With 270 px tabs and a 114 px slider, index 1
     * gives 270 + 78 = 348.
     */
    private int getTabLeft(int index) {
        return itemWidth * index + (itemWidth - moveTabWidth) / 2;
    }


    /**
     * Makes the slider's final position permanent by setting its left margin, with the top forced
     * to 0 and the bottom kept, then reports the tab. Because currentIndex is assigned after
     * notifyTabChanged, a listener reading it still sees the previous tab.
     */
    private void selectTab(int index) {
        int barLeft = getTabLeft(index);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivMoveTab.getLayoutParams();
        lp.setMargins(barLeft, 0, 0, lp.bottomMargin);
        ivMoveTab.setLayoutParams(lp);

        notifyTabChanged(index);

        currentIndex = index;
    }

    /**
     * Moves the slider straight to a left margin during a drag, without animating or reporting a
     * tab.
     */
    private void setMoveTabLeft(int left) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivMoveTab.getLayoutParams();
        lp.setMargins(left, 0, 0, lp.bottomMargin);
        ivMoveTab.setLayoutParams(lp);
    }

    /**
     * Inflates the layout into this view and fills the label and container lists in tab order. The
     * click and touch handlers rely on that order.
     */
    private void findViews() {
        LayoutInflater.from(context).inflate(R.layout.view_order_tabs, this);

        viewBar = findViewById(R.id.view_bar);
        ivMoveTab = (ImageView) findViewById(R.id.iv_move_tab);
        viewContainer1 = findViewById(R.id.view_container1);
        viewContainer2 = findViewById(R.id.view_container2);
        viewContainer3 = findViewById(R.id.view_container3);
        viewContainer4 = findViewById(R.id.view_container4);
        viewContainer5 = findViewById(R.id.view_container5);
        tabItem1 = (RelativeLayout) findViewById(R.id.rl_item1);
        tabItem2 = (RelativeLayout) findViewById(R.id.rl_item2);
        tabItem3 = (RelativeLayout) findViewById(R.id.rl_item3);
        tabItem4 = (RelativeLayout) findViewById(R.id.rl_item4);
        tabItem5 = (RelativeLayout) findViewById(R.id.rl_item5);
        pointIcon1 = (ImageView) findViewById(R.id.iv_point1);
        pointIcon2 = (ImageView) findViewById(R.id.iv_point2);
        pointIcon3 = (ImageView) findViewById(R.id.iv_point3);
        pointIcon4 = (ImageView) findViewById(R.id.iv_point4);
        pointIcon5 = (ImageView) findViewById(R.id.iv_point5);
        tvIndex1 = (TextView) findViewById(R.id.tv_index1);
        tvIndex2 = (TextView) findViewById(R.id.tv_index2);
        tvIndex3 = (TextView) findViewById(R.id.tv_index3);
        tvIndex4 = (TextView) findViewById(R.id.tv_index4);
        tvIndex5 = (TextView) findViewById(R.id.tv_index5);

        tvIndexList.add(tvIndex1);
        tvIndexList.add(tvIndex2);
        tvIndexList.add(tvIndex3);
        tvIndexList.add(tvIndex4);
        tvIndexList.add(tvIndex5);

        containerList.add(viewContainer1);
        containerList.add(viewContainer2);
        containerList.add(viewContainer3);
        containerList.add(viewContainer4);
        containerList.add(viewContainer5);

        // Every container shares this view as its click listener, and onClick tells them apart by
        // id.
        viewContainer1.setOnClickListener(this);
        viewContainer2.setOnClickListener(this);
        viewContainer3.setOnClickListener(this);
        viewContainer4.setOnClickListener(this);
        viewContainer5.setOnClickListener(this);

        ivMoveTab.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // A touch during an animation is consumed and ignored, so a drag cannot fight an
                // animated slide.
                if (animating) {
                    return true;
                }
                int eventaction = event.getAction();

                switch (eventaction) {
                    case MotionEvent.ACTION_DOWN:
                        // 保存触摸开始时x值
                        touchStartX = (int) event.getRawX();
                        // The pressed image shows while the finger is down, and ACTION_UP restores
                        // the normal one.
                        ivMoveTab.setImageResource(R.drawable.dingdan_press);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Delta since the previous event, not since the finger went down, because
                        // touchStartX is reset after each move.
                        int translateX = (int) event.getRawX() - touchStartX;

                        // The new left edge is the slider's laid-out left plus the delta.
                        barLeft = ivMoveTab.getLeft() + translateX;
                        barTop = ivMoveTab.getTop();
                        barRight = ivMoveTab.getRight() + translateX;
                        barBottom = ivMoveTab.getBottom();


                        // Clamps the slider between the first and last tab positions. With 4 tabs
                        // of 270 px and a 114 px slider, that range is 78 to 888.
                        if (barLeft < getTabLeft(0)) {
                            barLeft = getTabLeft(0);
                            barRight = barLeft + ivMoveTab.getWidth();
                        }
                        if (barLeft > getTabLeft(tabCount - 1)) {
                            barLeft = getTabLeft(tabCount - 1);
                            barRight = barLeft + ivMoveTab.getWidth();
                        }

                        setMoveTabLeft(barLeft);

                        // 下一步移动
                        touchStartX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        ivMoveTab.setImageResource(R.drawable.dingdan);
                        // 触摸结束时的x值
                        int currentX = (int) event.getRawX();
                        int toIndex = -1; // 标签选中的序号
                        // Clamps the release x to the span between the first and last tab centers.
                        // It is a screen coordinate compared with centers measured from this
                        // view's left, and the two agree when the view starts at the screen's left
                        // edge.
                        if (currentX < getTabCenter(0)) {
                            currentX = getTabCenter(0);
                        } else if (currentX > getTabCenter(tabCount - 1)) {
                            currentX = getTabCenter(tabCount - 1);
                        }


                        // Inside the span, the first tab whose center lies within half a tab of x
                        // wins, so a tie goes to the lower tab. With 270 px tabs, x = 400 gives
                        // tab 1 (405 is 5 away) and x = 270 gives tab 0 (exactly 135 from 135). A
                        // clamped x equal to an end center picks that end tab.
                        if (currentX > getTabCenter(0) && (currentX < getTabCenter(tabCount - 1))) {
                            for (int i = 0; i < MAX_TABS; i++) {
                                int itemCenter = getTabCenter(i);
                                logger.debug("ACTION_UP, itemCenter=" + itemCenter + ", upX=" + currentX
                                        + ", itemWidth/2=" + itemWidth / 2
                                        + ", ivMoveTab.getWidth()=" + ivMoveTab.getWidth());
                                if (Math.abs(itemCenter - currentX) <= itemWidth / 2) {
                                    toIndex = i;
                                    break;
                                }

                            }
                        } else if (currentX > getTabCenter(0)) {
                            toIndex = tabCount - 1;
                        } else {
                            toIndex = 0;
                        }

                        if (toIndex != -1) {
                            // Same order as selectTabIndex: the slide sets animDuration before the
                            // label animations read it.
                            animateToCenter(ivMoveTab, currentX, toIndex);
                            scaleInView(tvIndexList.get(currentIndex));
                            scaleOutView(tvIndexList.get(toIndex));
                        }
                        break;

                }

                return true;
            }
        });

    }


    public void setListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores negative indexes. It passes initialized as it was before this call, so the first
     * report after setTabs carries false and later ones carry true. The flag turns true even with
     * no listener set, so a listener added later never gets the false report.
     */
    public void notifyTabChanged(int currentTabIndex) {
        logger.debug("onCheckedChanged, index =" + currentTabIndex);
        if (currentTabIndex >= 0) {
            if (listener != null) {
                listener.onTabChanged(this, currentTabIndex, initialized);
            }

            initialized = true;
        }
    }


    /**
     * Shows the dot on one tab, and indexes outside 0..tabCount-1 do nothing. The switch maps
     * index 0 to the first icon, and dots stay until hidePoints or the next setTabs.
     */
    public void showPoint(int currentTabIndex) {
        if (currentTabIndex < 0 || currentTabIndex >= this.tabCount) {
            return;
        }
        switch (currentTabIndex + 1) {
            case 1:
                pointIcon1.setVisibility(View.VISIBLE);
                break;
            case 2:
                pointIcon2.setVisibility(View.VISIBLE);
                break;
            case 3:
                pointIcon3.setVisibility(View.VISIBLE);
                break;
            case 4:
                pointIcon4.setVisibility(View.VISIBLE);
                break;
            case 5:
                pointIcon5.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the dots' space, so hiding them does not shift the tab
     * contents.
     */
    public void hidePoints() {
        pointIcon1.setVisibility(View.INVISIBLE);
        pointIcon2.setVisibility(View.INVISIBLE);
        pointIcon3.setVisibility(View.INVISIBLE);
        pointIcon4.setVisibility(View.INVISIBLE);
        pointIcon5.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A tap on container n selects tab n - 1 and is ignored while animating. Tapping the
        // current tab still runs a slide and, at its end, reports that tab again.
        switch (v.getId()) {
            case R.id.view_container1:
                if (!animating) {
                    selectTabIndex(ivMoveTab, 0);
                }
                break;
            case R.id.view_container2:
                if (!animating) {
                    selectTabIndex(ivMoveTab, 1);
                }
                break;
            case R.id.view_container3:
                if (!animating) {
                    selectTabIndex(ivMoveTab, 2);
                }
                break;
            case R.id.view_container4:
                if (!animating) {
                    selectTabIndex(ivMoveTab, 3);
                }
                break;
            case R.id.view_container5:
                if (!animating) {
                    selectTabIndex(ivMoveTab, 4);
                }
                break;
        }
    }

    /**
     * animateToTabStart must run first, because it sets animDuration, which the two label
     * animations then read so all three run equally long. The label of currentIndex, still the old
     * tab, scales back in while the target's label scales out and is set GONE.
     */
    private void selectTabIndex(ImageView view, int index) {
        animateToTabStart(view, index);
        scaleInView(tvIndexList.get(currentIndex));
        scaleOutView(tvIndexList.get(index));
    }

    /**
     * 动画滑动移动滑块到指定序号的标签中间位置
     *
     * @param view
     * @param currentX
     * @param toIndex
     */
    public void animateToCenter(final View view, int currentX, final int toIndex) {
        // The distance is measured from the slider's current left margin to the target tab's left
        // edge.
        int toXDelta = getTabLeft(toIndex)
                - ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
        // Uses the left margin, which setMoveTabLeft kept current during the drag.
        animateTranslate(view, toXDelta, toIndex);
    }

    /**
     * 动画滑动移动滑块到指定序号的标签左上角位置
     *
     * @param view
     * @param toIndex
     */
    public void animateToTabStart(final View view, final int toIndex) {
        // Measures from the slider's laid-out left. For example, moving from 78 to tab 2's 618 is
        // 540 px, which takes 300 ms on a 1080 px screen.
        int toXDelta = getTabLeft(toIndex)
                - view.getLeft();
        animateTranslate(view, toXDelta, toIndex);
    }

    /**
     * 动画移动滑块的位置
     *
     * @param view
     * @param toXDelta
     * @param toIndex
     */
    public void animateTranslate(final View view, int toXDelta, final int toIndex) {
        // Every slide, whether from a tap or a drag, records the same tracking event.
        EventTracker.track("noworder.view");
        if (toXDelta == 0) {
            // A zero-length slide gets a set 100 ms, which the label animations then also use.
            animDuration = 100;
        } else {
            // The duration scales with distance, and a full screen width takes DEFAULT_ANIM_DURATION (600 ms). For
            // example, 270 px on a 1080 px screen gives 150 ms.
            animDuration = Math.abs(toXDelta) * DEFAULT_ANIM_DURATION / AppUtil.getScreenWidth(context);
        }
        final AnimationSet translate = new AnimationSet(true);
        TranslateAnimation ta = new TranslateAnimation(0, toXDelta, 0, 0);

        ta.setDuration(animDuration);
        translate.addAnimation(ta);
        // fillAfter keeps the slider drawn at the target until onAnimationEnd moves its margin
        // there.
        translate.setFillAfter(true);
        translate.setStartOffset(0);

        translate.setAnimationListener(new Animation.AnimationListener() {


            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }


            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before selectTab sets the margin. Otherwise the kept
                // translation would add to the new margin and draw the slider toXDelta beyond the
                // target.
                view.clearAnimation();
                selectTab(toIndex);
                animating = false;
            }
        });

        view.startAnimation(translate);
    }

    /**
     * Makes the view visible at zero scale for 10 ms, then sets it GONE, and toggles animating
     * like the other animations do.
     */
    private void hideView(final View view) {
        ScaleAnimation sa = new ScaleAnimation(0.0f, 0.0f, 0.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(10);
        sa.setFillAfter(false);

        sa.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
                animating = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }


            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
                animating = false;
            }
        });

        view.startAnimation(sa);
    }

    /**
     * Shrinks the view toward its center over animDuration and sets it GONE at the end. fillAfter
     * is off, so the GONE visibility, not the scale, keeps it hidden.
     */
    private void scaleOutView(final View view) {
        ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(animDuration);
        sa.setFillAfter(false);

        sa.setAnimationListener(new Animation.AnimationListener() {


            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }


            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
                animating = false;
            }
        });

        view.startAnimation(sa);
    }

    /**
     * Sets the view VISIBLE as the animation starts, so a label hidden by scaleOutView reappears,
     * growing from its center to full size.
     */
    private void scaleInView(final View view) {
        ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(animDuration);
        sa.setFillAfter(false);

        sa.setAnimationListener(new Animation.AnimationListener() {


            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
                animating = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }


            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();

                animating = false;
            }
        });
        view.startAnimation(sa);

    }

}
