/*
 * Lays out an order's function entries as equal-width cells in one horizontal row and turns taps
 * into calls on an OrderListCallback. Each setFuncs call rebuilds the row: it copies the entries,
 * shows up to five cells and, when there are more, gives the last cell to a "more" entry that
 * passes the whole list on. A tap maps the entry's URL to a PageRoute and picks the callback
 * method by that route. release drops the callback and every cell.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.daijia.DaijiaNavInfo;
import cn.obbetor.android.client.module.order.ui.current.OrderListCallback;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.ui.view.FuncAdapter;

/**
 * The order flow's row of functions (contact, destination, share, police, chat, call, ...). With more
 * than five, four are shown and the fifth cell opens the rest. Taps go to the callback by route.
 */
public class OrderFlowFuncView extends LinearLayout {

    /**
     * With seven entries, four are shown plus the "more" cell; with exactly five, all five are
     * shown and no "more" cell appears.
     */
    private static final int MAX_CELLS = 5;

    private final List<DaijiaNavInfo> funcs = new ArrayList<>();
    private OrderListCallback callback;

    public OrderFlowFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * True when the entry's URL resolves to the chat-entry route; entries without an app URL never
     * match.
     */
    public static boolean isChatEntry(DaijiaNavInfo nav) {
        return routeOf(nav) == PageRoute.OrderFlowChatEntry;
    }

    private static PageRoute routeOf(DaijiaNavInfo nav) {
        String url = nav == null ? null : nav.getUrl();
        if (TextUtils.isEmpty(url) || !url.startsWith("obbetor://")) return null;
        return PageRoute.fromCode(PageRoute.parseIdFromUrl(url));
    }

    public void setFuncs(List<DaijiaNavInfo> navInfos, OrderListCallback callback) {
        this.callback = callback;
        funcs.clear();
        if (navInfos != null) funcs.addAll(navInfos);
        removeAllViews();
        // Copying, clearing the views and rebuilding means a repeated call never leaves cells of
        // an earlier list behind.
        boolean more = funcs.size() > MAX_CELLS;
        int shown = more ? MAX_CELLS - 1 : funcs.size();
        for (int i = 0; i < shown; i++) {
            final DaijiaNavInfo nav = funcs.get(i);
            addCell(nav, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries that report themselves not clickable still get a cell but ignore
                    // taps.
                    if (nav.isClickable()) dispatch(nav);
                }
            });
        }
        if (more) {
            View cell = addCell(null, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "more" cell hands over the full list, including the entries already
                    // shown as cells.
                    if (OrderFlowFuncView.this.callback != null) OrderFlowFuncView.this.callback.onOrdersLoaded(funcs);
                }
            });
            ((TextView) cell.findViewById(R.id.ui_func_title)).setText(R.string.ui_func_more);
            ((ImageView) cell.findViewById(R.id.ui_func_icon)).setImageResource(android.R.drawable.ic_menu_more);
        }
    }

    /** Adds a function cell, filled from nav unless nav is null. */
    private View addCell(DaijiaNavInfo nav, OnClickListener click) {
        View cell = LayoutInflater.from(getContext()).inflate(R.layout.ui_item_func, this, false);
        if (nav != null) FuncAdapter.OrderFuncBinder.bind(cell, nav);
        cell.setOnClickListener(click);
        // Width 0 with weight 1 splits the row evenly among the cells.
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    private void dispatch(DaijiaNavInfo nav) {
        if (callback == null) return;
        PageRoute route = routeOf(nav);
        // Each known route goes to its own callback method; entries with an unknown route or no
        // route fall through to onOrderUpdated.
        if (route == PageRoute.OrderFlowModifyContact) {
            callback.onClear();
        } else if (route == PageRoute.OrderFlowModifyDestination) {
            callback.onCancel();
        } else if (route == PageRoute.JourneyShare) {
            callback.onOrderSelected(nav);
        } else if (route == PageRoute.CallPolice) {
            callback.onOrderAdded(nav);
        } else if (route == PageRoute.OrderFlowChatEntry) {
            callback.onOrderRemoved(nav);
        } else {
            callback.onOrderUpdated(nav);
        }
    }

    public void release() {
        callback = null;
        funcs.clear();
        removeAllViews();
    }
}
