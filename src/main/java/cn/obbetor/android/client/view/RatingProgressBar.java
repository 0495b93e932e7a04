/*
 * Draws a horizontal rating progress bar: a grey track, a gradient-filled reached segment, an
 * optional bubble above it showing the current value divided by ten next to a "/max次" caption, and
 * optional item labels with tick marks spaced evenly below. The constructor reads styled
 * attributes into colour, size and height fields, builds one Paint per element, and loads the
 * bubble nine-patch and the tick bitmap. Every onDraw recomputes the track, the reached rectangle,
 * the text positions and the bubble bounds from the current view size, then paints them in that
 * order. onMeasure sizes the view from text widths and heights that those calculations leave
 * behind, so the constructor runs one calculation before the first measure.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;

import java.util.List;

/**
 * State passes through fields: setters write colours, sizes and progress; one of the two calculate
 * methods turns them into rectangles and text origins; onDraw and onMeasure read those results.
 */
public class RatingProgressBar extends
        View {

    /**
     * Attribute value that means the progress text is shown; any other integer read for the
     * visibility attribute turns mIfDrawText off in the constructor.
     */
    private static final int PROGRESS_TEXT_VISIBLE = 0;

    /**
     * Items drawn as labels under the track. Null or empty hides labels and ticks and removes
     * their band from getActualHeight. The list reference is read on every measure and draw.
     */
    private List<BarItem> mBarItems;

    /**
     * Divisor for the linear reached width and, times ten, the threshold at which the bar is drawn
     * full. setMaxProgress accepts only positive values, so this stays 0 until one is set.
     */
    private int mMaxProgress = 0;

    /**
     * Raw progress value. It is public, so it can be written directly without the positive-only
     * check in setCurrentProgress.
     */
    public int currentProgress = 0;

    /**
     * Number printed after the slash in the bubble; it takes no part in any geometry.
     */
    private int mMaxShowProgress = 0;

    private final int default_text_color = Color.rgb(66, 145, 241);

    private final int default_item_label_text_color_normal = Color.rgb(66, 145, 241);

    private final int default_item_label_text_color_selected = Color.rgb(66, 145, 241);

    private final int default_reached_color = Color.rgb(66, 145, 241);

    /**
     * Gradient endpoints for the reached bar; onDraw builds a new LinearGradient from the matching
     * fields on every draw.
     */
    private final int default_reached_gradient_color_start = Color.parseColor("#2fd8b2");

    private final int default_reached_gradient_color_end = Color.parseColor("#09a6ed");

    private final int default_unreached_color = Color.rgb(204, 204, 204);

    /**
     * Track and reached rectangles, rewritten in place on each draw.
     */
    private RectF mUnreachedRectF = new RectF(0, 0, 0, 0);
    private RectF mReachedRectF = new RectF(0, 0, 0, 0);

    private Paint mReachedBarPaint;
    private Paint mUnreachedBarPaint;
    private Paint mProgressTextPaint;
    private Paint mMaxTextPaint;
    private Paint mItemLabelNormalPaint;
    private Paint mItemLabelSelectedPaint;

    /**
     * mDrawReachedBar is cleared only by calculateDrawRectF when progress is 0; the text-free path
     * leaves it unchanged.
     */
    private boolean mDrawUnreachedBar = true;
    private boolean mDrawReachedBar = true;
    private boolean mIfDrawText = true;// 渲染标题，默认为true
    private boolean mIfDrawLabel = true;// 渲染标签，默认为true

    /**
     * Pixel bounds of the nine-patch bubble behind the texts; its height also feeds
     * getActualHeight.
     */
    private Rect mTextBgRect = new Rect();

    /**
     * Paddings and offsets in dp, converted with dp2px where they are used; the bottom offset is
     * the gap between the bubble and the track.
     */
    private static final float mTextBgLeftPadding = 4f;// dp
    private static final float mTextBgTopPadding = (float) 4.0;// dp
    private static final float mTextBgRightPadding = 4f;// dp
    private static final float mTextBgBottomPadding = (float) 8.0;// dp
    private static final float mTextBgBottomOffset = (float) 4.0;// dp

    /**
     * Gap in dp between the track bottom and the top of the item labels.
     */
    private static final float mLabelItemTopOffset = (float) 12.0;

    /**
     * Defaults in whole pixels, because dp2px and sp2px truncate: at density 1.5, dp2px(1.5f)
     * gives 2 rather than 2.25. These initializers run after super returns, so getResources is
     * available.
     */
    private final float default_reached_bar_height = dp2px(1.5f);
    private final float default_unreached_bar_height = dp2px(1f);
    private final float default_text_size = sp2px(10);
    private final float default_progress_text_offset = dp2px(3);

    private int mReachedBarColor;
    private int mReachedBarGradientStartColor;
    private int mReachedBarGradientEndColor;
    private int mUnreachedBarColor;
    private int mProgressTextColor;
    private float mProgressTextSize;
    private int mMaxTextColor;
    private float mMaxTextSize;
    private int mItemLabelTextColorNormal;
    private float mItemLabelTextSizeNormal;
    private int mItemLabelTextColorSelected;
    private float mItemLabelTextSizeSelected;

    private float mReachedBarHeight;
    private float mUnreachedBarHeight;

    /**
     * Measured widths and line heights of the two texts, filled by calculateDrawRectF.
     * getActualWidth reads the widths, so they stay 0 if text has never been laid out.
     */
    private float mProgressTextWidth;
    private float mProgressTextHeight;

    private float mMaxTextWidth;
    private float mMaxTextHeight;

    /**
     * Left x and baseline y of each text. The max text always starts exactly where the progress
     * text ends.
     */
    private float mProgressDrawTextStart;
    private float mMaxDrawTextStart;

    private float mProgressDrawTextOriginY;
    private float mMaxDrawTextOriginY;
    private String mProgressDrawText;
    private String mMaxDrawText;

    /**
     * Bubble background and tick bitmap, loaded once in the constructor.
     */
    private NinePatchDrawable mTextBgDrawable;
    private Bitmap mLineBitmap;

    /**
     * Passed to setProgressTextVisibility: Visible turns mIfDrawText on, and Invisible turns it
     * off.
     */
    public enum TextVisibility {
        Visible, Invisible
    };

    /**
     * Stores the list reference only and triggers no redraw or layout; the labels appear on the
     * next measure and draw.
     */
    public void setBarItems(List<BarItem> mBarItems) {
        this.mBarItems = mBarItems;
    }

    /**
     * Reads every styled attribute, falling back to the class defaults, then builds the paints and
     * runs one geometry pass. The painters must exist before that pass because it measures text
     * with them.
     */
    public RatingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // load the styled attributes and set their properties
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.RatingProgressBar, defStyle, 0);

        mReachedBarColor = attributes.getColor(R.styleable.RatingProgressBar_progress_my_reached_color,
                default_reached_color);
        mReachedBarGradientStartColor = attributes.getColor(
                R.styleable.RatingProgressBar_progress_my_reached_gradient_color_start,
                default_reached_gradient_color_start);
        mReachedBarGradientEndColor = attributes.getColor(
                R.styleable.RatingProgressBar_progress_my_reached_gradient_color_end,
                default_reached_gradient_color_end);

        mUnreachedBarColor = attributes.getColor(R.styleable.RatingProgressBar_progress_my_unreached_color,
                default_unreached_color);
        mProgressTextColor = attributes.getColor(R.styleable.RatingProgressBar_progress_my_text_color,
                default_text_color);
        mProgressTextSize = attributes.getDimension(R.styleable.RatingProgressBar_progress_my_text_size,
                default_text_size);
        mMaxTextColor = attributes.getColor(R.styleable.RatingProgressBar_progress_my_max_text_color,
                default_text_color);
        mMaxTextSize = attributes.getDimension(R.styleable.RatingProgressBar_progress_my_max_text_size,
                default_text_size);

        mItemLabelTextColorNormal = attributes.getColor(
                R.styleable.RatingProgressBar_progress_my_item_label_text_color_normal,
                default_item_label_text_color_normal);
        mItemLabelTextSizeNormal = attributes.getDimension(
                R.styleable.RatingProgressBar_progress_my_item_label_text_size_normal, default_text_size);
        mItemLabelTextColorSelected = attributes.getColor(
                R.styleable.RatingProgressBar_progress_my_item_label_text_color_selected,
                default_item_label_text_color_selected);
        mItemLabelTextSizeSelected = attributes.getDimension(
                R.styleable.RatingProgressBar_progress_my_item_label_text_size_selected, default_text_size);

        mReachedBarHeight = attributes.getDimension(R.styleable.RatingProgressBar_progress_my_reached_bar_height,
                default_reached_bar_height);
        mUnreachedBarHeight = attributes.getDimension(R.styleable.RatingProgressBar_progress_my_unreached_bar_height,
                default_unreached_bar_height);

        // The visibility attribute defaults to PROGRESS_TEXT_VISIBLE, so text is drawn unless the
        // attribute holds a different integer.
        if (attributes.getInt(R.styleable.RatingProgressBar_progress_my_text_visibility, PROGRESS_TEXT_VISIBLE) != PROGRESS_TEXT_VISIBLE) {
            mIfDrawText = false;
        }

        // Both setters ignore values of 0 or less, so an absent attribute leaves each field at its
        // initial 0.
        setCurrentProgress(attributes.getInt(R.styleable.RatingProgressBar_progress_my_current_value, 0));
        setMaxProgress(attributes.getInt(R.styleable.RatingProgressBar_progress_my_max_value, 0));

        // The casts require these resources to be a nine-patch and a plain bitmap drawable; any
        // other drawable type throws ClassCastException here.
        mTextBgDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.progressbar_text_bg);
        mLineBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.levelline)).getBitmap();
        // Recycled only after the last attribute read, since the TypedArray must not be used
        // afterwards.
        attributes.recycle();

        // getWidth and getHeight are still 0 here. This pass mainly fixes the text widths and the
        // bubble height that onMeasure reads before the first layout.
        initializePainters();
        if (mIfDrawText) {
            calculateDrawRectF();
        } else {
            calculateDrawRectFWithoutProgressText();
        }
    }

    public int getmReachedBarGradientStartColor() {
        return mReachedBarGradientStartColor;
    }

    /**
     * Stored only. It takes effect when the next draw rebuilds the gradient shader; the same holds
     * for the end colour below.
     */
    public void setmReachedBarGradientStartColor(int mReachedBarGradientStartColor) {
        this.mReachedBarGradientStartColor = mReachedBarGradientStartColor;
    }

    public int getmReachedBarGradientEndColor() {
        return mReachedBarGradientEndColor;
    }

    public void setmReachedBarGradientEndColor(int mReachedBarGradientEndColor) {
        this.mReachedBarGradientEndColor = mReachedBarGradientEndColor;
    }

    public int getmMaxTextColor() {
        return mMaxTextColor;
    }

    /**
     * Setters in this group update both the field and its paint, then invalidate. Text size
     * changes move the bubble on the next draw, but no new layout is requested.
     */
    public void setmMaxTextColor(int mMaxTextColor) {
        this.mMaxTextColor = mMaxTextColor;
        mMaxTextPaint.setColor(mMaxTextColor);
        invalidate();
    }

    public int getmProgressTextColor() {
        return mProgressTextColor;
    }

    public void setmProgressTextColor(int mProgressTextColor) {
        this.mProgressTextColor = mProgressTextColor;
        mProgressTextPaint.setColor(mProgressTextColor);
        invalidate();
    }

    public float getmProgressTextSize() {
        return mProgressTextSize;
    }

    public void setmProgressTextSize(float mProgressTextSize) {
        this.mProgressTextSize = mProgressTextSize;
        mProgressTextPaint.setTextSize(mProgressTextSize);
        invalidate();
    }

    public float getmMaxTextSize() {
        return mMaxTextSize;
    }

    public void setmMaxTextSize(float mMaxTextSize) {
        this.mMaxTextSize = mMaxTextSize;
        mMaxTextPaint.setTextSize(mMaxTextSize);
        invalidate();
    }

    public int getmItemLabelTextColorNormal() {
        return mItemLabelTextColorNormal;
    }

    public void setmItemLabelTextColorNormal(int mItemLabelTextColorNormal) {
        this.mItemLabelTextColorNormal = mItemLabelTextColorNormal;
        mItemLabelNormalPaint.setColor(mItemLabelTextColorNormal);
        invalidate();
    }

    public float getmItemLabelTextSizeNormal() {
        return mItemLabelTextSizeNormal;
    }

    public void setmItemLabelTextSizeNormal(float mItemLabelTextSizeNormal) {
        this.mItemLabelTextSizeNormal = mItemLabelTextSizeNormal;
        mItemLabelNormalPaint.setTextSize(mItemLabelTextSizeNormal);
        invalidate();
    }

    public int getmItemLabelTextColorSelected() {
        return mItemLabelTextColorSelected;
    }

    public void setmItemLabelTextColorSelected(int mItemLabelTextColorSelected) {
        this.mItemLabelTextColorSelected = mItemLabelTextColorSelected;
        mItemLabelSelectedPaint.setColor(mItemLabelTextColorSelected);
        invalidate();
    }

    public float getmItemLabelTextSizeSelected() {
        return mItemLabelTextSizeSelected;
    }

    public void setmItemLabelTextSizeSelected(float mItemLabelTextSizeSelected) {
        this.mItemLabelTextSizeSelected = mItemLabelTextSizeSelected;
        mItemLabelSelectedPaint.setTextSize(mItemLabelTextSizeSelected);
        invalidate();
    }

    public int getMaxShowProgress() {
        return mMaxShowProgress;
    }

    /**
     * Triggers no redraw; the new number appears in the bubble at the next draw.
     */
    public void setMaxShowProgress(int mMaxShowProgress) {
        this.mMaxShowProgress = mMaxShowProgress;
    }

    /**
     * get max progress
     */
    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * set max progress
     */
    public void setMaxProgress(int maxProgress) {
        // Zero and negative values are ignored, so once a maximum is set it can never go back to 0
        // through this setter.
        if (maxProgress > 0) {
            this.mMaxProgress = maxProgress;
            invalidate();
        }
    }

    /**
     * get current progress
     */
    public int getCurrentProgress() {
        return currentProgress;
    }

    /**
     * set current progress
     */
    public void setCurrentProgress(int progress) {
        // Progress of 0 or less is ignored, so this setter cannot return the bar to its empty
        // state; only a direct write to the public field can.
        if (progress > 0) {
            this.currentProgress = progress;
            invalidate();
        }
    }

    /**
     * Uses the RatingProgressBarStyle theme attribute as the default style.
     */
    public RatingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.RatingProgressBarStyle);
    }

    public RatingProgressBar(Context context) {
        this(context, null);

    }

    /**
     * The desired width is the combined text width when text is drawn, and 0 otherwise, so without
     * text a wrap_content bar measures to zero width.
     */
    protected int getActualWidth() {
        int width = 0;
        if (mIfDrawText) {
            width = (int) (mProgressTextWidth + mMaxTextWidth);
        }
        return width;
    }

    /**
     * Sums three bands: the bubble height plus about 9dp; the taller label line plus the 12dp
     * label gap when labels exist; and the thicker bar. Example at density 2 with a 30px bubble,
     * 20px labels and bars of 3px and 2px: 30+18+20+24+3 = 95.
     */
    protected int getActualHeight() {
        int height = 0;
        if (mIfDrawText) {
            height += mTextBgRect.height() + (int) dp2px(9);// 近似的高度
        }
        if (mIfDrawLabel && mBarItems != null && mBarItems.size() > 0) {
            height += (int) (Math.max(Math.abs(mItemLabelSelectedPaint.descent())
                    + Math.abs(mItemLabelSelectedPaint.ascent()),
                    Math.abs(mItemLabelNormalPaint.descent()) + Math.abs(mItemLabelNormalPaint.ascent()))
                    + dp2px(mLabelItemTopOffset));
        }
        height += Math.max((int) Math.abs(mReachedBarHeight), (int) Math.abs(mUnreachedBarHeight));// 只取前后除了文字以外的最大值
        return height;
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST caps the desired size at the parent's size, and
     * UNSPECIFIED uses the desired size as is.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int actualWidth = getActualWidth();
        int actualHeight = getActualHeight();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(actualWidth, widthSize);
        } else {
            width = actualWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(actualHeight, heightSize);
        } else {
            height = actualHeight;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Recomputes geometry first, so size changes and setter updates since the last frame are
     * picked up. It then paints the track, the reached bar, the bubble with its texts, and the
     * labels, each later element over the earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mIfDrawText) {
            calculateDrawRectF();

        } else {
            calculateDrawRectFWithoutProgressText();
        }

        if (mDrawUnreachedBar) {
            mUnreachedBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // A corner radius of half the rectangle height rounds the ends of the bar.
            mUnreachedBarPaint.setPathEffect(new CornerPathEffect(mUnreachedRectF.height() / 2));
            canvas.drawRect(mUnreachedRectF, mUnreachedBarPaint);
        }

        if (mDrawReachedBar) {
            mReachedBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Built on each draw because the reached bar's ends move with progress. The gradient
            // spans exactly from its left edge to its right edge, so the end colour always sits at
            // the progress point.
            Shader mShader = new LinearGradient(mReachedRectF.left, mReachedRectF.top, mReachedRectF.right,
                    mReachedRectF.top, mReachedBarGradientStartColor, mReachedBarGradientEndColor,
                    Shader.TileMode.MIRROR);
            mReachedBarPaint.setShader(mShader);
            mReachedBarPaint.setPathEffect(new CornerPathEffect(mReachedRectF.height() / 2));
            canvas.drawRect(mReachedRectF, mReachedBarPaint);
        }

        // The bubble and text positions come from calculateDrawRectF earlier in this same call.
        if (mIfDrawText && mTextBgDrawable != null) {
            mTextBgDrawable.setBounds(mTextBgRect);
            mTextBgDrawable.draw(canvas);

            canvas.drawText(mProgressDrawText, mProgressDrawTextStart, mProgressDrawTextOriginY, mProgressTextPaint);
            canvas.drawText(mMaxDrawText, mMaxDrawTextStart, mMaxDrawTextOriginY, mMaxTextPaint);
        }

        if (mIfDrawLabel && mBarItems != null && mBarItems.size() > 0) {
            for (int index = 0; index < mBarItems.size(); index++) {
                BarItem item = mBarItems.get(index);
                // Labels are evenly spaced across the content width. That width is divided as
                // integers, so the step is truncated. For example, 301px over 3 gaps gives 100px
                // per step. A single label sits at the left edge.
                float x = mUnreachedRectF.left
                        + (getWidth() - getPaddingLeft() - getPaddingRight()) / Math.max(1, mBarItems.size() - 1) * index;
                // Each label is centred on x. Adding the ascent's magnitude to the baseline puts
                // the label's top mLabelItemTopOffset dp below the track.
                if (item.selected) {
                    float textX = x - (mItemLabelSelectedPaint.measureText(item.label) / 2);
                    float textY = mUnreachedRectF.bottom + dp2px(mLabelItemTopOffset)
                            + Math.abs(mItemLabelSelectedPaint.ascent());
                    canvas.drawText(item.label, textX, textY, mItemLabelSelectedPaint);
                } else {
                    float textX = x - (mItemLabelNormalPaint.measureText(item.label) / 2);
                    float textY = mUnreachedRectF.bottom + dp2px(mLabelItemTopOffset)
                            + Math.abs(mItemLabelNormalPaint.ascent());
                    canvas.drawText(item.label, textX, textY, mItemLabelNormalPaint);
                }
                // 中间的刻度线，首尾不画
                if (index != 0 && index != mBarItems.size() - 1) {
                    // The tick's left edge, not its centre, sits at x; the tick is centred
                    // vertically on the track.
                    canvas.drawBitmap(mLineBitmap, x, mUnreachedRectF.top + (mUnreachedRectF.height()-mLineBitmap.getHeight())/2, null);
                }
            }
        }

    }

    /**
     * One anti-aliased Paint per element, seeded from the fields read in the constructor; onDraw
     * later also gives the reached paint a shader.
     */
    private void initializePainters() {
        mReachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mReachedBarPaint.setColor(mReachedBarColor);

        mUnreachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnreachedBarPaint.setColor(mUnreachedBarColor);

        mProgressTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressTextPaint.setColor(mProgressTextColor);
        mProgressTextPaint.setTextSize(mProgressTextSize);

        mMaxTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaxTextPaint.setColor(mMaxTextColor);
        mMaxTextPaint.setTextSize(mMaxTextSize);

        mItemLabelNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mItemLabelNormalPaint.setColor(mItemLabelTextColorNormal);
        mItemLabelNormalPaint.setTextSize(mItemLabelTextSizeNormal);

        mItemLabelSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mItemLabelSelectedPaint.setColor(mItemLabelTextColorSelected);
        mItemLabelSelectedPaint.setTextSize(mItemLabelTextSizeSelected);

    }

    /**
     * 计算渲染不带进度文字的进度条
     */
    private void calculateDrawRectFWithoutProgressText() {
        // The reached bar grows linearly from the left padding: right = paddingLeft + contentWidth
        // × current / max. With 300px of content, max 10 and current 4, it ends 120px past the
        // padding.
        mReachedRectF.left = getPaddingLeft();
        mReachedRectF.top = getHeight() / 2.0f - mReachedBarHeight / 2.0f;
        mReachedRectF.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMaxProgress() * 1.0f)
                * getCurrentProgress() + getPaddingLeft();
        mReachedRectF.bottom = getHeight() / 2.0f + mReachedBarHeight / 2.0f;

        mUnreachedRectF.left = mReachedRectF.left;
        mUnreachedRectF.right = getWidth() - getPaddingRight();
        // The track extends 1dp beyond its nominal height on each side, so the thinner reached
        // bar, centred on the same line, sits inside it.
        mUnreachedRectF.top = getHeight() / 2.0f + (-mUnreachedBarHeight) / 2.0f - dp2px(1);
        mUnreachedRectF.bottom = getHeight() / 2.0f + mUnreachedBarHeight / 2.0f + dp2px(1);
    }

    /**
     * 计算渲染带进度文字的进度条
     */
    private void calculateDrawRectF() {

        // Marks the track as visible on each pass. The steps then run in order (track, texts,
        // reached bar, bubble) because each later step uses earlier results.
        mDrawUnreachedBar = true;

        mUnreachedRectF.left = getPaddingLeft();
        mUnreachedRectF.right = getWidth() - getPaddingRight();
        mUnreachedRectF.top = getHeight() / 2.0f + (-mUnreachedBarHeight) / 2.0f - dp2px(1);
        mUnreachedRectF.bottom = getHeight() / 2.0f + mUnreachedBarHeight / 2.0f + dp2px(1);

        // Integer division: a progress of 57 prints as 5.
        mProgressDrawText = "" + getCurrentProgress() / 10;
        mMaxDrawText = "/" + getMaxShowProgress() + "次";

        // 需要实际宽度进行判断
        mProgressTextWidth = Math.abs(mProgressTextPaint.measureText(mProgressDrawText));
        mMaxTextWidth = Math.abs(mMaxTextPaint.measureText(mMaxDrawText));

        // Three cases: zero progress hides the reached bar and puts the text near the left;
        // progress of at least ten times the maximum fills the track; anything else ends the bar
        // at a computed x.
        if (getCurrentProgress() == 0) {
            mDrawReachedBar = false;

            // Centres the text pair on the left padding, falling back to 6dp if that start is
            // negative. With padding 0 and widths of 10px and 30px, the start is -20, so it
            // becomes 6dp.
            mProgressDrawTextStart = getPaddingLeft() - (mProgressTextWidth + mMaxTextWidth) / 2.0f;
            if (mProgressDrawTextStart < 0) {
                mProgressDrawTextStart = dp2px(6);
            }
            mMaxDrawTextStart = mProgressDrawTextStart + mProgressTextWidth;
        } else if (getCurrentProgress() >= getMaxProgress() * 10) {
            mDrawReachedBar = true;
            mReachedRectF.left = mUnreachedRectF.left + dp2px((float) 1.0);
            mReachedRectF.top = getHeight() / 2.0f - mReachedBarHeight / 2.0f;
            mReachedRectF.right = mUnreachedRectF.right - dp2px((float) 1.0);
            mReachedRectF.bottom = getHeight() / 2.0f + mReachedBarHeight / 2.0f;

            // The text pair is centred horizontally on the reached bar's right end.
            mProgressDrawTextStart = mReachedRectF.right - (mProgressTextWidth + mMaxTextWidth) / 2.0f;
            mMaxDrawTextStart = mProgressDrawTextStart + mProgressTextWidth;
        } else {
            mDrawReachedBar = true;

            mReachedRectF.left = mUnreachedRectF.left + dp2px((float) 1.0);
            mReachedRectF.top = getHeight() / 2.0f - mReachedBarHeight / 2.0f;

            // Progress exactly at the silver or golden level snaps the reached bar to the first or
            // second tick. Those ticks use the same x formula as the labels in onDraw. Before the
            // bar items are set there are no ticks, so the linear position below is used.
            if (mBarItems != null && getCurrentProgress() == UserSession.getUserInfo().getSILVER_LEVEL() * 10) {
                float x = mUnreachedRectF.left + (getWidth() - getPaddingLeft() - getPaddingRight())
                        / Math.max(1, mBarItems.size() - 1);
                mReachedRectF.right = x;
            } else if (mBarItems != null && getCurrentProgress() == UserSession.getUserInfo().getGOLDEN_LEVEL() * 10) {
                float x = mUnreachedRectF.left + (getWidth() - getPaddingLeft() - getPaddingRight())
                        / Math.max(1, mBarItems.size() - 1) * 2;
                mReachedRectF.right = x;
            } else {
                // Linear fallback, using the same formula as the text-free path.
                mReachedRectF.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMaxProgress() * 1.0f)
                        * getCurrentProgress() + getPaddingLeft();
            }
            mReachedRectF.bottom = getHeight() / 2.0f + mReachedBarHeight / 2.0f;

            mProgressDrawTextStart = mReachedRectF.right - (mProgressTextWidth + mMaxTextWidth) / 2.0f;
            mMaxDrawTextStart = mProgressDrawTextStart + mProgressTextWidth;
        }

        // 需要实际高度进行判断
        mProgressTextHeight = Math.abs(mProgressTextPaint.descent()) + Math.abs(mProgressTextPaint.ascent());
        mMaxTextHeight = Math.abs(mMaxTextPaint.descent()) + Math.abs(mMaxTextPaint.ascent());

        // The taller text's descent sits the bubble's bottom padding plus its offset above the
        // track. The shorter text's baseline moves down by half the height difference, so heights
        // of 20px and 14px shift it 3px.
        if (mProgressTextHeight > mMaxTextHeight) {
            // 使两个文字高度中线对齐
            mProgressDrawTextOriginY = mUnreachedRectF.top - dp2px(mTextBgBottomPadding) - dp2px(mTextBgBottomOffset)
                    - Math.abs(mProgressTextPaint.descent());
            mMaxDrawTextOriginY = mProgressDrawTextOriginY + (mProgressTextHeight - mMaxTextHeight) / 2.0f;
        } else {
            // 使两个文字高度中线对齐
            mMaxDrawTextOriginY = mUnreachedRectF.top - dp2px(mTextBgBottomPadding) - dp2px(mTextBgBottomOffset)
                    - Math.abs(mMaxTextPaint.descent());
            mProgressDrawTextOriginY = mMaxDrawTextOriginY + (mMaxTextHeight - mProgressTextHeight) / 2.0f;
        }

        // Keeps a 6dp right margin. If the pair would come within 6dp of the view width, it shifts
        // left so that it ends exactly there.
        if (mProgressDrawTextStart + mProgressTextWidth + mMaxTextWidth + dp2px(6) >= getWidth()) {
            mProgressDrawTextStart = getWidth() - mProgressTextWidth - mMaxTextWidth - dp2px(6);
            mMaxDrawTextStart = mProgressDrawTextStart + mProgressTextWidth;
        }

        // The bubble's top comes from whichever baseline is higher, less the top padding. Its
        // bottom sits mTextBgBottomOffset dp above the track, and its sides extend past the text
        // pair by the left and right paddings.
        int top = mProgressDrawTextOriginY > mMaxDrawTextOriginY ? (int) (mMaxDrawTextOriginY
                - Math.abs(mMaxTextPaint.descent()) - dp2px(mTextBgTopPadding)) : (int) (mProgressDrawTextOriginY
                - Math.abs(mProgressTextPaint.ascent()) - dp2px(mTextBgTopPadding));
        mTextBgRect.set((int) (mProgressDrawTextStart - dp2px(mTextBgLeftPadding)), top,
                (int) (mMaxDrawTextStart + mMaxTextWidth + dp2px(mTextBgRightPadding)),
                (int) (mUnreachedRectF.top - dp2px(mTextBgBottomOffset)));
    }

    public int getUnreachedBarColor() {
        return mUnreachedBarColor;
    }

    public int getReachedBarColor() {
        return mReachedBarColor;
    }

    public float getReachedBarHeight() {
        return mReachedBarHeight;
    }

    public float getUnreachedBarHeight() {
        return mUnreachedBarHeight;
    }

    public void setUnreachedBarColor(int barColor) {
        mUnreachedBarColor = barColor;
        mUnreachedBarPaint.setColor(mUnreachedBarColor);
        invalidate();
    }

    public void setReachedBarColor(int progressColor) {
        mReachedBarColor = progressColor;
        mReachedBarPaint.setColor(mReachedBarColor);
        invalidate();
    }

    /**
     * Stored only. The next draw uses it for the rectangles, but getActualHeight reflects it only
     * after a new measure.
     */
    public void setReachedBarHeight(float progressBarWidth) {
        mReachedBarHeight = progressBarWidth;
    }

    public void setUnreachedBarHeight(float unreachedBarWidth) {
        mUnreachedBarHeight = unreachedBarWidth;
    }

    /**
     * Only positive steps change progress, but the listener, if set, hears the current and maximum
     * values on every call, including calls with 0 or negative steps.
     */
    public void incrementProgressBy(int by) {
        if (by > 0) {
            setCurrentProgress(getCurrentProgress() + by);
        }

        if (mListener != null) {
            mListener.onProgressChanged(getCurrentProgress(), getMaxProgress());
        }

    }

    /**
     * Scales by the display density and truncates to whole pixels before widening back to float,
     * so the result is always integral.
     */
    public float dp2px(float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

    /**
     * Same truncation as dp2px, with the user's font scale included in the conversion.
     */
    public float sp2px(float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, getResources().getDisplayMetrics());
    }

    /**
     * Only redraws; onDraw picks its geometry path from this flag, and the measured size changes
     * only at the next layout.
     */
    public void setProgressTextVisibility(TextVisibility visibility) {
        mIfDrawText = visibility == TextVisibility.Visible ? true : false;
        invalidate();
    }

    /**
     * 获取渲染进度文字可见性
     * 
     * @return 渲染文字:true, 不渲染文字 false
     */
    public boolean getProgressTextVisibility() {
        return mIfDrawText;
    }

    /** Hears progress changes of the bar. */
    public interface OnProgressBarListener {
        void onProgressChanged(int current, int max);
    }

    private OnProgressBarListener mListener;

    /**
     * Holds a single listener; a new one replaces the previous one, and null stops notifications.
     */
    public void setOnProgressBarListener(OnProgressBarListener listener) {
        mListener = listener;
    }

    /**
     * A label drawn under the track; selected chooses which of the two label paints draws it.
     */
    public static class BarItem {
        public String label;
        public int value;
        public boolean selected;
    }
}
