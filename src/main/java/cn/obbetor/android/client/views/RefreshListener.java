package cn.obbetor.android.client.views;

/** Told by a MyListView that the user pulled to refresh. */
public interface RefreshListener {
    void onRefresh();
}
