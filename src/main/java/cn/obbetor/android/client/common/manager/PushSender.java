package cn.obbetor.android.client.common.manager;

import android.content.Context;

import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.tracking.BannerEventBuilder;
import cn.obbetor.android.client.util.LoadingDialog;

/** The share menu (WeChat friends or moments) through ShareManager, with a waiting dialog while it is prepared. */
public class PushSender {

    public interface ResultCallback {
        void onCancel();

        void onSuccess(String result);

        void onFailure(String result);
    }

    private final LoadingDialog loadingDialog;
    private BannerEventBuilder actionEvent;

    public PushSender(Context context) {
        loadingDialog = new LoadingDialog(context);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            loadingDialog.showDefault();
        } else {
            loadingDialog.dismiss2();
        }
    }

    /** Tracked once the share succeeds. */
    public void setActionEvent(BannerEventBuilder actionEvent) {
        this.actionEvent = actionEvent;
    }

    public void share(String title, String desc, String imgUrl, String url, String showType, String from,
                      final ResultCallback callback) {
        setLoading(false);
        ShareManager.getInstance().setFromWeb(true);
        ShareManager.getInstance().share(title, desc, imgUrl, url, showType, from, new ShareManager.ShareMenuCallback() {
            @Override
            public void onSuccess(String menuId) {
                if (actionEvent != null) {
                    actionEvent.track();
                }
                if (callback != null) {
                    callback.onSuccess(menuId);
                }
            }

            @Override
            public void onFailed(String menuId) {
                if (callback != null) {
                    callback.onFailure(menuId);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /** An order's share (dialog title, title, text, image, page), remembered for the order. */
    public void send(String dialogTitle, String title, String desc, String imgUrl, String url, String showType,
                     String from, String orderId, String seedId, String channel, boolean fromPush) {
        ShareManager.getInstance().share(dialogTitle, title, desc, imgUrl, url, showType, from, orderId, seedId,
                channel, fromPush);
    }
}
