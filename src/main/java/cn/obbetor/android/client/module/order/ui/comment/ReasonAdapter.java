/*
 * Feeds a grid of tag-styled reasons, marking a row selected when its position, as a decimal
 * string, is in the selected list.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.Reason;

/** Comment reasons or remark/complaint tags as tags of a grid; the selected ones are given by their positions ("0", "2", ...). */
public class ReasonAdapter extends BaseAdapter {

    private final Context context;
    /**
     * May be replaced by setReasons; the grid shows the new list only after notifyDataSetChanged.
     */
    private List<? extends Reason> reasons;
    /**
     * Holds the caller's list as given, so the caller's later changes show on the next redraw;
     * null means nothing is selected.
     */
    private List<String> selectedPositions = new ArrayList<>();

    public ReasonAdapter(Context context, List<? extends Reason> reasons) {
        this.context = context;
        this.reasons = reasons;
    }

    public void setReasons(List<? extends Reason> reasons) {
        this.reasons = reasons;
    }

    public void setSelectedPositions(List<String> positions) {
        this.selectedPositions = positions;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_tag, parent, false);
        }
        // The inflated layout's root must be a TextView for this cast; position 2 is selected when
        // the list holds "2".
        TagStyle.apply((TextView) convertView, getItem(position).text,
                selectedPositions != null && selectedPositions.contains(String.valueOf(position)));
        return convertView;
    }
}
