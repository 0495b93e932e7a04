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
import cn.obbetor.android.client.core.config2.model.CommentTag;

/** Remark or complaint tags of a grid; the selected ones are given by their positions ("0", "2", ...). */
public class RemarkTagAdapter extends BaseAdapter {

    private final Context context;
    private List<CommentTag> tags;
    private List<String> selectedPositions = new ArrayList<>();

    public RemarkTagAdapter(Context context, List<CommentTag> tags) {
        this.context = context;
        this.tags = tags;
    }

    public void setReasons(List<CommentTag> tags) {
        this.tags = tags;
    }

    public void setSelectedPositions(List<String> positions) {
        this.selectedPositions = positions;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public CommentTag getItem(int position) {
        return tags.get(position);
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
        TagStyle.apply((TextView) convertView, getItem(position).text,
                selectedPositions != null && selectedPositions.contains(String.valueOf(position)));
        return convertView;
    }
}
