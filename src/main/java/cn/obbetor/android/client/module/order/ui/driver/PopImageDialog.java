/*
 * Shows an activity popup image at 80% of the screen width. The dialog cannot be cancelled by the
 * back key or by outside touches. setPopInfo stores the activity info, loads its popup image and,
 * when a receipt type is present, sends red-packet feedback with the source. Tapping the image
 * builds a JSON body from the activity id, award id and source, opens the award URL in a web view,
 * and then closes. closeDialog posts a DismissEvent on the ad event bus before dismissing, so both
 * the close button and the image tap notify listeners.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.ad.model.ActivityInfo2;
import cn.obbetor.android.client.module.share.CommonWebViewActivity;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.util.AppUtil;

import com.bumptech.glide.Glide;
import com.google.gson.annotations.SerializedName;

@ViewMapping(R.layout.dialog_pop_manul)
public class PopImageDialog extends Dialog {

    @ViewMapping(R.id.ivContent)
    private ImageView contentImage;
    @ViewMapping(R.id.ivClose)
    private View closeButton;

    private ActivityInfo2 popInfo;
    private String source;

    public PopImageDialog(@NonNull Context context, String source) {
        // The public constructor always applies the dialog style and keeps the source used as the
        // request action.
        this(context, R.style.style_edj_dialog, source);
    }

    private PopImageDialog(@NonNull Context context, int themeResId, String source) {
        super(context, themeResId);
        // Views are mapped before setupWindow because it attaches listeners to the mapped close
        // and image views.
        setContentView(ViewMapUtil.map(this));
        this.source = source;
        setupWindow(context);
    }

    private void setupWindow(final Context context) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only the width is changed; for example, a 1080-pixel-wide screen gives an 864-pixel
            // dialog. The height keeps the layout's value.
            lp.width = (int) (0.8 * AppUtil.getScreenWidth(context));
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isFastClick()) {
                    //轻微抖动 禁掉重复点击
                    return;
                }
                // The tap reads popInfo, so setPopInfo must be called before the dialog can be
                // tapped.
                String json = buildRequestJson(source);
                CommonWebViewActivity.open(context, "", popInfo.getDrawAwardUrl(), json, 3);
                closeDialog();
            }
        });
    }

    /**
     * The source goes into the action field and channel stays "App". Gson uses the SerializedName
     * keys, giving a body shaped like
     * {"activityId":"a1","awardId":"w2","action":"home","channel":"App"}.
     */
    private String buildRequestJson(String action) {
        ActivityAwardRequest requestObj = new ActivityAwardRequest();
        requestObj.activityId = popInfo.activityId;
        requestObj.awardId = popInfo.getAwardId();
        requestObj.action = action;
        return AppGlobals.gson.toJson(requestObj);
    }

    private void closeDialog() {
        // The event is posted before dismiss, on every close path of this dialog.
        AppGlobals.adEventBus.post(new DismissEvent(true));
        dismiss();
    }

    /**
     * Feedback is sent when the info is set, not when the dialog is shown. The method returns this
     * so calls can be chained before show.
     */
    public PopImageDialog setPopInfo(ActivityInfo2 popInfo) {
        this.popInfo = popInfo;
        loadImage(contentImage, popInfo.getPopupManualUrl());
        if (popInfo.hasReceiptType()) {
            RedPacketManager.getInstance()
                                    .sendRedPacketFeedback(popInfo.activityId, popInfo.getAwardId(), popInfo.receiptType, source);
        }
        return this;
    }

    /**
     * Loads the image as a bitmap through the application instance, so the request is not tied to
     * the dialog's activity.
     */
    public void loadImage(ImageView imageView, String imageUrl) {
        Glide.with(EDJApp.getInstance())
                   .asBitmap()
                   .load(imageUrl)
                   .into(imageView);
    }

    class ActivityAwardRequest {
        //活动ID
        @SerializedName("activityId")
        public String activityId;

        @SerializedName("awardId")
        public String awardId;

        // 触发位置
        @SerializedName("action")
        public String action;

        // 来源
        @SerializedName("channel")
        public String channel = "App";
    }
}
