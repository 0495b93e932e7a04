/*
 * Event with a Void base value that carries a title and a message through its own setters and
 * getters instead.
 */
package cn.obbetor.android.client.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class TextEvent extends BaseEvent<Void> {
	public TextEvent(Void value) {
		super(value);
	}

	String title;
	String message;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
