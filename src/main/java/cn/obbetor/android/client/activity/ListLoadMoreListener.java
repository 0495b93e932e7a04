package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.views.LoadMoreListener;

/** Load-more on the order list: asks for the next page, appended to the list. */
class ListLoadMoreListener implements LoadMoreListener {
    private final OrderListActivity activity;

    ListLoadMoreListener(OrderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        activity.pageIndex++;
        activity.loadMode = 2;
        activity.start2();
    }
}
