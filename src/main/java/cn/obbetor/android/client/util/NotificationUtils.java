/*
 * Builds RemoteViews from the notification_msg layout and fills its tv_sub_title text view with
 * the given string.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.widget.RemoteViews;

import cn.obbetor.android.client.R;

public class NotificationUtils {

    public static RemoteViews createMsgNotificationView(Context context, String subTitle) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_msg);
        view.setTextViewText(R.id.tv_sub_title, subTitle);
        return view;
    }
}
