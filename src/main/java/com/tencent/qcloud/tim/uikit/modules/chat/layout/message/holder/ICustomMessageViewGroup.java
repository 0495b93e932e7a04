package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

// A holder that lets custom message renderers put their own views in it.
public interface ICustomMessageViewGroup {
    void addMessageContentView(View contentView);

    void addMessageItemView(View itemView);
}
