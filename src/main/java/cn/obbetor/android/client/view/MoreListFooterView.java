/*
 * Footer row for a load-more list: it shows a progress spinner and a status message, and
 * updateState switches both for a numeric state.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.widgets.RefreshMoreListView.RefreshMoreListView;

public class MoreListFooterView extends RefreshMoreListView.MoreListViewFooter {

    private ProgressBar progressBar;
    private TextView tvLoading;

    public MoreListFooterView(Context context) {
        super(context);
        init();
    }

    public MoreListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this view as root lets the findViewById calls below find the layout's
        // children on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_more_list_footer, this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
    }

    @Override
    protected void updateState(int state) {
        // State 1 shows the spinner with the waiting text. States 2 and 3 hide the spinner and
        // show the network-error-retry text and the no-more text. Any other value leaves both
        // views as they were.
        switch (state) {
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                tvLoading.setText(R.string.default_waiting);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                tvLoading.setText(R.string.net_error_retry);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                tvLoading.setText(R.string.no_more);
                break;
        }
    }
}
