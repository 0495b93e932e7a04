/*
 * Renders one recommendation banner on the submit-order screen from a LoopAdItem. bind picks one
 * of two behaviors. When recommendType is "2", the button is hidden and a tap switches the payment
 * channel by posting PaymentChannelEvent and RefreshPriceEvent. Otherwise the button is shown and
 * a tap opens the item's URL. In both cases a tap first dismisses the payment tip when the
 * logged-in user's phone matches the order contact. The image loads through Glide with a circle
 * transform, and the title renders as HTML.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.event.PaymentChannelEvent;
import cn.obbetor.android.client.core.event.RefreshPriceEvent;
import cn.obbetor.android.client.daijia.LoopAdItem;
import cn.obbetor.android.client.biz.address.event.PaymentTipEvent;
import cn.obbetor.android.client.util.CircleTransformation;
import cn.obbetor.android.client.util.FontTagHandler;

import com.bumptech.glide.Glide;

@ViewMapping(R.layout.item_submit_banner)
public class EsimateRecommendView extends FrameLayout implements View.OnClickListener {

    @ViewMapping(R.id.root_layout)
    private RelativeLayout rootLayout;

    @ViewMapping(R.id.title)
    private TextView titleText;

    @ViewMapping(R.id.tvBtn)
    private TextView actionButton;

    @ViewMapping(R.id.banner_img)
    private ImageView bannerImage;

    /**
     * Kept so the URL click can open the page from this view's context.
     */
    private Context context;
    /**
     * The last bound item; the click listeners read it at tap time.
     */
    private LoopAdItem bannerData;

    public EsimateRecommendView(@NonNull Context context) {
        this(context, null);
    }

    public EsimateRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        addView(ViewMapUtil.map(this));

    }


    /**
     * A null item leaves the previous binding in place.
     */
    public void bind(final LoopAdItem loopAdItem) {
        if (loopAdItem == null) {
            return;
        }
        this.bannerData = loopAdItem;
        if (!TextUtils.isEmpty(bannerData.recommendType)
                && "2".equals(bannerData.recommendType)) {
            // Payment-channel banners take the tap on the whole card, so the button is hidden.
            actionButton.setVisibility(GONE);

            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expects SubmitOrderPresenter.contactInfo and its phone to be set. The tip is
                    // dismissed and the "show_choose_payment_tips" flag turned off only when the
                    // order contact is the signed-in user.
                    if (UserSession.isAuthenticated() && SubmitOrderPresenter.contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                        AppGlobals.adEventBus.post(new PaymentTipEvent(null));
                        AppGlobals.appConfigPrefs.edit().putBoolean("show_choose_payment_tips", false).apply();
                    }

                    // Without a subBusiness the tap only handles the tip; with one, the channel is
                    // switched first and a price refresh is posted after it.
                    if (!TextUtils.isEmpty(bannerData.subBusiness)) {
                        AppGlobals.adEventBus.post(new PaymentChannelEvent(bannerData.subBusiness));
                        AppGlobals.adEventBus.post(new RefreshPriceEvent(null));
                    }

                }
            });
        } else {
            actionButton.setVisibility(VISIBLE);

            // An empty buttonText keeps whatever text the button already has.
            if (!TextUtils.isEmpty(bannerData.buttonText)) {
                actionButton.setText(bannerData.buttonText);
            }

            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserSession.isAuthenticated() && SubmitOrderPresenter.contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                        AppGlobals.adEventBus.post(new PaymentTipEvent(null));
                        AppGlobals.appConfigPrefs.edit().putBoolean("show_choose_payment_tips", false).apply();
                    }

                    if (!TextUtils.isEmpty(bannerData.url)) {
                        AppGlobals.orderApi.openUrl(context, bannerData.url);
                    }

                }
            });
        }

        // The application context ties the load to the app's lifecycle rather than an activity's;
        // the default background serves as both placeholder and error image.
        if (!TextUtils.isEmpty(bannerData.image)) {
            Glide.with(BaseApplication.getGlobalContext())
                    .load(bannerData.image)
                    .transform(new CircleTransformation())
                    .placeholder(R.drawable.ad_default_bg)
                    .error(R.drawable.ad_default_bg)
                    .into(bannerImage);
        } else {
            // Clears any earlier image so a rebind without an image shows only the default
            // background.
            bannerImage.setImageDrawable(null);
            bannerImage.setBackgroundResource(R.drawable.ad_default_bg);
        }

        // An empty title leaves the previous title text in place.
        if (!TextUtils.isEmpty(bannerData.title)) {
            titleText.setText(Html.fromHtml(bannerData.title));
        }
    }

    /**
     * Html handles font tags itself and passes only unknown tags to a TagHandler. The rename lets
     * FontTagHandler receive them.
     */
    private void setFontHtml(TextView textView, String source) {
        // From API N the flagged fromHtml overload is used; older versions use the one without
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(rewriteFontTags(source), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV, null,
                    new FontTagHandler("myfont")));
        } else {
            textView.setText(Html.fromHtml(rewriteFontTags(source), null,
                    new FontTagHandler("myfont")));
        }
    }


    /**
     * Renames both tag forms, so "<font color='red'>x</font>" becomes "<myfont
     * color='red'>x</myfont>". Null or empty input returns "".
     */
    private String rewriteFontTags(String source) {
        if (!TextUtils.isEmpty(source)) {
            String newApi = source.replace("<font", "<myfont");
            if (!TextUtils.isEmpty(newApi)) {
                return newApi.replace("font>", "myfont>");
            }
        }
        return "";
    }


    /**
     * Banner clicks go through the listeners set in bind; this switch has no cases.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
