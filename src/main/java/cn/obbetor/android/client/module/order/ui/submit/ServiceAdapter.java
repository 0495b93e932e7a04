/*
 * Adapter over a ServiceItem list, drawn as CheckedTextViews. A tap flips the item's selected
 * string in place; in single mode selecting first clears every other item. It then rebuilds the
 * selected list, refreshes the views and tells the static listener the selection, the tapped item
 * and whether it counts as an incentive. setServices keeps the caller's list reference, so toggles
 * change the caller's own items.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.beans.ServiceItem;

/** Added services of an order as tappable chips; a tap toggles the service ("1" selected, "0" not). */
public class ServiceAdapter extends BaseAdapter {

    public interface OnServicesSelectedListener {
        void onServicesSelected(List<ServiceItem> selected, ServiceItem item, boolean hasIncentiveSelected, boolean isReseted);
    }

    /** In this mode at most one service is selected at a time. */
    public static final String MODE_SINGLE = "single";

    /**
     * Static, so one listener is shared by every adapter instance; the last one set receives the
     * taps from all of them.
     */
    private static OnServicesSelectedListener listener;

    private final Context context;
    private List<ServiceItem> services = new ArrayList<>();
    private String serviceMode;
    private boolean hasDynamicFee;

    public ServiceAdapter(Context context) {
        this.context = context;
    }

    public static void setOnServicesSelectedListener(OnServicesSelectedListener l) {
        listener = l;
    }

    public void setServices(List<ServiceItem> services) {
        // null is replaced by an empty list, so getCount returns 0 and getView is never asked for
        // an item.
        this.services = services == null ? new ArrayList<ServiceItem>() : services;
    }

    public void setServiceMode(String mode) {
        this.serviceMode = mode;
    }

    /** With a dynamic fee on the order, a selection counts as an incentive for the driver. */
    public void setHasDynamicFee(boolean hasDynamicFee) {
        this.hasDynamicFee = hasDynamicFee;
    }

    private static boolean isSelected(ServiceItem item) {
        // Both "1" and "true" read as selected, but toggle only ever writes "1" or "0".
        return "1".equals(item.selected) || "true".equals(item.selected);
    }

    private void toggle(ServiceItem item) {
        boolean select = !isSelected(item);
        // Only selecting clears the others. In single mode with A selected, tapping B sets all to
        // "0" and then B to "1", giving [B]. Tapping B again deselects it, giving [], and no other
        // item is touched.
        if (select && MODE_SINGLE.equals(serviceMode)) {
            for (ServiceItem s : services) s.selected = "0";
        }
        item.selected = select ? "1" : "0";
        List<ServiceItem> selected = new ArrayList<>();
        for (ServiceItem s : services) {
            if (isSelected(s)) selected.add(s);
        }
        notifyDataSetChanged();
        // The incentive flag is true only with a dynamic fee and at least one selected service;
        // isReseted is always false for a tap.
        if (listener != null) listener.onServicesSelected(selected, item, hasDynamicFee && !selected.isEmpty(), false);
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public ServiceItem getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_check_text, parent, false);
        }
        final ServiceItem item = getItem(position);
        CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.ui_check_text);
        text.setText(item.title);
        text.setChecked(isSelected(item));
        // The listener is set again on every bind because convertView is recycled, so the click
        // always toggles the item now shown in that view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item);
            }
        });
        return convertView;
    }
}
