package cn.obbetor.android.client.view;

/** Told by OrderTabsView when a tab is chosen; isFromUser is false for the first notice after setTabs. */
public interface OnTabChangeListener {
    void onTabChanged(OrderTabsView tabView, int position, boolean isFromUser);
}
