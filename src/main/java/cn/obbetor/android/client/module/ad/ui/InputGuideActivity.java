/*
 * Steps through a fixed series of full-screen guide images, one per tap, and finishes after the
 * last one. The "type" intent extra picks the series: 0, or a missing extra, gives two images, and
 * any other value gives three. When the series ends, the activity finishes and posts a
 * DismissEvent on the ad event bus.
 */
package cn.obbetor.android.client.module.ad.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.app.Activity;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.ui.event.DismissEvent;

@ViewMapping(R.layout.activity_input_guide)
public class InputGuideActivity extends Activity implements View.OnClickListener {

    /**
     * Anything other than 0 selects typeTwoGuides; there is no check for a specific second value.
     */
    private int guideType = 0;

    @ViewMapping(R.id.rl_layout)
    private RelativeLayout guideLayout;

    @ViewMapping(R.id.iv_guide)
    private ImageView guideImage;

    private int[] typeOneGuides = new int[]{R.drawable.guide01, R.drawable.guide02};
    private int[] typeTwoGuides = new int[]{R.drawable.guide03, R.drawable.guide04, R.drawable.guide05};

    /**
     * Index of the image on screen; it is also used to tell when the selected series has run out.
     */
    private int pageIndex = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_layout:
                // The index is raised before the bounds check, so the tap after the last image
                // ends the guide; with type 0, the first tap shows guide02 (index 1) and the
                // second tap reaches index 2 and finishes.
                pageIndex = pageIndex + 1;
                if (guideType == 0) {
                    if (pageIndex < typeOneGuides.length) {
                        guideImage.setBackgroundResource(typeOneGuides[pageIndex]);
                    } else {
                        this.finish();
                        AppGlobals.adEventBus.post(new DismissEvent(true));
                    }
                } else {
                    if (pageIndex < typeTwoGuides.length) {
                        guideImage.setBackgroundResource(typeTwoGuides[pageIndex]);
                    } else {
                        this.finish();
                        AppGlobals.adEventBus.post(new DismissEvent(true));
                    }
                }
                break;
        }

    }

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        rootView = ViewMapUtil.map(this);
        setContentView(rootView);
        // Reset here so a recreated activity starts again at the first image.
        pageIndex = 0;

        if (this.getIntent() != null) {
            guideType = getIntent().getIntExtra("type", 0);
        }

        if (guideType == 0) {
            guideImage.setBackgroundResource(typeOneGuides[pageIndex]);
        } else {
            guideImage.setBackgroundResource(typeTwoGuides[pageIndex]);
        }
        // Only the layout listens for taps; each tap goes to the rl_layout case in onClick.
        guideLayout.setOnClickListener(this);
    }


}
