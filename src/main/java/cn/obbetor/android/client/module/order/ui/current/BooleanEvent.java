/*
 * Carries a Boolean through the base event and keeps it as a primitive for getValue.
 */
package cn.obbetor.android.client.module.order.ui.current;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BooleanEvent extends BaseEvent<Boolean> {

	public BooleanEvent(Boolean data) {
		super(data);
		this.value = data;
	}

	public boolean getValue() {
		return value;
	}

	private boolean value;
}
