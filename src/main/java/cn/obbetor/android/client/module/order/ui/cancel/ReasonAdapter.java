/*
 * Backs a list of cancel reasons where each row is checkable text. Selection lives in each
 * Reason's isSelected, so the caller's list itself carries the choice. toggleItem flips the flag,
 * updates the tapped row in place and tells the listener. getView redraws rows from that flag.
 */
package cn.obbetor.android.client.module.order.ui.cancel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.Reason;

/** Cancel reasons with a check mark each; several may be checked (kept in Reason.isSelected). */
public class ReasonAdapter extends BaseAdapter {

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    private final Context context;
    private final List<Reason> reasons;
    /**
     * Optional; null means toggles go unreported.
     */
    private OnSelectionChangedListener listener;

    public ReasonAdapter(Context context, List<Reason> reasons) {
        this.context = context;
        this.reasons = reasons;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /** Flips the reason at position and shows the new state on its row. */
    public void toggleItem(int position, View view) {
        // Also returns for a null list, since getCount is 0 then.
        if (position < 0 || position >= getCount()) return;
        Reason reason = getItem(position);
        reason.isSelected = !reason.isSelected;
        // Only the given row is updated, with no full redraw; a null view still flips the flag and
        // notifies.
        CheckedTextView text = view == null ? null : (CheckedTextView) view.findViewById(R.id.ui_check_text);
        if (text != null) text.setChecked(reason.isSelected);
        if (listener != null) listener.onSelectionChanged();
    }

    @Override
    public int getCount() {
        return reasons == null ? 0 : reasons.size();
    }

    @Override
    public Reason getItem(int position) {
        return reasons.get(position);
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
        Reason reason = getItem(position);
        CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.ui_check_text);
        text.setText(reason.text);
        // Set on every bind, because a recycled row would otherwise keep the previous reason's
        // check.
        text.setChecked(reason.isSelected);
        return convertView;
    }
}
