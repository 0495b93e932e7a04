package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.views.RefreshListener;

/** Pull-to-refresh on the order list: reloads the first page, replacing the list. */
class ListRefreshListener implements RefreshListener {
    private final OrderListActivity activity;

    ListRefreshListener(OrderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.resetPaging();
        activity.loadMode = 1;
        activity.start2();
    }
}
