/*
 * Feeds LoopAdItem entries to a VerticalBannerView: getView inflates one item_submit_banner row,
 * and bindView fills its title, optional button, image and click action from one item.
 */
package cn.obbetor.android.client.ui.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.daijia.LoopAdItem;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.util.CircleTransformation;

import com.bumptech.glide.Glide;

import java.util.List;

public class SubmitBannerAdapter extends BannerAdapter<LoopAdItem> {

    private List<LoopAdItem> banners;

    public SubmitBannerAdapter(List<LoopAdItem> data) {
        super(data);
    }

    @Override
    public View getView(VerticalBannerView parent) {
        // Inflated with no parent, so the row's root layout params are not applied here; the
        // banner view attaches it.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_submit_banner, null);
    }

    @Override
    public void bindView(View v, final LoopAdItem item) {
        RelativeLayout rootLayout = v.findViewById(R.id.root_layout);
        ImageView imgView = (ImageView)v.findViewById(R.id.banner_img);
        TextView tvTitle = (TextView)v.findViewById(R.id.title);
        TextView tvBtn = (TextView)v.findViewById(R.id.tvBtn);

        // An empty title leaves whatever text the TextView already holds.
        if (!TextUtils.isEmpty(item.title)){
            tvTitle.setText(item.title);
        }
        // The button is shown only when the item has button text, and hidden with GONE so it takes
        // no space.
        if (TextUtils.isEmpty(item.buttonText)){
            tvBtn.setVisibility(View.GONE);
        } else {
            tvBtn.setVisibility(View.VISIBLE);
            tvBtn.setText(item.buttonText);
        }

        if (!TextUtils.isEmpty(item.image)){
            // Loading through the application context ties the request to the application's
            // lifecycle rather than an activity's; the placeholder and error images are both
            // ad_default_bg.
            Glide.with(BaseApplication.getGlobalContext()).load(item.image).transform(new CircleTransformation()).placeholder(R.drawable.ad_default_bg).error(R.drawable.ad_default_bg).into(imgView);
        }else {
            // Without an image URL the default picture is set as the background, not as the image
            // content.
            imgView.setBackgroundResource(R.drawable.ad_default_bg);
        }

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while HomeActivity.sBottomShown is true or the item has no
                // url; otherwise the url is opened with the application instance as context.
                if (HomeActivity.sBottomShown || TextUtils.isEmpty(item.url)){
                    return;
                }
                AppGlobals.orderApi.openUrl(EDJApp.getInstance(),item.url);
            }
        });
    }
}
