/*
 * Hands a web-view invoice authorisation URL to the WeChat app through the WeChat open SDK. An
 * empty or null URL does nothing, and a device without WeChat only gets a toast; otherwise a
 * WXInvoiceAuthInsert request carrying the URL is sent.
 */
package cn.obbetor.android.client.module.account;

import android.text.TextUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;

import com.tencent.mm.opensdk.modelbiz.WXInvoiceAuthInsert;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Hands a WeChat invoice authorisation page (from the web view) to WeChat. */
public class WxTicketHelper {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    public static void requestAuthorize(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A fresh IWXAPI is built from the application instance on every call, so nothing is
        // cached between calls.
        IWXAPI api = WXAPIFactory.createWXAPI(EDJApp.getInstance(), WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtil.showMessage("请先安装微信");
            return;
        }
        WXInvoiceAuthInsert.Req req = new WXInvoiceAuthInsert.Req();
        req.url = url;
        api.sendReq(req);
    }
}
