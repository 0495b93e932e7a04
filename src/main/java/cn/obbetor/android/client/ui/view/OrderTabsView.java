/*
 * Shows a strip of numbered order tabs ("订单1", "订单2", …), a line of driver text and two divider
 * lines whose visibility follows the first two. updateTabs rebuilds the tabs later on the UI
 * thread, selects one and reports it to the OrderTabsListener. The listener's third argument says
 * whether a selection was already reported for the current set of tabs. Highlight points are kept
 * as a list of indices that outlives rebuilds and is re-applied to whatever tabs exist. Size
 * changes are forwarded to the listener.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.view_order_tabs)
public class OrderTabsView extends LinearLayout {

    @ViewMapping(R.id.view_top_line)
    private View topLine;

    @ViewMapping(R.id.ll_item_container)
    private LinearLayout itemContainer;

    @ViewMapping(R.id.tv_customer_phone)
    private TextView customerPhoneView;

    @ViewMapping(R.id.view_line)
    private View lineView;

    private OrderTabsListener listener;
    private int tabCount;
    /**
     * False until the first selection after an updateTabs is reported, so onTabSelected gets false
     * for the initial selection and true for later clicks.
     */
    private boolean notified = false;

    private List<OrderTab> tabs = new ArrayList<>();
    private List<OrderTab> recycledTabs = new ArrayList<>();

    /**
     * -1 means no tab is selected; notifySelected skips negative indices.
     */
    private int selectedIndex = -1;
    /**
     * Indices are kept across updateTabs runs and may point past the current tabs;
     * refreshHighlights only shows those that exist.
     */
    private List<Integer> highlightedIndices = new ArrayList<>();
    /**
     * Lets updateTabs pass the current size to the listener once, on its first run.
     */
    private boolean firstLayout = true;

    public OrderTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    public void updateTabs(final int count, final int selected) {
        // The rebuild runs later on the view's message queue, not inside this call, so the width
        // and height read below are those the view has by then.
        post(new Runnable() {
            @Override
            public void run() {
                recycleTabs();
                // Resetting the selection makes selectTab treat the requested index as a change
                // even if it equals the old one, so the new tabs get styled and the listener is
                // told again.
                selectedIndex = -1;
                // With zero or one order the strip is hidden and no selection is reported;
                // tabCount and notified keep their old values.
                if (count < 2) {
                    itemContainer.setVisibility(View.GONE);
                } else {
                    itemContainer.setVisibility(View.VISIBLE);
                    notified = false;
                    tabCount = count;
                    for (int i = 0; i < count; i++) {
                        tabs.add(createTab(i));
                    }

                    // selected is not range-checked: with 3 tabs and selected 5 no tab is styled
                    // but index 5 is still reported, while a negative value reports nothing.
                    selectTab(selected);
                }

                if (firstLayout) {
                    if (listener != null) {
                        listener.onSizeChanged(getWidth(), getHeight());
                    }
                    firstLayout = false;
                }

                // Tabs come out of createTab with their points hidden, so stored highlights are
                // shown again here.
                refreshHighlights();
                updateDividers();
            }
        });
    }

    public void updateDriverText(boolean visible, String driverName, boolean isDispatching) {
        if (!visible) {
            customerPhoneView.setVisibility(GONE);
        } else {
            customerPhoneView.setVisibility(VISIBLE);
            if (isDispatching) {
                customerPhoneView.setText("请耐心等待司机接单");
            } else {
                // The dispatching text takes precedence over any name; a null or empty name shows
                // the fallback label.
                customerPhoneView.setText(TextUtils.isEmpty(driverName) ? "未知车主" : String.format("车主 %s", driverName));
            }
        }

        updateDividers();
    }

    public void setListener(OrderTabsListener listener) {
        this.listener = listener;
    }

    public void highlightTab(int index) {
        // An index is stored at most once, and may be stored before a tab with that index exists.
        if (!highlightedIndices.contains(index)) {
            highlightedIndices.add(index);
        }
        refreshHighlights();
    }

    public void clearHighlights() {
        // Empties the stored indices too, so the next rebuild shows no points.
        highlightedIndices.clear();
        for (OrderTab tab : tabs) {
            tab.hidePoint();
        }
    }

    private void selectTab(int newIndex) {
        // Clicking the tab that is already selected neither restyles nor notifies.
        if (newIndex != selectedIndex) {
            selectedIndex = newIndex;

            for (int i = 0; i < tabs.size(); i++) {
                OrderTab tab = tabs.get(i);
                tab.setSelected(i == newIndex);
            }

            notifySelected(newIndex);
        }
    }

    private void notifySelected(int index) {
        // notified turns true after the first report even when no listener is set.
        if (index >= 0) {
            if (listener != null) {
                listener.onTabSelected(this, index, notified);
            }
            notified = true;
        }
    }

    @ViewMapping(R.layout.item_orders_tab)
    class OrderTab {

        @ViewMapping(R.id.tv_title)
        private TextView titleView;
        @ViewMapping(R.id.iv_point)
        private ImageView pointView;
        @ViewMapping(R.id.view_line)
        private View tabLineView;

        private View rootView;
        private boolean selected = false;
        private int index;

        public OrderTab() {
            rootView = ViewMapUtil.map(this);
        }

        public void setSelected(boolean selected) {
            if (selected != this.selected) {
                if (selected) {
                    tabLineView.setVisibility(View.VISIBLE);
                    titleView.setTextColor(Color.parseColor("#09A6ED"));
                } else {
                    tabLineView.setVisibility(View.GONE);
                    titleView.setTextColor(Color.parseColor("#333333"));
                }
                this.selected = selected;
            }
        }

        public void showPoint() {
            pointView.setVisibility(View.VISIBLE);
        }

        public void hidePoint() {
            pointView.setVisibility(View.GONE);
        }

        public int getIndex() {
            return index;
        }

        public void bindIndex(int index) {
            this.index = index;
            // The label is one-based: index 0 shows "订单1".
            titleView.setText(String.format("订单%d", index + 1));
        }

        public void reset() {
            setSelected(false);
            hidePoint();
        }
    }

    private OrderTab createTab(int index) {

        OrderTab tab;

        // A recycled tab is taken from the front of the list if there is one; otherwise a new view
        // is inflated.
        if (recycledTabs.size() > 0) {
            tab = recycledTabs.get(0);
            recycledTabs.remove(0);
        } else {
            tab = new OrderTab();
        }

        tab.reset();

        tab.bindIndex(index);

        // Zero width with weight 1 gives every tab an equal share of the container's width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        itemContainer.addView(tab.rootView, lp);

        final OrderTab clicked = tab;
        tab.rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the index bound to the tab when it is clicked, so a reused tab reports its
                // new index.
                selectTab(clicked.getIndex());
            }
        });

        return tab;
    }

    private void refreshHighlights() {
        for (Integer index : highlightedIndices) {
            if (index >= 0 && index < tabs.size()) {
                tabs.get(index).showPoint();
            }
        }
    }

    private void recycleTabs() {
        // Detaches every tab view before the tab list is changed; createTab adds views back one by
        // one.
        itemContainer.removeAllViews();

        tabs.clear();
        recycledTabs.addAll(tabs);
    }

    private void updateDividers() {
        // The inner line appears only when both the tabs and the driver text are visible; the top
        // line appears when at least one of them is.
        if (itemContainer.getVisibility() == VISIBLE && customerPhoneView.getVisibility() == VISIBLE) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }

        if (itemContainer.getVisibility() == VISIBLE || customerPhoneView.getVisibility() == VISIBLE) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forwards every size change, in addition to the single call from the first updateTabs
        // run.
        if (listener != null) {
            listener.onSizeChanged(w, h);
        }
    }
}
