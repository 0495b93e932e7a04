package cn.obbetor.android.client.ui.view;

/** Whether an ad overlay or an ad dialog covers the home screen; other popups wait while one does. */
public final class AdState {

    public static volatile boolean overlayShowing;
    public static volatile boolean dialogShowing;

    private AdState() {
    }
}
