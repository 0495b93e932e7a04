/*
 * Draws an icon over a label, and the whole view is clickable. bind() supplies the entry source,
 * item data, order id and an optional interceptor; release() drops the data and the interceptor. A
 * tap merges the police, recommend and ad lists in that order. If the merged list is empty, the
 * tap goes straight to ReportPoliceActivity; otherwise an AlertDialog lists the titles and open()
 * routes the pick.
 */
package cn.obbetor.android.client.module.safecenter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.module.safecenter.model.SafeItem;

/** The safety center button over a map or panel; a tap lists the safety functions (police, sharing, ...). */
public class SafeCenterEnterView extends LinearLayout implements View.OnClickListener {

    /**
     * The default action for a picked item, handed to the interceptor so it can run it later or
     * not at all.
     */
    public interface Proceed {
        void proceed();
    }

    /** Lets the host handle a picked function itself; calling proceed opens it as usual. */
    public interface ItemInterceptor {
        void onItemPicked(Proceed proceed, SafeItem item);
    }

    private final ImageView icon;
    private int source;
    private SafeEnterData data;
    private String orderId;
    private ItemInterceptor interceptor;

    public SafeCenterEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_secure);
        addView(icon);
        TextView label = new TextView(context);
        label.setText(R.string.ui_safe_center);
        label.setTextSize(10);
        label.setTextColor(0xff333333);
        addView(label);
        setOnClickListener(this);
    }

    public void bind(int source, SafeEnterData data, String orderId, ItemInterceptor interceptor) {
        this.source = source;
        this.data = data;
        this.orderId = orderId;
        this.interceptor = interceptor;
        // The built-in secure icon stays unless data carries a non-empty icon URL.
        if (data != null && !TextUtils.isEmpty(data.icon)) Glide.with(getContext()).load(data.icon).into(icon);
    }

    /**
     * Source and order id are kept; after this a tap finds no data and opens the police screen
     * directly.
     */
    public void release() {
        interceptor = null;
        data = null;
    }

    @Override
    public void onClick(View v) {
        final List<SafeItem> items = new ArrayList<>();
        if (data != null) {
            // The three lists must be non-null, since addAll throws on null.
            items.addAll(data.policeList);
            items.addAll(data.recommendList);
            items.addAll(data.adList);
        }
        if (items.isEmpty()) {
            ReportPoliceActivity.start(getContext(), source, orderId);
            return;
        }
        // Titles keep the items' order, so the dialog's which is an index into items.
        String[] titles = new String[items.size()];
        for (int i = 0; i < items.size(); i++) titles[i] = items.get(i).title;
        new AlertDialog.Builder(getContext()).setTitle(R.string.ui_safe_center)
                .setItems(titles, (dialog, which) -> open(items.get(which), data.policeList.contains(items.get(which))))
                .show();
    }

    private void open(final SafeItem item, boolean police) {
        // Police items open the police screen at once and never go through the interceptor.
        if (police) {
            ReportPoliceActivity.start(getContext(), source, orderId);
            return;
        }
        Proceed proceed = () -> {
            // An item with an empty url does nothing when proceeded.
            if (!TextUtils.isEmpty(item.url)) AppGlobals.orderApi.openUrl(getContext(), item.url);
        };
        if (interceptor != null) {
            interceptor.onItemPicked(proceed, item);
        } else {
            proceed.proceed();
        }
    }
}
