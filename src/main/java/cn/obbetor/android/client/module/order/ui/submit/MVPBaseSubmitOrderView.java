/*
 * Base for submit-order views that own an MVP presenter. The subclass supplies the presenter,
 * which is attached at construction and detached in release.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.util.AttributeSet;

import cn.obbetor.android.client.module.mvp.MvpPresenter;
import cn.obbetor.android.client.module.mvp.MvpView;

public abstract class MVPBaseSubmitOrderView<V extends MvpView, T extends MvpPresenter<V>> extends BaseSubmitOrderView {


    protected T presenter;

    public MVPBaseSubmitOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This call happens inside the base constructor, so a subclass's own field initializers
        // have not run yet when applyDefaultPadding executes.
        presenter = applyDefaultPadding();
        presenter.attachView((V) this);
    }

    protected abstract T applyDefaultPadding();


    @Override
    public void release() {
        super.release();
        presenter.detachView();
    }

}
