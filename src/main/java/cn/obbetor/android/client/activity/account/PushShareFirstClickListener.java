/*
 * Click listener that shares through PushShareActivity's first channel, using the activity's
 * shareInfo when it is present.
 */
package cn.obbetor.android.client.activity.account;

import android.view.View;

class PushShareFirstClickListener implements View.OnClickListener {
	 
	final PushShareActivity activity;

	PushShareFirstClickListener(PushShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// Fields are read at click time; while shareInfo is null, the four default title,
		// description, image and URL values are sent instead.
		if(activity.shareInfo==null)
		{
			activity.shareViaFirstChannel(activity.defaultShareTitle,activity.defaultShareDesc, activity.defaultShareImgUrl, activity.defaultShareUrl);
		}
		else
		{
			activity.shareViaFirstChannel(activity.shareInfo.shareTitle, 
					activity.shareInfo.shareDescText, 
					activity.shareInfo.shareImgUrl, 
					activity.shareInfo.shareUrl);
		}
		
	}

}
