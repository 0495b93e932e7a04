package cn.obbetor.android.client.ui.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.daijia.DaijiaNavInfo;
import cn.obbetor.android.client.util.ListenerUtil.DeferredRunnable;

/** Order functions of the "more" dialog: icon, title and an unread badge; a tap opens the function and closes the dialog. */
public class FuncAdapter extends RecyclerView.Adapter<FuncAdapter.Holder> {

    private final List<DaijiaNavInfo> items = new ArrayList<>();
    private DeferredRunnable onOpened;

    public void setData(List<DaijiaNavInfo> data, DeferredRunnable onOpened) {
        items.clear();
        if (data != null) items.addAll(data);
        this.onOpened = onOpened;
        notifyDataSetChanged();
    }

    public void updateUnreadCount(int index, int count) {
        if (index < 0 || index >= items.size()) return;
        items.get(index).setUnReadCount(count);
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_item_func, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final DaijiaNavInfo item = items.get(position);
        OrderFuncBinder.bind(holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isClickable()) return;
                if (!TextUtils.isEmpty(item.getUrl())) AppGlobals.orderApi.openUrl(v.getContext(), item.getUrl());
                if (onOpened != null) onOpened.run();
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    /** Fills a function cell (R.layout.ui_item_func) from its entry. */
    public static final class OrderFuncBinder {
        private OrderFuncBinder() {
        }

        public static void bind(View cell, DaijiaNavInfo item) {
            ((TextView) cell.findViewById(R.id.ui_func_title)).setText(item.getTitle());
            ImageView icon = (ImageView) cell.findViewById(R.id.ui_func_icon);
            if (item.iconRes != 0) {
                icon.setImageResource(item.iconRes);
            } else if (!TextUtils.isEmpty(item.getIcon())) {
                Glide.with(cell.getContext()).load(item.getIcon()).into(icon);
            }
            TextView badge = (TextView) cell.findViewById(R.id.ui_func_badge);
            badge.setVisibility(item.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
            badge.setText(String.valueOf(item.getUnReadCount()));
            cell.setAlpha(item.isClickable() ? 1f : 0.4f);
        }
    }
}
