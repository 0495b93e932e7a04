/*
 * Builds the base message row: 8dp of padding and a content frame centred in a RelativeLayout
 * root. The constructor inflates the subclass's layout into the frame when there is one, then
 * calls initVariableViews. layoutViews is the bind step that subclasses extend, and the item-click
 * listener is handed in by the list before each bind.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

// Base of the message rows: a RelativeLayout root with a content frame that holds the row's own layout.
public abstract class MessageEmptyHolder extends RecyclerView.ViewHolder {
    protected View rootView;
    protected FrameLayout msgContentFrame;
    /**
     * Every holder reads the one shared Properties instance.
     */
    protected MessageLayout.Properties properties = MessageLayout.Properties.getInstance();
    protected MessageLayout.OnItemClickListener onItemClickListener;

    public MessageEmptyHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        int pad = ScreenUtil.getPxByDp(8);
        itemView.setPadding(pad, pad, pad, pad);
        msgContentFrame = new FrameLayout(itemView.getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The frame starts centred, and MessageContentHolder removes this rule to move it to one
        // side.
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ((ViewGroup) itemView).addView(msgContentFrame, lp);
        if (getVariableLayout() != 0) {
            LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame, true);
        }
        // This runs from the base constructor, before a subclass's own constructor body and field
        // initializers. A subclass field with an initializer would overwrite what
        // initVariableViews set.
        initVariableViews();
    }

    // The row's own layout, inflated into msgContentFrame; 0 when the row builds its views in code.
    public abstract int getVariableLayout();

    public abstract void initVariableViews();

    public void setOnItemClickListener(MessageLayout.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void layoutViews(MessageInfo msg, int position) {
        // A null message hides the frame but leaves the padded row in place.
        msgContentFrame.setVisibility(msg == null ? View.GONE : View.VISIBLE);
    }
}
