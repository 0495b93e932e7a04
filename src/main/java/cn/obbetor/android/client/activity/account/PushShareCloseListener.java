/*
 * Click listener that finishes the PushShareActivity it was built with, closing that screen.
 */
package cn.obbetor.android.client.activity.account;

import android.view.View;

class PushShareCloseListener implements View.OnClickListener {

	final PushShareActivity activity;

	PushShareCloseListener( PushShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
