/*
 * Shows the message list, with an edit mode in which each row shows a radio button marking it for
 * deletion. The deletion mark lives on each MessageListInfo as is_select_delete; getView copies it
 * to the button and itemClickAction toggles it. getView also picks an icon from message_type, sets
 * the state marker and more button from messgae_state, and formats the time.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.util.TimeUtils;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

    LayoutInflater               mLayoutInflater;

    ArrayList<MessageListInfo>   list;

    /**
     * Read in getView on every bind, so a change shows only after the next refresh, which the
     * setter does not trigger.
     */
    private Boolean              isEditStyle;

    public Boolean getIsEditStyle() {
        return isEditStyle;
    }

    public void setIsEditStyle(Boolean isEditStyle) {
        this.isEditStyle = isEditStyle;
    }

    public MessageListAdapter(Context context, ArrayList<MessageListInfo> list) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.isEditStyle = false;
    }

    /**
     * Swaps the list reference without notifyDataSetChanged; the caller must trigger the refresh.
     */
    public void setList(ArrayList<MessageListInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Any exception while binding is printed, and the view is returned as it stands, possibly
        // only partly bound.
        try {

            final MessageListInfo info = list.get(position);

            ViewHolder holder = null;
            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.item_messagelist, null);

                holder = new ViewHolder();
                holder.rootView = v;
                holder.image_icon = (ImageView) v.findViewById(R.id.img_icon);
                holder.image_state = (ImageView) v.findViewById(R.id.img_state);
                holder.text_title = (TextView) v.findViewById(R.id.text_title);
                holder.text_detailtitle = (TextView) v.findViewById(R.id.text_detailtitle);
                holder.text_time = (TextView) v.findViewById(R.id.text_time);

                holder.deleteRadioButton = (RadioButton) v.findViewById(R.id.radiobtn_listorder);
                
                holder.btnMore=(Button) v.findViewById(R.id.btn_more);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Visibility and checked state are both set on every bind because a recycled row may
            // come from the other mode or from a differently marked message.
            if (isEditStyle) {
                holder.deleteRadioButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteRadioButton.setVisibility(View.GONE);

            }

            if (info.is_select_delete) {
                holder.deleteRadioButton.setChecked(true);
            } else {
                holder.deleteRadioButton.setChecked(false);
            }

            // message_obbetor is the fallback: types 3 and 4 keep it, while types 1, 2 and 5 get
            // their own icons.
            int iconresid = R.drawable.message_obbetor;
            if (info.message_type == 1) {
                iconresid = R.drawable.message_orider;
            } else if (info.message_type == 2) {
                iconresid = R.drawable.message_coupon;
            } else if (info.message_type == 5) {
                iconresid = R.drawable.message_feedback;
            }
            holder.image_icon.setImageResource(iconresid);

            // Reset to visible first so a recycled row that hid it does not stay hidden; INVISIBLE
            // later keeps its space in the layout.
            holder.btnMore.setVisibility(View.VISIBLE);
            // State 1 hides the image_state marker, and only a state 1 message of type 4 also
            // hides the more button. Any other state shows the marker.
            if (info.messgae_state == 1) {
                holder.image_state.setVisibility(View.GONE);
                if(info.message_type == 4){
                    holder.btnMore.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.image_state.setVisibility(View.VISIBLE);
            }

            holder.text_title.setText(info.message_title);
            holder.text_detailtitle.setText(info.message_content);
            // Appending "000" scales the number by 1000 as text, so 1400000000 becomes
            // "1400000000000" before it goes to formatDate.
            holder.text_time.setText(TimeUtils.formatDate(info.message_time + "000"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * position is one past the list index: position 1 reads element 0, and position 0 throws
     * IndexOutOfBoundsException. Outside edit mode a tap changes nothing.
     */
    public void itemClickAction(int position, final View v) {
        final MessageListInfo info = list.get(position - 1);

        if (isEditStyle) {
            try {
                RadioButton checkdBtn = (RadioButton) v.findViewById(R.id.radiobtn_listorder);
                // Flips the flag and the button together on the tapped row without
                // notifyDataSetChanged, so later binds in getView agree with what the row already
                // shows.
                if (info.is_select_delete) {
                    checkdBtn.setChecked(false);
                    info.is_select_delete = false;
                } else {
                    checkdBtn.setChecked(true);
                    info.is_select_delete = true;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    static class ViewHolder {
        ImageView image_icon;
        ImageView image_state;
        TextView  text_title;
        TextView  text_detailtitle;
        TextView  text_time;

        Button    btnMore;
        RadioButton deleteRadioButton;

        View      rootView;
    }

    public interface MessageListItemChangeListener {
        void addItem(int postion);

        void removeItem(int postion);
    }

    public void setListener(MessageListItemChangeListener listener) {

    }
}
