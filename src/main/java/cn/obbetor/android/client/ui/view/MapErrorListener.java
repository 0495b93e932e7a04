package cn.obbetor.android.client.ui.view;

/** Hears the retry button of an EDJMapErrorView, with the kind of error it showed. */
public interface MapErrorListener {
    void onRetry(int errorType);
}
