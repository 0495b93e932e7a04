/*
 * Takes the server's signature reply for ImManager.initAndLogin and feeds it back in. A non-null
 * SigInfo restarts initAndLogin with its signature and the original callback, and a null reply
 * ends the flow. A failed request clears the stored signature and stops without retrying, so the
 * callback never runs.
 */
package cn.obbetor.android.client.tim;

import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.account.model.SigInfo;
import cn.obbetor.android.client.util.ListenerUtil.DeferredRunnable;

import com.android.volley.VolleyError;

class SigLoginCallback implements ResponseListener<SigInfo> {

    final ImManager manager;
    final DeferredRunnable callback;

    SigLoginCallback(ImManager manager, DeferredRunnable callback){
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(RequestHandle requestHandle, SigInfo response) {
        if (response != null) {
            manager.initAndLogin(response.getSig(), callback);
        }
    }

    @Override
    public void onError(RequestHandle requestHandle, VolleyError error) {
        Logger.d("TUIKit"," >>> sig获取失败："+error);
        ImUserInfo.getInstance().setToken("");
    }
}
