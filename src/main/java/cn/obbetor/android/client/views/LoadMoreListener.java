package cn.obbetor.android.client.views;

/** Asked by a MyListView for the next page. */
public interface LoadMoreListener {
    void onLoadMore();
}
