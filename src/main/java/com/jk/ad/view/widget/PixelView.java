/*
 * A RelativeLayout ad slot that picks one material from a list, builds an image or video child for
 * its file, and lays the child out according to the slot's scale type. setPaths picks the index
 * (at random when none is given), sizes this view from InnerConfig margins and dp sizes, then
 * calls addImageView or addVideoView, which replace any earlier child and keep it as mPixelView.
 * Every measure pass reruns initChildParam on that child with the freshly measured size, because
 * image placement depends on it. Playback, volume, radius and scale calls go to the child behind
 * null checks. Window visibility, detach and state saving start, pause, or stop and release it.
 */
package com.jk.ad.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jk.ad.bean.MaterialAdBean;
import com.jk.ad.utils.AdTypeUtils;
import com.jk.ad.utils.ClickFilter;
import com.jk.ad.utils.DisplayUtil;
import com.jk.ad.view.ad.AdView;
import com.jk.ad.view.config.InnerConfig;

import java.util.List;

public class PixelView extends RelativeLayout implements IPixelView {

    /**
     * Children map FIT_XY and CENTER_CROP directly and treat the others as fit-center;
     * initChildParam uses all five to choose layout params.
     */
    public static final int FIT_XY = 1;
    public static final int CENTER_CROP = 2;
    public static final int FIT_CENTER = 3;
    // 广告比例铺满宽
    public static final int FIT_WIDTH_ALIGN_TOP = 4;
    // 广告比例铺满高
    public static final int FIT_HEIGHT_ALIGN_CENTER = 5;

    /**
     * Kept even when there is no child, so the next initChildParam applies it.
     */
    private int scaleType = FIT_CENTER;

    // 广告单元中选中的素材下标
    private int index = -1;


    /**
     * Null until setPaths adds a child; every forwarding method checks it.
     */
    private IPixelView mPixelView;

    // True while onMeasure recomputes child params in place
    private boolean inMeasure;

    protected OnPixelClickListener onPixelClickListener;

    public PixelView(Context context) {
        super(context);
    }

    public PixelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PixelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reported to onAdShow; it stays null if setPaths never picked a material.
     */
    private String materialAdUrl;

    /**
     * Set only by addImageView and read in onMeasure; the video branch of initChildParam does not
     * use it.
     */
    private String adUrl;

    public void setNeedPlay(boolean needPlay) {
        this.needPlay = needPlay;
    }

    // 是否需要播放广告
    protected boolean needPlay;

    // 内容配置
    protected InnerConfig innerConfig;

    public void setInnerConfig(InnerConfig innerConfig) {
        this.innerConfig = innerConfig;
    }


    /**
     * initChildParam is not called here, so the image is first sized in onMeasure, once a measured
     * size exists.
     */
    private void addImageView(String adUrl) {

        PixelImageView imageView = new PixelImageView(getContext());
        this.mPixelView = imageView;
        this.adUrl = adUrl;
        // 防止view重复添加，先给删除
        removeAllViews();
        addView(imageView);
        // 适应拉伸
        imageView.setAdjustViewBounds(true);
        imageView.display(adUrl);
    }

    private void addVideoView(String adUrl) {
        PixelVideoView pixelVideoView = new PixelVideoView(getContext());
        this.mPixelView = pixelVideoView;
        // 防止view重复添加，先给删除
        removeAllViews();
        addView(pixelVideoView);

        // The video branch of initChildParam does not read the measured size, so it can run right
        // after addView.
        initChildParam(pixelVideoView, adUrl);
        pixelVideoView.display(adUrl);

    }

    @Override
    public void startAd(int startTime, AdView.OnAdPlayListener onAdPlayListener) {
        // The listener gets onAdShow even when needPlay is false or there is no child.
        if (mPixelView!=null && needPlay) {
            mPixelView.startAd(startTime, onAdPlayListener);
        }
        if (onAdPlayListener!=null) {
            onAdPlayListener.onAdShow(materialAdUrl);
        }
    }

    @Override
    public void startAd(AdView.OnAdPlayListener onAdPlayListener) {
        if (mPixelView!=null && needPlay) {
            mPixelView.startAd(onAdPlayListener);
        }
        if (onAdPlayListener!=null) {
            onAdPlayListener.onAdShow(materialAdUrl);
        }

    }

    @Override
    public void pauseAd() {
        // Not gated by needPlay, so a pause always reaches the child.
        if (mPixelView!=null) {
            mPixelView.pauseAd();
        }
    }

    @Override
    public void resumeAd() {
        if (mPixelView!=null && needPlay) {
            mPixelView.resumeAd();
        }
    }

    public void setOnPixelClickListener(OnPixelClickListener onPixelClickListener) {
        this.onPixelClickListener = onPixelClickListener;
    }

    private void initChildParam(View child, String adUrl) {
        // 设置缩放比例参数
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

        // Reapplies the stored scale type to the current child on each pass.
        setScaleType(scaleType);

        if (child instanceof PixelVideoView) {
            switch (scaleType) {
                case FIT_WIDTH_ALIGN_TOP:
                case FIT_HEIGHT_ALIGN_CENTER:
                    // 都是铺满
                    layoutParams.width  = LayoutParams.MATCH_PARENT;
                    layoutParams.height = LayoutParams.MATCH_PARENT;
                    ((PixelVideoView) child).setBackgroundColor(Color.BLACK);
                    break;
                case FIT_CENTER:
                    // 最适应不能超过view的长度
                    layoutParams.width  = LayoutParams.MATCH_PARENT;
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                    break;
                default:
                    layoutParams.width  = LayoutParams.MATCH_PARENT;
                    layoutParams.height = LayoutParams.MATCH_PARENT;
                    break;
            }
            // 放在修改完
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            // 图片需要处理，因为有放大，缩小处理

            final PixelImageView imageView = ((PixelImageView) child);

            // With inJustDecodeBounds, decodeFile returns no bitmap and only fills outWidth and
            // outHeight, which are -1 if the file cannot be decoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;

            // 只解析图片的宽高
            BitmapFactory.decodeFile(adUrl, options);

            int width = options.outWidth;
            int height = options.outHeight;

            // 正常边框
            switch (scaleType) {

                case FIT_CENTER:
                    imageView.setAdjustViewBounds(true);

                    int viewWidth = getMeasuredWidth();
                    int viewHeight = getMeasuredHeight();
                    // Ratios are height over width. View 1080×1920 gives 1.78; a 1000×500 image
                    // gives 0.5, so the width fills and the height is 1080 × 0.5 = 540; a 500×2000
                    // image gives 4, so the width is 1920 / 4 = 480. Before the first layout both
                    // sizes are 0, viewS is NaN, the else branch runs and the height is 0 until a
                    // later pass.
                    float viewS = ((float) viewHeight) / viewWidth;
                    float imageS = (float) height / width;
                    // 图片比例大于view比例 height，否则width
                    if (imageS > viewS) {
                        if (imageS != 0)
                            layoutParams.width =  (int) (viewHeight/imageS);
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = (int) (viewWidth*imageS);

                    }
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    break;
                case FIT_WIDTH_ALIGN_TOP:
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Stored as a percentage: an 800×600 image gives 75, so PixelImageView makes
                    // its height 75% of its measured width.
                    imageView.setWidthScale((float)(height*100)/width);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case FIT_HEIGHT_ALIGN_CENTER:
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // A 600×800 image gives 75, so PixelImageView makes its width 75% of its
                    // measured height.
                    imageView.setHeightScale((float)(width*100)/height);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    break;
                default:
                    // 铺满父布局
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }


        // 设置圆角
        if (innerConfig!=null) {
            // The corner radius is given in dp and converted to px on each pass before it goes to
            // the child.
            setRadius(DisplayUtil.dp2px(getContext(), innerConfig.getCornerRadius()));
        }

        // During onMeasure the params object is already changed in place; setLayoutParams would
        // request another layout, so it is skipped there.
        if (!inMeasure) {
            child.setLayoutParams(layoutParams);
        }
        // Replaced on each pass; ClickFilter drops rapid repeat taps before the listener is
        // called.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastDoubleClick()) {
                    return;
                }
                if (onPixelClickListener!=null) {
                    onPixelClickListener.onPixelClick();
                }

            }
        });
    }

    /**
     * 初始化参数
     */
    private void initParam() {

        // Requires that this view already has FrameLayout params, that is, that it sits in a
        // FrameLayout parent.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();

        if (innerConfig == null) {
            layoutParams.width  = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
        } else {
            // values单位dp

            float left = innerConfig.getLeftMargin();
            float top = innerConfig.getTopMargin();
            float right = innerConfig.getRightMargin();
            float bottom = innerConfig.getBottomMargin();
            layoutParams.leftMargin = DisplayUtil.dp2px(getContext(), left);
            layoutParams.topMargin = DisplayUtil.dp2px(getContext(), top);
            layoutParams.rightMargin = DisplayUtil.dp2px(getContext(), right);
            layoutParams.bottomMargin = DisplayUtil.dp2px(getContext(), bottom);

            // Zero margins on both sides center the slot on that axis; any nonzero margin anchors
            // it LEFT or TOP instead, so margins only left 16dp give LEFT|CENTER_VERTICAL.
            if (layoutParams.leftMargin == 0 && layoutParams.rightMargin == 0) {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                layoutParams.gravity = Gravity.LEFT;
            }
            if (layoutParams.topMargin == 0 && layoutParams.bottomMargin == 0) {
                layoutParams.gravity |= Gravity.CENTER_VERTICAL;
            } else {
                layoutParams.gravity |= Gravity.TOP;
            }



            // dp2px
            float width = innerConfig.getWidth();
            float height = innerConfig.getHeight();
            // A width or height of 0 or less in InnerConfig means fill the parent; otherwise the
            // dp value is converted to px.
            if (width <= 0) {
                layoutParams.width = LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = DisplayUtil.dp2px(getContext(), width);
            }
            if (height <=0) {
                layoutParams.height = LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.height = DisplayUtil.dp2px(getContext(), height);
            }
        }
        // 设置属性内容，可能有变化
        setLayoutParams(layoutParams);
    }

    public void setPaths(List<MaterialAdBean> adMaterialBeans, Integer index) {
        if (adMaterialBeans==null || adMaterialBeans.size()==0) {
            return;
        }

        if (index==null) {
            // index做随机值
            this.index = (int) (Math.random()*adMaterialBeans.size());
        } else {
            this.index = index;
        }

        // Runs before the range check, so the slot is sized even when no child is added.
        initParam();

        boolean b = this.index>=0 && this.index<adMaterialBeans.size() && adMaterialBeans.get(this.index) !=null;
        if (b) {
            this.materialAdUrl = adMaterialBeans.get(this.index).getMaterialUrl();
            String value = adMaterialBeans.get(this.index).getFileName();
            // Returning here keeps any earlier child, although materialAdUrl has already changed.
            if (value==null) {
                return;
            }
            // Types other than IMAGE and VIDEO add no child.
            int type = AdTypeUtils.getType(value);
            if (type == AdTypeUtils.IMAGE) {
                addImageView(value);
            } else if (type == AdTypeUtils.VIDEO) {
                addVideoView(value);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Child params are recomputed on every measure pass, after super so the measured size is
        // available, then measured again with the new params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // False for null, so nothing is recomputed before a child exists.
        if (mPixelView instanceof View) {
            inMeasure = true;
            initChildParam((View) mPixelView, adUrl);
            inMeasure = false;
            // Measures again so the children use the updated params.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility==VISIBLE) {
            // The null listener means no onAdShow from visibility changes; the child starts only
            // if needPlay is set.
            startAd(null);
        } else if (visibility==GONE || visibility==INVISIBLE) {
            pauseAd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The child is stopped and its resources freed before the view leaves the window.
        stopAd();
        releaseAd();
        super.onDetachedFromWindow();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // 页面跳转，暂停。
        pauseAd();
        return super.onSaveInstanceState();
    }

    @Override
    public void setRadius(float radius) {
        if (mPixelView!=null) {
            mPixelView.setRadius(radius);
        }
    }

    @Override
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        if (mPixelView!=null) {
            mPixelView.setScaleType(scaleType);
        }
    }


    @Override
    public void setVolume(boolean volume) {
        if (mPixelView!=null) {
            mPixelView.setVolume(volume);
        }
    }

    @Override
    public void stopAd() {
        if (mPixelView!=null) {
            mPixelView.stopAd();
        }
    }

    @Override
    public void releaseAd() {
        if (mPixelView!=null) {
            mPixelView.releaseAd();
        }
    }

    public boolean childIsVideo() {
        // False before setPaths and when the current child is an image.
        return mPixelView instanceof PixelVideoView;
    }

    public int getIndex() {
        return index;
    }

    public interface OnPixelClickListener {
        // 点击了广告
        void onPixelClick();
    }
}
