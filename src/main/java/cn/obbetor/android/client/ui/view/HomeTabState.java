package cn.obbetor.android.client.ui.view;

/** How the home screen's business tabs are laid out: 1 while the submit panel covers the map, 0 otherwise. */
public final class HomeTabState {

    public static volatile int mode;

    private HomeTabState() {
    }
}
