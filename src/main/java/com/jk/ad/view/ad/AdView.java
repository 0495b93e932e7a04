/*
 * Shows a carousel of locally cached ad materials in a ViewPager and drives it with two countdowns
 * that tick once per second. show() runs the entry animation, then initResources keeps only the
 * ads whose material files exist on disk and builds the adapter in initViewPager. Each page
 * selection starts a per-page countdown on mHandler, which advances the pager when it runs out. It
 * also starts an overall countdown on timeHandler, which ends the ad through onAdPlayCompleted.
 * Setters that initViewPager, initAnimation or initResources read, such as loop, scale type, skip,
 * inner config and position, must run before show().
 */
package com.jk.ad.view.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.jk.ad.R;
import com.jk.ad.bean.MaterialAdBean;
import com.jk.ad.bean.ShowAdsBean;
import com.jk.ad.bean.ShowAdsMuteBean;
import com.jk.ad.manage.AdManage;
import com.jk.ad.manage.CheckADListener;
import com.jk.ad.task.FireTask;
import com.jk.ad.task.ShowAdsTask;
import com.jk.ad.utils.AnimationUtils;
import com.jk.ad.utils.BrowerUtils;
import com.jk.ad.utils.ClickFilter;
import com.jk.ad.utils.DisplayUtil;
import com.jk.ad.utils.FileUtils;
import com.jk.ad.utils.HandleAdBeanUtils;
import com.jk.ad.utils.LogUtils;
import com.jk.ad.utils.UrlTextUtils;
import com.jk.ad.view.adapater.AdViewPagerAdapter;
import com.jk.ad.view.config.CloseConfig;
import com.jk.ad.view.config.InnerConfig;
import com.jk.ad.view.config.MarkerConfig;
import com.jk.ad.view.config.OutConfig;
import com.jk.ad.view.config.PointConfig;
import com.jk.ad.view.widget.PixelView;
import com.jk.ad.view.widget.PointView;
import com.jk.lib_viewpager.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses can override init, initRootView and initClose, which every constructor runs in that
 * order through initView.
 */
public class AdView extends FrameLayout {
    /***
     * 0--跳转到外部浏览器
     * 1--交给OnAdClickListener处理
     * 2--禁止跳转
     */
    public final static int OPEN_TYPE_BROWSER = 0;
    public final static int OPEN_TYPE_APP = 1;
    public final static int OPEN_TYPE_NONE = 2;

    /***
     * 是否固定点击区域，默认值为false
     */
    protected boolean isFixedClickArea = false;
    /***
     * 页索引
     */
    protected int mPosition;

    /***
     * 展示的时间
     */
    protected int mDisplayTime = -1;
    /***
     * 整个广告的时间
     */
    protected int mTime = -1;

    /***
     * 是否有缩放动画
     */
    protected boolean hasAnimation;

    /***
     * 动画原点
     */
    protected float originX = 1.0F;
    /**
     * Pivot of the scale animations used when the ad opens and closes; setAnimationOrigin sets
     * both coordinates.
     */
    protected float originY;

    /***
     * 根元素
     */
    protected View root;

    /***
     * 外根元素
     */
    protected View container;

    /***
     * 标记元素
     */
    protected TextView markView;

    /***
     * 自定义Logo元素
     */
    protected View logoContainer;

    /***
     * 关闭元素
     */
    protected View closeView;

    /***
     * 自定义Logo元素
     */
    protected ImageView logoView;

    /***
     * 点元素
     */
    protected PointView pointView;
    /***
     * 是否有点展示
     */
    protected boolean hasPoint;
    /**
     * Created in init before initRootView attaches it to closeView. It checks skip again at click
     * time, so a click closes the ad only while skip is true.
     */
    protected View.OnClickListener onCloseClickListener;

    /***
     * ViewPager元素
     */
    protected CustomViewPager viewPager;
    /***
     * 适配器适配器(实现viewpager内容交换)
     */
    protected AdViewPagerAdapter adapter;
    /***
     * 广告位置
     */
    protected String position;
    protected String simpleName = "[AdView]";
    /***
     * 广告资源类型-图片或视频
     */
    protected List<List<MaterialAdBean>> showPathList;
    /**
     * Parallel to showPathList: index i of both lists describes the same ad, because initResources
     * adds to them together. The index that adapter.getRealPosition returns is used for both.
     */
    protected List<ShowAdsBean> showAdsBeanList;
    /***
     * 内容的填充模式
     */
    protected int scaleType;
    /***
     * 外圈点击事件是否可关闭广告
     */
    protected boolean outClickClose = true;
    /***
     * 循环模式(0--不循环，其他--循环)
     */
    protected int loop;
    /***
     * 用户是否手动拖动过页面
     */
    private boolean manualDraging = false;
    /***
     * 页面切换监听
     */
    protected ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Second pager listener, which only restarts the overall countdown on timeHandler at each
     * selection and records whether the user has dragged.
     */
    protected ViewPager.OnPageChangeListener onTimePageChangeListener;
    /***
     * 用于获取前一个标识符，清除前一个页面的声音
     */
    protected int pre = -1;

    /***
     * 点击事件类型
     */
    protected int openType = OPEN_TYPE_BROWSER;

    /***
     * 接口实现对象
     */
    protected OnAdPlayListener onAdPlayListener;
    protected OnAdClickListener onAdClickListener;
    /***
     * 定时消息的标识
     */
    protected int what = 10;
    /**
     * Message code for timeHandler, as what is for mHandler. Each callback ignores messages with
     * any other code, and the removeMessages calls clear pending ticks by these codes.
     */
    protected int what_time = 20;
    /**
     * PixelView of the page last selected. The voice button and setVoice apply the volume to it.
     */
    protected PixelView mPixelView;
    /**
     * Read when initViewPager decides whether the close button is visible, and again on every
     * close click.
     */
    protected boolean skip;
    /***
     * 是否停留多少时间自动关闭
     */
    protected int forceCloseTime;
    /**
     * Set when setForceCloseTime gets a positive value. onTimePageChangeListener clears it when
     * the summed page times are counted instead of forceCloseTime.
     */
    protected boolean isForceClose;
    /**
     * Per-page countdown: arg1 is the pager position and arg2 the seconds left on that page.
     */
    protected Handler mHandler;
    /**
     * Overall countdown: arg1 is the seconds left for the rest of the ad.
     */
    protected Handler timeHandler;

    /**
     * Starts off; initResources replaces it through setVoice from the cached mute flag.
     */
    protected boolean isVoice = false;

    /***
     * 自定义View实现声音控制的变量
     */
    protected ImageView voiceView;

    private CloseConfig closeConfig;
    private MarkerConfig markerConfig;
    /**
     * Marker visibility for image pages and for video pages. It is applied on page selection, and
     * only when voiceView exists.
     */
    private boolean imageMarkerVisibility = false;
    private boolean videoMarkerVisibility = true;
    protected InnerConfig innerConfig;
    protected PointConfig pointConfig;
    /**
     * Last values passed to setInnerSize. Negative values mean that dimension was not set.
     */
    protected float innerWidth;
    protected float innerHeight;
    protected FrameLayout closeContainer;

    /**
     * Every constructor runs initView, so the handlers, listeners and child views exist before any
     * setter is called.
     */
    public AdView(Context context) {
        super(context);
        initView();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /***
     * 初始化广告显示风格配置
     */
    protected void init() {
        // Resets state for a new view. Handlers and listeners are built here because initRootView,
        // which runs next, attaches onCloseClickListener.
        skip = false;
        scaleType = PixelView.FIT_CENTER;
        showAdsBeanList = new ArrayList<>();
        showPathList = new ArrayList<>();
        hasPoint = true;
        what = 10;
        // Each tick with arg2 above zero posts the same position with one second less after 1000
        // ms; a tick at zero advances the page. For a display time of 5, ticks handle 5, 4, 3, 2,
        // 1 and 0, so the page moves on about 6 seconds after selection.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (msg.what == what) {
                    int position = msg.arg1;
                    int time = msg.arg2;
                    if (time <= 0) {
                        int newPosition = position + 1;

                        if (showPathList == null || showPathList.size() == 0) {
                            return false;
                        }

                        // The real index of the next pager page. A value other than 0 means the
                        // next page is another ad in this pass, so it is scrolled to smoothly.
                        // Otherwise the pager would wrap back to the first ad, and with loop 0 no
                        // tick is posted, so paging stops on the last ad.
                        int newPosition1 = adapter.getRealPosition(newPosition);

                        if (adapter != null && newPosition1 != 0) {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(newPosition, true);
                            }
                        } else if (loop != 0 && loop != 1) {

                            // Reached only when wrapping is allowed; setLoop stores only 0 or 2.
                            // The check just logs how many ads AdManage reports as playable for
                            // this position.
                            checkAds(new CheckADListener() {
                                @Override
                                public void ADCount(int size) {
                                    LogUtils.i("JK-SDK", simpleName + "可播放广告的数量：" + size);
                                }
                            });

                            if (viewPager != null) {
                                // With several pages the pager moves to the trailing edge page,
                                // which onPageScrollStateChanged swaps for page 1. Otherwise both
                                // listeners are called directly for page 0, which restarts
                                // playback and both countdowns, because selecting the page that is
                                // already current fires no callback.
                                if (loop != 0 && adapter.getCount() > 1) {
                                    viewPager.setCurrentItem(newPosition, true);
                                } else {
                                    viewPager.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onPageChangeListener.onPageSelected(0);
                                            onTimePageChangeListener.onPageSelected(0);
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // Saves the position and seconds in mPosition and mDisplayTime so that a
                        // scroll stop or a visibility change can resume from them. removeMessages
                        // keeps at most one tick pending.
                        time -= 1;
                        Message msg1 = Message.obtain();
                        msg1.what = what;
                        msg1.arg1 = position;
                        msg1.arg2 = time;
                        mDisplayTime = time;
                        mPosition = position;
                        mHandler.removeMessages(msg1.what);
                        mHandler.sendMessageDelayed(msg1, 1000);
                    }

                }
                return false;
            }
        });

        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // In loop mode with more than one page, pages 0 and count-1 are the wrap-around
                // edges. They are ignored here because onPageScrollStateChanged jumps from them to
                // count-2 or 1, and that jump selects the matching inner page.
                if (loop != 0 && adapter.getCount() > 1) {
                    if (position == 0) {
                        return;
                    }
                    if (position == adapter.getCount() - 1) {
                        return;
                    }
                }
                if (showPathList == null || showPathList.size() == 0) {
                    return;
                }
                // Real ad index, used for the indicator dot and to look up this ad's display time.
                int newPosition = adapter.getRealPosition(position);
                initPoint(newPosition);

                if (showAdsBeanList != null && position < adapter.getCount()) {
                    ShowAdsBean showAdsBean = showAdsBeanList.get(newPosition);
                    if (showAdsBean != null) {
                        int time = showAdsBean.getMaterialDisplayTime();
                        // A display time of zero or less falls back to 3 seconds.
                        // removeCallbacksAndMessages(null) drops any tick left over from the
                        // previous page before the new countdown starts one second later.
                        time = time <= 0 ? 3 : time;
                        Message msg = Message.obtain();
                        msg.what = what;
                        msg.arg1 = position;
                        msg.arg2 = time;
                        mDisplayTime = time;
                        mPosition = position;
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.sendMessageDelayed(msg, 1000);
                    }
                }

                /***
                 * pre 是上一个页面的标识符，每次切换都会暂停前一个播放器
                 */
                PixelView pixelView = viewPager.findViewWithTag(position);
                // Each page view is tagged with its pager position, so the selected page's player
                // is found by tag and started with the current volume. Video pages show the voice
                // button and the video marker and hide the logo; image pages do the reverse. These
                // views change only when voiceView is present.
                if (pixelView != null) {
                    pixelView.setNeedPlay(true);
                    pixelView.startAd(0, onAdPlayListener);
                    mPixelView = pixelView;
                    mPixelView.setVolume(isVoice);
                    if (voiceView != null) {
                        if (pixelView.childIsVideo()) {
                            voiceView.setVisibility(View.VISIBLE);
                            markView.setVisibility(videoMarkerVisibility ? View.VISIBLE : View.GONE);
                            if (logoContainer != null) {
                                logoContainer.setVisibility(View.GONE);
                            }

                        } else {
                            voiceView.setVisibility(View.GONE);
                            markView.setVisibility(imageMarkerVisibility ? View.VISIBLE : View.GONE);
                            if (logoContainer != null) {
                                logoContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // Pauses the previously selected page unless it is the same view. Without this, a
                // video on the page just left would keep playing.
                PixelView prePixelView = viewPager.findViewWithTag(pre);
                if (prePixelView != null && prePixelView != pixelView) {
                    prePixelView.setNeedPlay(false);
                    prePixelView.pauseAd();
                }

                pre = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // 0 -- 滑动停止
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // After scrolling stops on an edge page, jump without animation to the
                    // matching inner page: 0 goes to count-2 and count-1 goes to 1. The selection
                    // that follows restarts the timers, so this returns early.
                    if (loop != 0 && adapter.getCount() > 1) {

                        int position = viewPager.getCurrentItem();
                        if (position == 0) {
                            viewPager.setCurrentItem(adapter.getCount() - 2, false);
                            return;
                        } else if (position == adapter.getCount() - 1) {
                            viewPager.setCurrentItem(1, false);
                            return;
                        }

                    }
                    // Once scrolling settles on a normal page, ticking resumes from the saved
                    // seconds. While the user drags or the pager settles, pending ticks are
                    // removed, which pauses the page countdown. For example, a drag with 2 seconds
                    // left that lands back on the same page resumes from 2.
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.arg1 = mPosition;
                    msg.arg2 = mDisplayTime;
                    mHandler.removeMessages(msg.what);
                    mHandler.sendMessageDelayed(msg, 1000);
                } else {
                    mHandler.removeMessages(what);
                }
            }
        };


        onCloseClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skip) {
                    onAdPlayClosed();
                }
            }
        };

        /***
         * Message 回调部分
         */
        what_time = 20;
        // Decrements arg1 once per second. If the first message carries 12, it is handled at once,
        // then 11 follows a second later and so on, and the message carrying 0 arrives 12 seconds
        // after the start and ends the ad. mTime keeps the remaining seconds for
        // onWindowVisibilityChanged.
        timeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == what_time) {
                    int time = msg.arg1;
                    if (time > 0) {
                        time -= 1;
                        // While a forced limit is active, forceCloseTime follows the countdown, so
                        // a later selection compares the seconds actually left.
                        if (isForceClose)
                            forceCloseTime = time;

                        Message msg1 = Message.obtain();
                        msg1.what = what_time;
                        msg1.arg1 = time;
                        mTime = time;
                        timeHandler.removeCallbacksAndMessages(null);
                        timeHandler.sendMessageDelayed(msg1, 1000);
                    } else {
                        // At zero the ad completes if a forced limit was being counted or looping
                        // is off. In loop mode without a limit, nothing happens until the next
                        // selection restarts the count. Completion requires onAdPlayListener to be
                        // set.
                        if (isForceClose || (loop == 0 || loop == 1)) {
                            if (onAdPlayListener != null) {
                                onAdPlayCompleted();
                            }
                        }
                    }


                }
                return false;
            }
        });

        onTimePageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int time = 0;
                if (showPathList == null || showPathList.size() <= 0) {
                    return;
                }

                // Sums the display times from this ad to the last one, using 3 for any time of
                // zero or less. For times 5, 0 and 4 selected at the first ad, the sum is 5 + 3 +
                // 4 = 12.
                int newPosition = adapter.getRealPosition(position);

                if (showAdsBeanList != null) {
                    for (int i = newPosition; i < showAdsBeanList.size(); i++) {
                        ShowAdsBean showAdsBean = showAdsBeanList.get(i);
                        int time1 = showAdsBean.getMaterialDisplayTime();
                        time1 = time1 <= 0 ? 3 : time1;
                        time += time1;
                    }
                }
                //当滑动到下一个点的时候重新定时
                //滑动的时候走到下一个点累加的时间和已有的时间比较
                if (isForceClose && !manualDraging) {
                    if (forceCloseTime > 0) {
                        if (forceCloseTime <= time) {
                            Message msg = Message.obtain();
                            msg.what = what_time;
                            msg.arg1 = forceCloseTime;
                            timeHandler.removeCallbacksAndMessages(null);
                            timeHandler.sendMessage(msg);
                            return;
                        }
                    }
                }

                if (time > 0) {
                    Message msg = Message.obtain();
                    msg.what = what_time;
                    msg.arg1 = time;
                    timeHandler.removeCallbacksAndMessages(null);
                    timeHandler.sendMessage(msg);
                    isForceClose = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 1 -- 用户拖动中
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // manualDraging is not reset anywhere in this class, so after the first drag
                    // every later selection counts the summed times instead of the forced limit.
                    manualDraging = true;
                }
            }
        };
    }

    /**
     * init must run first because initRootView wires listeners that init creates. initClose is the
     * hook subclasses use to set up the close button.
     */
    protected void initView() {
        init();
        initRootView(); //初始化根元素
        initClose(); //初始化关闭按钮

    }

    protected void initRootView() {
        //加载布局并获取子元素
        root = LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_view, null, false);
        addView(root);
        LayoutParams params = (LayoutParams) root.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        root.setLayoutParams(params);

        viewPager = root.findViewById(R.id.ad_view_pager);
        pointView = root.findViewById(R.id.point_view);
        closeView = root.findViewById(R.id.close_view);
        closeView.setOnClickListener(onCloseClickListener);
        closeContainer = root.findViewById(R.id.close_container);

        voiceView = root.findViewById(R.id.jk_voice_view);
        // At construction isVoice is still false, so this shows the off icon. initResources later
        // updates it through setVoice.
        if (isVoice) {
            voiceView.setImageResource(R.drawable.jk_voice_on);
        } else {
            voiceView.setImageResource(R.drawable.jk_voice_off);
        }

        voiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores rapid repeated taps, so one double tap does not flip the sound twice.
                if (ClickFilter.isFastDoubleClick()) return;
                isVoice = !isVoice;
                if (isVoice) {
                    voiceView.setImageResource(R.drawable.jk_voice_on);
                } else {
                    voiceView.setImageResource(R.drawable.jk_voice_off);
                }

                //如果当前正在播放视频
                if (mPixelView != null) {
                    mPixelView.setVolume(isVoice);
                }

            }

        });
        markView = root.findViewById(R.id.mark_view);

        container = root.findViewById(R.id.container);

    }


    /**
     * Builds the adapter from the fields as they are now: showPathList, scaleType, loop,
     * outClickClose, isFixedClickArea and innerConfig. Changing them after show() does not affect
     * the adapter already built.
     */
    protected void initViewPager() {
        if (viewPager != null) {
            //使用滑动切换控件,并设置适配器
            adapter = new AdViewPagerAdapter(getContext(), showPathList, scaleType, loop, outClickClose, isFixedClickArea);
            adapter.setInnerConfig(innerConfig);
            adapter.setOnPagerClickListener(new AdViewPagerAdapter.OnPagerClickListener() {
                @Override
                public void onPagerClick(int position, String title, String url) {
                    if (showPathList == null) return;
                    if (showPathList.size() == 0) return;
                    // The click's pager position is converted to the real index, which click and
                    // clickWithReturn bounds-check against showAdsBeanList.
                    int newPosition = adapter.getRealPosition(position);
                    switch (openType) {
                        case OPEN_TYPE_BROWSER:
                            click(newPosition, url);
                            break;

                        case OPEN_TYPE_APP:
                            clickWithReturn(newPosition, url);
                            break;

                        // OPEN_TYPE_NONE returns before onAdClick, so such clicks are neither
                        // tracked nor reported. A value matching none of the cases still reports
                        // onAdClick, without tracking or navigation.
                        case OPEN_TYPE_NONE:
                            return;
                    }
                    if (onAdPlayListener != null) {
                        onAdPlayListener.onAdClick(title, url);
                    }
                }

                @Override
                public void onPagerOutFrameClick() {
                    // A click on the adapter's outer frame closes the ad.
                    onAdPlayClosed();
                }
            });

            // Listeners are removed before being added, so calling this again does not register
            // them twice and fire every selection twice.
            viewPager.removeOnPageChangeListener(onPageChangeListener);
            viewPager.removeOnPageChangeListener(onTimePageChangeListener);
            viewPager.setAdapter(adapter);
            // Keeps up to this many pages on each side alive, so findViewWithTag can reach the
            // players of pages that are not on screen.
            viewPager.setOffscreenPageLimit(showPathList.size());

            viewPager.addOnPageChangeListener(onPageChangeListener);
            viewPager.addOnPageChangeListener(onTimePageChangeListener);
            setFirstPage();
        }

        // The indicator starts at the first ad; page selection moves it later.
        initPoint(0);

        // The close button is visible only when skip is set at this point. closeView comes from
        // initRootView and is not null here.
        if (skip && closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

    /***
     * 当广告关闭
     */
    protected void onAdPlayClosed() {
        // Stops both countdowns first, so no tick can advance or complete the ad during the
        // closing animation.
        mHandler.removeMessages(what);
        timeHandler.removeMessages(what_time);
        if (hasAnimation) {
            // With animation, this whole view fades out while the pager fades and scales toward
            // the origin over 250 ms. When that ends, the listener is notified and the view
            // removes itself from its parent. Without animation, only the listener is notified and
            // the view stays attached.
            startAnimation(AnimationUtils.startAnimationSet(null, AnimationUtils.startAlphaAnimation(1, 0, 250, null)));
            AnimationSet set = AnimationUtils.startAnimationSet(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (onAdPlayListener != null) {
                        onAdPlayListener.onAdPlayClosed();
                    }
                    ((ViewGroup) getParent()).removeView(AdView.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }, AnimationUtils.startAlphaAnimation(1, 0, 250, null), AnimationUtils.startScaleAnimation(1, 0, 1, 0, originX, originY, 250, null));
            if (viewPager != null) {
                viewPager.startAnimation(set);
            }
        } else {
            if (onAdPlayListener != null) {
                onAdPlayListener.onAdPlayClosed();
            }
        }

        // Pauses the player on every page, looking each one up by its position tag from 0 to
        // count-1.
        if (adapter == null) return;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            PixelView pixelView = viewPager.findViewWithTag(i);
            if (pixelView != null) {
                pixelView.pauseAd();
            }
        }


    }

    /**
     * Called when the overall countdown reaches zero. mTime becomes -1 so a later visibility
     * change does not restart it. Unlike onAdPlayClosed, this leaves the view in place.
     */
    protected void onAdPlayCompleted() {
        mHandler.removeMessages(what);
        timeHandler.removeMessages(what_time);
        mTime = -1;

        if (onAdPlayListener != null) {
            onAdPlayListener.onAdPlayCompleted();
        }

        if (adapter == null) return;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            PixelView pixelView = viewPager.findViewWithTag(i);
            if (pixelView != null) {
                pixelView.pauseAd();
            }
        }

    }


    /***
     * 设置首页
     */
    protected void setFirstPage() {
        // In loop mode with more than one page, item 1 is the first real ad, and moving there
        // fires onPageSelected. Otherwise the current item stays at 0, which the pager does not
        // report on its own, so both listeners are called after a post to start playback and the
        // countdowns.
        if (loop != 0 && adapter.getCount() > 1) {
            viewPager.setCurrentItem(1);
            return;
        }
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageChangeListener.onPageSelected(0);
                onTimePageChangeListener.onPageSelected(0);
            }
        });
    }

    /***
     * 初始化指示器点
     */
    protected void initPoint(int position) {
        // pointConfig is read on every call, so setPointConfig takes effect at the next page
        // selection. position is the real ad index and count is the number of ads.
        if (hasPoint) {
            pointView.setVisibility(View.VISIBLE);
        } else {
            pointView.setVisibility(View.GONE);
        }
        pointView.setCount(showPathList.size());
        if (pointConfig != null) {
            pointView.setDisbottom(pointConfig.getBottom());
            pointView.setRudis(pointConfig.getRadius());
            pointView.setDistance(pointConfig.getDistance());

            pointView.setNfColor(pointConfig.getNfColor());
            pointView.setFColor(pointConfig.getfColor());
        }


        pointView.setPercent(position);
        pointView.initialise();
    }

    public interface OnAdPlayListener {
        public void onAdShow(String title);

        public void onAdClick(String title, String url);

        public void onAdPlayClosed();

        public void onAdPlayCompleted();

    }

    public interface OnAdClickListener {
        public void onClick(String url);
    }

    /**
     * Starts the entry animation, then loads the cached ads and builds the pager; the setters
     * should be called before this.
     */
    public void show() {
        initAnimation();
        initResources();
    }

    /**
     * Fires every non-empty click-tracking URL, then hands the landing URL to onAdClickListener
     * instead of opening it. Indexes outside showAdsBeanList do nothing.
     */
    private void clickWithReturn(int position, String url) {
        if (position < 0) return;
        if (position >= showAdsBeanList.size()) return;
        ShowAdsBean showAdsBean = showAdsBeanList.get(position);
        if (showAdsBean != null) {
            List<String> clickUrlList = showAdsBean.getClickUrls();
            if (clickUrlList != null) {
                for (int i = 0; i < clickUrlList.size(); i++) {
                    String clickUrl = clickUrlList.get(i);
                    FireTask fire = FireTask.getInstance();
                    LogUtils.i("JK-SDK", simpleName + "点击监测：" + clickUrl);
                    if (!TextUtils.isEmpty(clickUrl)) {
                        fire.fire(UrlTextUtils.convert(clickUrl));
                    }
                }
            }

            LogUtils.i("JK-SDK", simpleName + "跳转链接:" + url);
            if (!TextUtils.isEmpty(url)) {
                if (onAdClickListener != null) {
                    onAdClickListener.onClick(url);
                }
            }
        }

    }


    /**
     * Same tracking as clickWithReturn, but opens the converted landing URL with BrowerUtils using
     * the AdManage context.
     */
    private void click(int position, String url) {
        if (position < 0) return;
        if (position >= showAdsBeanList.size()) return;
        ShowAdsBean showAdsBean = showAdsBeanList.get(position);
        if (showAdsBean != null) {
            List<String> clickUrlList = showAdsBean.getClickUrls();
            if (clickUrlList != null) {
                for (int i = 0; i < clickUrlList.size(); i++) {
                    String clickUrl = clickUrlList.get(i);
                    FireTask fire = FireTask.getInstance();
                    LogUtils.i("JK-SDK", simpleName + "点击监测：" + clickUrl);
                    if (!TextUtils.isEmpty(clickUrl)) {
                        fire.fire(UrlTextUtils.convert(clickUrl));
                    }
                }
            }

            LogUtils.i("JK-SDK", simpleName + "跳转链接:" + url);
            if (!TextUtils.isEmpty(url)) {
                BrowerUtils.startLinkUrl(AdManage.getInstance().getContext(), UrlTextUtils.convert(url));
            }
        }

    }

    /***
     * 检测可以展示的广告
     *
     * @param listener
     */
    private void checkAds(CheckADListener listener) {
        // Uses the position code stored by setPosition; the listener only receives the count of
        // playable ads.
        AdManage adManage = AdManage.getInstance();
        adManage.checkAds(position, listener);
    }

    /**
     * Resumes both countdowns as soon as the window is visible again, sending the saved values
     * immediately instead of after a second. With mDisplayTime 3, the ticks handle 3, 2, 1 and 0,
     * so the page advances about 3 seconds later. Hiding the window removes pending ticks, which
     * pauses both countdowns.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        //分页定时器启动
        if (visibility == View.VISIBLE && mDisplayTime >= 0) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = mPosition;
            msg.arg2 = mDisplayTime;
            mHandler.removeMessages(msg.what);
            mHandler.sendMessage(msg);
        } else {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                mHandler.removeMessages(what);
            }
        }

        //页面整体定时器启动
        if (visibility == View.VISIBLE && mTime >= 0) {
            // The overall countdown resumes the same way from mTime; -1 means it was never
            // started or has completed.
            Message msg = Message.obtain();
            msg.what = what_time;
            msg.arg1 = mTime;
            timeHandler.removeMessages(msg.what);
            timeHandler.sendMessage(msg);

        } else {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                timeHandler.removeMessages(what_time);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stops both countdowns when state is saved; onWindowVisibilityChanged resumes them from
        // the saved fields.
        mHandler.removeMessages(what);
        timeHandler.removeMessages(what_time);
        return super.onSaveInstanceState();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters the listeners and stops both countdowns, so no tick or callback runs against
        // a detached view.
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.removeOnPageChangeListener(onTimePageChangeListener);
        mHandler.removeMessages(what);
        timeHandler.removeMessages(what_time);
        super.onDetachedFromWindow();
    }

    public void setOnAdPlayListener(OnAdPlayListener onAdPlayListener) {
        this.onAdPlayListener = onAdPlayListener;
    }

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    /**
     * Stores the code that AdManage resolves from the given name. That code keys the cache, the
     * file directory and checkAds.
     */
    public void setPosition(String position) {
        this.position = AdManage.getInstance().getRealPositionCode(position);
    }

    /***
     * 子类可重写以初始化关闭按钮
     */
    protected void initClose() {
    }

    /**
     * Negative sizes leave that dimension of innerConfig untouched. The config reaches the adapter
     * only when initViewPager runs.
     */
    private void setInnerSize(float width, float height) {

        innerWidth = width;
        innerHeight = height;
        if (innerConfig == null) {
            innerConfig = new InnerConfig();
            if (innerWidth >= 0) {
                innerConfig.setWidth(innerWidth);
            }
            if (innerHeight >= 0) {
                innerConfig.setHeight(innerHeight);
            }
        } else {
            if (width >= 0) {
                innerConfig.setWidth(width);
            }
            if (innerHeight >= 0) {
                innerConfig.setHeight(height);
            }
        }
        setInnerConfig(innerConfig);
    }

    /***
     * 设置点击区域的大小
     *
     * @param config
     */
    public void setInnerConfig(InnerConfig config) {
        // Only stored here; the adapter receives it when initViewPager builds it, so this must be
        // called before show().
        innerConfig = config;
    }

    /***
     * 设置外部容器的上下内边距，点击外部容器关闭广告
     *
     * @param config
     */
    public void setOutConfig(OutConfig config) {
        // Top and bottom padding are converted from dp to px and cut to int; left and right
        // padding are kept.
        FrameLayout out_container = findViewById(R.id.out_container);
        if (config != null && out_container != null) {
            float topMargin = config.getTopPadding();
            float bottomMargin = config.getBottomPadding();
            float top = DisplayUtil.dp2px(getContext(), topMargin);
            float bottom = DisplayUtil.dp2px(getContext(), bottomMargin);
            out_container.setPadding(out_container.getPaddingLeft(), (int) top, out_container.getPaddingRight(), (int) bottom);
        }
        if (out_container != null) {
            // The close-on-click listener is set whenever the container exists, even when config
            // is null.
            out_container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdPlayClosed();
                }
            });
        }
    }

    /**
     * 设置关闭按钮的样式
     *
     * @param closeConfig
     */
    public void setCloseConfig(CloseConfig closeConfig) {
        this.closeConfig = closeConfig;
        setCloseParam();
    }

    /**
     * Assumes close_container sits inside a RelativeLayout, because its layout params are cast to
     * that type. Margins are converted from dp, and a width or height of zero or less falls back
     * to wrap_content.
     */
    private void setCloseParam() {
        if (closeContainer != null && closeConfig != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeContainer.getLayoutParams();

            float left = closeConfig.getLeftMargin();
            float top = closeConfig.getTopMargin();
            float right = closeConfig.getRightMargin();
            float bottom = closeConfig.getBottomMargin();

            int left1 = DisplayUtil.dp2px(getContext(), left);
            int top1 = DisplayUtil.dp2px(getContext(), top);
            int right1 = DisplayUtil.dp2px(getContext(), right);
            int bottom1 = DisplayUtil.dp2px(getContext(), bottom);

            layoutParams.leftMargin = left1;
            layoutParams.topMargin = top1;
            layoutParams.rightMargin = right1;
            layoutParams.bottomMargin = bottom1;

            float width = closeConfig.getWidth();
            float height = closeConfig.getHeight();

            if (width > 0) {
                layoutParams.width = DisplayUtil.dp2px(getContext(), width);
            } else {
                layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }

            if (height > 0) {
                layoutParams.height = DisplayUtil.dp2px(getContext(), height);
            } else {
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }

            closeContainer.setLayoutParams(layoutParams);

        }
    }

    /***
     * 设置展示类型
     *
     * @param openType
     */
    public void setOpenType(int openType) {
        // Expects OPEN_TYPE_BROWSER, OPEN_TYPE_APP or OPEN_TYPE_NONE; the click handler reads it
        // at click time.
        this.openType = openType;
    }

    /***
     * 设置循环模式
     *
     * @param loop
     */
    public void setLoop(int loop) {
        // Normalises the mode to 0 (no loop) or 2 (loop). For example, 1 becomes 2 and -3 becomes
        // 0.
        this.loop = loop <= 0 ? 0 : 2;

    }

    public void setHasAnimation(boolean hasAnimation) {
        this.hasAnimation = hasAnimation;
    }

    /**
     * A positive time makes the first countdown end the ad after at most that many seconds, if it
     * fits within the summed page times. Zero or a negative value disables it.
     */
    public void setForceCloseTime(int time) {
        forceCloseTime = time;
        if (time <= 0) {
            isForceClose = false;
        } else {
            isForceClose = true;
        }
    }

    /**
     * Colours the inner container and, if a subclass provides one, the logo container.
     */
    public void setContainerColor(int color) {
        if (container != null) {
            container.setBackgroundColor(color);
        }

        if (logoContainer != null) {
            logoContainer.setBackgroundColor(color);
        }
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public void setMarkerConfig(MarkerConfig markerConfig) {
        this.markerConfig = markerConfig;
        setMarkerParam();
    }

    public void setImageMarkerVisibility(boolean imageMarkerVisibility) {
        this.imageMarkerVisibility = imageMarkerVisibility;
    }

    public void setVideoMarkerVisibility(boolean videoMarkerVisibility) {
        this.videoMarkerVisibility = videoMarkerVisibility;
    }

    /***
     * 设置是否固定点击区域，默认值为false
     *
     * @param fixedClickArea
     */
    public void setFixedClickArea(boolean fixedClickArea) {
        isFixedClickArea = fixedClickArea;
    }

    public void setHasPoint(boolean hasPoint) {
        this.hasPoint = hasPoint;
    }

    public void setAnimationOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    private void setMarkerParam() {
        if (markView != null && markerConfig != null) {
            // The marker's parent is treated as a FrameLayout. Margins and padding are converted
            // from dp, and a size of zero or less falls back to wrap_content.
            LayoutParams layoutParams = (LayoutParams) markView.getLayoutParams();

            float left = markerConfig.getLeftMargin();
            float top = markerConfig.getTopMargin();
            float right = markerConfig.getRightMargin();
            float bottom = markerConfig.getBottomMargin();

            int left1 = DisplayUtil.dp2px(getContext(), left);
            int top1 = DisplayUtil.dp2px(getContext(), top);
            int right1 = DisplayUtil.dp2px(getContext(), right);
            int bottom1 = DisplayUtil.dp2px(getContext(), bottom);

            layoutParams.leftMargin = left1;
            layoutParams.topMargin = top1;
            layoutParams.rightMargin = right1;
            layoutParams.bottomMargin = bottom1;

            left = markerConfig.getLeftPadding();
            top = markerConfig.getTopPadding();
            right = markerConfig.getRightPadding();
            bottom = markerConfig.getBottomPadding();

            left1 = DisplayUtil.dp2px(getContext(), left);
            top1 = DisplayUtil.dp2px(getContext(), top);
            right1 = DisplayUtil.dp2px(getContext(), right);
            bottom1 = DisplayUtil.dp2px(getContext(), bottom);

            markView.setPadding(left1, top1, right1, bottom1);

            float width = markerConfig.getWidth();
            float height = markerConfig.getHeight();

            if (width > 0) {
                layoutParams.width = DisplayUtil.dp2px(getContext(), width);
            } else {
                layoutParams.width = LayoutParams.WRAP_CONTENT;
            }

            if (height > 0) {
                layoutParams.height = DisplayUtil.dp2px(getContext(), height);
            } else {
                layoutParams.height = LayoutParams.WRAP_CONTENT;
            }

            markView.setLayoutParams(layoutParams);

            float textSize = markerConfig.getTextSize();
            markView.setTextColor(markerConfig.getTextColor());

            // Text size is converted from sp to px and set in px units. A size of zero or less
            // falls back to 13 sp.
            if (textSize > 0) {
                markView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(getContext(), textSize));
            } else {
                markView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(getContext(), 13));
            }

            float radius = markerConfig.getCornerRadius();
            int backgroundColor = markerConfig.getBackgroundColor();
            float strokeWidth = markerConfig.getStrokeWidth();
            int strokeColor = markerConfig.getStrokeColor();

            // A corner radius of zero or less falls back to 50 dp and a stroke width to 1 dp. The
            // background is restyled only when it is a GradientDrawable; any other background is
            // left unchanged.
            if (radius <= 0) {
                radius = 50;
            }

            if (strokeWidth <= 0) {
                strokeWidth = 1;
            }
            Drawable drawable = markView.getBackground();
            if (drawable instanceof GradientDrawable) {
                GradientDrawable gd = (GradientDrawable) drawable;
                gd.setColor(backgroundColor);
                gd.setCornerRadius(DisplayUtil.dp2px(getContext(), radius));
                gd.setStroke(DisplayUtil.dp2px(getContext(), strokeWidth), strokeColor);
            }
        }
    }

    public void setPointConfig(PointConfig config) {
        pointConfig = config;
    }

    /**
     * Fades this view in over 250 ms while the pager fades in and scales up from the origin set by
     * setAnimationOrigin.
     */
    private void initAnimation() {
        if (hasAnimation) {
            startAnimation(AnimationUtils.startAnimationSet(null, AnimationUtils.startAlphaAnimation(0, 1, 250, null)));
            AnimationSet set = AnimationUtils.startAnimationSet(null, AnimationUtils.startAlphaAnimation(0, 1, 250, null),
                    AnimationUtils.startScaleAnimation(0, 1, 0, 1, originX, originY, 250, null));
            if (viewPager != null) {
                viewPager.startAnimation(set);
            }
        }
    }

    private void initResources() {
        ShowAdsMuteBean bean = ShowAdsTask.getInstance().getCache(position);
        LogUtils.i("JK-SDK", position + "[Bean]:" + new Gson().toJson(bean));
        // With no cached ads, the ad is closed at once and no pager is built.
        if (bean == null || bean.getMaterialInfo() == null || bean.getMaterialInfo().size() == 0) {
            onAdPlayClosed();
            return;
        }

        int mute = bean.getMute();
        // A mute flag of 0 turns sound on for all pages; any other value turns it off.
        if (mute == 0) {
            //全部开声音
            setVoice(true);
        } else {
            setVoice(false);
        }

        List<ShowAdsBean> showAdsBeanList = bean.getMaterialInfo();

        List<ShowAdsBean> newShowAdsBeanList = new ArrayList<>();
        List<List<MaterialAdBean>> newShowPathList = new ArrayList<>();
        for (int i = 0; i < showAdsBeanList.size(); i++) {
            ShowAdsBean showAdsBean = showAdsBeanList.get(i);
            if (showAdsBean == null) continue;
            List<MaterialAdBean> list = showAdsBean.getMaterials();
            if (list != null) {
                for (int j = 0; j < list.size(); j++) {
                    MaterialAdBean materialAdBean = list.get(j);
                    String materialUrl = materialAdBean.getMaterialUrl();
                    // Each material first gets the bare file name derived from its URL, so it can
                    // be matched against the files in the position's directory.
                    String fileName = FileUtils.getFileName(materialUrl);
                    materialAdBean.setFileName(fileName);
                }
            }

            if (list != null) {
                LogUtils.i("JK-SDK", simpleName + "需要展示的文件名：" + new Gson().toJson(list));
            }

            String path = AdManage.getInstance().getPath(position);
            List<String> pathList = FileUtils.getFileNameList(path);
            if (pathList != null && pathList.size() != 0) {
                LogUtils.i("JK-SDK", simpleName + "本地存在的文件名：" + pathList.toString());
            }

            // Keeps only the materials found among the local files, then replaces each file name
            // with the full path under the position's directory.
            List<MaterialAdBean> newList = HandleAdBeanUtils.intersect(list, pathList);
            if (newList != null) {
                for (int j = 0; j < newList.size(); j++) {
                    MaterialAdBean materialAdBean = newList.get(j);
                    String fileName = materialAdBean.getFileName();
                    String newPath = AdManage.getInstance().getPath(position) + File.separator + fileName;
                    materialAdBean.setFileName(newPath);
                }
            }

            // An ad is kept only if at least one of its materials exists locally, and it is added
            // to both lists at once so that their indexes stay aligned.
            if (newList != null && newList.size() != 0) {
                newShowAdsBeanList.add(showAdsBean);
                newShowPathList.add(newList);
            }

        }

        // The lists are replaced only when non-empty, so otherwise the lists created in init
        // remain.
        if (newShowAdsBeanList.size() != 0) {
            this.showAdsBeanList = newShowAdsBeanList;
        }

        if (newShowPathList.size() != 0) {
            this.showPathList = newShowPathList;
        }

        // Closes when nothing can be shown, but only with a listener set. initViewPager still runs
        // afterwards.
        if (showPathList.size() == 0) {
            if (onAdPlayListener != null) {
                onAdPlayClosed();
            }
        }

        initViewPager();
    }

    /**
     * Updates the flag, the voice icon and the playing page's volume together, so they stay in
     * sync.
     */
    protected void setVoice(boolean voice) {
        isVoice = voice;
        if (isVoice) {
            voiceView.setImageResource(R.drawable.jk_voice_on);
        } else {
            voiceView.setImageResource(R.drawable.jk_voice_off);
        }
        if (mPixelView != null) {
            mPixelView.setVolume(isVoice);
        }
    }
}
