package cn.obbetor.android.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.util.LoadingHelper;

/**
 * Base for custom views. Each view holds its own LoadingHelper built on its context. Subclasses
 * call releaseLoading when the helper is no longer needed.
 */
public abstract class BaseView extends RelativeLayout {
    protected Context context;
    private LoadingHelper loadingHelper;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadingHelper = new LoadingHelper(context);
    }

    public void showLoading(String msg) {
        if (loadingHelper != null) {
            loadingHelper.show(msg);
        }
    }

    public void dismissLoading() {
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    public void showUncancelableLoading(String msg) {
        if (loadingHelper != null) {
            loadingHelper.show(msg, false);
        }

    }

    protected void releaseLoading() {
        if (loadingHelper != null) {
            loadingHelper.release();
        }
    }
}
