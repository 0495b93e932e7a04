package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;

/** ListView whose footer offers to load the next page; a tap on the footer asks the listener for more. */
public class MoreFooterListView extends ListView {

    public interface OnLoadMoreListener {
        /** The next page (0-based) is wanted. */
        void onLoadMore(int page);

        /** A page arrived. */
        default void onLoadComplete(int page) {
        }

        /** Loading a page failed. */
        default void onLoadError(String message) {
        }
    }

    /** Items the server sends per page. */
    public static final int PAGE_SIZE = 10;

    private final TextView footer;
    private boolean footerAdded;
    private OnLoadMoreListener loadMoreListener;

    public MoreFooterListView(Context context) {
        this(context, null);
    }

    public MoreFooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(0xff999999);
        footer.setMinHeight((int) (44 * context.getResources().getDisplayMetrics().density));
        footer.setText(R.string.ui_list_load_more);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreListener != null) {
                    footer.setText(R.string.ui_list_loading);
                    loadMoreListener.onLoadMore(loadedCount() / PAGE_SIZE);
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** Adds the footer, before the adapter is set so it is kept. */
    public void initFooter() {
        if (!footerAdded) {
            addFooterView(footer, null, true);
            footerAdded = true;
        }
    }

    public void hideFooter() {
        if (footerAdded) {
            removeFooterView(footer);
            footerAdded = false;
        }
    }

    /** Shows the footer with this text; an empty text gives the default "load more". */
    public void setFooterText(String text) {
        initFooter();
        if (TextUtils.isEmpty(text)) {
            footer.setText(R.string.ui_list_load_more);
        } else {
            footer.setText(text);
        }
    }

    /** Shows how many results are left to load, or hides the footer when none are. */
    public void setRemainingCount(int remaining) {
        if (remaining > 0) {
            setFooterText(getContext().getString(R.string.ui_list_remaining, remaining));
        } else {
            hideFooter();
        }
    }

    /** A page request ended: the footer offers more again. */
    public void loadComplete() {
        footer.setText(R.string.ui_list_load_more);
    }

    /** A page of count items arrived; a short page is the last one, so the footer goes. */
    public void loadFinished(int count) {
        if (loadMoreListener != null) loadMoreListener.onLoadComplete(Math.max(0, (loadedCount() - 1) / PAGE_SIZE));
        if (count < PAGE_SIZE) {
            hideFooter();
        } else {
            initFooter();
            loadComplete();
        }
    }

    /** A page request failed: the footer shows why and can be tapped to retry. */
    public void loadFailed(String message) {
        setFooterText(message);
        if (loadMoreListener != null) loadMoreListener.onLoadError(message);
    }

    /** The search has total results; the footer shows how many are not in the list yet. */
    public void setTotalCount(int total) {
        setRemainingCount(total - loadedCount());
    }

    private int loadedCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    public void release() {
        loadMoreListener = null;
    }
}
