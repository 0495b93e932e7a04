package cn.obbetor.android.client.views;

import android.content.Context;
import android.view.View;

/** Click on a MyListView's footer: asks the list's load-more listener for the next page. */
class FooterClickListener implements View.OnClickListener {

    private final MyListView listView;

    FooterClickListener(MyListView listView, Context context) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (listView.loadMoreListener != null) listView.loadMoreListener.onLoadMore();
    }
}
