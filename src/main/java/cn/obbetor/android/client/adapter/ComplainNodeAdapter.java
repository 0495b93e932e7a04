/*
 * List adapter for one complaint's timeline. The feedback entry, when present, takes row 0 and the
 * handling nodes follow in their list order. Data arrives through setData, which replaces the
 * whole detail and refreshes the list; until then the list is empty. Each row shows the entry's
 * text and its time.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.ComplainDetail;
import cn.obbetor.android.client.beans.ComplainNode;

/** A complaint's timeline: the complaint itself first, then each handling step with its time. */
public class ComplainNodeAdapter extends BaseAdapter {

    private final Context context;
    private ComplainDetail detail;

    public ComplainNodeAdapter(Context context) {
        this.context = context;
    }

    public void setData(ComplainDetail detail) {
        this.detail = detail;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (detail == null) return 0;
        // Example: feedback plus 3 nodes gives 4 rows, and no feedback with null nodes gives 0.
        return (detail.feedback != null ? 1 : 0) + (detail.nodes == null ? 0 : detail.nodes.size());
    }

    @Override
    public Object getItem(int position) {
        // Past the feedback row every position shifts down by one, so row 1 maps to node 0.
        if (detail.feedback != null) {
            if (position == 0) return detail.feedback;
            position--;
        }
        return detail.nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_address, parent, false);
        }
        Object item = getItem(position);
        String content;
        String time;
        // Any item that is not a node is the feedback, so its text and time are read from
        // detail.feedback directly.
        if (item instanceof ComplainNode) {
            content = ((ComplainNode) item).content;
            time = ((ComplainNode) item).time;
        } else {
            content = detail.feedback.getContent();
            time = detail.feedback.getUpdateTime();
        }
        ((TextView) convertView.findViewById(R.id.ui_address_name)).setText(content);
        ((TextView) convertView.findViewById(R.id.ui_address_detail)).setText(time);
        convertView.findViewById(R.id.ui_address_children).setVisibility(View.GONE);
        return convertView;
    }
}
