/*
 * List adapter for the user's feedback threads in the shared address row layout. The main line
 * shows the content, and the detail line shows the last update time with a reply count. setData
 * swaps in a new list and refreshes the view.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.FeedbackItemInfo;

/** The user's feedback threads: text, time of the last update, and the number of replies. */
public class FeedbackListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts as an empty list and is never set to null, so getCount needs no null check.
     */
    private List<FeedbackItemInfo> items = new ArrayList<>();

    public FeedbackListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<FeedbackItemInfo> items) {
        // A null list is replaced by an empty one to keep the field non-null.
        this.items = items == null ? new ArrayList<FeedbackItemInfo>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        FeedbackItemInfo item = items.get(position);
        ((TextView) convertView.findViewById(R.id.ui_address_name)).setText(item.getContent());
        String detail = item.getUpdateTime() == null ? "" : item.getUpdateTime();
        // The reply count appears only when it is positive. For example, 2 replies give the time,
        // two spaces, then the ui_feedback_replies string formatted with 2.
        if (item.getReplyNum() > 0) detail += "  " + context.getString(R.string.ui_feedback_replies, item.getReplyNum());
        ((TextView) convertView.findViewById(R.id.ui_address_detail)).setText(detail);
        convertView.findViewById(R.id.ui_address_children).setVisibility(View.GONE);
        return convertView;
    }
}
