/*
 * Shows a feedback conversation as chat bubbles. Each item's user value picks the side: 1 is a
 * system reply in a gray bubble on the left, and anything else is the user's own message in a blue
 * bubble on the right. addItem appends one message and updateData replaces all of them; both
 * refresh the list.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.FeedbackDetailItemInfo;
import cn.obbetor.android.client.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDetailAdapter extends BaseAdapter {
    private Context                         context;
    private LayoutInflater                  mInflater;
    private List<FeedbackDetailItemInfo>    data;

    /**
     * Pixel sizes are converted once from dp in the constructor so getView does not convert them
     * for each row. 17dp pads the left of gray bubbles and the right of blue ones, and 10dp pads
     * the other sides.
     */
    private int dp17;
    private int dp10;
    
    public FeedbackDetailAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.data = new ArrayList<FeedbackDetailItemInfo>();

        dp17 = DensityUtil.dp2px(context, 17);
        dp10 = DensityUtil.dp2px(context, 10);
    }
    
    public void addItem(FeedbackDetailItemInfo item) {
        data.add(item);
        notifyDataSetChanged();
    }

    /**
     * Copies into the adapter's own list, so later changes to the argument are not seen; a null
     * argument throws from addAll.
     */
    public void updateData(List<FeedbackDetailItemInfo> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // data is set in the constructor and never reassigned, so the null branch does not come
        // into play.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int index) {
        return data.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent. The casts below need the avatar container and content
            // view to sit in a FrameLayout in item_feedback_detail, or they throw
            // ClassCastException.
            convertView = mInflater.inflate(R.layout.item_feedback_detail, null);
            viewHolder = new ViewHolder();
            viewHolder.viewAvatarContainer = convertView.findViewById(R.id.view_avatar_container);
            viewHolder.ivAvatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
            viewHolder.tvAvatar = (TextView)convertView.findViewById(R.id.tv_avatar);
            viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        FeedbackDetailItemInfo item = data.get(position);
        // These params are changed in place and then set back on the views so the new gravity
        // takes effect on layout. Both branches set gravity, avatar, label, background, color and
        // padding, because rows are recycled between left and right messages.
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams)viewHolder.viewAvatarContainer.getLayoutParams();
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams)viewHolder.tvContent.getLayoutParams();
        if (item.getUser() == 1) {
            // 左灰气泡
            containerParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            contentParams.gravity = Gravity.LEFT;
            viewHolder.ivAvatar.setImageResource(R.drawable.feedback_detail_e);
            viewHolder.tvAvatar.setText(context.getString(R.string.feedback_from_system));
            
            viewHolder.tvContent.setBackgroundResource(R.drawable.feedback_bubble_gray);
            viewHolder.tvContent.setTextColor(context.getResources().getColor(R.color.c333));
            // Padding order is left, top, right, bottom, so the gray bubble gets the wider 17dp on
            // its left.
            viewHolder.tvContent.setPadding(dp17, dp10, dp10, dp10);
        } else {
            // 右蓝气泡
            containerParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            contentParams.gravity = Gravity.RIGHT;
            viewHolder.ivAvatar.setImageResource(R.drawable.feedback_detail_me);
            viewHolder.tvAvatar.setText(context.getString(R.string.feedback_from_user));
            
            viewHolder.tvContent.setBackgroundResource(R.drawable.feedback_bubble_blue);
            viewHolder.tvContent.setTextColor(context.getResources().getColor(R.color.white));
            // Mirror of the gray case: the wider padding is on the right.
            viewHolder.tvContent.setPadding(dp10, dp10, dp17, dp10);
        }
        viewHolder.viewAvatarContainer.setLayoutParams(containerParams);
        
        viewHolder.tvContent.setText(item.getContent());
        viewHolder.tvContent.setLayoutParams(contentParams);
        
        return convertView;
    }

    class ViewHolder {
        public View viewAvatarContainer;
        public ImageView ivAvatar;
        public TextView tvContent;
        public TextView tvAvatar;
    }
}
