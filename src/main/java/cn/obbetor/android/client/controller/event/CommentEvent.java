/*
 * A BaseEvent carrying a String payload; subscribers match it by this class.
 */
package cn.obbetor.android.client.controller.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CommentEvent extends BaseEvent<String> {
    public CommentEvent(String data) {
        super(data);
    }
}
