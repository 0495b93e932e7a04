/*
 * Clips the image to a rounded rectangle by giving the view an outline provider and turning on
 * outline clipping; the corner radius is worked out once, when the view is constructed.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/** ImageView clipped to a rounded rectangle (6dp corners). */
public class ShapeImageView extends ImageView {

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6dp is converted to pixels with the screen density; for example, 6 × 2.0 gives 12px on a
        // density-2 screen.
        final float radius = 6 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the view's current size each time the outline is requested, so the rounded
                // rectangle follows any resize.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, the outline only shapes shadows; clipping is what rounds the drawn
        // image.
        setClipToOutline(true);
    }
}
