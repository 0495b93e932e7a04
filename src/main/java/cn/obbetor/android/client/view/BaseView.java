/*
 * Abstract RelativeLayout base that gives subclasses a waiting indicator backed by LoadingDialog.
 * The dialog is created once in the constructor from the same context and then reused. The
 * showWaiting variants open it with or without a message, showWaitingNotCancelable passes false to
 * show2, and isLoading and hideWaiting let subclasses query and close it.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.util.LoadingDialog;

/**
 * 基本功能的View
 * 名称：BaseView 描述 提供基本功能，主要是Activity和View的交互接口声明
 */
public abstract class BaseView extends RelativeLayout {

    /**
     * Kept for subclasses so they can reach resources or start dialogs without calling
     * getContext().
     */
    protected Context context;

    private LoadingDialog waitingDialog;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        waitingDialog = new LoadingDialog(context);
    }

    /**
     * 显示WAITING
     *
     * @param msg
     *            显示的消息
     */
    public void showWaiting(String msg) {
        if (waitingDialog != null) {
            waitingDialog.showWithMessage(msg);
        }
    }

    /**
     * 显示WAITING,无内容
     */
    public void showWaiting() {
        if (waitingDialog != null) {
            waitingDialog.showDefault();
        }
    }

    /**
     * 显示WAITING 不可取消
     *
     * @param msg
     *            显示的消息
     */
    public void showWaitingNotCancelable(String msg) {
        if (waitingDialog != null) {
            waitingDialog.show2(msg, false);
        }
    }

    protected boolean isLoading() {
        return waitingDialog != null && waitingDialog.isShowing();
    }

    /**
     * 取消WAITING
     */
    protected void hideWaiting() {
        if (waitingDialog != null) {
            waitingDialog.dismiss2();
        }
    }
}
