package cn.obbetor.android.client.module.mvp;

/** A presenter that drives one view while the view is attached. */
public interface MvpPresenter<V extends MvpView> {
    void attachView(V view);

    void detachView();
}
