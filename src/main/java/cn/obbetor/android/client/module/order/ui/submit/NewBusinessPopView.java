/*
 * A promotional overlay for one AdInfo. showAd hides itself when there is no ad or the ad is
 * invalid; otherwise it loads the ad image with a placeholder through ImageLoader2 and hides on a
 * load error. Only after a successful load does bindAd run, posted to the image view's queue.
 * bindAd does nothing while AdState reports another overlay or dialog on screen. Otherwise it
 * shows the view, wires tap-to-dismiss and link handling, and marks the ad shown.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.ad.model.AdInfo;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.view.AdState;
import cn.obbetor.android.client.util.ImageLoader2;

/**
 * 推广弹窗
 */
@ViewMapping(R.layout.view_new_business_pop)
public class NewBusinessPopView extends FrameLayout {

    @ViewMapping(R.id.iv_img)
    private ImageView image;

	@ViewMapping(R.id.iv_close_pop)
	private ImageView closeButton;
    /**
     * Kept so a tap on the image can start the web page activity.
     */
    private Context context;

    public NewBusinessPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addView(ViewMapUtil.map(this));
    }

    public void showAd(AdInfo ad) {

        // A missing or invalid ad hides the view and skips the image load entirely.
        if (ad == null || !ad.isValid()) {
            setVisibility(GONE);
            return;
        }

        ImageLoader2.loadImage(image, R.drawable.new_service_loading, ad.imageUrl, new ImageLoader2.ImageLoadListener() {
            @Override
            public void onSuccess() {
                // View.post runs bindAd on the UI thread's message queue, whatever thread
                // delivered the load callback.
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        bindAd(ad);
                    }
                });
            }

            @Override
            public void onError() {
                setVisibility(GONE);
            }
        });
    }

	private void bindAd(final AdInfo ad) {
		// When blocked here the view keeps its current visibility, and markShown is not reached.
		if (AdState.overlayShowing || AdState.dialogShowing) {
			return;
		}
		setVisibility(VISIBLE);
		final String url = ad.getLinkUrl();
		// Only with a non-empty link does a tap on the image open the page and hide the overlay,
		// and the close button get a listener. Without a link the image click handler is cleared.
		if (!TextUtils.isEmpty(url)) {
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EDJBaseWebViewActivity.start(context, url, true, true);
					setVisibility(GONE);
				}
			});
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setVisibility(GONE);
				}
			});
		} else {
			image.setOnClickListener(null);
		}
		// A tap anywhere on the overlay that the children do not consume hides it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
			}
		});
		// Reached only after the view has been made visible.
		AdInfo.markShown(ad);
	}
	
    private void adjustPadding() {
        image.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the image measure to its content's natural size before it is laid
        // out and drawn into the drawing cache.
        image.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        image.layout(0, 0, image.getMeasuredWidth(), image.getMeasuredHeight());
        image.buildDrawingCache();
        Bitmap bmp = image.getDrawingCache();
        if (bmp != null) {
            Bitmap bitmap = Bitmap.createBitmap(bmp);
            image.setDrawingCacheEnabled(false);

            if (bitmap != null) {
                final int screenWidth = image.getWidth();
                final int screenHeight = image.getHeight();

                // Both view dimensions must be non-zero because screenWidth is the divisor below.
                if (screenWidth != 0 && screenHeight != 0) {
                    int imageWidth = bitmap.getWidth();
                    int imageHeight = bitmap.getHeight();

                    if (imageWidth != 0 && imageHeight != 0) {
                        // The cross-multiplication tests whether the bitmap is wider in ratio than
                        // the view without dividing. For a 600x300 view and a 400x100 bitmap,
                        // 120000 > 60000, so padding = (600-400)*300/600 = 100; otherwise padding
                        // is 0.
                        int paddingBottom = imageWidth * screenHeight > imageHeight * screenWidth ? (screenWidth - imageWidth) * screenHeight / screenWidth : 0;
                        image.setPadding(0, 0, 0, paddingBottom);
                    }
                }
            }
        }
    }
}
