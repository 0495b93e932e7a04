/*
 * Click listener that finishes the PushBonusActivity it was built with, closing that screen.
 */
package cn.obbetor.android.client.activity.account;

import android.view.View;

class PushBonusCloseListener implements View.OnClickListener {

	final PushBonusActivity activity;

	PushBonusCloseListener( PushBonusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
