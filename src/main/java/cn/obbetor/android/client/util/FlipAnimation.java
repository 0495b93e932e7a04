/*
 * Flips a view around its vertical axis in 3D over 800 ms. The rotation turns about a caller-given
 * pivot, and the view is pushed away from the camera, furthest at the halfway point. Each frame
 * first reports the interpolated time to an optional ProgressListener. The Camera is created in
 * initialize, which the animation framework calls before applyTransformation.
 */
package cn.obbetor.android.client.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation
{
    /**
     * The largest push away from the camera, reached at the midpoint.
     */
    public static final float DEPTH_PX = 310.0F;
    public static final boolean FLAG_OFF_A = false;
    public static final boolean FLAG_OFF_B = false;
    public static final boolean FLAG_ON = true;
    public static final long FLIP_DURATION_MS = 800L;
    private Camera camera;
    private ProgressListener listener;
    private final float pivotX;
    private final float pivotY;
    private final boolean reverse;

    public FlipAnimation(float pivotX, float pivotY, boolean reverse)
    {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.reverse = reverse;
        setDuration(FLIP_DURATION_MS);
    }

    public void setListener(ProgressListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation)
    {
        if (this.listener != null)
            this.listener.onProgress(interpolatedTime);
        float fromDegrees;
        float toDegrees;
        // With reverse set, the angle turns from 0 to 180 degrees; otherwise it runs from 360 down
        // to 180.
        if (this.reverse)
        {
            fromDegrees = 0.0F;
            toDegrees = 180.0F;
        }
        else if (this.reverse)
        {
            fromDegrees = 0.0F;
            toDegrees = 0.0F;
        }
        else
        {
            fromDegrees = 360.0F;
            toDegrees = 180.0F;
        }
        // Example: at t = 0.75, reverse gives 135, which becomes -45 after the shift below;
        // otherwise it gives 225, which becomes 45.
        float degrees = fromDegrees + interpolatedTime * (toDegrees - fromDegrees);
        // past the midpoint the back side is shown, so turn it by half a circle
        if (interpolatedTime > 0.5F)
            degrees -= 180.0F;
        // The depth is zero at both ends and 155 px at t = 0.5.
        float depth = DEPTH_PX * (0.5F - Math.abs(interpolatedTime - 0.5F));
        Matrix matrix = transformation.getMatrix();
        this.camera.save();
        this.camera.translate(0.0F, 0.0F, depth);
        this.camera.rotateY(degrees);
        this.camera.getMatrix(matrix);
        this.camera.restore();
        // Moves the rotation center from the view's origin to the pivot.
        matrix.preTranslate(-this.pivotX, -this.pivotY);
        matrix.postTranslate(this.pivotX, this.pivotY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }

    public static abstract interface ProgressListener
    {
        public abstract void onProgress(float progress);
    }
}
