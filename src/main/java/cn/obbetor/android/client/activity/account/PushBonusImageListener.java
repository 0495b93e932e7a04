package cn.obbetor.android.client.activity.account;

import android.graphics.Bitmap;
import android.view.View;

import com.d.a.b.f.d;

/**
 * Puts the bitmap delivered to a into the activity's bonus image view.
 */
class PushBonusImageListener extends d {

	final PushBonusActivity activity;
	PushBonusImageListener(PushBonusActivity activity) {
		this.activity = activity;
	}
	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		activity.bonusImageView.setImageBitmap(loadedImage);
	}

}
