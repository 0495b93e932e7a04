/*
 * Base layout that owns a loading dialog built from the constructor's context and exposes show,
 * hide and query calls on it. Each call is skipped when the dialog reference is null, and
 * isLoading then reports false.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.util.LoadingDialog;

public abstract class BaseView extends RelativeLayout {
    protected Context context;

    private LoadingDialog loadingHelper;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.loadingHelper = new LoadingDialog(context);
    }

    public void showLoading(String msg) {
        if (this.loadingHelper != null) {
            this.loadingHelper.showWithMessage(msg);
        }
    }

    public void showLoadingNonCancelable(String msg) {
        if (this.loadingHelper != null) {
            this.loadingHelper.show2(msg, false);
        }
    }

    public void hideLoading() {
        if (this.loadingHelper != null) {
            this.loadingHelper.dismiss2();
        }
    }

    public boolean isLoading() {
        if (this.loadingHelper != null) {
            return this.loadingHelper.isShowing();
        }
        return false;
    }

    /**
     * Dismisses through the same dismiss2 call as hideLoading, and the field still holds the
     * dialog afterwards.
     */
    public void destroyLoading() {
        if (this.loadingHelper != null) {
            this.loadingHelper.dismiss2();
        }
    }
}
