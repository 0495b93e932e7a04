/*
 * A bus event with Void data; its type alone is the message.
 */
package cn.obbetor.android.client.ui.dialog;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SchemeLoginEvent extends BaseEvent<Void> {
    public SchemeLoginEvent(Void data) {
        super(data);
    }
}
