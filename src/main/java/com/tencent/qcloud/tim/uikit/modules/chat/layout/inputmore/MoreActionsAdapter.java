/*
 * Shows the extra input actions as a RecyclerView list, each row an icon and a title taken from an
 * InputMoreActionUnit. setData replaces the whole list and redraws it. Binding fills a row and,
 * when a click listener has been set, makes a tap on the row report its position and row view.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import com.tencent.qcloud.tim.uikit.R;

import java.util.ArrayList;
import java.util.List;

public class MoreActionsAdapter extends RecyclerView.Adapter<MoreActionsAdapter.ActionHolder> {

    /**
     * Owned by the adapter: setData copies entries into it rather than keeping the caller's list.
     */
    private List<InputMoreActionUnit> baseActions = new ArrayList<>();
    private Context context;

    public class ActionHolder extends  RecyclerView.ViewHolder {

        private View rootView;
        private ImageView imageView;
        private TextView textView;

        public ActionHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;

            imageView = itemView.findViewById(R.id.id_iv_action);
            textView = itemView.findViewById(R.id.id_tv_action);
        }

        public View getRootView() {
            return rootView;
        }

        /**
         * Icon and title are applied only when their resource id is positive, so a unit with id 0
         * keeps whatever a recycled row showed last.
         */
        public void update(InputMoreActionUnit unit) {
            if (unit.getIconResId() > 0) {
                imageView.setImageResource(unit.getIconResId());
            }

            if (unit.getTitleId() > 0) {
                textView.setText(context.getString(unit.getTitleId()));
            }
        }
    }

    private ResultCallback2<Integer, View> clickListener;

    public MoreActionsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return baseActions.size();
    }

    public void setClickListener(ResultCallback2<Integer, View> listener) {
        clickListener = listener;
    }

    /**
     * Clears before copying, so passing an empty list leaves no rows.
     */
    public void setData(List<InputMoreActionUnit> data) {
        baseActions.clear();
        baseActions.addAll(data);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ActionHolder holder, int position) {
        holder.update(baseActions.get(position));
        // The listener is read at bind time; one set after rows are bound takes effect only when
        // they are bound again.
        if (holder.getRootView() != null && clickListener != null) {
            holder.getRootView().setOnClickListener(v -> clickListener.onResult(position, holder.getRootView()));
        }
    }

    @NonNull
    @Override
    public ActionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ActionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_input_layout_actoin,parent,false));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
