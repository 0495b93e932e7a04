package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.app.Fragment;

// A panel shown under the chat input (common words); hosted by InputLayout in the chat activity.
public class BaseInputFragment extends Fragment {
}
