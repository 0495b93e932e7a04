package cn.obbetor.android.client.module.mvp;

/** The view side of a presenter pair: what an MvpPresenter is attached to. */
public interface MvpView {
}
