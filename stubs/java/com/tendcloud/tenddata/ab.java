// Stand-in for the TalkingData analytics SDK: its holder of the application Context, set by TCAgent.init.
package com.tendcloud.tenddata;

import android.content.Context;

public class ab {
    public static Context mContext;
}
