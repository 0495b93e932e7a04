/*
 * Glide hands this target either the loaded cover bitmap or a load failure. Either outcome ends in
 * exactly one WeChat mini-program share, built from the JSON params the web page passed in. When a
 * cover is present, it is scaled and compressed into the message thumbnail. The outcome goes back
 * to the page through the JS bridge callback as "ok" or "failed".
 */
package cn.obbetor.android.client.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.obbetor.android.base.util.WebViewJavascriptBridge.WVJBResponseCallback;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.module.account.WxTicketHelper;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/** Receives the cover image of a web page's mini-program share and sends the share to WeChat. */
public class ShareImageTarget extends CustomTarget<Bitmap> {

    /**
     * May be null; reply then drops the result instead of calling it.
     */
    private final WVJBResponseCallback callback;
    /**
     * Read for the keys link, userName, path, title and desc; optString yields "" for any key that
     * is absent.
     */
    private final JSONObject params;

    public ShareImageTarget(WVJBResponseCallback callback, JSONObject params) {
        this.callback = callback;
        this.params = params;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        share(resource);
    }

    /**
     * A failed cover load still shares, just without a thumbnail, so the page always gets an
     * answer.
     */
    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        share(null);
    }

    /**
     * Nothing to release: the bitmap is only used inside share and is not kept.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    private void share(Bitmap cover) {
        // Without WeChat installed, the share stops here and the page is told "failed".
        IWXAPI api = WXAPIFactory.createWXAPI(EDJApp.getInstance(), WxTicketHelper.WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            reply("failed");
            return;
        }
        WXMiniProgramObject program = new WXMiniProgramObject();
        program.webpageUrl = params.optString("link");
        program.userName = params.optString("userName");
        program.path = params.optString("path");
        WXMediaMessage message = new WXMediaMessage(program);
        message.title = params.optString("title");
        message.description = params.optString("desc");
        if (cover != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Scaled to a fixed 300x240 whatever the source aspect ratio, then JPEG-compressed at
            // quality 80 into the thumbnail bytes.
            Bitmap.createScaledBitmap(cover, 300, 240, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes the transaction tag differ between shares.
        req.transaction = "miniProgram" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends the share into a chat session rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // The reply only reflects sendReq's boolean, true becoming "ok" and false "failed".
        reply(api.sendReq(req) ? "ok" : "failed");
    }

    private void reply(String result) {
        if (callback != null) {
            callback.callback(result);
        }
    }
}
