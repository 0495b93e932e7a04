package cn.obbetor.android.client.ui.view;

/** Listens to an OrderTabsView: tab picks, and size changes of the tab bar. */
public interface OrderTabsListener {

    /** fromUser is false for the selection made when the tabs are set up. */
    void onTabSelected(OrderTabsView tabs, int index, boolean fromUser);

    default void onSizeChanged(int width, int height) {
    }
}
