package cn.obbetor.android.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.util.LoadingDialog;

/**
 * Base for custom views. Each view holds its own LoadingDialog built on its context. Subclasses
 * call releaseLoading when the helper is no longer needed.
 */
public abstract class BaseView extends RelativeLayout {
    protected Context context;
    private LoadingDialog loadingHelper;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadingHelper = new LoadingDialog(context);
    }

    public void showLoading(String msg) {
        if (loadingHelper != null) {
            loadingHelper.showWithMessage(msg);
        }
    }

    public void dismissLoading() {
        if (loadingHelper != null) {
            loadingHelper.dismiss2();
        }
    }

    public void showUncancelableLoading(String msg) {
        if (loadingHelper != null) {
            loadingHelper.show2(msg, false);
        }

    }

    protected void releaseLoading() {
        if (loadingHelper != null) {
            loadingHelper.dismiss2();
        }
    }
}
