package cn.obbetor.android.client.module.message.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.message.model.MessageItem;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private Context context;

    /**
     * 本地缓存消息列表
     */
    private List<MessageItem> messages;

    /**
     * 管理状态
     */
    private boolean selectionMode = false;

    public MessageListAdapter(Context context, List<MessageItem> messages) {
        super();
        this.context = context;
        this.messages = messages;
    }

    /**
     * Swapping the list does not refresh the view by itself. refreshTabs calls
     * notifyDataSetChanged right after this.
     */
    public void setMessages(List<MessageItem> messages) {
        this.messages = messages;
    }

    /**
     * @return int
     * @Description 返回选中的个数
     */
    public int getSelectedCount() {
        int selected = 0;
        for (MessageItem message : this.messages) {
            if (message.selected) {
                selected++;
            }
        }
        return selected;
    }

    /**
     * 是否全部选中
     *
     * @return boolean
     */
    public boolean isAllSelected() {
        // An empty list counts as all selected.
        for (MessageItem MessageItem : this.messages) {
            if (!MessageItem.selected) {
                return false;
            }
        }
        return true;
    }

    /**
     * 选中所有
     */
    public void selectAll() {
        for (MessageItem MessageItem : this.messages) {
            MessageItem.selected = true;
        }
        this.notifyDataSetChanged();
    }

    /**
     * 取消选中所有
     */
    public void unselectAll() {
        for (MessageItem MessageItem : this.messages) {
            MessageItem.selected = false;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, so it is not stable across reloads.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {

            MessageItem message = messages.get(position);
            ViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_messagelist, null);

                holder = new ViewHolder();
                holder.view = convertView;
                holder.titleText = (TextView) convertView.findViewById(R.id.text_title);
                holder.detailText = (TextView) convertView.findViewById(R.id.text_detailtitle);
                holder.timeText = (TextView) convertView.findViewById(R.id.text_time);
                holder.moreButton = (Button) convertView.findViewById(R.id.btn_more);

                // 设置View标签
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are reused, so the more button is hidden again on every bind.
            holder.moreButton.setVisibility(View.GONE);

            holder.titleText.setText(message.title);
            // Only readStatus 1 removes the dot. Every other value shows it, and both branches
            // reset the reused row.
            if (message.readStatus == 1) {
                holder.titleText.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.drawable.unread_bg);
                if (drawable != null) {
                    // setCompoundDrawables does not size the drawable itself, so bounds must be
                    // set first. The dot is 6dp square with 3dp padding.
                    drawable.setBounds(0, 0, DensityUtil.dp2px(context, 6.0F), DensityUtil.dp2px(context, 6.0F));
                    holder.titleText.setCompoundDrawablePadding(DensityUtil.dp2px(context, 3.0F));
                    holder.titleText.setCompoundDrawables(null, null, drawable, null);
                }
            }
            holder.detailText.setText(message.content);
            // Appending "000" turns the seconds value into milliseconds as text. For example, 1234
            // becomes "1234000".
            holder.timeText.setText(TimeUtils.formatDate(message.time + "000"));

        } catch (Exception o_O) {
            o_O.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        View view;

        TextView titleText;
        TextView detailText;
        TextView timeText;

        Button moreButton;
    }

    /**
     * This counts over the adapter's current list, which after refreshTabs is already the tab's
     * filtered list. Type 2 and any other value return 0.
     */
    public int getUnreadCount(int type) {
        int unreadSystem = 0;
        if (type == 0) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).type != 3 && messages.get(i).readStatus == 0) {
                    unreadSystem++;
                }
            }
            return unreadSystem;
        } else if (type == 1) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).type == 3 && messages.get(i).readStatus == 0) {
                    unreadSystem++;
                }
            }
            return unreadSystem;
        }
        return unreadSystem;
    }

    /**
     * Refiltering an already filtered list by the same rule leaves it unchanged, so selectedIndex
     * maps directly. An index past the end throws from List.get.
     */
    public String getMessageId(int type, int selectedIndex) {
        List<MessageItem> filterResult = new ArrayList<>();
        if (type == 0) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).type != 3) {
                    filterResult.add(messages.get(i));
                }
            }
        } else if (type == 1) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).type == 3) {
                    filterResult.add(messages.get(i));
                }
            }
        }
        if (filterResult.size() > 0) {
            return filterResult.get(selectedIndex).id;
        } else {
            // An empty string tells deleteMessage there is nothing to delete.
            return "";
        }

    }

    /**
     * 获取选中的未读消息ID,以,隔开
     */
    public String getSelectedIds() {
        StringBuffer result = new StringBuffer();

        for (MessageItem MessageItem : this.messages) {
            if (MessageItem.selected && MessageItem.readStatus == 0) {
                result.append(MessageItem.id);
                result.append(",");
            }
        }
        // This drops the trailing comma, so ids 7 and 9 give "7,9". At least one selected unread
        // item is required, because on an empty buffer delete(-1, 0) throws.
        result.delete(result.length() - 1, result.length());
        return result.toString();
    }

    /**
     * 切换选中状态
     */
    public void toggleSelection(final int position, View convertView) {
        final MessageItem message = messages.get(position);
        // Outside selection mode, taps leave the selection state unchanged.
        if (selectionMode) {
            try {
                RadioButton selectedView = (RadioButton) convertView.findViewById(R.id.radiobtn_listorder);
                // 设置选中状态
                if (message.selected) {
                    selectedView.setChecked(false);
                    message.selected = false;
                } else {
                    selectedView.setChecked(true);
                    message.selected = true;
                }
            } catch (Exception o_O) {
                o_O.printStackTrace();
            }
        }

    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

}
