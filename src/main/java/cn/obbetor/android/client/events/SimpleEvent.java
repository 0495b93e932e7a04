/*
 * Event with no payload, using Void as the BaseEvent value type.
 */
package cn.obbetor.android.client.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SimpleEvent extends BaseEvent<Void> {
	public SimpleEvent(Void value) {
		super(value);
	}
}
