package cn.obbetor.android.client.module.ecoins;

import android.content.Context;
import android.util.AttributeSet;

import cn.obbetor.android.client.view.ECoinsList;

/** The e-coin history page of the account screen: cleared and loaded from the first page each time it is shown. */
public class ECoinsListView extends ECoinsList {

    public ECoinsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        if (coinInfos != null) coinInfos.clear();
        refreshAdapter();
    }

    public void loadData() {
        requestData(true);
    }

    /** A page swipe ends a pull-to-refresh that is left open. */
    public void onPagerScrollStateChanged() {
        loadMore();
    }
}
