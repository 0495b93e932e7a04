/*
 * A BaseEvent carrying a String payload; subscribers match it by this class.
 */
package cn.obbetor.android.client.controller.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class UrlLoadEvent extends BaseEvent<String> {
    public UrlLoadEvent(String data) {
        super(data);
    }
}
