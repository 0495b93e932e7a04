/*
 * An ImageView that shows a local image file, clips its drawing to a rounded rectangle when the
 * radius is positive, and can force its measured size to a fixed aspect ratio. PixelView sets
 * widthScale or heightScale from the image's pixel size, and onMeasure then derives one side from
 * the other measured side. Scale constants from PixelView are turned into ImageView scale types.
 * The playback methods of the interface do nothing here.
 */
package com.jk.ad.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jk.ad.view.ad.AdView;

import java.io.File;

public class PixelImageView extends ImageView implements IPixelView{


    public PixelImageView(Context context) {
        super(context);
    }

    public PixelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PixelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Height as a percentage of width; when above 0, onMeasure sets height to width × widthScale /
     * 100.
     */
    private float widthScale;

    /**
     * Width as a percentage of height; when above 0, onMeasure sets width to height × heightScale
     * / 100.
     */
    private float heightScale;

    // 弧度
    private float radius;

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is set before super draws, so the bitmap is drawn only inside the rounded
        // shape.
        clipRound(canvas);
        super.onDraw(canvas);
    }

    private void clipRound(Canvas canvas) {
        // A radius of 0 or less leaves the canvas unclipped, so the corners stay square.
        if (radius<=0) {
            return;
        }
        // 圆角矩形
        float[] rids = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        // 通过Path剪切画布
        Path path = new Path();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Uses the measured size, so the rounded shape always spans the whole view.
        RectF rect = new RectF(0, 0, width, height); //左上角和右下角的坐标设置为圆角

        path.addRoundRect(rect, rids, Path.Direction.CCW);
        canvas.clipPath(path); // 相交
    }

    /**
     * 展示广告
     * @param adUrl 本地图片文件路径
     */
    public void display(String adUrl) {
        // Uri.fromFile treats adUrl as a local file path, not as a network address.
        Uri uri = Uri.fromFile(new File(adUrl));
        setImageURI(uri);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (widthScale>0) {
            // 知道宽的前提下去设置高
            int finalWidth = getMeasuredWidth();
            // Example: an 800×600 image gives widthScale 75; with a measured width of 1000 the
            // height becomes 750.
            int finalHeight = (int) (finalWidth*widthScale/100);
            setMeasuredDimension(finalWidth, finalHeight);
        }

        // If both scales are positive this block runs second and wins, recomputing width from the
        // height that super measured.
        if (heightScale > 0) {
            // 知道高去适配宽
            int finalHeight = getMeasuredHeight();
            int finalWidth = (int) (finalHeight*heightScale/100);
            setMeasuredDimension(finalWidth, finalHeight);
            invalidate();
        }
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    @Override
    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void setScaleType(int scaleType) {
        // Maps PixelView's int constants to ImageView types; FIT_CENTER, FIT_WIDTH_ALIGN_TOP and
        // FIT_HEIGHT_ALIGN_CENTER all fall to the default. The inner calls use the ImageView
        // overload that takes a ScaleType, not this int method.
        switch (scaleType) {
            case PixelView.FIT_XY:
                // 填充
                setScaleType(ScaleType.FIT_XY);
                break;
            case PixelView.CENTER_CROP:
                // 铺满
                setScaleType(ScaleType.CENTER_CROP);
                break;
            default:
                // 广告比例大小
                setScaleType(ScaleType.FIT_CENTER);
                break;
        }
    }

    @Override
    public void setVolume(boolean audioOn) {

    }

    @Override
    public void startAd(int startTime, AdView.OnAdPlayListener onAdPlayListener) {

    }

    @Override
    public void startAd(AdView.OnAdPlayListener onAdPlayListener) {

    }

    @Override
    public void pauseAd() {

    }

    @Override
    public void resumeAd() {

    }

    @Override
    public void stopAd() {

    }

    @Override
    public void releaseAd() {

    }
}
