/*
 * Builds a full-screen splash ad on top of AdView. initRootView inflates the splash layout and
 * wires the pager, indicator, skip text, sound toggle and logo into the base class's fields. init
 * installs a one-second countdown handler that redraws the skip text from the skip and timing
 * flags and reschedules itself until the count reaches zero, then calls onAdPlayCompleted. setSkip
 * and setTiming set the skip view's starting visibility. setSkipConfig restyles the skip view,
 * which only works after initRootView has found it.
 */
package com.jk.ad.view.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jk.ad.R;
import com.jk.ad.utils.DisplayUtil;
import com.jk.ad.view.config.InnerConfig;
import com.jk.ad.view.config.SkipConfig;
import com.jk.ad.view.widget.PixelView;
import com.jk.ad.view.widget.PointView;
import com.jk.lib_viewpager.CustomViewPager;

public class SplashView extends AdView {
    /**
     * Same view as closeView once initRootView runs; it is kept typed as a TextView so the
     * countdown can set its text.
     */
    private TextView closeTextView;

    /**
     * 控制关闭按钮样式
     */
    private SkipConfig skipConfig;

    /**
     * 计时开关
     */
    private boolean timing;

    public SplashView(Context context) {
        super(context);
    }


    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    /**
     * 控制跳过按钮样式
     */
    private void setSkipParam() {
        // Does nothing before initRootView has found the text view or without a config; since only
        // setSkipConfig calls this, a config set too early is not applied later.
        if (closeTextView == null || skipConfig == null) {
            return;
        }
        // All sizes in the config are in dp and are converted to pixels here; the cast relies on
        // the skip view's parent giving it FrameLayout params.
        FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) closeTextView.getLayoutParams();
        float leftMargin = skipConfig.getLeftMargin();
        float topMargin = skipConfig.getTopMargin();
        float rightMargin = skipConfig.getRightMargin();
        float bottomMargin = skipConfig.getBottomMargin();
        closeParams.leftMargin = DisplayUtil.dp2px(getContext(), leftMargin);
        closeParams.topMargin = DisplayUtil.dp2px(getContext(), topMargin);
        closeParams.rightMargin = DisplayUtil.dp2px(getContext(), rightMargin);
        closeParams.bottomMargin = DisplayUtil.dp2px(getContext(), bottomMargin);

        float leftPadding = skipConfig.getLeftPadding();
        float topPadding = skipConfig.getTopPadding();
        float rightPadding = skipConfig.getRightPadding();
        float bottomPadding = skipConfig.getBottomPadding();
        closeTextView.setPadding(DisplayUtil.dp2px(getContext(), leftPadding), DisplayUtil.dp2px(getContext(), topPadding), DisplayUtil.dp2px(getContext(), rightPadding), DisplayUtil.dp2px(getContext(), bottomPadding));

        float width = skipConfig.getWidth();
        float height = skipConfig.getHeight();
        // A width or height of zero or less means wrap content: width 0 keeps the button sized to
        // its text, while width 60 gives 60 dp.
        if (width > 0) {
            closeParams.width = DisplayUtil.dp2px(getContext(), width);
        } else {
            closeParams.width = LayoutParams.WRAP_CONTENT;
        }
        if (height > 0) {
            closeParams.height = DisplayUtil.dp2px(getContext(), height);
        } else {
            closeParams.height = LayoutParams.WRAP_CONTENT;
        }
        // Margin and size changes on the params only take effect once the params are set back on
        // the view.
        closeTextView.setLayoutParams(closeParams);

        float textSize = skipConfig.getTextSize();
        int textColor = skipConfig.getTextColor();
        closeTextView.setTextColor(textColor);
        // setTextSize with one argument reads the value as sp; zero or less falls back to 13 sp.
        if (textSize > 0) {
            closeTextView.setTextSize(textSize);
        } else {
            closeTextView.setTextSize(13);
        }

        float cornerRadius = skipConfig.getCornerRadius();
        int backgroundColor = skipConfig.getBackgroundColor();
        float strokeWidth = skipConfig.getStrokeWidth();
        int strokeColor = skipConfig.getStrokeColor();
        // Zero or less picks defaults of 50 dp for the corner radius and 1 dp for the stroke.
        cornerRadius = cornerRadius <= 0 ? 50 : cornerRadius;
        strokeWidth = strokeWidth <= 0 ? 1 : strokeWidth;
        Drawable closeBackground = closeTextView.getBackground();
        // Color, radius and stroke are applied only when the skip view's background is a
        // GradientDrawable; any other background is left as it is.
        if (closeBackground instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) closeBackground;
            gradientDrawable.setColor(backgroundColor);
            gradientDrawable.setCornerRadius(DisplayUtil.dp2px(getContext(), cornerRadius));
            gradientDrawable.setStroke(DisplayUtil.dp2px(getContext(), strokeWidth), strokeColor);

        }
    }

    @Override
    protected void init() {
        // The base setup runs first so these splash defaults replace whatever it set.
        super.init();
        skip = true;
        outClickClose = false;
        scaleType = 4;
        // message.arg1 carries the seconds left. With arg1 3 and skip and timing on, the view
        // shows "跳过3s" and arg1 2 is queued a second later, then 2s and 1s are shown. The message
        // with arg1 0 ends the ad about three seconds after the first tick.
        timeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == what_time) {
                    int time = message.arg1;
                    // The text depends on the flags. Skippable with timing shows 跳过 plus the
                    // seconds, and skippable without timing shows only 跳过. Not skippable with
                    // timing shows just the seconds, and not skippable without timing hides the
                    // view.
                    if (time > 0) {
                        //可跳过
                        if (skip) {
                            //计时跳过
                            if (timing) {
                                if (closeTextView != null) {
                                    closeTextView.setVisibility(VISIBLE);
                                    closeTextView.setText("跳过" + time + "s");
                                }
                            } else {
                                if (closeTextView != null) {
                                    closeTextView.setVisibility(VISIBLE);
                                    closeTextView.setText("跳过");
                                }
                            }
                        } else {//不可跳过
                            //显示计时
                            if (timing) {
                                if (closeTextView != null) {
                                    closeTextView.setVisibility(VISIBLE);
                                    closeTextView.setText(time + "s");
                                }
                            } else {
                                if (closeTextView != null) {
                                    closeTextView.setVisibility(GONE);
                                }
                            }
                        }
                        // forceCloseTime and mTime both receive the count after this tick, which
                        // is the value the next tick will show.
                        time--;
                        forceCloseTime = time;
                        Message msg = Message.obtain();
                        msg.what = what_time;
                        msg.arg1 = time;
                        mTime = time;
                        // Clearing pending messages first keeps a single countdown chain even if
                        // another timer message was already queued, so the count never drops twice
                        // in one second.
                        timeHandler.removeCallbacksAndMessages(null);
                        timeHandler.sendMessageDelayed(msg, 1000);
                    } else {
                        // At zero the ad is treated as finished and nothing is rescheduled.
                        onAdPlayCompleted();
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }

    @Override
    protected void initRootView() {
        // The layout is inflated without a parent, so the root gets default params from addView;
        // they are then forced to fill this view.
        root = LayoutInflater.from(getContext()).inflate(R.layout.layout_splash_ad_view, null, false);
        addView(root);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        root.setLayoutParams(params);

        viewPager = root.findViewById(R.id.ad_view_pager);
        pointView = root.findViewById(R.id.point_view);
        closeTextView = root.findViewById(R.id.close_view);
        // The alias lets base-class code that shows, hides or listens on closeView act on this
        // text view.
        closeView = closeTextView;
        closeTextView.setOnClickListener(onCloseClickListener);
        voiceView = root.findViewById(R.id.jk_voice_view);
        // The icon starts from the current isVoice value; each tap flips it, swaps the icon and
        // passes the new state to mPixelView if one is set.
        if (voiceView != null) {
            if (isVoice) {
                voiceView.setImageResource(R.drawable.jk_voice_on);
            } else {
                voiceView.setImageResource(R.drawable.jk_voice_off);
            }
            voiceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isVoice = !isVoice;
                    if (isVoice) {
                        voiceView.setImageResource(R.drawable.jk_voice_on);
                    } else {
                        voiceView.setImageResource(R.drawable.jk_voice_off);
                    }
                    if (mPixelView != null) {
                        mPixelView.setVolume(isVoice);
                    }
                }
            });

        }
        markView = root.findViewById(R.id.mark_view);
        logoView = root.findViewById(R.id.bottom_logo);
        container = root.findViewById(R.id.container);
        logoContainer = root.findViewById(R.id.container_logo);
    }

    @Override
    protected void initViewPager() {
        // Shows the skip view before the base pager setup; later countdown ticks set its actual
        // visibility.
        if (closeView != null) {
            closeView.setVisibility(VISIBLE);
        }
        super.initViewPager();
    }


    /**
     * 控制是否显示跳过按钮
     */
    @Override
    public void setSkip(boolean show) {
        super.setSkip(show);
        // The view stays visible while either skipping or the countdown is on, since the countdown
        // text needs it; it is hidden only when both are off.
        if (show || timing) {
            closeView.setVisibility(VISIBLE);
        } else {
            if (closeTextView != null) {
                closeView.setVisibility(GONE);
            } else {
                closeView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setInnerConfig(InnerConfig innerConfig) {
        // Only stores the config; the base implementation is not called.
        this.innerConfig = innerConfig;
    }

    /**
     * 设置开屏logo
     */
    public void setLogo(int resId) {
        if (logoView != null) {
            logoView.setImageResource(resId);
        }
        // An empty listener makes the logo area clickable, so taps on it are consumed there
        // instead of falling through to views beneath it.
        logoContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 控制跳过按钮
     */
    public void setSkipConfig(SkipConfig config) {
        // The style is applied once, at this call, so it must come after the root view is built.
        this.skipConfig = config;
        setSkipParam();
    }

    /**
     * 控制跳过按钮定时
     */
    public void setTiming(boolean isTiming) {
        this.timing = isTiming;
        // Uses the same visibility rule as setSkip with the stored skip flag: visible if skip or
        // timing is on, otherwise gone when the text view exists.
        if (skip || isTiming) {
            closeView.setVisibility(VISIBLE);
        } else {
            if (closeTextView != null) {
                closeView.setVisibility(GONE);
            } else {
                closeView.setVisibility(VISIBLE);
            }
        }
    }
}
