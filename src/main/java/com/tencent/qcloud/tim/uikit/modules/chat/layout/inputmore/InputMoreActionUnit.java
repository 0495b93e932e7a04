package com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore;

import android.view.View;

// One entry of the chat's "more" panel: icon, title and what a tap does.
public class InputMoreActionUnit {
    private int iconResId;
    private int titleId;
    private View.OnClickListener onClickListener;

    public int getIconResId() { return iconResId; }
    public void setIconResId(int iconResId) { this.iconResId = iconResId; }
    public int getTitleId() { return titleId; }
    public void setTitleId(int titleId) { this.titleId = titleId; }
    public View.OnClickListener getOnClickListener() { return onClickListener; }
    public void setOnClickListener(View.OnClickListener listener) { this.onClickListener = listener; }
}
