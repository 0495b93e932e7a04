/*
 * Image-loading callback that puts the finished bitmap into PushBonusActivity's bonusImageView;
 * other loading events keep SimpleImageLoadingListener's empty handling.
 */
package cn.obbetor.android.client.activity.account;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class PushBonusImageListener extends SimpleImageLoadingListener {

	final PushBonusActivity activity;
	PushBonusImageListener(PushBonusActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		activity.bonusImageView.setImageBitmap(loadedImage);
	}

}
