package cn.obbetor.android.client.maps;

import cn.obbetor.android.client.views.RefreshListener;

/** Pull-to-refresh on the nearby-driver list: asks for the drivers again. */
class ListItemListener implements RefreshListener {
    private static final int MSG_REQUEST_DATA = 7;
    private final EDJMapActivity activity;

    ListItemListener(EDJMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.handler.sendEmptyMessage(MSG_REQUEST_DATA);
    }
}
